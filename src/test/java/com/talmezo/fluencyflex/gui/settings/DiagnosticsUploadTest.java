package com.talmezo.fluencyflex.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.RunningJobScheduler;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import localserver.FftDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A diagnostics upload started with its reason: the worker has FFT open a diagnostic report,
 * uploads the zip of the app's logs to the file transfer service in blocks, has it validated and
 * completes the report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobScheduler.class)
public class DiagnosticsUploadTest {

    @Test
    public void theZipArrivesAndTheReportIsCompleted() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.displayDiagnosticsUploadScreen();
            DiagnosticsUploadActivity uploads = Robolectric.buildActivity(DiagnosticsUploadActivity.class, shadowOf(nav).getNextStartedActivity())
                    .setup().get();
            shadowOf(uploads).clickMenuItem(R.id.action_start_new_diagnostics_upload);
            AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) reason.findViewById(R.id.diagnostics_reason)).setText("dictation stops");
            reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            FftDocuments fft = FftDocuments.of(local.servers);
            for (int i = 0; i < 400 && !fft.diagnosticReports.containsValue("completed"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals("completed", fft.diagnosticReports.values().iterator().next());
            String token = fft.diagnosticReports.keySet().iterator().next();
            // The app encrypts the zip's entries; its local file header shows it is one.
            byte[] zip = fft.transfer.file(token);
            assertTrue(zip.length > 30 && zip[0] == 'P' && zip[1] == 'K' && zip[2] == 3 && zip[3] == 4);
        }
    }
}
