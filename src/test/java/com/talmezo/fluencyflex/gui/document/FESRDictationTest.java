package com.talmezo.fluencyflex.gui.document;

import static com.talmezo.fluencyflex.gui.document.FesrScreen.await;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.awaitPageText;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.dictate;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.find;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.idle;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.next;
import static com.talmezo.fluencyflex.gui.document.FesrScreen.pickNormal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import localserver.CapdServer;
import localserver.FftDocuments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.plugins.RxJavaHooks;

/**
 * A new document dictated with live recognition, its editor page being the app's own
 * editor.js. Two dictated sentences, a new paragraph by voice and a normal from the list go into
 * the page; the narrative's CAPD alert shows and goes once a sentence specifies it; the preview
 * shows the formatted document; sending concludes the session's audio and sends the page's CDA.
 * Further documents are sent to HIM and signed, after the page's own checks; a Bluetooth headset
 * the screen takes up is let go when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class FESRDictationTest {

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    @Test
    public void dictatedDocumentIsPreviewedSentSentToHimAndSigned() throws Exception {
        System.setProperty("cds.settings", "stubs/native/cds-settings.properties");
        System.setProperty("fesr.script", "src/test/resources/fesr/dictation.script");
        try (LocalApp local = new LocalApp()) {
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("CanSendToHIM", "true");
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("AllowSignWithEmptySections", "warn");
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            ActivityController<FESRDictationActivity> screen = FesrScreen.openNewDocument(nav, "doe ");
            FESRDictationActivity fesr = screen.get();
            WebView page = fesr.findViewById(R.id.fesr_web_view);

            // Two pauses, two sentences: the second is spaced from the first by the page's left context.
            dictate(fesr);
            TextView alerts = fesr.findViewById(R.id.capd_alerts_button);
            await("no CAPD alerts", () -> alerts.getVisibility() == View.VISIBLE && "1".equals(alerts.getText().toString()));
            // The narrative sent to CAPD keeps each section's title apart from its text.
            List<String> narratives = CapdServer.of(local.servers).sent;
            assertTrue(narratives.toString(), narratives.stream().anyMatch(sent -> sent.startsWith("Hospital course\nPatient reports chest pain")));
            dictate(fesr);
            awaitPageText(page, "not dictated", text -> text.contains("Patient reports chest pain since this morning. Blood pressure is normal."));
            fesr.findViewById(R.id.fesr_alert_button).performClick();
            idle(100);
            DialogFragment alertList = (DialogFragment) fesr.getSupportFragmentManager().findFragmentByTag("dialog_alerts_list");
            assertNotNull(find(alertList.getDialog().getWindow().getDecorView(), "Chest pain documented without a troponin result"));
            alertList.dismiss();

            // "New paragraph" by voice, a normal into it from the list that "show normals" opens, then the sentence that specifies the alert.
            dictate(fesr);
            dictate(fesr);
            pickNormal(fesr, "Normal abdomen");
            dictate(fesr);
            awaitPageText(page, "no normal", text -> text.contains("Abdomen soft, non-tender, non-distended.") && text.contains("Troponin is negative."));
            await("the CAPD alert stayed", () -> alerts.getVisibility() != View.VISIBLE || "0".equals(alerts.getText().toString()));

            // The preview shows the document FFT formats from the page's CDA.
            while (shadowOf(fesr).getNextStartedActivity() != null) {
                // screens opened before the preview are not followed
            }
            shadowOf(fesr).clickMenuItem(R.id.action_show_preview);
            Intent preview = next(fesr);
            assertEquals(FormattedDocumentActivity.class.getName(), preview.getComponent().getClassName());
            String pdf = new String(preview.getByteArrayExtra("pdfData"), StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Troponin is negative."));
            Robolectric.buildActivity(FormattedDocumentActivity.class, preview).setup().get().finish();

            // Send to transcription: the session's audio is concluded into the document's audio
            // file, and the document goes to FFT with the page's CDA.
            shadowOf(fesr).clickMenuItem(R.id.action_send_dictation_fesr_MT);
            await("the screen stayed open", fesr::isFinishing);
            screen.pause().stop().destroy();
            await("the document was not sent: " + local.servers.state.returns,
                    () -> local.servers.state.returns.stream().anyMatch(r -> r.endsWith(" SEND_TO_TRANSCRIPTION")));
            FftDocuments.JobRecord sent = FftDocuments.of(local.servers).jobs.get(local.servers.state.returns.get(0).split(" ")[0]);
            String cda = new String(sent.text, StandardCharsets.UTF_8);
            assertTrue(cda, cda.contains("Patient reports chest pain since this morning. Blood pressure is normal.")
                    && cda.contains("<paragraph> Abdomen soft, non-tender, non-distended. Troponin is negative."));
            byte[] wav = FftDocuments.of(local.servers).transfer.file(sent.audioToken);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));

            // Sent to HIM, which this user may choose besides transcription.
            ActivityController<FESRDictationActivity> himScreen = FesrScreen.openNewDocument(nav, "doe ");
            FESRDictationActivity him = himScreen.get();
            dictate(him);
            awaitPageText(him.findViewById(R.id.fesr_web_view), "not dictated", text -> text.contains("Follow-up in one week."));
            shadowOf(him).clickMenuItem(R.id.action_send_dictation_fesr_HIM);
            await("the screen stayed open", him::isFinishing);
            himScreen.pause().stop().destroy();
            await("the document was not sent to HIM", () -> local.servers.state.returns.size() == 2);
            String[] toHim = local.servers.state.returns.get(1).split(" ");
            assertEquals(List.of("SEND_TO_HIM", "SENTTOHIM"), List.of(toHim[1], local.servers.state.job(toHim[0]).state));

            // Signed from the live-recognition screen: the page finds the empty sections, which the
            // user signs anyway and has deleted; FFT gets the document as SIGN.
            FESRDictationActivity next = FesrScreen.openNewDocument(nav, "doe ").get();
            dictate(next);
            awaitPageText(next.findViewById(R.id.fesr_web_view), "not dictated", text -> text.contains("Patient is stable."));
            shadowOf(next).clickMenuItem(R.id.action_sign_dictation_fesr);
            answer(next, R.string.string_ignore);
            answer(next, R.string.yes_delete);
            await("the document was not signed", () -> local.servers.state.returns.size() == 3);
            assertTrue(local.servers.state.returns.get(2).endsWith(" SIGN"));
            String signed = new String(FftDocuments.of(local.servers).jobs.get(local.servers.state.returns.get(2).split(" ")[0]).text, StandardCharsets.UTF_8);
            assertTrue(signed, signed.contains("Patient is stable.") && !signed.contains("Discharge medications"));

            // A Bluetooth headset taken up by the screen is let go when the screen closes.
            AudioManager audio = DictationTest.connectHeadset();
            ActivityController<FESRDictationActivity> withHeadset = FesrScreen.openNewDocument(nav, "doe ");
            await("the headset was not taken up", audio::isBluetoothScoOn);
            withHeadset.pause().stop().destroy();
            assertFalse(audio.isBluetoothScoOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        }
    }

    /** Taps the button of that text on the dialog the screen shows. */
    private static void answer(Activity screen, int choice) throws InterruptedException {
        String text = screen.getString(choice);
        Button[] button = new Button[1];
        await("no dialog offers " + text, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (dialog != null && dialog.isShowing() && dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                    button[0] = dialog.getButton(which);
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
    }

    @Test
    public void signingPassesEmptySectionsWhenTheSettingAllowsThem() throws Exception {
        try (LocalApp local = new LocalApp()) {
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("AllowSignWithEmptySections", "yes");
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            FESRDictationActivity fesr = FesrScreen.openNewDocument(nav, "doe ").get();
            awaitPageText(fesr.findViewById(R.id.fesr_web_view), "no page", text -> text.contains("Hospital course"));
            // Signed with nothing dictated: the empty mandatory section is ignored, the other empty
            // sections pass without a dialog, and the user has them deleted.
            shadowOf(fesr).clickMenuItem(R.id.action_sign_dictation_fesr);
            answer(fesr, R.string.string_ignore);
            answer(fesr, R.string.yes_delete);
            await("the document was not signed", () -> local.servers.state.returns.size() == 1);
            assertTrue(local.servers.state.returns.get(0).endsWith(" SIGN"));
        }
    }
}
