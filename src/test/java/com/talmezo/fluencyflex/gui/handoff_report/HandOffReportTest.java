package com.talmezo.fluencyflex.gui.handoff_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.settings.SettingsFragment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hand-off screen of a facility that keeps hand-off reports picks its worktype, asks FFT for
 * the day's reports and shows each as the PDF FFT makes from the patients' jobs of that day; a day
 * picked in its date picker shows that day's report, and a day without the worktype's jobs a
 * message that there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffReportTest {

    @Test
    public void showsTheDaysReportAsAPdf() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_handOffReport);

            ViewPager reports = null;
            for (int i = 0; i < 200 && (reports == null || reports.getAdapter() == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                reports = nav.findViewById(R.id.viewpager);
            }
            assertEquals(1, reports.getAdapter().getCount());
            assertEquals(View.GONE, nav.findViewById(R.id.errorHandOffReport).getVisibility());
            String pdf = firstPdf(reports);
            assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Discharge summary") && pdf.contains("Doe, Jane \\(MRN 00450\\): 1003 AWAITING_SIGNATURE"));

            // A day without the worktype's jobs has no report: the screen says so instead.
            nav.findViewById(R.id.datePicker).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate quiet = LocalDate.now().minusDays(10);
            picker.updateDate(quiet.getYear(), quiet.getMonthValue() - 1, quiet.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView noReport = nav.findViewById(R.id.errorHandOffReport);
            for (int i = 0; i < 200 && noReport.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.VISIBLE, noReport.getVisibility());
            assertEquals("No documents", noReport.getText().toString());
            assertEquals(View.GONE, reports.getVisibility());

            // Yesterday's report lists yesterday's job alone.
            nav.findViewById(R.id.datePicker).performClick();
            picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate yesterday = LocalDate.now().minusDays(1);
            picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 200 && !pdf.contains(", " + yesterday + ", version"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                pdf = firstPdf(reports);
            }
            assertTrue(pdf, pdf.contains("Doe, Jane \\(MRN 00450\\): 1001 AWAITING_SIGNATURE") && !pdf.contains("1003 AWAITING"));

            // A day whose report list FFT fails to give shows no report, not the day shown before.
            local.servers.fft.on("getHandoffReportListRequest", call -> null);
            nav.findViewById(R.id.datePicker).performClick();
            picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate failing = LocalDate.now().minusDays(2);
            picker.updateDate(failing.getYear(), failing.getMonthValue() - 1, failing.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && noReport.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.VISIBLE, noReport.getVisibility());

            // Leaving the screen while its locations still load: the load ends without the screen.
            nav.onNavigationDrawerItemSelected(R.string.title_handOffReport);
            nav.getSupportFragmentManager().executePendingTransactions();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            nav.getSupportFragmentManager().executePendingTransactions();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        }
    }

    private static String firstPdf(ViewPager reports) throws ReflectiveOperationException {
        Field pages = ViewPagerAdapter.class.getDeclaredField("reports");
        pages.setAccessible(true);
        return new String(((List<byte[]>) pages.get(reports.getAdapter())).get(0), StandardCharsets.ISO_8859_1);
    }
}
