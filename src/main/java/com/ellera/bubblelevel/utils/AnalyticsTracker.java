/*
 * Logs Firebase Analytics events, adding the number of days since first launch and the device SDK
 * level to each one. The first-launch day is stored once as a yyyy-MM-dd string in private shared
 * preferences. It is read back on each log and is created by the first call that finds it empty.
 */
package com.ellera.bubblelevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AnalyticsTracker {

    public static void logEvent(Context context, String eventName, String extraKey, String extraValue){

        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // An empty extraKey adds no custom parameter. A null extraKey throws inside the try,
            // so the event is dropped and only a stack trace is printed.
            if (!extraKey.equals(""))
            {
                bundle.putString(extraKey, extraValue);
            }
            // The date parameter holds the day count from getDaysSinceFirstLaunch as text, not a
            // calendar date.
            bundle.putString("date", "" + getDaysSinceFirstLaunch(context));
            bundle.putString("version_sdk", "" + Build.VERSION.SDK_INT);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns 1 on the first-launch day and 4 when three days have passed. It returns 0 if the
     * stored day is later than today or if reading or parsing fails. When nothing is stored it
     * saves today first, so that first call returns 1.
     */
    public static int getDaysSinceFirstLaunch(Context context)
    {
        int output = 0;
        try {

            String firstDate = AnalyticsTracker.getFirstLaunchDate(context);

            if (firstDate.equals(""))
            {
                AnalyticsTracker.saveFirstLaunchDate(context);
                firstDate = AnalyticsTracker.getFirstLaunchDate(context);
            }

            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

            String nowDateString = myFormat.format(new Date());

            Date firstLaunch = myFormat.parse(firstDate);
            // Both dates are parsed at local midnight; a clock change between them moves the
            // difference off whole days by an hour, so it is rounded to days.
            Date nowDate = myFormat.parse(nowDateString);

            long diff = nowDate.getTime() - firstLaunch.getTime();

            if (diff >= 0)
            {
                // The +1 makes the launch day itself count as day 1.
                output = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1)) + 1;
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }


        return output;
    }

    /**
     * Writes today only when no date is stored, so later calls never move the first-launch day.
     * commit writes synchronously, so getFirstLaunchDate sees the value right away.
     */
    public static void saveFirstLaunchDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("bcvbcbshghc", Context.MODE_PRIVATE);
        String defValue = "";
        String savedString = sharedPref.getString("bcvbccbcbd", defValue);

        if (savedString.equals(""))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDateTimeString = sdf.format(new Date());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("bcvbccbcbd", currentDateTimeString);
            editor.commit();
        }
    }

    /**
     * Returns an empty string when no date has been saved, which getDaysSinceFirstLaunch uses to
     * detect the first run.
     */
    public static String getFirstLaunchDate(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("bcvbcbshghc", Context.MODE_PRIVATE);
        String defValue = "";
        return sharedPref.getString("bcvbccbcbd", defValue);
    }
}
