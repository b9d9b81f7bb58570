/*
 * Static chart helpers: dp-to-pixel conversion with a cached display density, day arithmetic that
 * cuts timestamps to local midnight through a yyyy-MM-dd format and parse, and a short month/day
 * label.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartUtils {
    /**
     * Zero means not read yet; dpToPx fills it from the first context it gets and reuses it after
     * that.
     */
    private static float cachedDensity = 0;

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Cuts both times to local midnight and returns the absolute whole-day distance, so argument
     * order does not matter; e.g. 10:00 on one day and 23:00 three days later give 3. A
     * ParseException leaves the result 0.
     */
    public static int daysBetween(long midMill, long nearByTimes) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int diffDays = 0;
        try {
            Date nearDate = new Date(nearByTimes);
            String nearByStr = dateFormat.format(nearDate);
            Date date = dateFormat.parse(nearByStr);
            long matchTimes = date.getTime();
            Date midPeriod = new Date(midMill);
            String midDayStr = dateFormat.format(midPeriod);
            Date midDate = dateFormat.parse(midDayStr);
            long matchMidTimes = midDate.getTime();

            long dayMill = 60 * 60 * 1000 * 24l;
            // Rounded, since a span crossing a daylight-saving change is an hour off whole days.
            diffDays = (int) Math.abs(Math.round((matchMidTimes - matchTimes) / (double) dayMill));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;

    }

    public static int dpToPx(Context context, float dp) {
        if (Float.compare(cachedDensity, 0) == 0) {
            cachedDensity = getDensity(context);
        }
        // Adding 0.5 before the int cast rounds to nearest, e.g. 1.5 dp at density 3 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dp * cachedDensity + 0.5);
    }

    /**
     * Epoch millis of today's local midnight, or 0 if the parse fails.
     */
    public static long getTodayMillis() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long todayMill = 0;
        try {
            Date date = new Date();
            String todayDateStr = formatter.format(date);
            Date today = formatter.parse(todayDateStr);
            todayMill = today.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return todayMill;

    }

    public static String formatDate(long dateMills) {
        Date date = new Date(dateMills);
        // Date months are 0-based, hence +1; no zero padding, so 7 March gives 3/7.
        return (date.getMonth() + 1) + "/" + (date.getDate());
    }
}
