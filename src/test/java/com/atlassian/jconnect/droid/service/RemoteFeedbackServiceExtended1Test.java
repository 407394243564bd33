/*
 * Drives the feedback UI against LocalApp's local servers. The test registers a fake media store,
 * picks a picture from it and records a memo by writing the recorder's output file between the
 * start and stop clicks. It then submits and waits for the new Jira issue. The same issue object
 * is checked again after a reply from the inbox, so the comment must be added to the instance
 * already held. waitUntil paces every step that depends on background work.
 */
package com.atlassian.jconnect.droid.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragmentTest;
import com.talmezo.fluencyflex.gui.feedback.FeedbackInboxActivityExtended;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feedback from the feedback screen: a text with a picture picked from the device's media and a
 * recorded voice memo becomes a Jira issue with those files; the inbox lists the user's issues, and a
 * reply to one becomes its comment.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeedbackServiceExtended1Test {

    /** The device's media store: each item's DATA column names a file. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static, so the test's pick helper and the provider instance created by Robolectric share
         * it. A URI that was never put here yields a row holding null.
         */
        static final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each query gets a single row with one value, so the projection must name exactly one
            // column; otherwise MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {files.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing; the feature only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void feedbackWithAPictureAndAVoiceMemoBecomesAnIssueListedInTheInboxWhereAReplyIsAComment() throws Exception {
        // LocalApp is closed by try-with-resources; its servers' state is what the assertions
        // read.
        try (LocalApp local = new LocalApp()) {
            Application application = RuntimeEnvironment.getApplication();
            // Read permission is granted before picking, and record permission only just before
            // the record menu is used.
            shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Robolectric.setupContentProvider(MediaStore.class, "media");
            byte[] picture = "a picture of the frozen editor".getBytes(StandardCharsets.UTF_8);
            byte[] memo = "a voice memo".getBytes(StandardCharsets.UTF_8);

            NavActivity nav = FeedbackFragmentTest.openFeedback().get();
            nav.findViewById(R.id.options_feedback).performClick();
            ((EditText) nav.findViewById(R.id.feedback_text)).setText("The editor froze while I dictated the plan");
            pick(nav, R.id.jconnect_droid_attach_image, "content://media/external/images/media/7", "ward.png", picture);
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf(nav).clickMenuItem(R.id.jconnect_droid_attach_record_audio);
            // The recorder is the first child of the dialog's content. Its child 1 is clicked
            // twice, around the write to recording.mp3, and child 2 is clicked after that.
            ViewGroup recorder = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            recorder.getChildAt(1).performClick();
            // the platform's recorder (a shadow here) writes what the microphone hears to its output file
            Files.write(new File(nav.getCacheDir(), "recording.mp3").toPath(), memo);
            recorder.getChildAt(1).performClick();
            recorder.getChildAt(2).performClick();
            // The issue count is taken before submitting so the wait below detects exactly the new
            // issue.
            int before = local.servers.state.jiraIssues.size();
            nav.findViewById(R.id.submit_button).performClick();

            List<LocalState.Issue> issues = local.servers.state.jiraIssues;
            waitUntil(() -> issues.size() > before);
            LocalState.Issue issue = issues.get(issues.size() - 1);
            assertEquals("FMANDROID", issue.project);
            assertEquals("Suggestion", issue.type);
            assertEquals("The editor froze while I dictated t...", issue.summary);
            assertEquals(LocalApp.ACCOUNT, issue.fields.get("Customer1"));
            // file() returns an empty array for a missing attachment, so a missing upload fails as
            // an array mismatch rather than a NullPointerException.
            assertArrayEquals(picture, file(issue, "screenshot0"));
            assertArrayEquals(memo, file(issue, "recordedAudioFeedback"));
            assertTrue(file(issue, "Logs.zip").length > 0);

            nav.findViewById(R.id.feedback_inbox).performClick();
            Intent inboxIntent = shadowOf(nav).getNextStartedActivity();
            assertEquals(FeedbackInboxActivityExtended.class.getName(), inboxIntent.getComponent().getClassName());
            FeedbackInboxActivityExtended inbox = Robolectric.buildActivity(FeedbackInboxActivityExtended.class, inboxIntent).setup().get();
            RecyclerView list = inbox.findViewById(R.id.feedback_inbox_list);
            // Two rows are expected. "Bigger record button" is not created in this test, so it
            // must already exist in the local server's state.
            waitUntil(() -> list.getAdapter().getItemCount() == 2);
            String rows = LocalApp.texts(list);
            assertTrue(rows, rows.contains("Bigger record button"));
            assertTrue(rows, rows.contains("The editor froze while I dictated t..."));

            // Row 1 opens the thread dialog. The reply is typed into the dialog's view and sent
            // with the neutral button.
            inbox.ListItemClick(1);
            AlertDialog thread = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(thread).getView()).setText("It happens on every long note.");
            thread.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Polls the issue object captured above, so the reply must be added to that same
            // instance's comments.
            waitUntil(() -> !issue.comments.isEmpty());
            assertEquals("It happens on every long note.", issue.comments.get(0).body);
        }
    }

    /** Picks a file from the media store through the attach menu's picker. */
    private static void pick(NavActivity nav, int menuItem, String uri, String name, byte[] content) throws Exception {
        // The file is written to the cache and its path is mapped to the URI. The picker's started
        // intent is then answered with RESULT_OK and that URI, as a gallery would.
        File file = new File(nav.getCacheDir(), name);
        Files.write(file.toPath(), content);
        MediaStore.files.put(Uri.parse(uri), file.getAbsolutePath());
        shadowOf(nav).clickMenuItem(menuItem);
        ShadowActivity.IntentForResult picker = shadowOf(nav).getNextStartedActivityForResult();
        shadowOf(nav).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    private static byte[] file(LocalState.Issue issue, String name) {
        for (LocalState.Attachment attachment : issue.attachments) {
            if (attachment.filename.equals(name)) {
                return attachment.content;
            }
        }
        return new byte[0];
    }

    /**
     * Tries at most 400 times, 50 ms apart, which is about 20 seconds. Each round idles the main
     * looper so posted callbacks run. The final assert evaluates the condition again, so a timeout
     * fails the test.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
