/*
 * Converts between Date values and the text forms the player passes around: timestamps with
 * milliseconds and an offset, millisecond counts, yyyy-MM-dd days and JavaScript Date expressions.
 */
package com.valsafen.android.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DateUtil {

    /**
     * The Z pattern letter takes numeric offsets such as +0000, which is why createDate rewrites a
     * trailing Z. SimpleDateFormat is not thread-safe, so each thread has its own.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

    /**
     * Every Z in the input becomes +0000 before parsing; text that does not fit the pattern yields
     * null rather than an exception.
     */
    @Nullable
    public static Date createDate(@NonNull String isoDateString) {
        try {
            String dateString = isoDateString.replace("Z", "+0000");
            return DATE_FORMAT.get().parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Output carries the default time zone's numeric offset, which createDate reads back
     * unchanged.
     */
    @NonNull
    public static String createDateString(@NonNull Date date) {
        return DATE_FORMAT.get().format(date);
    }

    public static Date extractEventDate(JSONObject json) {
        String dateString = new ExceptionPrintingJSONObject(json).getString("date");
        return createDate(dateString);
    }

    /**
     * The text "null" maps to null; anything else is read as epoch milliseconds with any fraction
     * cut off, so "1500.9" gives 1500.
     */
    @Nullable
    public static Date parseDate(String date) {
        if (date.equals("null")) {
            return null;
        }
        BigDecimal ms = new BigDecimal(date);
        return new Date(ms.longValue());
    }

    @Nullable
    public static Calendar parseSimpleDateStringToCalendar(String dateString) {
        if (dateString == null) {
            return null;
        }

        // Parsing uses the default time zone, so the Calendar holds local midnight of that day; an
        // unparseable string prints a stack trace and gives null.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * For example, a getTime of 1000 gives "new Date(1000)", a JavaScript expression.
     */
    @NonNull
    public static String stringifyDate(@NonNull Date date) {
        return "new Date(" + date.getTime() + ")";
    }
}
