package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.R;

/**
 * Shows the "MESSAGE" extra, e.g. to another app that asked for an installer task while nobody is
 * logged in. Back simply closes it.
 */
public class WarningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        Bundle bundle = getIntent().getExtras();
        // Without extras the layout text stays. A missing "MESSAGE" key gives null, which the
        // TextView shows as empty.
        if (bundle != null) {
            ((TextView) findViewById(R.id.text_warning_message)).setText(bundle.getString("MESSAGE"));
        }
    }
}
