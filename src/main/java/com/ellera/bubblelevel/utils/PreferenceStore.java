/*
 * Reads and writes app settings and counters in one private SharedPreferences file, each under its
 * own key and with a fixed default when the key is missing. The setters use commit, which writes
 * synchronously before returning; only setRating passes the success result back. isAdRefreshDue
 * both checks and updates a stored timestamp, making it the one read with a side effect.
 */
package com.ellera.bubblelevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * Returns 0 until a rating has been stored.
     */
    public static int getRating(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        int defValue = 0;
        return sharedPref.getInt("jfjhfjfgjfg", defValue);
    }
    public static boolean setRating(Context context,int value){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putInt("jfjhfjfgjfg", value);
        // Returns whether commit managed to write the value; the other setters discard this
        // result.
        return editor.commit();
    }
    public static void setMoreGameUrl(Context context, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putString("affgjaxxx", value);
        editor.commit();
    }
    /**
     * Returns the string "false", not null, when no value has been stored.
     */
    public static String getMoreGameUrl(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        String defValue = "false";
        return sharedPref.getString("affgjaxxx", defValue);
    }

    public static void setTapCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putInt("ryerhddfjfhfdf", count);
        editor.commit();
    }

    /**
     * Returns 0 until a count has been stored; setTapCount overwrites rather than adds.
     */
    public static int getTapCount(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        int defValue = 0;
        return sharedPref.getInt("ryerhddfjfhfdf", defValue);
    }

    public static void setTheme(Context context, int theme){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putInt("sdfsdsdjfsgsdgsd", theme);
        editor.commit();
    }
    public static int getTheme(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        // Default theme is 2 when none has been stored.
        int defValue = 2;
        return sharedPref.getInt("sdfsdsdjfsgsdgsd", defValue);
    }

    public static void setRandomThreshold(Context context, int threshold){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putInt("gdfgdgdfgdf", threshold);
        editor.commit();
    }
    /**
     * The default of 100 means AdManager's inclusive draw over 0 to 99 always takes the first
     * branch until some other threshold is stored.
     */
    public static int getRandomThreshold(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        int defValue = 100;
        return sharedPref.getInt("gdfgdgdfgdf", defValue);
    }

    public static void setFlagSet(Context context, boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putBoolean("bcbfgcb", value);
        editor.commit();
    }
    /**
     * Defaults to false, so AdManager keeps loading ads until true is stored through setFlagSet.
     */
    public static boolean isFlagSet(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        boolean defValue = false;
        return sharedPref.getBoolean("bcbfgcb", defValue);
    }

    /**
     * Defaults to true when nothing is stored under this key.
     */
    public static boolean isPlaceholderEnabled(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        boolean defValue = true;
        return sharedPref.getBoolean("fdfdsfd", defValue);
    }
    public static void setOptionEnabled(Context context, boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putBoolean("gsdgsggsgssssdg", value);
        editor.commit();
    }
    /**
     * Defaults to false until setOptionEnabled stores a value.
     */
    public static boolean isOptionEnabled(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        boolean defValue = false;
        return sharedPref.getBoolean("gsdgsggsgssssdg", defValue);
    }

    /**
     * Works as check-and-set. It returns true when no time is stored or when at least 6 hours
     * (21600000 ms) have passed, and then stores the current time, so a second call right after
     * returns false. For example, with the last refresh 7 hours ago, 25200000 >= 21600000 gives
     * true and the timestamp is reset.
     */
    public static boolean isAdRefreshDue(Context context){
        SharedPreferences sharedPref =  context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        long defValue = 0;
        long lastRefreshTime = sharedPref.getLong("cbbxd", defValue);


        long timeLimit = 21600000;

        boolean needsRefresh = false;

        // 0 is the default and means no refresh has been recorded.
        if (lastRefreshTime == 0){
            needsRefresh = true;
        }
        else {

            // Math.abs also treats a stored time more than 6 hours in the future as due, for
            // example after the clock moves back.
            long timeDiffMs = Math.abs(System.currentTimeMillis() - lastRefreshTime);
            if (timeDiffMs >= timeLimit){
                needsRefresh = true;
            }
        }

        if (needsRefresh){
            PreferenceStore.saveLastRefreshTime(context);
        }

        return  needsRefresh;
    }
    /**
     * Stores the current wall-clock time in milliseconds, which isAdRefreshDue compares against.
     */
    public static void saveLastRefreshTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit();
        editor.putLong("cbbxd", System.currentTimeMillis());
        editor.commit();
    }
}
