/*
 * Drives MainActivity under Robolectric with a registered accelerometer. Tests feed it tilt events
 * and draw levelView onto a 720 by 900 canvas, reading the canvas's recorded description and texts
 * as the frame's content. setUp resets the shared statics, adds the sensor before building the
 * activity, and idles once. Helpers draw single or settled frames, open toolbar dialogs with a 300
 * ms wait, and read the stored tare. The tests cover readings, rotation, bubble limits,
 * calibration, themes, gems, the gift video and the back-button exit flow.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.Host;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity is built, so it exists when the level registers
        // its listener.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void tilt(float x, float y) {
        // z stays fixed at 9.8, so only x and y vary from one test to the next.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 9.8f}).build());
    }

    /** Draws one frame of the level and returns what it drew: bitmaps, then texts. */
    private static String frame(MainActivity activity) {
        Canvas canvas = new Canvas();
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // A fixed canvas size keeps drawn positions the same from run to run.
        shadow.setWidth(720);
        shadow.setHeight(900);
        activity.levelView.draw(canvas);
        // The description lists the drawn bitmaps with their positions; the texts are appended
        // after it, one per line.
        StringBuilder drawn = new StringBuilder(shadow.getDescription());
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            drawn.append('\n').append(shadow.getDrawnTextEvent(i).text);
        }
        return drawn.toString();
    }

    private static String settle(MainActivity activity) {
        String drawn = null;
        // 120 frames give the easing, a sixth of the gap per frame, time to come within rounding
        // of the target.
        for (int i = 0; i < 120; i++) {
            drawn = frame(activity);
        }
        return drawn;
    }

    private static float bubbleX(String drawn) {
        // This takes the x position of the first bu_int bitmap drawn; if none was drawn, the
        // assertion fails with the whole frame in its message.
        Matcher m = Pattern.compile("drawable/bu_int at \\((-?\\d+),").matcher(drawn);
        assertTrue(drawn, m.find());
        return Float.parseFloat(m.group(1));
    }

    private static Dialog dialogAfterToolbarImage(MainActivity activity, int imageId) {
        activity.findViewById(imageId).performClick();
        // The 300 ms of looper time lets work posted with a delay after the click run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ShadowDialog.getLatestDialog();
    }

    private float storedTare(String key) {
        // The tare is read straight from the preferences file and defaults to 0 when nothing is
        // stored.
        return app.getSharedPreferences("bubble_level_calibrate", Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    @Test
    public void levelDrawsTheTiltAsReadingsBubbleAndVialMarkersWhileResumed() {
        // While the activity is resumed, the level listens to the sensor and the wake lock is
        // held.
        assertTrue(shadowOf(sensorManager).hasListener(main.levelView));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        tilt(1f, 2f);
        String drawn = frame(main);
        // Readings are printed with one decimal and a degree sign; a tilt of (1, 2) reads 6.2 and
        // 12.4.
        assertTrue(drawn, drawn.contains("X: 6.2°"));
        assertTrue(drawn, drawn.contains("Y: 12.4°"));
        assertTrue(drawn, drawn.contains("drawable/bu_int"));
        // A small tilt draws the inner bubble and the bg_ma_2 markers, and never the bu_he head.
        assertTrue(drawn, drawn.contains("drawable/bg_ma_2"));
        assertFalse(drawn, drawn.contains("drawable/bu_he"));

        // Pausing must both unregister the listener and release the wake lock, and resuming must
        // restore both.
        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(main.levelView));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(main.levelView));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void smoothedTiltEasesASixthOfTheWayEachFrame() {
        // This frame sets the smoothed value at 1, the starting point of the arithmetic below.
        tilt(1f, 0f);
        frame(main);
        tilt(7f, 0f);
        // 1 + (7 - 1) / 6 = 2, read as 2 * 6.164 = 12.4
        assertTrue(frame(main).contains("X: 12.4°"));
    }

    @Test
    public void displayRotationRemapsTheAxes() {
        // One shared display object is rotated, and every activity started in the loop reads it.
        Display display = main.display;
        // Rotation r turns the (x, y) reading by r quarter turns: 1 gives (-y, x), 2 gives (-x,
        // -y) and 3 gives (y, -x).
        String[][] expected = {{"X: 6.2°", "Y: 12.4°"}, {"X: -12.4°", "Y: 6.2°"},
                {"X: -6.2°", "Y: -12.4°"}, {"X: 12.4°", "Y: -6.2°"}};
        for (int rotation = 0; rotation < 4; rotation++) {
            // A newly started activity reads each rotation.
            MainActivity activity = start();
            shadowOf(display).setRotation(rotation);
            tilt(1f, 2f);
            String drawn = frame(activity);
            assertTrue(rotation + ": " + drawn, drawn.contains(expected[rotation][0]));
            assertTrue(rotation + ": " + drawn, drawn.contains(expected[rotation][1]));
        }
    }

    @Test
    public void bubbleIsPinnedToRadiusSevenPastSixPointEight() {
        // 8 must settle at the same x as 7.5, and 6.5 at a smaller x, because past 6.8 the bubble
        // sits at a fixed radius.
        tilt(6.5f, 0f);
        float inside = bubbleX(settle(main));
        tilt(7.5f, 0f);
        float pinned = bubbleX(settle(main));
        tilt(8f, 0f);
        assertEquals(pinned, bubbleX(settle(main)), 0f);
        assertTrue(inside < pinned);
    }

    @Test
    public void strongTiltDrawsTheRotatedHeadAndEdgeMarkersAndHidesReadingsPast46() {
        // At x = 9 the X reading is dropped while Y = 1 still reads 6.2, and the head and the
        // bg_ma_1 markers replace the inner bubble.
        tilt(9f, 1f);
        String drawn = frame(main);
        assertTrue(drawn, drawn.contains("drawable/bu_he"));
        assertTrue(drawn, drawn.contains("drawable/bg_ma_1"));
        assertFalse(drawn, drawn.contains("drawable/bu_int"));
        assertFalse(drawn, drawn.contains("X: "));
        assertTrue(drawn, drawn.contains("Y: 6.2°"));
    }

    @Test
    public void calibrateSetStoresTheTiltAsTareKeptAfterARestart() {
        tilt(1f, 2f);
        frame(main);
        Dialog dialog = dialogAfterToolbarImage(main, R.id.imgShowCalibrate);
        // Set stores the raw tilt, 1 and 2, as the tare and closes the dialog.
        dialog.findViewById(R.id.btSet).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1f, storedTare("XTare"), 0f);
        assertEquals(2f, storedTare("YTare"), 0f);
        // Readings are tilt minus tare, so the same tilt settles at 0.0.
        assertTrue(settle(main).contains("X: 0.0°"));

        // A restarted activity reads the stored tare, so the tilt (1, 2) reads zero on its first
        // frame.
        MainActivity restarted = start();
        tilt(1f, 2f);
        String drawn = frame(restarted);
        assertTrue(drawn, drawn.contains("X: 0.0°"));
        assertTrue(drawn, drawn.contains("Y: 0.0°"));
    }

    @Test
    public void calibrateCancelOnlyClosesAndResetClearsTheTare() {
        tilt(1f, 2f);
        dialogAfterToolbarImage(main, R.id.imgShowCalibrate).findViewById(R.id.btSet).performClick();

        Dialog dialog = dialogAfterToolbarImage(main, R.id.imgShowCalibrate);
        // Cancel closes the dialog and leaves the stored tare of 1 in place.
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1f, storedTare("XTare"), 0f);

        dialog = dialogAfterToolbarImage(main, R.id.imgShowCalibrate);
        // Reset writes 0 to both tares and closes the dialog.
        dialog.findViewById(R.id.btReset).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0f, storedTare("XTare"), 0f);
        assertEquals(0f, storedTare("YTare"), 0f);
    }

    @Test
    public void optionItemsOneAndTwoSetAndResetTheTare() {
        // RoboMenu lets the test build the options menu and pick items by id without a toolbar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        tilt(3f, 1f);
        // Item 1 stores the current tilt of 3 as the X tare, and item 2 below sets it back to 0.
        main.onOptionsItemSelected(menu.findItem(1));
        assertEquals(3f, storedTare("XTare"), 0f);
        main.onOptionsItemSelected(menu.findItem(2));
        assertEquals(0f, storedTare("XTare"), 0f);
    }

    @Test
    public void themeDialogPreviewsTheNextThemeAndAcceptRestartsWithIt() {
        AlertDialog dialog = (AlertDialog) dialogAfterToolbarImage(main, R.id.imgTheme);
        // The dialog shows the next theme's name and its bg_r_3 preview before anything is stored.
        assertEquals("Purple", ((TextView) dialog.findViewById(R.id.tvStyle)).getText().toString());
        ImageView preview = dialog.findViewById(R.id.imgTheme);
        assertEquals(R.drawable.bg_r_3, shadowOf(preview.getDrawable()).getCreatedFromResId());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, PreferenceStore.getTheme(main));
        // Accepting finishes this activity and starts a new one; building from that intent shows
        // the new background and the new toolbar icon.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String drawn = frame(restarted);
        assertTrue(drawn, drawn.contains("drawable/bg_r_3"));
        assertTrue(drawn, drawn.contains("drawable/bg_3"));
        ImageView calibrate = restarted.findViewById(R.id.imgShowCalibrate);
        assertEquals(R.drawable.bg_le_3, shadowOf(calibrate.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void themesCycleOneTwoThreeOne() {
        // Each row is {stored theme, expected preview, theme stored after accept}: 1 goes to 2,
        // and 3 wraps round to 1.
        int[][] cases = {{1, R.drawable.bg_r_2, 2}, {3, R.drawable.bg_r_1, 1}};
        String[] names = {"Green", "Blue"};
        for (int i = 0; i < cases.length; i++) {
            PreferenceStore.setTheme(app, cases[i][0]);
            MainActivity activity = start();
            assertTrue(frame(activity).contains("drawable/bg_r_" + cases[i][0]));
            AlertDialog dialog = (AlertDialog) dialogAfterToolbarImage(activity, R.id.imgTheme);
            assertEquals(names[i], ((TextView) dialog.findViewById(R.id.tvStyle)).getText().toString());
            ImageView preview = dialog.findViewById(R.id.imgTheme);
            assertEquals(cases[i][1], shadowOf(preview.getDrawable()).getCreatedFromResId());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(cases[i][2], PreferenceStore.getTheme(app));
        }
    }

    @Test
    public void eachStartGivesAGemAndTheGiftVideoRewardsOneToTwenty() {
        TextView gems = main.findViewById(R.id.tvGems);
        // The activity from setUp shows one gem and the next start shows two, so each start adds a
        // gem.
        assertEquals("1", gems.getText().toString());
        assertEquals("2", ((TextView) start().findViewById(R.id.tvGems)).getText().toString());
        int before = PreferenceStore.getTapCount(app);

        Host.watchGiftVideo(main);
        int won = PreferenceStore.getTapCount(app) - before;
        // The reward can be anywhere from 1 to 20, so only the range is checked, along with the
        // shown counter matching the stored count.
        assertTrue("won " + won, won >= 1 && won <= 20);
        assertEquals(String.valueOf(PreferenceStore.getTapCount(app)), gems.getText().toString());
    }

    @Test
    public void failedGiftVideoFallsBackToUnityOrSaysSo() {
        // With no fill and Unity marked as initialized, the gift still pays out.
        MobileAds.noFill = true;
        UnityAds.initialized = true;
        int before = PreferenceStore.getTapCount(app);
        Host.watchGiftVideo(main);
        assertTrue(PreferenceStore.getTapCount(app) > before);

        // With Unity unavailable as well, the count stays the same and the failure toast is shown.
        UnityAds.initialized = false;
        before = PreferenceStore.getTapCount(app);
        Host.watchGiftVideo(main);
        assertEquals(before, PreferenceStore.getTapCount(app));
        assertEquals("Loading video failed, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftVideoWithoutNetworkSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the gift path stops at the connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.watchGiftVideo(main);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    private View exitPanel() {
        return main.findViewById(R.id.lnDialogExitApp);
    }

    private void back() {
        main.onBackPressed();
        // Each back press is followed by 300 ms of looper time, so work posted with a delay has
        // run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void backClosesTheDrawerThenShowsTheExitPanel() {
        // With a rating of 4, this test expects no rate screen, only the drawer and the exit
        // panel.
        PreferenceStore.setRating(app, 4);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        back();
        // Robolectric draws no frames by itself: draw them so that the drawer slides shut.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(new Canvas());
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, exitPanel().getVisibility());

        // With the drawer shut, the next back press shows the exit panel; cancel, a tap on the
        // panel itself and yes are each tried in turn.
        back();
        assertEquals(View.VISIBLE, exitPanel().getVisibility());
        main.findViewById(R.id.tvCancelExitApp).performClick();
        assertEquals(View.GONE, exitPanel().getVisibility());
        back();
        exitPanel().performClick();
        assertEquals(View.GONE, exitPanel().getVisibility());
        back();
        main.findViewById(R.id.tvYesExitApp).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithARatingBelowFourOpensRateOrTheExitPanel() {
        PreferenceStore.setRating(app, 3);
        boolean rate = false;
        boolean panel = false;
        // Either outcome can follow a press, so the loop presses back up to 64 times until both
        // have been seen.
        for (int i = 0; i < 64 && !(rate && panel); i++) {
            back();
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                assertEquals(RateActivity.class.getName(), started.getComponent().getClassName());
                // isExit must be set, so that finishing the rate screen also ends this one.
                assertTrue(started.getBooleanExtra("isExit", false));
                rate = true;
            }
            panel |= exitPanel().getVisibility() == View.VISIBLE;
        }
        assertTrue(rate && panel);
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheExitPanel() {
        // Rating 5 leaves out the rate screen, and accepting the consent form from setUp lets the
        // interstitial load.
        PreferenceStore.setRating(app, 5);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The count is taken before back, so a single new request afterwards shows that the
        // interstitial was loaded again after it was shown.
        int requests = MobileAds.requests.size();

        back();
        // Shown, closed, and loaded again.
        assertEquals(requests + 1, MobileAds.requests.size());
        assertEquals(View.VISIBLE, exitPanel().getVisibility());
    }
}
