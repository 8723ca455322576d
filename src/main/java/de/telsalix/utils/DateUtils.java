/*
 * Turns date strings from remote feeds into Date values by trying several patterns in turn, then
 * renders them in fixed or locale-based display forms. Each formatter is a static instance shared
 * by every call. A string that no pattern parses comes back as null from every display method.
 */
package de.telsalix.utils;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DateUtils {

    /**
     * Tried in this order and the first successful parse wins. "Mon, 6 Dec 1999 10:00:00 +0100"
     * matches the first pattern. "06.12.1999" fails the two English patterns and matches the
     * third.
     */
    private static SimpleDateFormat[] sParsingDateFormats = {
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yyyy", Locale.US),
            new SimpleDateFormat("dd.MM.yyyy", Locale.US),
            getGermanDateFormat()
    };

    private static SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("M/yyyy", Locale.US);
    private static SimpleDateFormat BRIEF_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private static SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);

    private DateUtils() {}

    private static Date parseRemoteDate(String dateString) {
        for (SimpleDateFormat dateFormat : sParsingDateFormats) {
            try {
                // DateFormat.parse reads from the start of the string and may leave trailing text
                // unused, which is why the pattern with a time must be tried before the one
                // without.
                return new Date(dateFormat.parse(dateString).getTime());
            } catch (ParseException ignored) {
            }
        }
        // Logs and yields null once every pattern has failed.
        Log.e("DateUtils", "failed to parse date: " + dateString);
        return null;
    }

    /**
     * Parses both strings on every comparison; unparseable strings sort before any real date, and
     * two unparseable strings compare as equal.
     */
    public static final Comparator<String> REMOTE_DATES_COMPARATOR = (o1, o2) -> {
        Date date1 = parseRemoteDate(o1);
        Date date2 = parseRemoteDate(o2);
        if (Objects.equals(date1, date2)) return 0;
        if (date1 == null) return -1;
        if (date2 == null) return 1;
        return date1.compareTo(date2);
    };

    public static String getDateValueForUI(String date) {
        Date d = parseRemoteDate(date);
        return (d == null) ? null : BRIEF_FORMAT.format(d);
    }

    public static String getShortDateValueForUI(String date) {
        Date d = parseRemoteDate(date);
        return (d == null) ? null : SHORT_FORMAT.format(d);
    }

    public static String getDayAndMonthDateValueForUI(String date, Context context) {
        Date d = parseRemoteDate(date);
        // Spells the month out in the device locale, e.g. "06. Dezember" under a German locale.
        return (d == null) ? null : new SimpleDateFormat("dd. MMMM", Utils.getCurrentLocale(context)).format(d);
    }

    public static String getFormattedDate(String date, DateFormat dateFormat) {
        Date d = parseRemoteDate(date);
        return (d == null) ? null : dateFormat.format(d);
    }

    public static String getCurrentDate() {
        // The current time, e.g. "06.12.1999, 10:00".
        return FULL_FORMAT.format(new Date());
    }

    /**
     * Builds a German pattern whose weekday names are cut to two letters and month names to three,
     * so remote strings with such short names can be parsed.
     */
    private static SimpleDateFormat getGermanDateFormat() {

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.GERMANY);

        // ensure have only two letters to represent week day
        String[] weekdays = new String[symbols.getShortWeekdays().length];
        // Index 0 of the short-weekday array is empty and passes through unchanged.
        for (int i = 0; i < symbols.getShortWeekdays().length; i++) {
            if (symbols.getShortWeekdays()[i].length() > 2)
                weekdays[i] = symbols.getShortWeekdays()[i].substring(0, 2);
            else
                weekdays[i] = symbols.getShortWeekdays()[i];
        }
        symbols.setShortWeekdays(weekdays);

        // ensure have only three letters to represent month
        String[] month = new String[symbols.getShortMonths().length];
        for (int i = 0; i < symbols.getShortMonths().length; i++) {
            if (symbols.getShortMonths()[i].length() > 3)
                month[i] = symbols.getShortMonths()[i].substring(0, 3);
            else
                month[i] = symbols.getShortMonths()[i];
        }
        symbols.setShortMonths(month);

        // now is mon, 12 dec 1999
        return new SimpleDateFormat("EEE, dd MMM yyyy", symbols);
    }
}
