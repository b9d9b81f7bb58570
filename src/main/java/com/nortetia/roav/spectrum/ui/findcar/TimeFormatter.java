/*
 * Static formatting helpers for the find-car screen. They convert meters to feet, render
 * clock-style durations and elapsed time since a start timestamp in localized hours and minutes,
 * and parse and display dates. The localized words and month names come from app string resources.
 * Month names are loaded once when the class initialises, so the application context must exist by
 * then.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.provider.Settings;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    private static final String TAG = TimeFormatter.class.getSimpleName();

    public static int metersToFeet(float meters) {
        // Scales by 3.28 and truncates; for example, 10 m gives 32.8, which becomes 32 ft.
        return (int) (meters * 3.28f);
    }

    public static String formatDuration(long millis) {
        // Example: 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5,000 /
        // 1,000 = 5, so the result is "01:02:05". Hours are not capped at two digits.
        long hours = millis / 3600000;
        long minutes = (millis - hours * 3600000) / 60000;
        long seconds = (millis - hours * 3600000 - minutes * 60000) / 1000;

        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    public static String formatElapsed(Context context, long from) {
        // 0 marks an unset start time and always renders as zero minutes.
        if (from == 0) {
            return " " + 0 + " " + context.getString(R.string.mins);
        } else {
            long to = System.currentTimeMillis();
            long elapsed = to - from;
            StringBuilder builder = new StringBuilder();
            // Example: 65 minutes elapsed (3,900,000 ms) gives hours 1, shown as " 1 hour", then
            // minutes 300,000 / 60,000 = 5, so the result is " 1 hour 5 mins". Every part starts
            // with a space.
            int hours = (int) (elapsed / 3600000);
            if (hours != 0) {
                if (hours == 1) {
                    builder.append(" ").append(1).append(" ").append(context.getString(R.string.hour));
                } else {
                    builder.append(" ").append(String.valueOf(hours)).append(" ").append(context.getString(R.string.hours));
                }
            }
            // Minutes are always appended, even at 0; exactly two hours gives " 2 hours 0 mins".
            int minutes = (int) (((elapsed) % 3600000) / 60000);
            if (minutes == 1) {
                builder.append(" ").append(String.valueOf(minutes)).append(" ").append(context.getString(R.string.min));
            } else {
                builder.append(" ").append(String.valueOf(minutes)).append(" ").append(context.getString(R.string.mins));
            }

            return builder.toString();
        }
    }

    /**
     * Formats a date as its time (12 or 24 hour, following the system setting)
     * followed by month name, day and year.
     */
    public static String formatDateTime(Context context, Date date) {
        if (date == null) {
            return null;
        }
        // getMonth is 0-based (0–11) and indexes MONTH_NAMES directly; getYear counts from 1900,
        // hence the addition.
        int month = date.getMonth();
        int year = date.getYear() + 1900;
        int d = date.getDate();

        AppLogger.debug(TAG, "date" + date);
        AppLogger.debug(TAG, "month:" + month + "year:" + year + "day:" + d);
        // Only the value "12" selects the 12-hour clock; a missing or other value falls back to
        // 24-hour.
        String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        AppLogger.debug(TAG, "getFormatTimeMMSSHHMMYY +strTimeFormat" + strTimeFormat);
        String score = "";
        if ("12" .equals(strTimeFormat)) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());

            AppLogger.debug(TAG, "hours:" + date.getHours());
            // The am/pm label comes from the 24-hour hour value, since the hh pattern alone does
            // not show it.
            String hourString = date.getHours() < 12 ? context.getString(R.string.am) : context.getString(R.string.pm);
            score = sdf2.format(date) + " " + hourString;
        } else {
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            score = sdf2.format(date);
        }
        return score + " " + MONTH_NAMES[month] + " " + d + " " + year;
    }

    /**
     * Loaded during class initialisation, so the whole class depends on VivaApplication's context
     * being available.
     */
    private static final String[] MONTH_NAMES = VivaApplication.getAppContext().getResources().getStringArray(R.array.MONTH_ARRAY);


    public static Date parseDateTime(String dateTime) {
        // The two-digit year, colon-separated date and 24-hour time must match exactly for parsing
        // to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("yy:MM:dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            // A string that does not match leaves date null, so callers receive null instead of an
            // exception.
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatTime(long dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(dateTime));
    }

    private static String padTwoDigits(long num) {
        // Pads single digits only; for example, 5 becomes "05" and 12 stays "12".
        return num < 10 ? "0" + num : String.valueOf(num);
    }
}
