package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.RunningJobScheduler;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The audio drafts screen lists the user's drafts at FFT (each still a draft there, as FFT's job
 * search tells); a draft deleted from it is returned to FFT as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobScheduler.class)
public class AudioDraftsTest {

    @Test
    public void draftsFromTheServerAreListedAndADeletedOneIsCancelledThere() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_audio_drafts);
            View draft = null;
            for (int i = 0; i < 200 && draft == null; i++) {
                idle();
                draft = HistoricalDocumentsTest.row(nav.findViewById(R.id.container), "Roe, Rick");
            }
            draft.performLongClick();
            nav.findViewById(R.id.action_mode_document_delete).performClick();
            idle();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            if (confirm != null && confirm.isShowing()) {
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            for (int i = 0; i < 200 && local.servers.state.returns.isEmpty(); i++) {
                idle();
            }
            assertEquals(List.of("J-1002 CANCEL"), local.servers.state.returns);
            assertEquals("CANCELLED", local.servers.state.job("J-1002").state);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
