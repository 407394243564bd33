package com.talmezo.fluencyflex.gui.document;

import static com.talmezo.fluencyflex.gui.document.FesrScreen.await;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.dictate;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.find;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.idle;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.pickNormal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.document.FesrScreen.ShadowEditorPage;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import localserver.FftDocuments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rx.plugins.RxJavaHooks;

/**
 * A11: a new document dictated with live recognition. The screen connects and starts a session;
 * the scripted dictation and an editing command reach the editor, normals are inserted by voice
 * and from the list, the narrative's CAPD alerts show, and sending concludes the session's audio
 * into the document and sends it with its text. Further documents are sent to HIM and signed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEditorPage.class, SignDocumentTest.ShadowRunningJobScheduler.class})
public class FESRDictationTest {

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    @Test
    public void dictatedDocumentIsConcludedAndSent() throws Exception {
        System.setProperty("cds.settings", "stubs/native/cds-settings.properties");
        System.setProperty("fesr.script", "src/test/resources/fesr/dictation.script");
        try (LocalApp local = new LocalApp()) {
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("CanSendToHIM", "true");
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            ActivityController<FESRDictationActivity> screen = FesrScreen.openNewDocument(nav, "doe ");
            FESRDictationActivity fesr = screen.get();

            // Record, then pause: the scripted dictation goes into the editor.
            dictate(fesr);
            await("no dictation", () -> ShadowEditorPage.text.toString().equals("Patient reports chest pain since this morning."));

            // The narrative's CAPD alerts: the count on the alerts button, the alerts in its list.
            TextView alerts = fesr.findViewById(R.id.capd_alerts_button);
            await("no CAPD alerts", () -> alerts.getVisibility() == View.VISIBLE && "1".equals(alerts.getText().toString()));
            fesr.findViewById(R.id.fesr_alert_button).performClick();
            idle(100);
            DialogFragment alertList = (DialogFragment) fesr.getSupportFragmentManager().findFragmentByTag("dialog_alerts_list");
            assertNotNull(find(alertList.getDialog().getWindow().getDecorView(), "Chest pain documented without a troponin result"));
            alertList.dismiss();

            // A sentence dictated and taken back by voice.
            dictate(fesr);
            await("the command changed nothing", () -> ShadowEditorPage.scripts.contains("deleteCurrentSentence();"));
            assertEquals("Patient reports chest pain since this morning.", ShadowEditorPage.text.toString().trim());

            // A normal by voice (the command shows the normals list), and one from the list.
            dictate(fesr);
            pickNormal(fesr, "Normal chest exam");
            await("the normal was not inserted", () -> ShadowEditorPage.text.toString().contains("Lungs clear to auscultation bilaterally."));
            fesr.findViewById(R.id.fesr_normals_button).performClick();
            pickNormal(fesr, "Normal abdomen");
            await("the normal was not inserted", () -> ShadowEditorPage.text.toString().contains("Abdomen soft, non-tender, non-distended."));

            // Send to transcription: the session's audio is concluded into the document's audio
            // file, and the document goes to FFT with its text.
            shadowOf(fesr).clickMenuItem(R.id.action_send_dictation_fesr_MT);
            await("the screen stayed open", fesr::isFinishing);
            screen.pause().stop().destroy();
            await("the document was not sent: " + local.servers.state.returns,
                    () -> local.servers.state.returns.stream().anyMatch(r -> r.endsWith(" SEND_TO_TRANSCRIPTION")));
            FftDocuments.JobRecord sent = FftDocuments.of(local.servers).jobs.get(local.servers.state.returns.get(0).split(" ")[0]);
            String text = new String(sent.text, StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Patient reports chest pain since this morning.") && text.contains("Abdomen soft, non-tender, non-distended."));
            // The concluded audio goes up decrypted, as the WAV it holds.
            byte[] wav = FftDocuments.of(local.servers).transfer.file(sent.audioToken);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            assertTrue(wav.length > 44);

            // Sent to HIM, which this user may choose besides transcription: the next document reaches FFT as SEND_TO_HIM.
            ShadowEditorPage.text.setLength(0);
            ActivityController<FESRDictationActivity> himScreen = FesrScreen.openNewDocument(nav, "doe ");
            FESRDictationActivity him = himScreen.get();
            dictate(him);
            await("no dictation", () -> ShadowEditorPage.text.toString().equals("Follow-up in one week."));
            shadowOf(him).clickMenuItem(R.id.action_send_dictation_fesr_HIM);
            await("the screen stayed open", him::isFinishing);
            himScreen.pause().stop().destroy();
            await("the document was not sent to HIM", () -> local.servers.state.returns.size() == 2);
            String[] toHim = local.servers.state.returns.get(1).split(" ");
            assertEquals(List.of("SEND_TO_HIM", "SENTTOHIM"), List.of(toHim[1], local.servers.state.job(toHim[0]).state));

            // Signed from the live-recognition screen: the next document goes to FFT signed.
            ShadowEditorPage.text.setLength(0);
            FESRDictationActivity next = FesrScreen.openNewDocument(nav, "doe ").get();
            dictate(next);
            await("no dictation", () -> ShadowEditorPage.text.toString().equals("Patient is stable."));
            shadowOf(next).clickMenuItem(R.id.action_sign_dictation_fesr);
            // A sign from this screen (SIGN_FESR) reaches FFT as SIGN.
            await("the document was not signed", () -> local.servers.state.returns.size() == 3);
            assertTrue(local.servers.state.returns.get(2).endsWith(" SIGN"));
        }
    }
}
