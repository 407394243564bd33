/*
 * Robolectric tests that start the app against LocalApp's local servers, sign in and check what
 * the schedule screen shows, both as a timeline and as a list. The timeline tests draw the
 * WeekView once and then read today's events back through its month-change listener. The list
 * tests drive the screen's own menu through clickMenuItem and find rows with
 * SavedPatientsTest.waitForRow. Each test owns its LocalApp in try-with-resources, so changes to
 * server state stay within that test. Background work is awaited by polling loops of at most 200
 * rounds, each of 50 ms of sleep and 50 ms of looper time.
 */
package com.talmezo.fluencyflex.gui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.WeekView;
import com.daimajia.swipe.SwipeLayout;
import com.alamkanak.weekview.WeekViewEvent;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.patient.SavedPatientsTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import localserver.FftDocuments;
import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * After sign-in the schedule screen fetches the signed-in physician's appointments around the
 * shown day from FFT and puts each on the day's timeline under its patient.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void showsTheDaysAppointmentsFetchedFromTheServer() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_schedule);

            // Runs the main-thread work posted by the switch to the schedule before the timeline
            // view is looked up and measured.
            shadowOf(Looper.getMainLooper()).idle();
            // The timeline loads the appointments of the day it first draws.
            WeekView weekView = nav.findViewById(R.id.weekView);
            // Drawing onto an offscreen bitmap of the view's own size is what triggers the first
            // load.
            weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));

            Calendar today = Calendar.getInstance();
            List<String> todays = new ArrayList<>();
            // Polls until some event falls on today, giving up after 200 rounds, about 10 s of
            // sleep.
            for (int i = 0; i < 200 && todays.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // What the timeline draws for this month.
                for (WeekViewEvent event : weekView.getMonthChangeListener().onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)) {
                    // Only today's events count. DAY_OF_YEAR alone is enough because the month
                    // asked for is the current one, built from Calendar.MONTH plus one since that
                    // field counts from zero.
                    if (event.getStartTime().get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                        // Each entry is the start hour and the event name, e.g. "9 Doe, Jane F/41
                        // y/o MRN:00450" for a 9:00 appointment.
                        todays.add(event.getStartTime().get(Calendar.HOUR_OF_DAY) + " " + event.getName());
                    }
                }
            }
            // List equality also fails if any other event lands on today.
            assertEquals(List.of("9 Doe, Jane F/41 y/o MRN:00450"), todays);
        }
    }

    /**
     * The schedule as a list: an appointment marked completed elsewhere is kept so at FFT; another
     * provider found through FFT's provider search shows that provider's day, where an appointment
     * whose patient has a draft opens that draft.
     */
    @Test
    public void listMarksDoneExternallyAndShowsAnotherProvidersAppointmentWithItsDraft() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            // The drafts at FFT, Rick Roe's among them.
            nav.onNavigationDrawerItemSelected(R.string.value_audio_drafts);
            // Waiting for Rick Roe's row means the drafts have loaded from FFT before the schedule
            // opens, and the last step expects his appointment to open his draft.
            SavedPatientsTest.waitForRow(nav, "Roe, Rick");
            nav.onNavigationDrawerItemSelected(R.string.value_schedule);
            shadowOf(Looper.getMainLooper()).idle();
            // The list and timeline switch sits on the fragment's menu, so it goes through
            // clickMenuItem rather than the activity.
            clickMenuItem(nav, R.id.action_show_timeline_list);

            SavedPatientsTest.waitForRow(nav, "Doe, Jane").findViewById(R.id.btn_mark_appointment_as_externally_done).performClick();
            // This is the server's live set, filled from another thread, so the loop below polls
            // it.
            Set<String> done = FftDocuments.of(local.servers).doneExternally;
            for (int i = 0; i < 200 && done.isEmpty(); i++) {
                idle();
            }
            assertEquals(1, done.size());
            // The row is looked up afresh each round, so a list rebuilt after the change is read
            // again.
            for (int i = 0; i < 200 && !LocalApp.texts(SavedPatientsTest.waitForRow(nav, "Doe, Jane")).contains("Undo completed"); i++) {
                idle();
            }
            assertTrue(LocalApp.texts(SavedPatientsTest.waitForRow(nav, "Doe, Jane")).contains("Undo completed"));

            clickMenuItem(nav, R.id.action_show_other_provider_schedule);
            Intent searchIntent = shadowOf(nav).getNextStartedActivity();
            // visible() attaches the window, so the ListView creates the child rows that
            // getChildCount sees below.
            ProviderSearchActivity search = Robolectric.buildActivity(ProviderSearchActivity.class, searchIntent).setup().visible().get();
            // The SearchView is reached through a hand-built options menu. Passing true to
            // setQuery submits the query.
            MenuBuilder menu = new MenuBuilder(search);
            search.onCreateOptionsMenu(menu);
            ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setQuery("hou", true);
            // The loop ends once clicking House's row has finished the search screen.
            for (int i = 0; i < 200 && !search.isFinishing(); i++) {
                idle();
                ListView providers = search.findViewById(R.id.provider_listView);
                for (int row = 0; row < providers.getChildCount(); row++) {
                    if (LocalApp.texts(providers.getChildAt(row)).contains("House")) {
                        providers.getChildAt(row).performClick();
                    }
                }
            }
            // Hands the picked provider back to the schedule as the search screen's result.
            shadowOf(nav).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
            ((SwipeLayout) SavedPatientsTest.waitForRow(nav, "Roe, Rick")).getSurfaceView().performClick();
            Intent drafts = null;
            // getNextStartedActivity returns null until the click's work has run, so it is polled.
            for (int i = 0; i < 200 && drafts == null; i++) {
                idle();
                drafts = shadowOf(nav).getNextStartedActivity();
            }
            assertEquals(AppointmentDetailsActivity.class.getName(), drafts.getComponent().getClassName());
            AppointmentDetailsActivity details = Robolectric.buildActivity(AppointmentDetailsActivity.class, drafts).setup().get();
            // One idle lets the details screen fill its list before it is read.
            idle();
            String shown = LocalApp.texts(details.findViewById(R.id.appointment_detail_list_view));
            assertTrue(shown, shown.contains("Discharge summary"));
        }
    }

    /** Picks an item of the shown screen's menu. */
    private static void clickMenuItem(NavActivity nav, int id) {
        // The schedule screen is whichever fragment sits in R.id.container.
        Fragment screen = nav.getSupportFragmentManager().findFragmentById(R.id.container);
        MenuBuilder menu = new MenuBuilder(nav);
        // The menu is inflated afresh and the item is passed straight to the fragment's handler.
        screen.onCreateOptionsMenu(menu, nav.getMenuInflater());
        screen.onOptionsItemSelected(menu.findItem(id));
    }

    /**
     * 50 ms of wall time for background threads, then 50 ms of looper time for the work they
     * posted.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * After the user has been on another screen and comes back, the timeline still refreshes from
     * FFT every minute: an appointment added there later shows up.
     */
    @Test
    public void timelineKeepsRefreshingAfterTheUserComesBack() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // The controller is kept so the activity can be paused and resumed later.
            ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup();
            NavActivity nav = controller.get();
            nav.onNavigationDrawerItemSelected(R.string.value_schedule);
            shadowOf(Looper.getMainLooper()).idle();
            WeekView weekView = nav.findViewById(R.id.weekView);
            weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));
            // Waits for the first load, so later on a count of two means one event was added.
            for (int i = 0; i < 200 && todays(weekView).isEmpty(); i++) {
                idle();
            }
            // Pausing and then resuming stands for leaving the screen and coming back.
            controller.pause().resume();

            // A 30-minute appointment at 14:00 for the signed-in account, with Rick Roe's MRN
            // 00451.
            LocalState.Appointment added = new LocalState.Appointment();
            added.user = LocalApp.ACCOUNT;
            added.time = "14:00";
            added.minutes = 30;
            added.mrn = "00451";
            local.servers.state.schedule.add(added);
            // Advancing the looper by a minute lets the periodic refresh fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            for (int i = 0; i < 200 && todays(weekView).size() < 2; i++) {
                idle();
            }
            // The expected prefix comes from hour 14 of "14:00" followed by the patient's name.
            assertTrue(todays(weekView).toString(), todays(weekView).stream().anyMatch(event -> event.startsWith("14 Roe, Rick")));
        }
    }

    /** Back on an appointment's drafts after another screen, their list is there once. */
    @Test
    public void appointmentDraftsListIsShownOnceAfterTheUserComesBack() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // Builds the signed-in app first; the activity itself is not used again.
            Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup();
            AppointmentDetailsActivity details = Robolectric.buildActivity(AppointmentDetailsActivity.class, new Intent())
                    .setup().pause().stop().restart().start().resume().get();
            // Exactly one child in the content view means the list was added once, not once for
            // each start.
            assertEquals(1, ((ViewGroup) details.findViewById(android.R.id.content)).getChildCount());
        }
    }

    /** What the timeline draws for today: the hour and title of each event. */
    private static List<String> todays(WeekView weekView) {
        // Same filter as the loop in showsTheDaysAppointmentsFetchedFromTheServer: this month's
        // events, kept only if they start today.
        Calendar today = Calendar.getInstance();
        List<String> todays = new ArrayList<>();
        for (WeekViewEvent event : weekView.getMonthChangeListener().onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)) {
            if (event.getStartTime().get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                todays.add(event.getStartTime().get(Calendar.HOUR_OF_DAY) + " " + event.getName());
            }
        }
        return todays;
    }
}
