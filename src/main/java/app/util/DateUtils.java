/*
 * Formats a date as digits and one dash, year-month-day then time, in the default time zone; each
 * call makes its own formatter, so concurrent calls share no formatter state.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * Digits and a dash only, so the text can stand in a file name.
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(date);
    }
}
