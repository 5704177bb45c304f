/*
 * Checks AnalyticsTracker's first-launch bookkeeping under Robolectric. Watching the gift video
 * from the main screen must log exactly one FirebaseAnalytics event carrying the position, the day
 * count and the SDK level, and must record today as the first launch. The day count is derived
 * from a stored date string, and these tests set that string directly to try past, future and
 * unparsable dates.
 */
package com.ellera.bubblelevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;


import com.ellera.bubblelevel.Host;
import com.ellera.bubblelevel.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private Context app;

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the first-launch date under the file and key that AnalyticsTracker reads, as the
     * tests below prove. commit() is synchronous, so the date is stored before the next read.
     */
    private void storeFirstLaunch(String date) {
        app.getSharedPreferences("bcvbcbshghc", Context.MODE_PRIVATE).edit().putString("bcvbccbcbd", date).commit();
    }

    @Test
    public void anOpenedRewardedVideoLogsItsPositionDayCountAndSdk() {
        Host.watchGiftVideo(Host.startMain());

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(1, logged.size());
        String event = logged.get(0).msg;
        assertTrue(event, event.startsWith("ads_view_video_gg "));
        assertTrue(event, event.contains("position=MainActivity"));
        // The first launch is recorded as today, so the day count here is 1: counting starts at
        // one, not zero.
        assertTrue(event, event.contains("date=1"));
        assertTrue(event, event.contains("version_sdk=" + Build.VERSION.SDK_INT));
        assertEquals(LocalDate.now().toString(), AnalyticsTracker.getFirstLaunchDate(app));
    }

    @Test
    public void dayCountStartsAtOneOnTheFirstLaunchDayWhichIsKept() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        storeFirstLaunch(yesterday);
        // Yesterday gives 2, which is the difference of one day plus one.
        assertEquals(2, AnalyticsTracker.getDaysSinceFirstLaunch(app));
        // Saving again must keep an existing date rather than overwrite it with today.
        AnalyticsTracker.saveFirstLaunchDate(app);
        assertEquals(yesterday, AnalyticsTracker.getFirstLaunchDate(app));

        storeFirstLaunch(LocalDate.now().plusDays(1).toString());
        // A date in the future and a string that does not parse both give 0 instead of failing.
        assertEquals(0, AnalyticsTracker.getDaysSinceFirstLaunch(app));
        storeFirstLaunch("not a date");
        assertEquals(0, AnalyticsTracker.getDaysSinceFirstLaunch(app));
    }
}
