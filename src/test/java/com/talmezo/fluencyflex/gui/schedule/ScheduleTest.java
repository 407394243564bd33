package com.talmezo.fluencyflex.gui.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

            shadowOf(Looper.getMainLooper()).idle();
            // The timeline loads the appointments of the day it first draws.
            WeekView weekView = nav.findViewById(R.id.weekView);
            weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));

            Calendar today = Calendar.getInstance();
            List<String> todays = new ArrayList<>();
            for (int i = 0; i < 200 && todays.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // What the timeline draws for this month.
                for (WeekViewEvent event : weekView.getMonthChangeListener().onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)) {
                    if (event.getStartTime().get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                        todays.add(event.getStartTime().get(Calendar.HOUR_OF_DAY) + " " + event.getName());
                    }
                }
            }
            assertEquals(List.of("9 Doe, Jane F/41 y/o MRN:00450"), todays);
        }
    }
}
