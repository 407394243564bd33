/*
 * Stand-in for kobjects' ISO 8601 date helper (org.kobjects.isodate), which no registry here serves.
 * Only the members that the app and the kSOAP2 stand-in call, written from their callers.
 */
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IsoDate {

    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    /** Parses "yyyy-MM-dd" (DATE) or "yyyy-MM-ddTHH:mm:ss[.fff][Z|+hh:mm|-hh:mm]" (DATE_TIME); no zone means UTC. */
    public static Date stringToDate(String text, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
                Integer.parseInt(text.substring(8, 10)));
        int pos = 10;
        // Every type other than DATE is read as DATE_TIME in this stub, while in kobjects the
        // constants are bit flags, so TIME alone reads a time of day with no date.
        if (type != DATE && text.length() > pos + 1) {
            pos++;
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(pos, pos + 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(text.substring(pos + 3, pos + 5)));
            pos += 5;
            if (text.length() > pos && text.charAt(pos) == ':') {
                c.set(Calendar.SECOND, Integer.parseInt(text.substring(pos + 1, pos + 3)));
                pos += 3;
            }
            if (text.length() > pos && text.charAt(pos) == '.') {
                int end = pos + 1;
                while (end < text.length() && Character.isDigit(text.charAt(end))) {
                    end++;
                }
                String fraction = (text.substring(pos + 1, end) + "000").substring(0, 3);
                c.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
                pos = end;
            }
            if (text.length() > pos && text.charAt(pos) != 'Z') {
                int sign = text.charAt(pos) == '-' ? -1 : 1;
                int minutes = Integer.parseInt(text.substring(pos + 1, pos + 3)) * 60
                        + Integer.parseInt(text.substring(pos + 4, pos + 6));
                c.add(Calendar.MINUTE, -sign * minutes);
            }
        }
        return c.getTime();
    }

    /** Writes a date in UTC as "yyyy-MM-dd" (DATE) or "yyyy-MM-ddTHH:mm:ss.fffZ" (DATE_TIME). */
    public static String dateToString(Date date, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        String day = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        // Likewise, TIME here still writes the date, which kobjects leaves out for TIME alone.
        if (type == DATE) {
            return day;
        }
        return day + String.format("T%02d:%02d:%02d.%03dZ", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
    }
}
