package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.RunningJobScheduler;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.DataAccessComponent;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Classic dictation of a new document: a tone is recorded from the microphone, played back to the end,
 * audio is inserted and overwritten at the cursor, the draft is saved as an encrypted ES file and reopened
 * with its length (at the rate it was recorded at), a further take is abandoned; a document with no
 * recording saves no audio; a sent dictation is uploaded and returned to FFT for transcription, and one sent
 * with a long press opens the next document for the same patient; a Bluetooth headset the screen takes up is
 * let go when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobScheduler.class)
public class DictationTest {

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(what, done.getAsBoolean());
    }

    static ActivityController<DictationActivity> open(Document document, boolean isNew) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictationActivity.class)
                .putExtra("document_id", document.getLocalDocumentId()).putExtra("allow_dictation", true)
                .putExtra("is_new_document", isNew);
        ActivityController<DictationActivity> controller = Robolectric.buildActivity(DictationActivity.class, intent).setup();
        waitFor("the capture job was not created", () -> controller.get().findViewById(R.id.record_button).isEnabled());
        return controller;
    }

    /** A new document of the signed-in user for Jane Doe at facility 7. */
    static Document newDocument() {
        DataAccessComponent data = DependencyInjectionDelegate.getDataAccessComponent();
        User user = data.loginManager().getCurrentUser();
        Worktype worktype = new Worktype(3L, "Consult", 3L, null, null, false, false, new ArrayList<>(), new ArrayList<>(),
                null, 0L, 0L, false, false);
        Patient patient = new Patient("P-450", 40, null, "Jane", "Doe", null, 'F', "00450", new ArrayList<>());
        return data.documentManager().createDocument(null, data.clientFacilityManager().getClientFacilityWithId(7L),
                user.getLoggedInPhysician(), worktype, patient, false, new ArrayList<>(), new ArrayList<>(), null, null,
                new Date(), null, false, false, true, false, false, null, null);
    }

    private static String label(DictationActivity dictation) {
        return ((TextView) dictation.findViewById(R.id.audio_length_text_view)).getText().toString();
    }

    /** Records for about ms from the cursor, in the mode chosen on the screen. */
    static void record(DictationActivity dictation, int ms) throws InterruptedException {
        View player = dictation.findViewById(R.id.player_layout);
        dictation.findViewById(R.id.record_button).performClick();
        waitFor("recording did not start", () -> player.getVisibility() == View.INVISIBLE);
        Thread.sleep(ms);
        dictation.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void seek(DictationActivity dictation, int percent) {
        SeekBar bar = dictation.findViewById(R.id.playback_seek_bar);
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A file as the app's NumberProvider encrypts it (3DES-CBC, key and IV bytes offset by their index), decrypted. */
    private static byte[] decrypted(byte[] stored) throws Exception {
        Pair<String, String> secret = DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour();
        byte[] key = Arrays.copyOf(secret.first.getBytes(StandardCharsets.UTF_8), 24);
        byte[] iv = Arrays.copyOf(secret.second.getBytes(StandardCharsets.UTF_8), 8);
        for (int i = 0; i < key.length; i++) {
            key[i] += i;
            iv[i % 8] += i < 8 ? i : 0;
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        return cipher.doFinal(stored);
    }

    /** Connects a Bluetooth headset (an A2DP device the system lists) that a dictation screen opened next takes up. */
    static AudioManager connectHeadset() {
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)));
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    }

    /** Leaves the screen through Back, choosing the dialog's button. */
    static void leave(ActivityController<DictationActivity> controller, int button) throws InterruptedException {
        controller.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor("the screen did not close", () -> controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void recordsPlaysEditsSavesReopensAndAbandonsADictation() throws Exception {
        try (LocalApp app = new LocalApp()) {
            LocalApp.signIn();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                private long sample;

                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++, sample++) {
                        data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 11025));
                    }
                    return size;
                }
            });
            DataAccessComponent data = DependencyInjectionDelegate.getDataAccessComponent();
            Document document = newDocument();
            File es = new File(DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(document));

            // Recorded at 16 kHz; reopened later at the default 11025 Hz, the capture switches to the audio's rate.
            data.preferenceManager().setDefaultSampleRate(16000);
            ActivityController<DictationActivity> controller = open(document, true);
            DictationActivity dictation = controller.get();
            record(dictation, 2500);
            assertEquals("00:02 | 00:02", label(dictation));

            // Playback runs from the start to the end of the audio.
            dictation.findViewById(R.id.playback_button).performClick();
            waitFor("playback did not start", () -> dictation.findViewById(R.id.pause_button).getVisibility() == View.VISIBLE);
            waitFor("playback did not reach the end", () -> dictation.findViewById(R.id.playback_button).getVisibility() == View.VISIBLE);
            assertEquals(100, ((SeekBar) dictation.findViewById(R.id.playback_seek_bar)).getProgress());
            assertEquals("00:02 | 00:02", label(dictation));

            // Inserting in the middle lengthens the audio; overwriting from the start does not.
            dictation.findViewById(R.id.button_audio_insert).performClick();
            seek(dictation, 50);
            record(dictation, 1000);
            assertEquals("00:02 | 00:03", label(dictation));
            dictation.findViewById(R.id.button_audio_overwrite).performClick();
            seek(dictation, 0);
            record(dictation, 1000);
            assertEquals("00:01 | 00:03", label(dictation));

            // Saved as a draft: the audio is an encrypted WAV on disk.
            leave(controller, R.id.dialog_dictation_exit_save);
            assertTrue(es.exists());
            byte[] stored = Files.readAllBytes(es.toPath());
            assertFalse(new String(stored, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF"));
            byte[] wav = decrypted(stored);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.ISO_8859_1));
            assertTrue(wav.length > 3 * 16000 * 2);
            int loudest = 0;
            for (int i = 44; i < 44 + 2000; i += 2) {
                loudest = Math.max(loudest, Math.abs((short) ((wav[i] & 255) | wav[i + 1] << 8)));
            }
            assertTrue("the tone was not recorded", loudest > 7000);
            data.preferenceManager().setDefaultSampleRate(11025);

            // Reopened, it has its length back; a further take that is discarded leaves the draft as saved
            // and no session audio behind.
            controller = open(document, false);
            assertTrue(label(controller.get()), label(controller.get()).endsWith("| 00:03"));
            record(controller.get(), 700);
            assertEquals("00:04 | 00:04", label(controller.get()));
            controller.get().onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dictation_exit_discard).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            DictationActivity discarded = controller.get();
            waitFor("the screen did not close", discarded::isFinishing);
            controller.pause().stop().destroy();
            assertTrue(Arrays.equals(stored, Files.readAllBytes(es.toPath())));
            assertEquals(Arrays.asList(es.getName()), Arrays.asList(es.getParentFile().list()));

            // A document left without a recording keeps no audio.
            Document empty = newDocument();
            leave(open(empty, true), R.id.dialog_dictation_exit_save);
            assertFalse(new File(DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(empty)).exists());

            // Sent: the document worker creates the job at FFT, uploads the audio and returns it for transcription.
            recordAndSend(app, open(newDocument(), true));

            // Sent with a long press: the next document for the same patient opens, once, even when the screen turns.
            ActivityController<DictationActivity> another = open(newDocument(), true);
            recordAndSend(another, true);
            ActivityController<NavActivity> nav = Robolectric.buildActivity(NavActivity.class, shadowOf(another.get()).getNextStartedActivity()).setup();
            Intent next = shadowOf(nav.get()).getNextStartedActivity();
            assertEquals(NewDocumentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Jane", ((Patient) next.getSerializableExtra(NewDocumentActivity.SELECTED_PATIENT)).getFirstName());
            shadowOf(nav.get()).clearNextStartedActivities();
            nav.recreate();
            assertNull(shadowOf(nav.get()).getNextStartedActivity());

            // A Bluetooth headset taken up by the screen is let go when the screen closes.
            AudioManager audio = connectHeadset();
            ActivityController<DictationActivity> withHeadset = open(newDocument(), true);
            waitFor("the headset was not taken up", audio::isBluetoothScoOn);
            leave(withHeadset, R.id.dialog_dictation_exit_save);
            assertFalse(audio.isBluetoothScoOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        }
    }

    /** Records on a new document's dictation screen and sends it; waits until the job is returned to FFT for transcription. */
    public static void recordAndSend(LocalApp app, ActivityController<DictationActivity> controller) throws InterruptedException {
        recordAndSend(controller, false);
        waitFor("the job was not returned: " + app.servers.state.returns,
                () -> app.servers.state.returns.stream().anyMatch(r -> r.endsWith(" SEND_TO_TRANSCRIPTION")));
    }

    /** Records on a dictation screen, then taps Send, or presses it long, and waits until the screen has closed. */
    static void recordAndSend(ActivityController<DictationActivity> controller, boolean longPress) throws InterruptedException {
        waitFor("the capture job was not created", () -> controller.get().findViewById(R.id.record_button).isEnabled());
        record(controller.get(), 1500);
        shadowOf(Looper.getMainLooper()).idle();
        View send = FesrScreen.find(controller.get().getWindow().getDecorView(), controller.get().getString(R.string.menu_send_dictation));
        assertTrue("no Send on the screen", send != null && send.isShown());
        if (longPress) {
            send.performLongClick();
        } else {
            send.performClick();
        }
        DictationActivity sending = controller.get();
        waitFor("the screen did not close", sending::isFinishing);
        controller.pause().stop().destroy();
    }
}
