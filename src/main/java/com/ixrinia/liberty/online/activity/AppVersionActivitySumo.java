package com.ixrinia.liberty.online.activity;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Shown when the server no longer supports this app version: the app cannot be used until it is
 * updated, so the screen only offers the update and leaving.
 */
public class AppVersionActivitySumo extends BaseSessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);

        TextView tvMessage = findViewById(R.id.text_app_version_message);
        // The current version fills the format argument of the message.
        tvMessage.setText(getString(R.string.app_version_not_supported, Shared.getAppVersion()));

        findViewById(R.id.btn_update_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market link opens the store app. Where no activity takes it and
                    // ActivityNotFoundException comes up, the web page is opened instead.
                    openURL("market://details?id=" + getPackageName());
                } catch (ActivityNotFoundException ex) {
                    openURL("https://play.google.com/store/apps/details?id=" + getPackageName());
                }
            }
        });
        findViewById(R.id.btn_exit_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and every activity below it in the task, not just this one.
                finishAffinity();
            }
        });
    }
}
