/*
 * CreateServiceDeskIssue runs on the thread-pool executor after sign-in. Its arguments are a
 * description, the saved username and company id, a null, and a summary. The key it returns must
 * match the first service desk issue the local server recorded. That issue must be in project FC,
 * carry the account in customfield_10400, and have no attachments.
 */
package com.talmezo.fluencyflex.gui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service desk issue that announces a finished diagnostics upload, created as
 * DiagnosticsUploadWorkerService creates it once FFT has the file: a summary of its own, no
 * attachments, the user as the site.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateServiceDeskIssueTest {

    @Test
    public void aFinishedDiagnosticsUploadIsAnnouncedAtTheServiceDesk() throws Exception {
        try (LocalApp local = new LocalApp()) {
            LocalApp.signIn();
            PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

            // If the task has not finished within 20 seconds, get throws TimeoutException and the
            // test fails rather than hanging.
            String key = new CreateServiceDeskIssue(UUID.randomUUID().toString())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "A new diagnostic upload was created today.\n\nThe editor froze",
                            preferences.getSavedUsername(), preferences.getSavedCompanyId(), null, "New diagnostic upload")
                    .get(20, TimeUnit.SECONDS);

            // Index 0 is taken as the issue this task created. Comparing its key with the task's
            // result ties the two together.
            LocalState.Issue issue = local.servers.state.serviceDeskIssues.get(0);
            assertEquals(issue.key, key);
            assertEquals("FC", issue.project);
            assertEquals("New diagnostic upload", issue.summary);
            // startsWith rather than equals, so text the app appends after the given description
            // still passes.
            assertTrue(issue.description, issue.description.startsWith("A new diagnostic upload was created today.\n\nThe editor froze"));
            assertEquals(LocalApp.ACCOUNT, issue.fields.get("customfield_10400"));
            assertTrue(issue.attachments.isEmpty());
        }
    }
}
