/*
 * Permission gate that runs before SplashActivity and tracks two permissions. One is
 * READ_PHONE_STATE, which is requested and counted only on Android R and later. The other is
 * draw-over-apps, which is actually checked only on Q and later; older versions treat it as
 * granted. onCreate checks both without prompting, the two Set buttons prompt, onResume and
 * onRequestPermissionsResult recount the phone permission, and onActivityResult rechecks the
 * overlay. Start continues only when phonePermissionGranted is true; the overlay state does not
 * block it, and Back never leaves the screen.
 */
package com.ellera.bubblelevel.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.StatusBarUtils;

public class MissionActivity extends AppCompatActivity implements View.OnClickListener {

    Button set2Button;
    Button normalCountButton;
    Button startButton;
    LinearLayout normalDetailLayout;
    LinearLayout drawDetailLayout;
    Button set1Button;
    Button swipeCountButton;
    boolean overlayGranted = false;

    /**
     * The permissions that updatePermissionStatus counts and that are requested with code 127.
     */
    String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Reset to zero at the start of every updatePermissionStatus call, so it reflects only the
     * latest check.
     */
    int deniedCount;
    boolean phonePermissionGranted = false;

    /**
     * With false it only refreshes the granted state. With true it skips the refresh and prompts
     * based on the last known state, and only on R and later; below R it never prompts.
     */
    private void requestPhonePermission(boolean requestAsk) {
        if (!requestAsk) {
            updatePermissionStatus();
        }
        if (!phonePermissionGranted) {
            if (requestAsk) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // phone
                    ActivityCompat.requestPermissions(this, requiredPermissions, 127);
                }
            }
        }
    }

    /**
     * Below Q the overlay is treated as granted without any check. On Q and later canDrawOverlays
     * decides, and with requestAsk the system overlay settings screen opens for result code 128,
     * which onActivityResult handles. The Set button is relabeled only when this method sees the
     * permission as granted.
     */
    private void checkOverlayPermission(boolean requestAsk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Overlay
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                overlayGranted = true;
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    overlayGranted = false;
                } else {
                    overlayGranted = true;
                }
                if (requestAsk && !overlayGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getBaseContext())) {
                            Intent requestOverlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(requestOverlayIntent, 128);
                        } else {
                            overlayGranted = true;
                        }
                    }
                }
                if (overlayGranted) {
                    set2Button.setText(R.string.require_permission_10);
                    set2Button.setTextColor(Color.WHITE);
                }
            }
        } else {
            overlayGranted = true;
        }
    }

    /**
     * On R and later, each permission that is not granted adds one to deniedCount; for example, a
     * denied READ_PHONE_STATE gives 1, and the badge shows "1". Below R the loop is skipped and
     * the phone row is hidden, so deniedCount stays 0 and the permission counts as granted. A
     * count of 0 sets the flag, relabels the first Set button and hides the badge.
     */
    private void updatePermissionStatus() {
        deniedCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // phone
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedCount++;
                    // Updated inside the loop as the count grows; the branch below sets the same
                    // final value again.
                    normalCountButton.setText(deniedCount + "");
                    normalCountButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            TextView phonePermissionText = findViewById(R.id.tvPermissionReadphonestate);
            phonePermissionText.setVisibility(View.GONE);
        }
        if (deniedCount == 0) {
            phonePermissionGranted = true;
            set1Button.setText(R.string.require_permission_10);
            set1Button.setTextColor(Color.WHITE);
            normalCountButton.setVisibility(View.GONE);
            normalCountButton.clearAnimation();
        } else {
            phonePermissionGranted = false;
            normalCountButton.setText(deniedCount + "");
            normalCountButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts each time the screen returns, so a grant made in the system settings screen
        // opened from the dialog below is picked up here.
        updatePermissionStatus();
    }

    /**
     * Must run before any permission check, because the checks write to these buttons. On Q and
     * later the draw-over-apps detail is shown instead of the normal one.
     */
    private void bindViews() {
        set1Button = findViewById(R.id.btSet1RequirePermission);
        set2Button = findViewById(R.id.btSet2RequirePermission);
        startButton = findViewById(R.id.btStartRequirePermission);

        normalCountButton = findViewById(R.id.btNumberPermissionNormal);
        swipeCountButton = findViewById(R.id.btNumberPermissionSwipe);

        normalDetailLayout = findViewById(R.id.lnPermissionDetail);
        drawDetailLayout = findViewById(R.id.lnPermissionDraw);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            normalDetailLayout.setVisibility(View.GONE);
            drawDetailLayout.setVisibility(View.VISIBLE);
        } else {
            normalDetailLayout.setVisibility(View.VISIBLE);
            drawDetailLayout.setVisibility(View.GONE);
        }
        set1Button.setOnClickListener(this);
        set2Button.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_permi);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        // The banner ad is loaded only below R.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AdManager.loadBannerAd(findViewById(R.id.lnNative), this, true);
        }
        // Views are bound after setContentView and before the two checks below, which dereference
        // the buttons.
        bindViews();

        //Check normal permission state
        requestPhonePermission(false);

        //Check draw over screen permission state
        checkOverlayPermission(false);

        if (!phonePermissionGranted) {
            normalCountButton.setVisibility(View.VISIBLE);
        } else {
            normalCountButton.setVisibility(View.GONE);
            normalCountButton.clearAnimation();
        }

        // The badge shows a fixed "1" because the overlay is a single permission.
        if (!overlayGranted) {
            swipeCountButton.setVisibility(View.VISIBLE);
            swipeCountButton.setText("1");
        } else {
            swipeCountButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by a toast, so this screen can be left only through Start.
        Toast.makeText(this, "Please click button SET to grant permission", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 128 matches the request started by checkOverlayPermission; the overlay state is read
        // again rather than taken from resultCode.
        if (requestCode == 128) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    overlayGranted = false;
                    swipeCountButton.setVisibility(View.VISIBLE);
                    swipeCountButton.setText("1");
                } else {
                    overlayGranted = true;
                    set2Button.setText(R.string.require_permission_10);
                    set2Button.setTextColor(Color.WHITE);
                    swipeCountButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 127) {
            for (int i = 0; i < permissions.length; i++) {
                // An empty grantResults, as when the request is interrupted, counts as not
                // granted, and the length test keeps grantResults[i] from being read in that case.
                boolean isPermissionGranted = grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a denial, true means the system will still show its prompt, so a
                        // toast is enough. False means it will no longer prompt, so the dialog
                        // offers the app's settings page instead.
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle(R.string.request_permission);
                            alertDialogBuilder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(localIntent);
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                }
                // Runs once for each returned permission, whether it was granted or not, so the
                // badge and flag match the current state.
                updatePermissionStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSet1RequirePermission:
                requestPhonePermission(true);
                break;
            case R.id.btSet2RequirePermission:
                checkOverlayPermission(true);
                break;
            case R.id.btStartRequirePermission:
                // Only the phone permission gates the way forward; without it, a dialog explains
                // the requirement and the user stays on this screen.
                if (phonePermissionGranted) {
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setIcon(R.drawable.icon);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.require_permission_9);
                    alertDialogBuilder.setNegativeButton(R.string.require_permission_10,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.show();
                }
                break;
            default:
                break;
        }
    }
}
