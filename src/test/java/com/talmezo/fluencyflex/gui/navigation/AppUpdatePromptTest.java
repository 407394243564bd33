package com.talmezo.fluencyflex.gui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * After a login the navigation screen checks the store's page: it prompts for the update when the
 * store's version is newer than the app's (5.65.0), and not when it is the same.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatePromptTest {

    @Test
    public void promptsOnlyWhenTheStoreHasANewerVersion() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Intent afterLogin = LocalApp.signIn();
            local.servers.state.storeVersion = "5.65.0 (1)";
            Robolectric.buildActivity(NavActivity.class, afterLogin).setup();
            assertNull(prompt());

            local.servers.state.storeVersion = "5.66.0 (2)";
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, afterLogin).setup().get();
            AlertDialog prompt = prompt();
            assertEquals(nav.getString(R.string.app_update_available), String.valueOf(shadowOf(prompt).getMessage()));
        }
    }

    /** The update prompt, once the check (a few seconds at most) has shown it; else null. */
    private static AlertDialog prompt() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && String.valueOf(shadowOf(dialog).getTitle()).equals(dialog.getContext().getString(R.string.software_update))) {
                return dialog;
            }
        }
        return null;
    }
}
