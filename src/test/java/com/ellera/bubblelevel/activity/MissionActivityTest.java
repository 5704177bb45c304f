/*
 * Exercises the permission screen under Robolectric. Each test builds a fresh MissionActivity
 * through launch(), drives it by clicking its buttons or calling its callbacks directly, and reads
 * the outcome from views, the latest dialog or toast, and the shadow activity's record of started
 * activities and permission requests. Grants are set on the shadow application and ShadowSettings
 * before launch when a test needs them at startup. The overlay result is fed back through
 * receiveResult to check that the screen refreshes after returning from settings.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ellera.bubblelevel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {

    /**
     * Only the phone-state permission is granted or denied through the shadow application; the
     * overlay side is driven through ShadowSettings instead.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start and resume, so the returned screen's views already reflect the
     * permission state at launch.
     */
    private MissionActivity launch() {
        return Robolectric.buildActivity(MissionActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void withoutThePhonePermissionStartShowsTheRequirementInstead() {
        MissionActivity mission = launch();
        // With neither permission held, the first counter badge reads "1" and both badges are
        // visible.
        assertEquals("1", text(mission, R.id.btNumberPermissionNormal));
        assertEquals(View.VISIBLE, visibility(mission, R.id.btNumberPermissionNormal));
        assertEquals(View.VISIBLE, visibility(mission, R.id.btNumberPermissionSwipe));

        // Start does not leave the screen while permissions are missing: it shows the requirement
        // message in a dialog and starts no activity.
        mission.findViewById(R.id.btStartRequirePermission).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.require_permission_9),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(mission).getNextStartedActivity());
    }

    @Test
    public void setButtonsAskForThePhonePermissionAndOpenTheOverlaySettings() {
        MissionActivity mission = launch();
        mission.findViewById(R.id.btSet1RequirePermission).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(mission).getLastRequestedPermission();
        // 127 is the request code of the phone permission request; the denial test below passes
        // the same code to onRequestPermissionsResult so that its branch is taken.
        assertEquals(127, asked.requestCode);
        assertEquals(PHONE, asked.requestedPermissions[0]);

        mission.findViewById(R.id.btSet2RequirePermission).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(mission).getNextStartedActivityForResult();
        assertEquals(128, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay settings page is scoped to this app through a package: URI on the intent's
        // data.
        assertEquals("package:com.ellera.bubblelevel", overlay.intent.getDataString());

        // The overlay grant is switched on before the result is delivered, so that when the result
        // arrives the second button reads as granted and its counter is hidden.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(mission).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.require_permission_10), text(mission, R.id.btSet2RequirePermission));
        assertEquals(View.GONE, visibility(mission, R.id.btNumberPermissionSwipe));
    }

    @Test
    public void grantedPermissionsShowOkAndHideTheCounters() {
        // Both grants are in place before launch, so the screen comes up showing the granted text
        // on both set buttons with no counters.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        MissionActivity mission = launch();
        for (int id : new int[]{R.id.btSet1RequirePermission, R.id.btSet2RequirePermission}) {
            assertEquals(app.getString(R.string.require_permission_10), text(mission, id));
        }
        assertEquals(View.GONE, visibility(mission, R.id.btNumberPermissionNormal));
        assertEquals(View.GONE, visibility(mission, R.id.btNumberPermissionSwipe));
    }

    @Test
    public void aDenialToastsOrOffersTheAppSettingsWhenTheSystemWontAskAgain() {
        MissionActivity mission = launch();
        // The rationale flag picks the branch. When it is true the system may still ask again, so
        // a denial only shows a toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        // -1 is PackageManager.PERMISSION_DENIED. The callback is called directly, without going
        // through a real permission dialog.
        mission.onRequestPermissionsResult(127, new String[]{PHONE}, new int[]{-1});
        assertEquals(app.getString(R.string.permisstion), ShadowToast.getTextOfLatestToast());

        // With the rationale flag false the system will not ask again. The screen then shows a
        // dialog whose negative button opens this app's details page in system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        mission.onRequestPermissionsResult(127, new String[]{PHONE}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button settings = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.grant_permission), settings.getText().toString());
        settings.performClick();
        idle();
        Intent opened = shadowOf(mission).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.getAction());
        assertEquals("package:com.ellera.bubblelevel", opened.getDataString());
    }

    @Test
    public void backOnlyToasts() {
        MissionActivity mission = launch();
        // Back is swallowed: a toast points the user to SET, and the activity keeps running.
        mission.onBackPressed();
        assertEquals("Please click button SET to grant permission", ShadowToast.getTextOfLatestToast());
        assertFalse(mission.isFinishing());
    }
}
