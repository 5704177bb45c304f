/*
 * Checks PreferenceStore against the preferences file it reads, which is emptied before each test.
 * The first test covers each getter's fallback when nothing is stored. The second drives the
 * ad-refresh timer by writing times under key cbbxd. From the results, a refresh is due on the
 * first call. After that it is due only when the stored time is at least six hours away, in either
 * direction. Each due answer stores a new time, so the call right after it is false.
 */
package com.ellera.bubblelevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis().
     */
    private static final long HOUR = 3600000L;
    private Context app;
    private SharedPreferences stored;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stored = app.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE);
        // The app's start has stored remote config values already.
        stored.edit().clear().commit();
    }

    @Test
    public void defaultsWhenNothingIsStored() {
        // Note that the more-game URL falls back to the text "false", not to an empty value.
        assertEquals(0, PreferenceStore.getRating(app));
        assertEquals("false", PreferenceStore.getMoreGameUrl(app));
        assertEquals(0, PreferenceStore.getTapCount(app));
        assertEquals(2, PreferenceStore.getTheme(app));
        assertEquals(100, PreferenceStore.getRandomThreshold(app));
        assertFalse(PreferenceStore.isFlagSet(app));
        assertTrue(PreferenceStore.isPlaceholderEnabled(app));
        assertFalse(PreferenceStore.isOptionEnabled(app));
    }

    private void storeRefreshHoursFromNow(long hours) {
        // Negative hours put the stored time in the past, as after an earlier refresh. Positive
        // hours put it ahead, as when the device clock was set back.
        stored.edit().putLong("cbbxd", System.currentTimeMillis() + hours * HOUR).commit();
    }

    @Test
    public void adRefreshIsDueFirstThenAfterSixHoursEvenWhenTheClockMovedBack() {
        // With nothing stored the first call is due, and because it records a time, the call right
        // after it is not.
        assertTrue(PreferenceStore.isAdRefreshDue(app));
        assertFalse(PreferenceStore.isAdRefreshDue(app));

        // 5 h ago is inside the six-hour window, while 6 h ago is due and resets the timer.
        storeRefreshHoursFromNow(-5);
        assertFalse(PreferenceStore.isAdRefreshDue(app));
        storeRefreshHoursFromNow(-6);
        assertTrue(PreferenceStore.isAdRefreshDue(app));
        assertFalse(PreferenceStore.isAdRefreshDue(app));

        // 5 h ahead is not due, but 7 h ahead is, so a clock moved back by more than six hours
        // does not block refreshes.
        storeRefreshHoursFromNow(5);
        assertFalse(PreferenceStore.isAdRefreshDue(app));
        storeRefreshHoursFromNow(7);
        assertTrue(PreferenceStore.isAdRefreshDue(app));
    }
}
