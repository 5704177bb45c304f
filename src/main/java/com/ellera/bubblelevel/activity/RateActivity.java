/*
 * Both buttons end in finish, so the override of finish is the one place where the exit broadcast
 * is sent, whichever button was pressed.
 */
package com.ellera.bubblelevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.ellera.bubblelevel.utils.StatusBarUtils;

/**
 * Asks for a rating. The stars are stored as the rating, and 4 or 5 stars open the store page.
 * Started with "isExit", ending this screen also closes MainActivity.
 */
public class RateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);
        findViewById(R.id.btRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast truncates toward zero, so a rating of 3.5 is stored and compared as 3
                // and does not open the store page.
                int stars = (int) ratingBar.getRating();
                PreferenceStore.setRating(RateActivity.this, stars);
                if (stars >= 4) {
                    StatusBarUtils.openStorePage(RateActivity.this, getPackageName());
                }
                finish();
            }
        });
        findViewById(R.id.btLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The extra defaults to false, so a start without it closes only this screen.
        if (getIntent().getBooleanExtra("isExit", false)) {
            // The broadcast is sent before super.finish, on every path that ends this screen.
            sendBroadcast(new Intent("exitFromRateApp"));
        }
        super.finish();
    }
}
