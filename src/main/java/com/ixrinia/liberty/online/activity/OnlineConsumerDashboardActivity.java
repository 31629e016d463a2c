/*
 * Hosts every consumer screen as a fragment in one container, whose id containerId holds, behind a
 * navigation drawer. onCreate first sends installers, and sessions with no default consumer, to
 * other screens. It then builds the toolbar, drawer and header, hides drawer items the user's menu
 * list lacks, and shows the first screen. Drawer picks go through onNavigationItemSelected onto a
 * back stack named "online_b", which onBackPressed and the toolbar arrow unwind, while
 * showBackButton keeps the drawer locked whenever the arrow shows. A connectivity receiver, and
 * for users with notifications a local push receiver, are registered on resume and removed on
 * pause.
 */
package com.ixrinia.liberty.online.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.fragments.SumoAboutFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityCreditFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageConnectionListFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageConnectionsFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageGasConnectionFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerMeterProfileFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerNotificationFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerOnlineRechargeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerProfileFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRefundTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerReissueVendFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRetainHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerSupplyControlTransactionFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
import com.ixrinia.liberty.online.services.ConnectivityChangeReceiver;
import com.ixrinia.liberty.online.utils.NotificationUtils;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Home of a consumer: registered and secondary consumers in R.id.online_container, the guest
 * (offline consumer) in R.id.container. The drawer opens the consumer screens the user's menu
 * allows, in the same way as InstallerDashboardActivity does for installers.
 */
