package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import localserver.Fft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** A delegated job stays listed when a refresh's delegate inbox call fails, also after the app's minutely pending-signature pass. */
    @Test
    public void aDelegatedJobStaysListedWhenTheDelegateInboxFails() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn("dr.kildare", "blue-ward")).setup().get();
            long passDue = System.currentTimeMillis() + 62000;
            nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);
            FesrScreen.await("the delegated job is not listed", () -> LocalApp.texts(nav.findViewById(R.id.documents_list_view)).contains("00450"));
            local.servers.fft.on("getDelegateInboxRequest", call -> null);
            // The list refreshes from FFT every minute; the pass runs a minute after the sign-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(Math.max(0, passDue - System.currentTimeMillis()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            FesrScreen.idle(2000);
            String shown = LocalApp.texts(nav.findViewById(R.id.documents_list_view));
            assertTrue(shown, shown.contains("00450"));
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

    /** A pending job whose patient has no last name is still found by a search typed over the list. */
    @Test
    public void aJobWhosePatientHasNoLastNameIsFoundBySearch() throws Exception {
        try (LocalApp local = new LocalApp()) {
            for (String operation : new String[] {"getInboxRequest", "getDelegateInboxRequest", "getJobRequest"}) {
                Fft.Operation answer = local.servers.fft.operation(operation);
                local.servers.fft.on(operation, call -> {
                    String reply = answer.answer(call);
                    return reply == null ? null : reply.replace("<lastName>Doe</lastName>",
                            "<lastName xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>");
                });
            }
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);
            FesrScreen.await("the job is not listed", () -> LocalApp.texts(nav.findViewById(R.id.documents_list_view)).contains("00450"));

            ((DrawerLayout) nav.findViewById(R.id.nav_drawer_layout)).closeDrawer(nav.findViewById(R.id.nav_navigation_drawer), false);
            nav.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            ((SearchView) shadowOf(nav).getOptionsMenu().findItem(R.id.document_search).getActionView()).setQuery("jan", false);
            shadowOf(Looper.getMainLooper()).idle();
            String shown = LocalApp.texts(nav.findViewById(R.id.documents_list_view));
            assertTrue(shown, shown.contains("00450"));
        }
    }

    /** With a saved facility filter the account no longer has, the list loads for all facilities and no spinner stays up. */
    @Test
    public void aSavedFacilityNoLongerOfferedShowsAllLocations() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Intent signedIn = LocalApp.signIn();
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setCurrentCFForPendingSignature(8L);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, signedIn).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);
            FesrScreen.await("the list is not shown for all locations: " + LocalApp.texts(nav.findViewById(R.id.container)),
                    () -> LocalApp.texts(nav.findViewById(R.id.container)).contains("All locations")
                            && LocalApp.texts(nav.findViewById(R.id.documents_list_view)).contains("Doe, Jane"));
            FesrScreen.idle(500);
            assertFalse("the loading spinner stays up", ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
