package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServers;
import localserver.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The SDK's toolbar as a caller uses it with an MMSpeechEdit: recording from the toolbar puts the
 * dictation into the caller's EditText and carries out a spoken editing command on it; the
 * toolbar's settings save the author's settings, and its feedback screen sends the feedback and
 * uploads the logs to the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class MMSpeechEditSdkTest {

    @Test
    public void dictationAndCommandsActOnTheEditorAndFeedbackIsUploaded() throws Exception {
        System.setProperty("cds.settings", "stubs/native/cds-settings.properties");
        System.setProperty("fesr.script", "src/test/resources/fesr/sdk.script");
        try (LocalServers servers = new LocalServers().start()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            System.loadLibrary("AnyModalCapture");
            MMMobile.initializeMMMobile(null, RuntimeEnvironment.getApplication(), false);
            MMMobile.setLoggingEnabledByEncryptedFile();
            MMServerConnection connection = new MMServerConnection("cds://127.0.0.1/cds", "ratched.direct", "s3cret&<pw>", "st-elsewhere");
            connection.logServer = servers.url() + "/logs";
            MMMobile.checkCredentials(connection);
            MMAuthor author = MMAuthor.getAuthorForFDUser(connection, "ratched.direct", "2.16.840.1.113883.3.21.1129.4711");

            // The caller's screen: the SDK's toolbar layout over a text field.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MMToolbar toolbar = (MMToolbar) LayoutInflater.from(caller).inflate(R.layout.mm_toolbar, null);
            EditText note = new EditText(caller);
            LinearLayout screen = new LinearLayout(caller);
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.addView(toolbar);
            screen.addView(note);
            caller.setContentView(screen);
            note.requestFocus();
            MMSpeechEdit speech = MMSpeechEdit.getInstance();
            speech.configure(connection);
            speech.prepareForAuthor(author, author.authorDomain(connection), true);
            speech.setEditor(new MMEditTextAdapter(note));
            speech.connectToolbar(toolbar);
            speech.connectToSpeechServer();
            speech.enableEditingCommands();

            // Held record button: dictated text goes into the editor; the spoken command takes
            // its last word back.
            View record = toolbar.findViewById(R.id.mm_toolbar_record_button);
            hold(record);
            await("no dictation", () -> note.getText().toString().startsWith("Blood pressure is normal"));
            hold(record);
            await("the command did nothing", () -> !note.getText().toString().contains("normal"));
            assertTrue(note.getText().toString(), note.getText().toString().startsWith("Blood pressure is"));

            // The toolbar's settings: the toolbar on the left is saved to the author's settings.
            MMSettingsActivity settings = Robolectric.buildActivity(MMSettingsActivity.class, menu(toolbar, R.id.mm_toolbar_settings)).setup().get();
            ((Spinner) settings.findViewById(R.id.mm_toolbar_select_right_spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new MMAuthor(author.authorOid(), connection, "ratched.direct").getAuthorSettings().enabled);

            // The toolbar's feedback: sent with the logs to the log server.
            MMFeedbackActivity feedback = Robolectric.buildActivity(MMFeedbackActivity.class, menu(toolbar, R.id.mm_toolbar_feedback)).setup().get();
            ((EditText) feedback.findViewById(R.id.feeback_textbox)).setText("Second sentence went missing");
            feedback.findViewById(R.id.mmfeedback_send_button).performClick();
            LogServer logs = LogServer.of(servers);
            String owner = author.authorOid() + "/";
            await("no feedback uploaded", () -> logs.files.containsKey(owner + "feedback.txt"));
            assertEquals("Second sentence went missing", new String(logs.files.get(owner + "feedback.txt"), StandardCharsets.UTF_8));
            assertNotNull(logs.files.keySet().stream().filter(name -> name.startsWith(owner) && name.endsWith("_mmLog.txt")).findFirst().orElse(null));
        }
    }

    /** Holds the record button down for more than a second, then lets it go. */
    private static void hold(View record) throws InterruptedException {
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 24; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks the item in the toolbar's menu and gives the screen it opens. */
    private static Intent menu(MMToolbar toolbar, int item) {
        View button = toolbar.findViewById(R.id.mm_toolbar_menu);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void await(String failure, BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 100 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = done.getAsBoolean();
        }
        assertTrue(failure, met);
    }
}
