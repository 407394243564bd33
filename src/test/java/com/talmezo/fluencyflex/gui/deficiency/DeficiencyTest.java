/*
 * Three tests each open the deficiencies screen in a NavActivity after sign-in and click adapter
 * position 2 of the worktype list. They then read the rendered text of the documents or visits
 * list. waitFor connects the steps: it sleeps, advances the main looper and returns a list only
 * once its text contains an expected string. The last two tests add jobs to the local server's
 * state before sign-in, so the fetch includes them. Minutes late are shown as days, hours and
 * minutes.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in the deficiencies screen fetches the user's facility's deficient worktypes from
 * FFT; choosing one lists its visits still to dictate and its jobs still to sign.
 */
@RunWith(RobolectricTestRunner.class)
public class DeficiencyTest {

    @Test
    public void listsTheDeficientVisitsAndJobsOfAWorktypeFetchedFromTheServer() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_deficiencies);

            RecyclerView worktypes = waitFor(nav, R.id.deficient_worktype_list_view, "Discharge summary");
            // Rows 0 and 1 are the facility header and the info line.
            worktypes.findViewHolderForAdapterPosition(2).itemView.performClick();

            String jobs = LocalApp.texts(waitFor(nav, R.id.deficient_documents_list_view, "Doe"));
            // The late text must appear with the patient name and number. Jane Doe belongs only in
            // the jobs list.
            assertTrue(jobs, jobs.contains("Doe, Jane") && jobs.contains("doc#1001") && jobs.contains("Late by: 1 Days 1 Hours 0 Minutes"));
            // Roe is only a visit, so he must not appear among the jobs.
            assertFalse(jobs, jobs.contains("Roe"));
            String visits = LocalApp.texts(waitFor(nav, R.id.deficient_visits_list_view, "Roe"));
            assertTrue(visits, visits.contains("Roe, Rick") && visits.contains("mrn: 00451"));
            assertFalse(visits, visits.contains("Doe"));
        }
    }

    /** A job without a known patient shown in a row scrolled into reuse shows no other job's patient or number. */
    @Test
    public void aJobWithoutAPatientInAReusedRowShowsNoOtherPatient() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // n runs from 0 to 20 inclusive, adding 21 jobs with ids 1100 to 1120. The first 20
            // use mrn 00450. Only the last, 1120, uses 00999. That gives enough rows that
            // scrolling reuses row views.
            for (int n = 0; n <= 20; n++) {
                LocalState.Job job = new LocalState.Job();
                job.id = String.valueOf(1100 + n);
                job.state = "AWAITING_SIGNATURE";
                job.mrn = n < 20 ? "00450" : "00999";
                job.worktype = 3;
                job.cfId = 7;
                job.user = "nurse.ratched";
                job.version = 1;
                // 1500 minutes is 25 hours, shown as "1 Days 1 Hours". 60 minutes is "0 Days 1
                // Hours". So only the unknown-patient row carries the 1-hour text.
                job.minsLate = n < 20 ? 1500 : 60;
                local.servers.state.jobs.add(job);
            }
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_deficiencies);
            waitFor(nav, R.id.deficient_worktype_list_view, "Discharge summary").findViewHolderForAdapterPosition(2).itemView.performClick();

            RecyclerView list = waitFor(nav, R.id.deficient_documents_list_view, "Doe, Jane");
            // Scrolling one position at a time from 2 to the end, idling after each, binds
            // recycled views to new rows. Those views carry the earlier rows' patients.
            for (int position = 2; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After the last scroll, the 1-hour row must be among the laid-out children.
            assertTrue(LocalApp.texts(list).contains("Late by: 0 Days 1 Hours"));
            // A child showing both the 1-hour text and Doe would be a reused view still holding
            // the previous job's patient.
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = LocalApp.texts(list.getChildAt(i));
                assertFalse(row, row.contains("Late by: 0 Days 1 Hours") && row.contains("Doe"));
            }
        }
    }

    /**
     * Runs up to 200 rounds of a 50 ms sleep plus a 50 ms looper advance, roughly 10 seconds. On
     * timeout it returns the current view, possibly null, without asserting, so the caller's
     * assertion reports the failure.
     */
    private static RecyclerView waitFor(NavActivity nav, int list, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            // The sleep gives background threads real time. idleFor moves the paused main looper's
            // clock so delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView view = nav.findViewById(list);
            if (view != null && LocalApp.texts(view).contains(text)) {
                return view;
            }
        }
        return nav.findViewById(list);
    }

    @Test
    public void aJobToSignWhosePatientIsNotKnownIsListedWithTheOthers() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // A job of the same worktype dictated before its patient was known: FFT sends it without one.
            LocalState.Job unknown = new LocalState.Job();
            unknown.id = "1009";
            unknown.state = "AWAITING_SIGNATURE";
            unknown.mrn = "00999";
            unknown.worktype = 3;
            unknown.cfId = 7;
            unknown.user = "nurse.ratched";
            unknown.version = 1;
            unknown.minsLate = 60;
            local.servers.state.jobs.add(unknown);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_deficiencies);

            RecyclerView worktypes = waitFor(nav, R.id.deficient_worktype_list_view, "Discharge summary");
            worktypes.findViewHolderForAdapterPosition(2).itemView.performClick();

            RecyclerView list = waitFor(nav, R.id.deficient_documents_list_view, "Doe, Jane");
            // Scrolling to the last position makes its row bound. The next waitFor then waits for
            // that row's text rather than reading too early.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // This job's 60 minutes late show as "0 Days 1 Hours 0 Minutes".
            String jobs = LocalApp.texts(waitFor(nav, R.id.deficient_documents_list_view, "Late by: 0 Days 1 Hours"));
            assertTrue(jobs, jobs.contains("Late by: 0 Days 1 Hours 0 Minutes"));
        }
    }
}
