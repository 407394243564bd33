/*
 * Date helpers: parses compact HL7 timestamps with three fixed FastDateFormat patterns chosen by
 * length, computes an age in whole years, and builds formatters from the current user's DateFormat
 * and TimeFormat settings by rewriting Oracle-style tokens into Java ones. getDateTimeFormatter
 * joins the two settings-based patterns with a space.
 */
package com.talmezo.fluencyflex.gui.common;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.UserSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtil {

    private final static Logger logger = LoggerFactory.getLogger(DateUtil.class.getSimpleName());
    private static final FastDateFormat format14 = FastDateFormat.getInstance("yyyyMMddHHmmss");
    private static final FastDateFormat format12 = FastDateFormat.getInstance("yyyyMMddHHmm");
    private static final FastDateFormat format8 = FastDateFormat.getInstance("yyyyMMdd");


    /**
     * Only lengths 14, 12 and 8 are accepted, e.g. an 8-character value uses yyyyMMdd. Any other
     * length or a parse failure returns null, and a null argument throws.
     */
    public static Date dateFromHl7String(String hl7String) {
        FastDateFormat hl7Format = null;
        if (hl7String.length() == 14) {
            hl7Format = format14;
        } else if (hl7String.length() == 12) {
            hl7Format = format12;
        } else if (hl7String.length() == 8) {
            hl7Format = format8;
        }
        if (hl7Format != null)
            try {
                return hl7Format.parse(hl7String);
            } catch (ParseException e) {
                logger.error("HL7 date parse error", e);
            }
        return null;


    }

    /**
     * Age in years as of now; a date in the future gives 0.
     */
    public static int getAge(Date d) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(d);
        if (birthDate.after(today)) {
            return 0;
        }
        int y_diff = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        int m_diff = birthDate.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        int d_diff = birthDate.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
        int day_diff = birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);

        // birthday not yet reached this year
        if (day_diff > 3 || m_diff > 0 || (m_diff == 0 && d_diff > 0)) {
            // A year comes off when the birthday's month or day is still ahead, or its day of year
            // is more than 3 past today's. E.g. born in March with today in January, m_diff > 0,
            // so a year difference of 30 becomes 29.
            y_diff--;
        }

        return y_diff;
    }

    public static SimpleDateFormat getDateFormatter() {
        SimpleDateFormat format = null;
        // Requires a logged-in current user with settings; without a DateFormat setting the result
        // is MM/dd/yyyy.
        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("DateFormat");
        logger.info("Date format:" + setting);
        if (setting != null) {
            String dateFormat = setting.getValue();
            // Lowercasing first lets the replacements below match any case, and month is replaced
            // before mon. E.g. "DD-MON-YYYY" becomes "dd-MMM-yyyy".
            String sdf = dateFormat.toLowerCase();

            //convert the Oracle-style date format to JAVA, only the formats handled here are supported.

            if (sdf.contains("mm")) {
                sdf = sdf.replace("mm", "MM");
            }
            if (sdf.contains("month")) {
                sdf = sdf.replace("month", "MMMM");
            }
            if (sdf.contains("mon")) {
                sdf = sdf.replace("mon", "MMM");
            }
            if (sdf.contains("fmddfm")) {
                sdf = sdf.replace("fmddfm", "dd");
            }
            if (sdf.contains("day")) {
                sdf = sdf.replace("day", "E");
            }

            // A token left unconverted that SimpleDateFormat rejects throws
            // IllegalArgumentException here, and this method does not catch it.
            format = new SimpleDateFormat(sdf);

        }
        if (format == null)
            try {
                format = new SimpleDateFormat("MM/dd/yyyy");

            } catch (Exception ex) {
                format = new SimpleDateFormat("MM/dd/yyyy");

            }
        return format;
    }

    public static SimpleDateFormat getDateTimeFormatter() {
        // E.g. date pattern MM/dd/yyyy and time pattern hh:mm:ss give "MM/dd/yyyy hh:mm:ss".
        String dateFormat = getDateFormatter().toPattern();
        String timeFormat = getTimeFormatter();
        return new SimpleDateFormat(dateFormat + " " + timeFormat);
    }


    public static String getTimeFormatter() {
        String format = null;
        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("TimeFormat");
        if (setting != null) {
            String dateFormat = setting.getValue();
            format = dateFormat.toLowerCase();

            //convert the Oracle-style time format to JAVA, only the formats handled here are supported.
            if (format.contains("hh24")) {
                format = format.replace("hh24", "HH");
            }
            if (format.contains("mi")) {
                format = format.replace("mi", "mm");
            }
        }
        if (format == null)
            format = "hh:mm:ss";

        return format;
    }
}
