/*
 * Hosts an installer's dashboard: a toolbar with a navigation drawer over one fragment container,
 * where each screen is swapped in by a fragment transaction. onCreate checks the logged-in user
 * and installer session. It then either opens a screen for a task passed in by another app through
 * launch extras, or shows the notification or home screen. Drawer picks add entries under one back
 * stack name, while external-task screens are committed without back stack entries. Back handling
 * therefore depends on the inherited isCalledFromAnotherApp flag, the back stack count and
 * doubleBackPressedTwiceWithinShortTime. The connectivity receiver and the push-message receiver
 * are registered in onResume and unregistered in onPause.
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
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.fragments.SumoAboutFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallationHistoryFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerAddBTCubeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerCommissioningFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerGetDecommissionTokenFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterDetailsTabFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterListFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterRemovalFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterResetFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerNotificationFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerProfileFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerRetainRefundDetailFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerSettingsFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerSupplyControlFragment;
import com.ixrinia.liberty.online.fragments.installer.SearchInstallationFragment;
import com.ixrinia.liberty.online.services.ConnectivityChangeReceiver;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Each fragment reports its screen title through onFragmentInteraction, so the toolbar title and
 * the up-arrow state stay in step with what is shown in the container.
 */
public class InstallerDashboardActivity extends BaseSessionActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        InstallerHomeFragment.OnFragmentInteractionListener,
        SearchInstallationFragment.OnFragmentInteractionListener,
        InstallerMeterListFragment.OnFragmentInteractionListener,
        InstallerEnterTokenFragment.OnFragmentInteractionListener,
        InstallerNotificationFragment.OnFragmentInteractionListener,
        InstallationHistoryFragment.OnFragmentInteractionListener,
        InstallerGetDecommissionTokenFragment.OnFragmentInteractionListener,
        InstallerMeterRemovalFragment.OnFragmentInteractionListener,
        InstallerMeterDetailsTabFragment.OnFragmentInteractionListener,
        InstallerRetainRefundDetailFragment.OnFragmentInteractionListener,
        InstallerSupplyControlFragment.OnFragmentInteractionListener,
        InstallerAddBTCubeFragment.OnFragmentInteractionListener,
        InstallerCommissioningFragment.OnFragmentInteractionListener,
        InstallerMeterResetFragment.OnFragmentInteractionListener,
        ShareLogFragment.OnFragmentInteractionListener {

    /**
     * The toggle drives both the drawer icon and, when showBackButton(true) runs, the up-arrow
     * click that routes to onBackPressed.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private NavigationView navigationView;
    /**
     * Set when a toolbar navigation click listener is installed, so repeated showBackButton(true)
     * calls reuse it instead of creating a new one. It is cleared when the listener is removed.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * For external calls that keep the dashboard, the first back press only shows home and sets
     * this flag, and a later press while it is true leaves. A non-home title from a fragment
     * clears it, and the home title sets it.
     */
    private boolean doubleBackPressedTwiceWithinShortTime;

    /**
     * Adds the dashboard's action bar menu, whose home item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.installer_dashboard, menu);
        return true;
    }

    /**
     * Stays null unless the user's menus include AppNotifications. registerFCMReceiver then does
     * nothing, so no push messages are handled.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAddMore is inherited state and is reset every time the dashboard is created.
        isAddMore = false;
        setContentView(R.layout.activity_installer_dashboard);

        Toolbar toolbar = findViewById(R.id.installer_toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.installer_drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Syncs the drawer indicator with the drawer's current open or closed state, so the
        // toolbar icon is right from the start.
        mDrawerToggle.syncState();

        navigationView = findViewById(R.id.installer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headView = navigationView.getHeaderView(0);
        // A null user sends the flow to the else branch at the end, which leaves for login or a
        // warning screen instead of building the dashboard.
        AppUserDTO userDTO = getLoggedInUserInfo();

        connectivityChangeReceiver = new ConnectivityChangeReceiver();

        // Registered here and again in onResume. onPause and onDestroy both unregister it, and the
        // second call's IllegalArgumentException is caught.
        registerNetworkBroadcast();

        showHideMenu();
        // True only when the launch extras carry both a non-empty title and message and
        // notifications are enabled for this user. It then decides between the notification screen
        // and the home screen, and it stops a launch without a valid TASK from being rejected.
        boolean isNotificationTask = false;

        if (userDTO != null) {
            InstallerAppDTO installer = userDTO.getDefaultInstallerSession();
            if (installer != null) {
                TextView tvInstallerName = headView.findViewById(R.id.installer_name_nav);
                tvInstallerName.setText(installer.installerName);

                TextView tvUtilityName = headView.findViewById(R.id.installer_utility_name_nav);
                tvUtilityName.setText(installer.supplierName);

                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the header toggles the drawer and then opens the profile screen.
                        // headerClicked locks the drawer closed through showBackButton(true).
                        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        headerClicked();
                    }
                });

                // Push handling is set up only for users whose menu list contains
                // AppNotifications. Otherwise no receiver exists and no token is saved from here.
                boolean isNotify = userDTO.getAppMenu().contains(Enums.AppMenu.AppNotifications);
                if (isNotify) {
                    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {

                            //If the broadcast has received with success
                            //that means device is registered successfully
                            if (intent.getAction() != null && Objects.requireNonNull(intent.getAction()).equals("registrationComplete")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("global");
                            } else if (intent.getAction() != null && intent.getAction().equals("pushNotification")) {
                                //Displaying a toast
                                String message = intent.getStringExtra("message");
                                Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // These extras are only read to tell whether the launch came from a
                    // notification tap. Any failure while reading them is logged and leaves
                    // isNotificationTask false.
                    Bundle bd = null;
                    try {
                        bd = getIntent().getExtras();
                        if (bd != null) {
                            String title = bd.getString("title");
                            String message = bd.getString("message");
                            if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
                                isNotificationTask = true;
                            }
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }

                    // These two calls run here and again in onResume, which registers the receiver
                    // a second time.
                    registerFCMReceiver();

                    saveFCMToken();
                }

                final Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // A missing TASK reads as -1. Only positive values are treated as a request
                    // from another app.
                    int task = bundle.getInt("TASK", -1);
                    if (task > 0) {
                        Timber.v("TASK : %s", task);

                        InstallerParametersDTO installerParametersDTO = new InstallerParametersDTO();
                        installerParametersDTO.MeterNo = bundle.getString("METER_NO", null);
                        installerParametersDTO.ServicePointNo = bundle.getString("MPAN", null);
                        // The supply type defaults to Electricity. A name that does not match an
                        // ApiEnums.SupplyType constant is caught and printed, so SupplyType keeps
                        // whatever value the DTO already had.
                        String supplyType = bundle.getString("SUPPLY_TYPE", ApiEnums.SupplyType.Electricity.toString());
                        if (!Shared.isNullOrEmpty(supplyType)) {
                            try {
                                installerParametersDTO.SupplyType = ApiEnums.SupplyType.valueOf(supplyType);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        String operationMode = bundle.getString("OPERATIONMODE");
                        if (!Shared.isNullOrEmpty(operationMode)) {
                            try {
                                installerParametersDTO.FTAOperationMode = operationMode;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A missing JOB_ID becomes 0. A missing DISPLAY_DASHBOARD becomes true,
                        // which later makes back show home once before leaving.
                        installerParametersDTO.InstallationJobId = bundle.getLong("JOB_ID", 0);
                        installerParametersDTO.DisplayHomeFragment = bundle.getBoolean("DISPLAY_DASHBOARD", true);
                        try {
                            // Set before the task is parsed, so even an invalid task marks the
                            // activity as called from another app.
                            isCalledFromAnotherApp = true;
                            // The integer is mapped to an InstallerTask constant. If the mapping
                            // throws, the catch below clears the call info, sets "Invalid task"
                            // and leaves through the base back handling.
                            installerParametersDTO.Task = ExternalAppEnums.InstallerTask.valueOf(task);
                            // Valid parameters are stored as the external call info that
                            // setHomePageAndRedirectBackToCallingApp reads later. Invalid ones
                            // clear it and leave with "Invalid parameter value".
                            if (Shared.ValidateInstallerParameters(installerParametersDTO)) {
                                setExternalAppCallInfo(installerParametersDTO);
                                redirectToFragment(installerParametersDTO);
                            } else {
                                setExternalAppCallInfo(null);
                                gMessage = "Invalid parameter value";
                                super.onBackPressed();
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                            setExternalAppCallInfo(null);
                            gMessage = "Invalid task";
                            super.onBackPressed();
                        }
                    } else if (!isNotificationTask) {
                        Timber.v("TASK : %s", task);
                        gMessage = "Invalid task";
                        super.onBackPressed();
                    }
                }

                // Normal launches get a starting screen here. External calls already got theirs
                // from redirectToFragment, or they left.
                if (!InstallerDashboardActivity.isCalledFromAnotherApp) {
                    try {
                        if (isNotificationTask) {
                            showInstallerNotificationFragment();
                        } else {
                            showInstallerHomeFragment();
                        }

                        navigationView.setFitsSystemWindows(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A user without an installer session is sent to the installer login activity.
                Shared.callNextActivity(InstallerDashboardActivity.this, LoginInstallerActivitySumo.class, true);
            }
        } else {
            // Without a logged-in user, a launch that carries a positive TASK shows a warning that
            // a login is needed. Any other launch goes to the installer login.
            Bundle bd = getIntent().getExtras();
            if (bd != null) {
                int task = bd.getInt("TASK", -1);
                if (task > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MESSAGE", "You need to be logged in into Brightgrid app using installer account before performing this operation (Press mobile back button to go back to previous page.)");
                    Shared.callNextActivity(InstallerDashboardActivity.this, WarningActivity.class, true, bundle);
                } else {
                    Shared.callNextActivity(InstallerDashboardActivity.this, LoginInstallerActivitySumo.class, true);
                }
            } else {
                Shared.callNextActivity(InstallerDashboardActivity.this, LoginInstallerActivitySumo.class, true);
            }
        }
    }

    //Open profile fragment.
    private void headerClicked() {
        // Called before the replace, so the drawer is locked and the up arrow shown. The profile
        // is not added to the back stack, so back from it follows onBackPressed's count check.
        showBackButton(true);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        setActionbarTitle(getString(R.string.title_user_profile));
        mFragmentTransaction.replace(R.id.installer_container, InstallerProfileFragment.newInstance());
        mFragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        // Both receivers are dropped while the activity is not in the foreground. onResume
        // registers them again.
        unregisterFCMReceiver();
        unregisterNetworkChanges();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with saveFCMToken, this re-registers on each resume, so the token store sees
        // the current token after every return to the app.
        registerNetworkBroadcast();
        registerFCMReceiver();
        saveFCMToken();
        // Posted notifications are cleared each time the dashboard comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * Routes an external call to the fragment for its task. These commits are not added to the
     * back stack, so back from them goes through setHomePageAndRedirectBackToCallingApp.
     */
    private void redirectToFragment(InstallerParametersDTO params) {
        if (params != null) {
            Bundle bundle = new Bundle();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // Each task puts its own keys in the bundle. For example, SearchMeter with meter "M1"
            // and supply Gas gives meter_no "M1" and supply_type set to Gas's getValue(), and
            // opens the meter list in SearchMeter mode.
            switch (params.Task) {
                case Installation: {
                    Fragment fragment = SearchInstallationFragment.newInstance();
                    bundle.putString("service_point_no", params.ServicePointNo);
                    bundle.putString("meter_no", params.MeterNo);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case CheckInstallationStatus: {
                    Fragment fragment = InstallationHistoryFragment.newInstance();
                    bundle.putLong("job_id", params.InstallationJobId);
                    bundle.putString("service_point_no", params.ServicePointNo);
                    bundle.putString("meter_no", params.MeterNo);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case SearchMeter: {
                    bundle.putString("meter_no", params.MeterNo);
                    // supply_type is only put when a type was parsed, so the fragment has to cope
                    // with the key being absent.
                    if (params.SupplyType != null) {
                        bundle.putInt("supply_type", params.SupplyType.getValue());
                    }
                    Fragment fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.SearchMeter);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case MeterRemoval: {
                    Fragment fragment = InstallerGetDecommissionTokenFragment.newInstance();
                    bundle.putString("service_point_no", params.ServicePointNo);
                    bundle.putString("meter_no", params.MeterNo);
                    if (params.SupplyType != null) {
                        bundle.putInt("supply_type", params.SupplyType.getValue());
                    }
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case RetainRefundTransaction: {
                    bundle.putString("meter_no", params.MeterNo);
                    if (params.SupplyType != null) {
                        bundle.putInt("supply_type", params.SupplyType.getValue());
                    }
                    Fragment fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.RetainRefund);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case SupplyControlTransaction: {
                    bundle.putString("meter_no", params.MeterNo);
                    if (params.SupplyType != null) {
                        bundle.putInt("supply_type", params.SupplyType.getValue());
                    }
                    Fragment fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.SupplyControl);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                case MeterResetTransaction: {
                    bundle.putString("meter_no", params.MeterNo);
                    if (params.SupplyType != null) {
                        bundle.putInt("supply_type", params.SupplyType.getValue());
                    }
                    Fragment fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.MeterReset);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                // Pairing and unpairing share one fragment. The two are told apart only by the
                // operation mode string passed as fta_mgmt_operation_mode.
                case FTAPairing:
                case FTAUnpairing: {
                    Fragment fragment = InstallerAddBTCubeFragment.newInstance();
                    bundle.putString("meter_no", params.MeterNo);
                    bundle.putString("fta_mgmt_operation_mode", params.FTAOperationMode);
                    fragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.installer_container, fragment);
                    mFragmentTransaction.commit();
                    break;
                }
                // Any other task commits nothing, so the container keeps whatever was in it
                // before.
                default:
                    break;
            }
        }
    }

    //show installer notification fragment
    private void showInstallerNotificationFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.installer_container, InstallerNotificationFragment.newInstance());
        mFragmentTransaction.commit();
    }

    //show installer home fragment
    private void showInstallerHomeFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
        mFragmentTransaction.commit();
    }

    //show or hide drawer menu items according to the user's app menus
    private void showHideMenu() {
        // getLoggedInUserInfo is called again for the menu list. Items not named here, such as
        // home, meter list and about, keep the visibility set in the menu resource.
        if (navigationView != null && getLoggedInUserInfo() != null) {
            Menu drawerMenu = navigationView.getMenu();
            final List<Enums.AppMenu> menus = getLoggedInUserInfo().getAppMenu();
            if (menus != null && drawerMenu != null) {
                drawerMenu.findItem(R.id.nav_offline_recharge).setVisible(menus.contains(Enums.AppMenu.OfflineRecharge));
                drawerMenu.findItem(R.id.nav_process_installation).setVisible(menus.contains(Enums.AppMenu.ViewInstallationJobsOnMobileApp));
                drawerMenu.findItem(R.id.nav_notification).setVisible(menus.contains(Enums.AppMenu.AppNotifications));
                drawerMenu.findItem(R.id.nav_decom_token).setVisible(menus.contains(Enums.AppMenu.MeterReplacementOnMobileApp));
                drawerMenu.findItem(R.id.nav_share_log).setVisible(menus.contains(Enums.AppMenu.AppShareLogsOnMail));
            }
        }
    }

    //Background data check, when network changes.
    private void registerNetworkBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION broadcasts are delivered to ConnectivityChangeReceiver while the
        // activity is registered.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityChangeReceiver, intentFilter);
    }

    //Unregister background check broadcast.
    private void unregisterNetworkChanges() {
        try {
            // IllegalArgumentException is what unregisterReceiver throws for a receiver that is
            // not registered. This happens in onDestroy after onPause has already removed it.
            if (connectivityChangeReceiver != null)
                unregisterReceiver(connectivityChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same receiver instance is registered under both action filters, and its onReceive tells
     * them apart by action.
     */
    private void registerFCMReceiver() {
        try {
            if (mRegistrationBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("pushNotification"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterFCMReceiver() {
        try {
            // A single call removes the receiver from both filters it was registered with. It runs
            // even when the receiver was never created, and any exception is caught and printed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveFCMToken() {
        try {
            // The listener is scoped to this activity, so the Tasks API drops it when the activity
            // stops. A failed lookup simply stores nothing.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // The current instance token is handed to AppController, which stores it as
                    // the app's push notification token.
                    AppController.InsertUpdateAppPushNotificationToken(instanceIdResult.getToken());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. In the usual lifecycle onPause has already unregistered the
        // receiver, and the catch inside absorbs the repeat call.
        unregisterNetworkChanges();
    }

    //set the app bar title
    private void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            // The built-in title is turned off and a freshly inflated toolbar_title_view replaces
            // the custom view each time, so only the latest title is shown.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.toolbar_title_view, null);
            TextView tv = view.findViewById(R.id.maintitle);
            tv.setText(title);
            getSupportActionBar().setCustomView(view);
        }
    }

    //home action: clear the back stack and show the home page
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home action either runs the external-call back path or clears the drawer's back
        // stack and puts the home screen in the container.
        if (id == R.id.action_installer_home) {
            if (InstallerDashboardActivity.isCalledFromAnotherApp) {
                setHomePageAndRedirectBackToCallingApp();
            } else {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                // popBackStack is asynchronous, so the count stays the same during the loop and
                // one pop is queued for each entry that exists when it starts.
                for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
                    mFragmentManager.popBackStack();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                setActionbarTitle(getString(R.string.title_home));
                mFragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
                // commitAllowingStateLoss lets this run even after state was saved, at the cost of
                // the change possibly being lost on restore.
                mFragmentTransaction.commitAllowingStateLoss();
                showBackButton(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //show the home page; go back to the calling app unless the dashboard should stay until a second back press
    private void setHomePageAndRedirectBackToCallingApp() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // Any back stack entries are cleared so home is the only screen left in the container
        // before the decision to stay or leave.
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
            mFragmentManager.popBackStack();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        setActionbarTitle(getString(R.string.title_home));
        mFragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
        mFragmentTransaction.commitAllowingStateLoss();
        showBackButton(false);
        // externalAppCallInfo is the DTO stored by setExternalAppCallInfo in onCreate. It is null
        // when validation failed, and then the first press leaves.
        InstallerParametersDTO callInfo = externalAppCallInfo;
        if (callInfo != null && callInfo.DisplayHomeFragment) {
            // With DisplayHomeFragment true, a task screen first reports its own title, which
            // clears the flag. The first back then shows home and sets the flag, and the second
            // back goes to the base class.
            if (doubleBackPressedTwiceWithinShortTime) {
                super.onBackPressed();
            }
            doubleBackPressedTwiceWithinShortTime = true;
        } else {
            super.onBackPressed();
        }
    }

    //for managing the back button click
    @Override
    public void onBackPressed() {
        //close the navigation drawer on back button press
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (isCalledFromAnotherApp) {
            setHomePageAndRedirectBackToCallingApp();
        } else {
            // Zero entries means the current screen came from onCreate, the profile header or the
            // notifications item. The up arrow is hidden and the activity's normal back handling
            // runs.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            Timber.v("count : %s", count);
            if (count == 0) {
                showBackButton(false);
                super.onBackPressed();
            } else {
                // Every drawer entry uses the name "installer_b". Popping by that name inclusively
                // removes all the matching entries on top, so after home then meter list then
                // about, one back returns to the screen shown before the first drawer pick.
                getSupportFragmentManager().popBackStack("installer_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void onFragmentInteraction(String title) {
        // Null or empty titles are ignored and change neither the title nor the back state.
        if (title != null && !title.isEmpty()) {
            setActionbarTitle(title);
            // Matching is case-insensitive against the home title string. Any other title shows
            // the up arrow and resets the two-press exit. The home title restores the drawer icon
            // and sets the flag, so one back from home can leave.
            if (!title.equalsIgnoreCase(getString(R.string.title_home))) {
                doubleBackPressedTwiceWithinShortTime = false;
                showBackButton(true);
            } else {
                doubleBackPressedTwiceWithinShortTime = true;
                showBackButton(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        // Every item except home switches the toolbar to an up arrow and locks the drawer closed.
        showBackButton(id != R.id.nav_home);
        if (id == R.id.nav_home) {
            setActionbarTitle(getString(R.string.title_home));
            mFragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
            // Even home is pushed under "installer_b". Back from it therefore pops the whole
            // drawer history instead of leaving the app.
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        }  else if (id == R.id.nav_meter_list) {
            setActionbarTitle(getString(R.string.title_meter_list));
            mFragmentTransaction.replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.SearchMeter));
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_connect_device) {
            setActionbarTitle(getString(R.string.title_connect_device));
            mFragmentTransaction.replace(R.id.installer_container, InstallerConnectDeviceFragment.newInstance());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_offline_recharge) {
            setActionbarTitle(getString(R.string.title_enter_token));
            mFragmentTransaction.replace(R.id.installer_container, InstallerEnterTokenFragment.newInstance());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_abc) {
            setActionbarTitle(getString(R.string.title_quick_meter_reading));
            // The readings listed and synced are those of the meter the installer last connected.
            Bundle bundle = new Bundle();
            // The quick meter reading screen gets local_id for the installer consumer of the last
            // connected meter. If there is no such meter, no serial number or no matching
            // consumer, it gets 0.
            MeterConnectionInfoTable lastMeter = AppController.GetLastConnectedMeterInformation();
            InstallerConsumerInfoTable consumer = lastMeter == null || lastMeter.getMeterSerialNumber() == null ? null : AppController.GetInstallerConsumerByMeterNumber(
                    AppController.GetActiveAppRegistrationID(), lastMeter.getMeterSerialNumber());
            bundle.putLong("local_id", consumer == null ? 0 : consumer.getLocalId());
            Fragment fragment = InstallerQuickMeterReadingFragment.newInstance();
            fragment.setArguments(bundle);
            mFragmentTransaction.replace(R.id.installer_container, fragment);
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_process_installation) {
            setActionbarTitle(getString(R.string.title_installation));
            mFragmentTransaction.replace(R.id.installer_container, SearchInstallationFragment.newInstance());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_decom_token) {
            setActionbarTitle(getString(R.string.title_decom_token));
            mFragmentTransaction.replace(R.id.installer_container, InstallerGetDecommissionTokenFragment.newInstance());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_notification) {
            setActionbarTitle(getString(R.string.title_notifications));
            mFragmentTransaction.replace(R.id.installer_container, InstallerNotificationFragment.newInstance());
            // This commit is the only drawer item not added to the back stack. Back while on it
            // follows the count of entries left from earlier picks.
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_about) {
            setActionbarTitle(getString(R.string.title_about));
            mFragmentTransaction.replace(R.id.installer_container, SumoAboutFragment.newInstance());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_settings) {
            setActionbarTitle(getString(R.string.title_settings));
            mFragmentTransaction.replace(R.id.installer_container, new InstallerSettingsFragment());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_share_log) {
            setActionbarTitle(getString(R.string.title_log));
            mFragmentTransaction.replace(R.id.installer_container, new ShareLogFragment());
            mFragmentTransaction.addToBackStack("installer_b");
            mFragmentTransaction.commitAllowingStateLoss();
        }
        // The drawer is closed after every selection, including ids not matched above, and the
        // selection is always reported as handled.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Switches between the drawer mode and the up-arrow mode. getSupportActionBar must be
     * non-null, which holds once onCreate has called setSupportActionBar, or requireNonNull
     * throws.
     */
    private void showBackButton(boolean shouldEnable) {
        if (shouldEnable) {
            // The drawer is locked closed so it cannot be swiped open while the up arrow is shown.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered){
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The up arrow takes the same path as the device back button, so drawer,
                        // external-call and back stack rules all apply.
                        onBackPressed();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
             mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
             Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
             mDrawerToggle.setDrawerIndicatorEnabled(true);
             // Removing the listener and clearing the flag lets the next showBackButton(true)
             // install a fresh one.
             mDrawerToggle.setToolbarNavigationClickListener(null);
             mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Static so that other screens can open the connect-device fragment with their own manager.
     * The manager's host must contain installer_container.
     */
    public static void showConnectDeviceFragment(FragmentManager fragmentManager, long localId) {
        Bundle bundle = new Bundle();
        // The local id tells InstallerConnectDeviceFragment which consumer record to use.
        bundle.putLong("local_id", localId);
        FragmentManager mFragmentManager = fragmentManager;
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        Fragment fragment = InstallerConnectDeviceFragment.newInstance();
        fragment.setArguments(bundle);
        mFragmentTransaction.replace(R.id.installer_container, fragment);
        mFragmentTransaction.addToBackStack("installer_b");
        // Uses plain commit, so calling this after the host has saved its state throws
        // IllegalStateException, unlike the drawer's commitAllowingStateLoss. The entry shares the
        // "installer_b" name, so onBackPressed pops it together with drawer entries.
        mFragmentTransaction.commit();
    }

}
