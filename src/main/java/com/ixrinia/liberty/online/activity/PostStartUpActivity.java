package com.ixrinia.liberty.online.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;

/**
 * The launcher. Checks the app status with the server (when online), then opens the screen for the
 * logged-in user: the installer dashboard, the consumer dashboard (also the guest's home), or, when
 * nobody is logged in, the choice between consumer, installer and guest.
 */
public class PostStartUpActivity extends BaseSessionActivity {

    /**
     * Reassigned on every onCreate of this activity and null until the first one.
     */
    public static SharedPreferences settings;

    private View userTypeLayout;
    private TextView tvStartMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_start_up);
        settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);

        tvStartMessage = findViewById(R.id.text_start_message);
        userTypeLayout = findViewById(R.id.layout_user_type);

        findViewById(R.id.btn_consumer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.callNextActivity(PostStartUpActivity.this, LoginConsumerActivitySumo.class, true);
            }
        });
        findViewById(R.id.btn_installer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.callNextActivity(PostStartUpActivity.this, LoginInstallerActivitySumo.class, true);
            }
        });
        findViewById(R.id.btn_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guest is an offline consumer; its home is hosted by the consumer dashboard.
                AppController.InsertGuestUser(PostStartUpActivity.this);
                clearLoggedInUserInfo(true);
                Shared.callNextActivity(PostStartUpActivity.this, OnlineConsumerDashboardActivity.class, true);
            }
        });

        AppController.FillTokenRejectionReasonTable(this);

        // Shared by the offline path, the status check and its fallback, so each of them ends in
        // the same user screen.
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                openUserScreen();
            }
        };

        if (Utils.isNetworkAvailable(this)) {
            // A version the server no longer supports leaves for the version screen inside the
            // check and never comes back here.
            AppController.CheckAppStatusAtLaunch(this, next, new IAnonymousCallback<Void, AppStatusCallback>() {
                @Override
                public Void execute(final AppStatusCallback status) {
                    // The reply may arrive off the main thread; the next screen is opened on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a reply with checkResponse set and a callback runs that
                            // callback. Any other reply, including null, opens the user screen as
                            // usual.
                            if (status != null && status.checkResponse && status.callback != null) {
                                status.callback.run();
                            } else {
                                next.run();
                            }
                        }
                    });
                    return null;
                }
            });
        } else {
            next.run();
        }
    }

    private void openUserScreen() {
        // A guest is an OfflineConsumer and goes to the consumer dashboard. Any other type shows
        // the user-type chooser, which stays hidden until then.
        switch (getAppUserType()) {
            case Installer:
                Shared.callNextActivity(this, InstallerDashboardActivity.class, true);
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
            case OfflineConsumer:
                Shared.callNextActivity(this, OnlineConsumerDashboardActivity.class, true);
                break;
            default:
                tvStartMessage.setText(R.string.label_choose_user_type);
                userTypeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
