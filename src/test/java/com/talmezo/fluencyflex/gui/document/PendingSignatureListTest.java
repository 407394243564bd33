package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import localserver.Fft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in the pending-signature screen fetches the account's inbox and each job's details
 * from FFT, and lists the jobs awaiting signature by patient.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingSignatureListTest {

    @Test
    public void listsTheJobsAwaitingSignatureFetchedFromTheServer() throws Exception {
        try (LocalApp local = new LocalApp()) {
            String shown = signInAndOpenPendingList();
            assertTrue(shown, shown.contains("Doe, Jane") && shown.contains("00450"));
            assertFalse(shown, shown.contains("Roe"));
        }
    }

    /** A job whose summary carries flags, its signatory and a plain flag among them, is listed all the same. */
    @Test
    public void listsAJobWhoseSummaryCarriesFlags() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Fft.Operation inbox = local.servers.fft.operation("getInboxRequest");
            local.servers.fft.on("getInboxRequest", call -> {
                String jobs = inbox.answer(call);
                String signatory = jobs.replaceAll("(?s).*?<dictator>(.*?)</dictator>.*", "$1");
                return jobs.replace("<stat>", "<jobSummaryFlags><signatory>" + signatory + "</signatory><locked>false</locked></jobSummaryFlags><stat>");
            });
            String shown = signInAndOpenPendingList();
            assertTrue(shown, shown.contains("Doe, Jane") && shown.contains("00450"));
        }
    }

    /** Signs in, opens the pending signature list and waits until Doe's job is shown; returns the list's texts. */
    private static String signInAndOpenPendingList() throws InterruptedException {
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
        nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);

        String shown = "";
        for (int i = 0; i < 200 && !shown.contains("Doe"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown = LocalApp.texts(nav.findViewById(R.id.documents_list_view));
        }
        return shown;
    }
}
