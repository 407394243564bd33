package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;
import java.util.List;

import localserver.FftDocuments;
import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A job awaiting signature, opened from the pending-signature list and rejected with a note, goes
 * back to transcription at FFT with that note (RejectDelegatedDocumentTest: one whose dictator
 * delegated its signature to the user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class RejectDocumentTest {

    @Test
    public void rejectedJobGoesBackToTranscriptionWithItsNote() throws Exception {
        try (LocalApp local = new LocalApp()) {
            SignDocumentActivity sign = reject(local.servers, LocalApp.ACCOUNT, LocalApp.PASSWORD, "wrong patient");
            // The user dictated the job: the reject sends it back to transcription.
            assertEquals(List.of("1001 SEND_TO_TRANSCRIPTION"), local.servers.state.returns);
            assertEquals("SENTTOTX", local.servers.state.job("1001").state);
            assertEquals("wrong patient", FftDocuments.of(local.servers).jobs.get("1001").noteText);
            assertTrue(sign.isFinishing());
        }
    }

    /** Signs that user in, rejects with that note the job opened from the pending-signature list and waits for its return to FFT. */
    static SignDocumentActivity reject(LocalServers servers, String user, String password, String note) throws InterruptedException {
        SignDocumentTest.startAtSplash();
        SignDocumentActivity sign = SignDocumentTest.openPendingJob(Robolectric.buildActivity(NavActivity.class, LocalApp.signIn(user, password)).setup().get());
        shadowOf(sign).clickMenuItem(R.id.action_reject_document);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_reject_note)).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && servers.state.returns.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return sign;
    }
}
