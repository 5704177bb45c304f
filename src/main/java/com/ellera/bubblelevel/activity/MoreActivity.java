/*
 * Reads the stored more-apps address and, unless it is the literal "false", shows it in a web view
 * under a banner ad. With "false" it shows a toast and closes without building any layout.
 */
package com.ellera.bubblelevel.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.ellera.bubblelevel.utils.StatusBarUtils;

/**
 * Shows the more-apps page whose address remote config stored; "false" means none was stored.
 */
public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = PreferenceStore.getMoreGameUrl(this);
        // The check is an exact string match, so any other stored text goes on to be loaded as an
        // address.
        if (address.equals("false")) {
            Toast.makeText(this, R.string.more_apps_missing, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps setContentView and the view lookups below from running on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_privacy);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        AdManager.loadBannerAd(findViewById(R.id.lnNative), this, true);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(address);
    }
}
