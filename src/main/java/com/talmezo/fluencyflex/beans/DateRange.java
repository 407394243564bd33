/*
 * Builds a named date range whose start and end are worked out once, in the constructor, from the
 * current clock and the default time zone. The display name picks the rule by being compared with
 * the localized label of each DateRangeItem. A name that matches no label leaves both ends on
 * today, from 00:00:00 to 23:59:00. Identity rests only on the display name, so two ranges with
 * the same name built at different times are equal.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateRange implements Serializable {

    /**
     * The logger is named after the simple class name with "Class" appended, giving
     * DateRangeClass.
     */
    private static final Logger logger =  LoggerFactory.getLogger(DateRange.class.getSimpleName() + "Class");

    private String displayName;
    private Date start;
    private Date end;
    private DateRangeType dateRangeType;

    public DateRange(String displayName, DateRangeType dateRangeType) {
        this.displayName = displayName;

        // Both calendars start from the current moment; only hours, minutes and seconds are reset,
        // so they keep the current milliseconds.
        Calendar startCalendar = setCalendarTime(Calendar.getInstance(TimeZone.getDefault()), true);
        Calendar endCalendar = setCalendarTime(Calendar.getInstance(TimeZone.getDefault()), false);

        // Placeholders only; both are replaced at the end of the constructor.
        start = new Date();
        end = new Date();

        // The time parts are set first; the branches below only shift the date parts.
        if (DateRangeItem.LAST_30_FULL_DAYS.toString().equals(displayName)) {
            // Goes back 30 days; with the end at yesterday, the range covers 30 full days.
            startCalendar.add(Calendar.DAY_OF_MONTH, -30);
            // Called on the 31st of a 31-day month, this gives the 1st at 00:00:00 to the 30th at
            // 23:59:00.
            endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (DateRangeItem.TODAY_AND_YESTERDAY.toString().equals(displayName)) {
            startCalendar.add(Calendar.DAY_OF_MONTH, -1);
            // Resets the end to the exact current time, dropping the 23:59:00 set earlier, so the
            // range stops at now; THIS_WEEK, THIS_MONTH and LAST_YEAR do the same.
            endCalendar.setTime(Calendar.getInstance().getTime());
        } else if (DateRangeItem.LAST_TWO_FULL_DAYS.toString().equals(displayName)) {
            // Adding to DAY_OF_YEAR steps whole days like DAY_OF_MONTH; called on the 10th, the
            // range runs from the 8th at 00:00:00 to the 9th at 23:59:00.
            startCalendar.add(Calendar.DAY_OF_YEAR, -2);
            endCalendar.add(Calendar.DAY_OF_YEAR, -1);
        } else if (DateRangeItem.THIS_WEEK.toString().equals(displayName)) {
            // Moves to the first day of the current week as the default locale defines it, such as
            // Sunday or Monday.
            startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
            endCalendar.setTime(Calendar.getInstance().getTime());
        } else if (DateRangeItem.LAST_FULL_WEEK.toString().equals(displayName)) {
            // Steps back a week, then snaps to that week's first day; called on a Wednesday the
            // 15th with Sunday-first weeks, the start is Sunday the 5th at 00:00:00.
            startCalendar.add(Calendar.DAY_OF_MONTH, -7);
            startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
            // Snapping to the first day of the current week and stepping back one day gives the
            // previous week's last day, Saturday the 11th in the example above; both calendars
            // come from the same default locale, so using startCalendar's setting here matches.
            endCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
            endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (DateRangeItem.THIS_MONTH.toString().equals(displayName)) {

            // Start moves to the 1st of the current month, keeping 00:00:00.
            startCalendar.set(Calendar.DATE, 1);
            endCalendar.setTime(Calendar.getInstance().getTime());
        } else if (DateRangeItem.LAST_MONTH.toString().equals(displayName)) {
            startCalendar.add(Calendar.MONTH, -1);

            // getActualMinimum is 1 for the Gregorian calendar, so the start lands on the 1st of
            // the previous month.
            startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

            endCalendar.add(Calendar.MONTH, -1);
            // getActualMaximum reads the length of the shifted month, so the end lands on its last
            // day: the 30th after moving into a 30-day month, the 28th or 29th after moving into
            // February.
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (DateRangeItem.LAST_THREE_MONTHS.toString().equals(displayName)) {
            // The start is the 1st of the month three back and the end, as in LAST_MONTH, the last
            // day of the previous month, so the range covers three whole calendar months and
            // leaves out the current one.
            startCalendar.add(Calendar.MONTH, -3);
            startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

            endCalendar.add(Calendar.MONTH, -1);
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        } else if (DateRangeItem.LAST_SIX_MONTHS.toString().equals(displayName)) {
            // Same pattern six months back: six whole calendar months ending with the last day of
            // the previous month.
            startCalendar.add(Calendar.MONTH, -6);
            startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

            endCalendar.add(Calendar.MONTH, -1);
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (DateRangeItem.LAST_YEAR.toString().equals(displayName)) {
            endCalendar.setTime(Calendar.getInstance().getTime());
            startCalendar.setTime(startCalendar.getTime());
            // The start keeps today's 00:00:00 and moves back 12 months, so called on the 15th it
            // begins at 00:00:00 on the 15th of the same month a year earlier, while the end is
            // now.
            startCalendar.add(Calendar.MONTH, -12);
        } else if (DateRangeItem.LAST_12_FULL_MONTHS.toString().equals(displayName)) {

            startCalendar.add(Calendar.YEAR, -1);
            startCalendar.set(Calendar.DAY_OF_YEAR, 1);
            startCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);

            // The end moves to 31 December of the previous year at 23:59:00.
            endCalendar.add(Calendar.YEAR, -1);
            endCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
            endCalendar.set(Calendar.DAY_OF_MONTH, 31);
        }

        this.start = startCalendar.getTime();
        this.end = endCalendar.getTime();
        logger.debug("start date and end date for "+displayName+":"+start+","+end);
        this.dateRangeType = dateRangeType;
    }

    // Sets the time of day to 00:00:00 for a range start, or 23:59:00 for a range end.
    private Calendar setCalendarTime(Calendar calendar, boolean isStart) {
        // Milliseconds are not touched; the calendar passed in is changed in place and also
        // returned.
        if(isStart) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 0);
        }

        return calendar;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || DateRange.class != obj.getClass()) {
            return false;
        }

        DateRange that = (DateRange) obj;
        // A null displayName on this instance throws.
        return displayName.equals(that.displayName);
    }

    @Override
    public int hashCode() {
        return displayName.hashCode();
    }

    public DateRangeType getDateRangeType() {
        return dateRangeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Date getEnd() {
        return end;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Each constant's toString returns its localized label, which the constructor compares against
     * displayName; name() still returns the constant's own name.
     */
    public enum DateRangeItem {
        LAST_30_FULL_DAYS(DateRangeLabels.last30FullDays),
        TODAY_AND_YESTERDAY(DateRangeLabels.todayAndYesterday),
        LAST_TWO_FULL_DAYS(DateRangeLabels.last2FullDays),
        THIS_WEEK(DateRangeLabels.thisWeek),
        LAST_FULL_WEEK(DateRangeLabels.lastFullWeek),
        THIS_MONTH(DateRangeLabels.thisMonth),
        LAST_MONTH(DateRangeLabels.lastMonth),
        LAST_THREE_MONTHS(DateRangeLabels.last3Months),
        LAST_SIX_MONTHS(DateRangeLabels.last6Months),
        LAST_YEAR(DateRangeLabels.lastYear),
        LAST_12_FULL_MONTHS(DateRangeLabels.last12FullMonths);

        private final String value;

        DateRangeItem(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Each label is read from the application's string resources once, when this holder is first
     * used, through FlexApplication.getMyInstance(); the application instance must exist by then,
     * and the stored labels do not follow a later locale change.
     */
    private static class DateRangeLabels {
        private static final String last30FullDays = FlexApplication.getMyInstance().getResources().getString(R.string.last_30_full_days);
        private static final String todayAndYesterday = FlexApplication.getMyInstance().getResources().getString(R.string.today_and_yesterday);
        private static final String last2FullDays = FlexApplication.getMyInstance().getResources().getString(R.string.last_two_full_days);
        private static final String thisWeek = FlexApplication.getMyInstance().getResources().getString(R.string.this_week);
        private static final String lastFullWeek = FlexApplication.getMyInstance().getResources().getString(R.string.last_full_week);
        private static final String thisMonth = FlexApplication.getMyInstance().getResources().getString(R.string.this_month);
        private static final String lastMonth = FlexApplication.getMyInstance().getResources().getString(R.string.last_month);
        private static final String last3Months = FlexApplication.getMyInstance().getResources().getString(R.string.last_three_months);
        private static final String last6Months = FlexApplication.getMyInstance().getResources().getString(R.string.last_six_months);
        private static final String lastYear = FlexApplication.getMyInstance().getResources().getString(R.string.last_year);
        private static final String last12FullMonths = FlexApplication.getMyInstance().getResources().getString(R.string.last_12_full_months);
    }
}
