/*
 * Drives push handling end to end against the local servers after signing in through LocalApp.
 * RunningJobScheduler makes any JobIntentService work run on the main looper. Because of that, the
 * tests wait by sleeping and idling that looper until the expected result appears, for at most 200
 * rounds. The first test checks the token registration and the reload of the list; the second
 * checks the notification that a message posts.
 */
package com.talmezo.fluencyflex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.RunningJobScheduler;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;
import java.util.List;

import localserver.FftDocuments;
import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push: a new token handed to the messaging service (as Firebase does) is registered at FFT; a
 * message sets the badge's count and has the pending-signature list reload from FFT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobScheduler.class, qualifiers = "h1000dp")
public class PushTest {

    @Test
    public void aNewTokenIsRegisteredAndAMessageUpdatesBadgeAndPendingSignatures() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // The intent signIn returns (the screen opened after the EULA) becomes NavActivity's
            // launch intent.
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);
            // At first only Jane Doe's document is listed; the next assertion confirms that Rick
            // Roe's is not there yet.
            String shown = waitForList(nav, "Doe, Jane");
            assertFalse(shown, shown.contains("Roe"));

            FlexGcmListenerService messaging = Robolectric.setupService(FlexGcmListenerService.class);
            messaging.onNewToken("token-42");
            List<String> devices = FftDocuments.of(local.servers).devices;
            // The loop keeps checking this same list object and stops after 200 rounds of about 50
            // ms each.
            for (int i = 0; i < 200 && devices.isEmpty(); i++) {
                idle();
            }
            // Each entry holds the user, the token and the package name, separated by spaces.
            assertEquals(List.of(LocalApp.ACCOUNT + " token-42 com.talmezo.fluencyflex"), devices);

            // FFT has a new job for the user to sign, Rick Roe's, and pushes the new count.
            LocalState.Job job = new LocalState.Job();
            job.id = "1100";
            job.state = "AWAITING_SIGNATURE";
            job.mrn = "00451";
            job.worktype = 3;
            job.cfId = 7;
            job.user = LocalApp.ACCOUNT;
            job.version = 1;
            // The job must be in the server state before the message arrives, because the message
            // makes the list reload from FFT.
            local.servers.state.jobs.add(job);
            messaging.onMessageReceived(new RemoteMessage.Builder("fft@push").addData("badgeCount", "2").addData("alertText", "2 documents").build());
            waitForList(nav, "Roe, Rick");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(3, shadowOf(notifications).getNotification(1).number);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        // The sleep gives other threads, such as calls to the local servers, time to progress;
        // idleFor then runs main-looper tasks that fall due within the next 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Returns the list's texts once they contain text. After 200 rounds it fails the assertion,
     * with the last texts shown as its message.
     */
    private static String waitForList(NavActivity nav, String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            idle();
            shown = LocalApp.texts(nav.findViewById(R.id.documents_list_view));
        }
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    @Test
    public void aMessageIsShownAsANotification() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup();
            FlexGcmListenerService messaging = Robolectric.setupService(FlexGcmListenerService.class);
            messaging.onMessageReceived(new RemoteMessage.Builder("fft@push").addData("badgeCount", "1").addData("alertText", "1 document").build());
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // getNotification returns the notification last posted with id 0 and no tag, or null
            // if there is none.
            Notification shown = shadowOf(notifications).getNotification(0);
            assertNotNull(shown);
            assertEquals("1 document", shadowOf(shown).getContentText().toString());
        }
    }
}
