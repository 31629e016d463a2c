/*
 * Base for the app's activities: onCreate installs a LoggingExceptionHandler bound to the
 * activity, locks the screen to portrait and creates the Shared helper kept in the shared field.
 * On create, restart and resume it calls Common.isTimeAutomatic, and whenever that returns false
 * it opens Common's time-change error page.
 */
package com.gartenix.liberty.online.Activity.Base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenix.liberty.online.Handler.LoggingExceptionHandler;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;

public abstract class BaseActivity extends AppCompatActivity {
    Shared shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoggingExceptionHandler(this);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shared = new Shared(this);

        // The same check is repeated in onRestart and onResume, so it runs again each time the
        // activity returns to the foreground.
        if (!Common.isTimeAutomatic(this)) {
            new Common().showTimeChangeErrorPage(this);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (!Common.isTimeAutomatic(this)) {
            new Common().showTimeChangeErrorPage(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Common.isTimeAutomatic(this)) {
            new Common().showTimeChangeErrorPage(this);
        }

    }
}