public class OnlineConsumerDashboardActivity extends BaseSessionActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        ConsumerDashboardFragment.OnFragmentInteractionListener,
        ConsumerDashboardElectricityFragment.OnFragmentInteractionListener,
        ConsumerDashboardGasFragment.OnFragmentInteractionListener,
        ConsumerConnectionHomeFragment.OnFragmentInteractionListener,
        ConsumerHomeElectricityFragment.OnFragmentInteractionListener,
        ConsumerHomeGasFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabElectricityFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabElectricityCreditFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabGasFragment.OnFragmentInteractionListener,
        ConsumerConnectDeviceFragment.OnFragmentInteractionListener,
        ConsumerEnterTokenFragment.OnFragmentInteractionListener,
        ConsumerHistoryFragment.OnFragmentInteractionListener,
        ConsumerManageConnectionListFragment.OnFragmentInteractionListener,
        ConsumerManageConnectionsFragment.OnFragmentInteractionListener,
        ConsumerManageGasConnectionFragment.OnFragmentInteractionListener,
        ConsumerMeterProfileFragment.OnFragmentInteractionListener,
        ConsumerNotificationFragment.OnFragmentInteractionListener,
        ConsumerOnlineRechargeFragment.OnFragmentInteractionListener,
        ConsumerReissueVendFragment.OnFragmentInteractionListener,
        ConsumerRefundTokenFragment.OnFragmentInteractionListener,
        ConsumerRetainHistoryFragment.OnFragmentInteractionListener,
        ConsumerSupplyControlTransactionFragment.OnFragmentInteractionListener,
        ConsumerTokenHistoryFragment.OnFragmentInteractionListener,
        DashboardIHDFragment.OnFragmentInteractionListener,
        UsageHistoryIHDFragment.OnFragmentInteractionListener,
        ShareLogFragment.OnFragmentInteractionListener {

    // Drives both the drawer icon and the toolbar's up arrow; showBackButton switches it between
    // the two.
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private NavigationView navigationView;
    // True while the up-arrow click listener is set on mDrawerToggle, so that repeated
    // showBackButton(true) calls set it only once.
    private boolean mToolBarNavigationListenerIsRegistered = false;
    // Stays null unless the user's menu list contains AppNotifications; the FCM register and
    // unregister helpers do nothing while it is null.
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;
    // Every fragment transaction in this activity targets this id. It changes once, in onCreate,
    // to R.id.container for the guest.
    @IdRes
    private int containerId = R.id.online_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAddMore = false;
        setContentView(R.layout.activity_online_consumer_dashboard);

        AppUserDTO userDTO = getLoggedInUserInfo();
        Enums.AppUserType userType = getAppUserType();
        if (userType == Enums.AppUserType.Installer) {
            // An installer is left after the last consumer was removed.
            Shared.callNextActivity(this, InstallerDashboardActivity.class, true);
            return;
        }
        // A null userDTO gives a null consumer here, so the check below also sends a session with
        // no user to the login screen. After it, userDTO is known to be non-null.
        ConsumerAppDTO consumer = userDTO != null ? userDTO.getDefaultConsumerSession() : null;
        if (consumer == null || userType == Enums.AppUserType.Unknown) {
            Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
            return;
        }
        if (userType == Enums.AppUserType.OfflineConsumer) {
            // The guest's screens are hosted in R.id.container.
            containerId = R.id.container;
            // The view is renamed as well as the field changed, so that replace(containerId, …)
            // and any lookup of R.id.container find the same view. Changing only one of the two
            // would leave transactions with no view to attach to.
            findViewById(R.id.online_container).setId(R.id.container);
        }

        Toolbar toolbar = findViewById(R.id.online_toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.online_drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Draws the drawer indicator to match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        navigationView = findViewById(R.id.online_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Reads the first header view of the drawer. The logged-in consumer's name and supplier
        // are written into it.
        View headView = navigationView.getHeaderView(0);
        ((TextView) headView.findViewById(R.id.consumer_name_nav)).setText(consumer.consumerName);
        ((TextView) headView.findViewById(R.id.consumer_supplier_name_nav)).setText(consumer.supplierName);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The drawer is closed first, then the profile screen replaces the current one.
                headerClicked();
            }
        });

        // The receiver must exist before registerNetworkBroadcast runs, because that method
        // registers this field. showHideMenu must run after navigationView is set, since it
        // returns early while the view is null.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerNetworkBroadcast();
        showHideMenu();

        boolean isNotificationTask = false;
        if (userDTO.getAppMenu() != null && userDTO.getAppMenu().contains(Enums.AppMenu.AppNotifications)) {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The two action names match the two filters registerFCMReceiver uses, so only
                    // those local broadcasts reach this receiver.
                    if ("registrationComplete".equals(intent.getAction())) {
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                    } else if ("pushNotification".equals(intent.getAction())) {
                        String message = intent.getStringExtra("message");
                        Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                    }
                }
            };
            Bundle bd = getIntent().getExtras();
            if (bd != null) {
                String title = bd.getString("title");
                String message = bd.getString("message");
                // The notification screen opens first only when the launch intent carries both a
                // non-empty "title" and a non-empty "message". For example, title "Alert" with an
                // empty message keeps the normal home screen.
                isNotificationTask = title != null && !title.isEmpty() && message != null && !message.isEmpty();
            }
            registerFCMReceiver();
            saveFCMToken();
        }

        // After recreation the fragment manager restores the screen that was shown, so the first
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (isNotificationTask) {
                fragment = ConsumerNotificationFragment.newInstance();
            } else if (userType == Enums.AppUserType.OfflineConsumer) {
                fragment = ConsumerConnectionHomeFragment.newInstance();
            } else {
                // "meter_no" and "background_scan" extras go on to the dashboard.
                fragment = ConsumerDashboardFragment.newInstance();
                if (getIntent().getExtras() != null) {
                    // The fragment gets its own Bundle built from the intent's extras, rather than
                    // the intent's Bundle object itself.
                    fragment.setArguments(new Bundle(getIntent().getExtras()));
                }
            }
            // This first screen is not put on the back stack. With an empty stack, Back therefore
            // reaches the base class's handling in onBackPressed.
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
        }
        navigationView.setFitsSystemWindows(true);
    }

    // Opens the profile screen without adding it to the back stack, unlike the drawer's profile
    // item. Back from here takes the empty-stack branch of onBackPressed unless earlier drawer
    // entries are still stacked.
    private void headerClicked() {
        showBackButton(true);
        setActionbarTitle(getString(R.string.title_user_profile));
        getSupportFragmentManager().beginTransaction().replace(containerId, ConsumerProfileFragment.newInstance()).commit();
    }

    //show or hide drawer menu items according to the user's app menus
    private void showHideMenu() {
        // Returns without change when the drawer view, the user or the user's menu list is null,
        // so all items then keep their layout visibility. Home, profile, nav_abc and about are
        // never touched here.
        AppUserDTO userDTO = getLoggedInUserInfo();
        if (navigationView != null && userDTO != null) {
            Menu drawerMenu = navigationView.getMenu();
            List<Enums.AppMenu> menus = userDTO.getAppMenu();
            if (menus != null && drawerMenu != null) {
                // The guest loses the manage-connections item whatever its menus say. For every
                // other user the item is made visible.
                boolean isGuest = userDTO.appUserType == Enums.AppUserType.OfflineConsumer;
                drawerMenu.findItem(R.id.nav_manage_connections).setVisible(!isGuest);
                drawerMenu.findItem(R.id.nav_connect_device).setVisible(menus.contains(Enums.AppMenu.ConnectDevice));
                drawerMenu.findItem(R.id.nav_offline_recharge).setVisible(menus.contains(Enums.AppMenu.OfflineRecharge));
                drawerMenu.findItem(R.id.nav_online_recharge).setVisible(menus.contains(Enums.AppMenu.VendingOnMobileApp));
                // History shows if either the meter-recharge menu or the payment-history menu is
                // present.
                drawerMenu.findItem(R.id.nav_history).setVisible(menus.contains(Enums.AppMenu.MeterRechargeHistory) || menus.contains(Enums.AppMenu.AppPaymentHistory));
                drawerMenu.findItem(R.id.nav_notification).setVisible(menus.contains(Enums.AppMenu.AppNotifications));
                drawerMenu.findItem(R.id.nav_ihd).setVisible(menus.contains(Enums.AppMenu.AppIHDConnect));
                drawerMenu.findItem(R.id.nav_share_log).setVisible(menus.contains(Enums.AppMenu.AppShareLogsOnMail));
            }
        }
    }

    // Maps the picked item id to a title and a new fragment. An id with no branch opens nothing,
    // and only the drawer closes. Returning true marks the item as selected.
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;
        String title = null;
        if (id == R.id.nav_home) {
            title = getString(R.string.title_home);
            // Home depends on the user type, the same way the first screen does in onCreate: the
            // guest gets the connection home, others get the dashboard.
            fragment = getAppUserType() == Enums.AppUserType.OfflineConsumer ? ConsumerConnectionHomeFragment.newInstance() : ConsumerDashboardFragment.newInstance();
        } else if (id == R.id.nav_profile) {
            title = getString(R.string.title_user_profile);
            fragment = ConsumerProfileFragment.newInstance();
        } else if (id == R.id.nav_manage_connections) {
            title = getString(R.string.title_manage_connections);
            fragment = ConsumerManageConnectionsFragment.newInstance();
        } else if (id == R.id.nav_connect_device) {
            title = getString(R.string.title_connect_device);
            fragment = ConsumerConnectDeviceFragment.newInstance();
        } else if (id == R.id.nav_offline_recharge) {
            title = getString(R.string.title_recharge);
            fragment = ConsumerEnterTokenFragment.newInstance();
        } else if (id == R.id.nav_abc) {
            title = getString(R.string.title_quick_meter_reading);
            fragment = ConsumerQuickMeterReadingFragment.newInstance();
        } else if (id == R.id.nav_online_recharge) {
            title = getString(R.string.title_buy_token);
            fragment = ConsumerOnlineRechargeFragment.newInstance();
        } else if (id == R.id.nav_history) {
            title = getString(R.string.title_history);
            fragment = ConsumerHistoryFragment.newInstance();
        } else if (id == R.id.nav_notification) {
            title = getString(R.string.title_notifications);
            fragment = ConsumerNotificationFragment.newInstance();
        } else if (id == R.id.nav_ihd) {
            title = getString(R.string.title_ihd);
            fragment = DashboardIHDFragment.newInstance();
        } else if (id == R.id.nav_about) {
            title = getString(R.string.title_about);
            fragment = SumoAboutFragment.newInstance();
        } else if (id == R.id.nav_share_log) {
            title = getString(R.string.title_log);
            fragment = new ShareLogFragment();
        }
        if (fragment != null) {
            // The back arrow shows for every item except home, even though home is also placed on
            // the back stack.
            showBackButton(id != R.id.nav_home);
            setActionbarTitle(title);
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(containerId, fragment);
            // Every drawer entry carries the same name. The inclusive pop in onBackPressed
            // therefore removes all of them at once: home, then history, then notifications pushes
            // two entries, and one Back returns to the screen shown before history.
            mFragmentTransaction.addToBackStack("online_b");
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved, at the cost of it not being kept if the activity is restored from that
            // state.
            mFragmentTransaction.commitAllowingStateLoss();
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // The order matters. An open drawer is closed first, an empty back stack goes to the base
    // class, and otherwise all "online_b" entries are popped. The toolbar's up arrow also lands
    // here through the listener set in showBackButton.
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (navigationView != null) {
                showBackButton(false);
            }
            // The base class puts the home fragment back, and a second press closes the app.
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack("online_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // Fragments report their title through this method. The back arrow is hidden only when the
    // title matches the home or my-connections string, ignoring case. A null or empty title
    // changes neither the title nor the arrow.
    @Override
    public void onFragmentInteraction(String title) {
        if (title != null && !title.isEmpty()) {
            setActionbarTitle(title);
            showBackButton(!title.equalsIgnoreCase(getString(R.string.title_home))
                    && !title.equalsIgnoreCase(getString(R.string.title_my_connections)));
        }
    }

    //set the app bar title
    private void setActionbarTitle(String title) {
        // A fresh title view is inflated on every call and replaces the previous custom view. The
        // default title is turned off so the text does not show twice.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.toolbar_title_view, null);
            TextView tv = view.findViewById(R.id.maintitle);
            tv.setText(title);
            getSupportActionBar().setCustomView(view);
        }
    }

    // Does nothing until the drawer and action bar exist. Enabling locks the drawer closed, so it
    // cannot be swiped open while the arrow shows, and swaps the drawer icon for the up arrow.
    // Disabling reverses each step and clears the listener and flag, so the next enable registers
    // the listener again.
    private void showBackButton(boolean shouldEnable) {
        if (mDrawerLayout == null || getSupportActionBar() == null) {
            return;
        }
        if (shouldEnable) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    @Override
    protected void onPause() {
        // Both receivers are removed while paused and registered again in onResume, so neither
        // fires while the activity is not in the foreground.
        unregisterFCMReceiver();
        unregisterNetworkChanges();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is null only when onCreate sent the user to another screen before creating
        // it. In that case nothing is registered, and notifications are not cleared, for an
        // activity that is already finishing.
        if (connectivityChangeReceiver != null) {
            registerNetworkBroadcast();
            registerFCMReceiver();
            NotificationUtils.clearNotifications(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has normally already unregistered the receiver. The IllegalArgumentException
        // this raises is caught and logged in unregisterNetworkChanges.
        unregisterNetworkChanges();
    }

    //Background data check, when network changes.
    private void registerNetworkBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the receiver for the system's connectivity-change broadcast.
        // connectivityChangeReceiver must already be set when this runs.
        registerReceiver(connectivityChangeReceiver, intentFilter);
    }

    private void unregisterNetworkChanges() {
        try {
            if (connectivityChangeReceiver != null)
                unregisterReceiver(connectivityChangeReceiver);
        } catch (IllegalArgumentException e) {
            // Android throws this when the receiver is not currently registered, as happens when
            // onDestroy follows onPause. The exception is only logged.
            Timber.e(e);
        }
    }

    private void registerFCMReceiver() {
        if (mRegistrationBroadcastReceiver != null) {
            // The same receiver is registered once per action. The single unregister call in
            // unregisterFCMReceiver removes both registrations.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    private void unregisterFCMReceiver() {
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
    }

    private void saveFCMToken() {
        try {
            // The token arrives asynchronously. Tying the listener to this activity means it is
            // dropped when the activity stops, and only a successful result is sent on to
            // AppController.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    AppController.InsertUpdateAppPushNotificationToken(instanceIdResult.getToken());
                }
            });
        } catch (Exception ex) {
            // Catches only exceptions thrown while starting the request, not a later failure of
            // the task, and logs them.
            Timber.e(ex);
        }
    }
}
