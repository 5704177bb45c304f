/*
 * Full-screen alert screen that can show over the lock screen and turn the display on. It displays
 * a message taken from the "id" extra, or a default string, plays the default notification sound
 * and loads a native ad. For the first 3.5 seconds the Back key is ignored and the dismiss button
 * stays hidden. Start opens MainActivity and closes this screen, and the dismiss button only
 * closes it.
 */
package com.ellera.bubblelevel.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.StatusBarUtils;

public class DailyActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout adsContainer;
    TextView statusMessage;
    TextView startBtn;
    TextView cancelBtn;
    ImageView animalIcon;
    String alarmMessage = "";
    boolean canGoBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Window flags serve older versions; from O_MR1 on, the activity methods below do the
            // same work.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            StatusBarUtils.setStatusBarColor(this, R.color.translucent_3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout is set only after all window features and flags are in place.
        setContentView(R.layout.act_noti);
        try {
            if (getIntent().hasExtra("id")) {
                alarmMessage = getIntent().getStringExtra("id");
            } else {
                alarmMessage = getString(R.string.notify_3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // Must follow initViews, because it writes the message into statusMessage, which initViews
        // binds.
        playNotificationSound();
    }

    private void initViews() {
        adsContainer = findViewById(R.id.ln1NotiAds);
        statusMessage = findViewById(R.id.tvTitleNotiAds);
        startBtn = findViewById(R.id.tvStartNotiAds);
        cancelBtn = findViewById(R.id.tvNotnowNotiAds);
        animalIcon = findViewById(R.id.imgAnimalNotiAds);

        try {
            AdManager.loadRandomNativeAd(findViewById(R.id.lnNative1), this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // INVISIBLE keeps the button's space in the layout, so nothing shifts when it appears
        // after the delay.
        cancelBtn.setVisibility(View.INVISIBLE);
        startBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // After 3500 ms this runnable enables Back and reveals the dismiss button; both become
        // available at the same moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canGoBack = true;
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }, 3500);
    }

    private void playNotificationSound() {
        statusMessage.setText(alarmMessage);
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            // Plays on the ring stream, so the volume follows the ringer setting rather than the
            // notification volume.
            ringtone.setStreamType(AudioManager.STREAM_RING);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While canGoBack is false, Back is ignored without doing anything.
        if (canGoBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNotnowNotiAds:
                finish();
                break;
            case R.id.tvStartNotiAds:
                try {
                    startActivity(new Intent(this, MainActivity.class));
                    // This screen is finished only when the start call does not throw; if it
                    // throws, the error is printed and the screen stays open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
