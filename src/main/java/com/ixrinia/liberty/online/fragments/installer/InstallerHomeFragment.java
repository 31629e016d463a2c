/*
 * Builds the installer's home dashboard: a grid of cards, each of which opens an installer task
 * screen. A card is shown only when the matching permission is in the logged-in user's menu list.
 * The fragment requires its host to implement OnFragmentInteractionListener, and it sends the home
 * title through that listener when its view is created. Cards are only looked up, filtered, wired
 * and badged when the user is an Installer with a default installer session. Otherwise the layout
 * is returned exactly as inflated.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class InstallerHomeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private CardView cvInstallation;
    private CardView cvMeterList;
    private CardView cvEnterToken;
    private CardView cvHistory;
    private CardView cvSupplyControl;
    private CardView cvMeterReset;
    private CardView cvDecomToken;
    private CardView cvBTCube;
    private CardView cvRetainRefund;
    private CardView cvNotifications;
    private TextView notificationCountTextView;
    /**
     * Permission list read from the logged-in user in showHideMenu. Both getVisibility overloads
     * read it and assume it is non-null, so they may only be called after that assignment.
     */
    private List<Enums.AppMenu> appMenuList = null;
    /**
     * Self reference set in onCreate and used by the anonymous click listeners to reach the host
     * activity.
     */
    private InstallerHomeFragment installerHomeFragment;
    private AppUserDTO appUserDTO;
    /**
     * Row containers that each hold two cards. showHideMenu collapses a row only when neither of
     * its cards is shown.
     */
    private LinearLayout llSupplyControlAndRetainRefund;
    private LinearLayout llMeterRemovalAndNotifications;
    private LinearLayout llMeterReset;

    /**
     * Single-permission check. A missing permission yields INVISIBLE rather than GONE, so the card
     * keeps its slot and the other card in the row does not move over.
     */
    private int getVisibility(Enums.AppMenu menu) {
        return appMenuList.contains(menu) ? View.VISIBLE : View.INVISIBLE;
    }

    public InstallerHomeFragment() {
    }

    public static InstallerHomeFragment newInstance() {
        return new InstallerHomeFragment();
    }

    /**
     * Wires every card that was found. Each click swaps a new task fragment into
     * installer_container and adds it to the "installer_b" back stack, so pressing Back returns to
     * this dashboard. Cards left null because there is no installer session are skipped.
     */
    private void setListeners() {
        if (cvInstallation != null) {
            cvInstallation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requireNonNull throws a NullPointerException if the fragment is detached
                    // when the click arrives.
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new SearchInstallationFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvMeterList != null) {
            cvMeterList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.SearchMeter), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvEnterToken != null) {
            cvEnterToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerEnterTokenFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvHistory != null) {
            cvHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallationHistoryFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvRetainRefund != null) {
            cvRetainRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.RetainRefund), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvSupplyControl != null) {
            cvSupplyControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.SupplyControl), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvDecomToken != null) {
            cvDecomToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerGetDecommissionTokenFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvNotifications != null) {
            cvNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerNotificationFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvMeterReset != null) {
            cvMeterReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.MeterReset), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }

        if (cvBTCube != null) {
            cvBTCube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerAddBTCubeFragment(), "dialog").addToBackStack("installer_b").commit();
                }
            });
        }
    }

    /**
     * Shows the notification count on the badge, but only while the notifications card is visible.
     * It must run after showHideMenu has set that visibility. A null or empty list hides the
     * badge; a hidden card leaves the badge untouched.
     */
    private void setNotificationCount() {
        if (cvNotifications != null && cvNotifications.getVisibility() == View.VISIBLE) {
            List<NotificationTable> notificationTables = AppController.GetNotifications();
            if (notificationTables != null && notificationTables.size() > 0) {
                notificationCountTextView.setVisibility(View.VISIBLE);
                // The English locale keeps the digits ASCII whatever the device language is, for
                // example "3" for three stored notifications.
                notificationCountTextView.setText(String.format(Locale.ENGLISH, "%d", notificationTables.size()));
            } else {
                notificationCountTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies permissions to the cards and then collapses rows whose cards are both hidden. The
     * meter list and history cards are not touched here and keep their layout visibility. A null
     * menu list changes nothing. Rows are only ever set to GONE, never back to VISIBLE, and this
     * relies on each onCreateView inflating a fresh layout.
     */
    private void showHideMenu() {
        appMenuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        if (appMenuList != null) {
            cvInstallation.setVisibility(getVisibility(Enums.AppMenu.ViewInstallationJobsOnMobileApp));
            cvEnterToken.setVisibility(getVisibility(Enums.AppMenu.OfflineRecharge));

            int supplyControl = getVisibility(Enums.AppMenu.SupplyControlTransactionHistory);
            // Any one of the three refund-related permissions shows this card, but this overload
            // returns GONE rather than INVISIBLE when none match. Example: with only ProcessRefund
            // granted, supply control becomes INVISIBLE, retain/refund becomes VISIBLE, and the
            // row stays.
            int refundCredit = getVisibility(Arrays.asList(Enums.AppMenu.RetainCreditTransactionHistory, Enums.AppMenu.RefundCodeTransactionHistory, Enums.AppMenu.ProcessRefund));
            // The row is hidden only when neither of its cards is visible
            boolean detachSupplyRefundRow = (supplyControl != View.VISIBLE && refundCredit != View.VISIBLE);
            cvSupplyControl.setVisibility(supplyControl);
            cvRetainRefund.setVisibility(refundCredit);
            if (detachSupplyRefundRow) {
                llSupplyControlAndRetainRefund.setVisibility(View.GONE);
            }

            // Same rule for the second row: removal and notifications.
            int decommission = getVisibility(Enums.AppMenu.MeterReplacementOnMobileApp);
            int notifications = getVisibility(Enums.AppMenu.AppNotifications);
            boolean decomNotiRow = (decommission != View.VISIBLE && notifications != View.VISIBLE);
            cvDecomToken.setVisibility(decommission);
            cvNotifications.setVisibility(notifications);
            if (decomNotiRow) {
                llMeterRemovalAndNotifications.setVisibility(View.GONE);
            }

            // Same rule for the third row: meter reset and BT cube.
            int meterReset = getVisibility(Enums.AppMenu.MeterResetTransactionHistory);
            int btCube = getVisibility(Enums.AppMenu.FTAManagement);
            boolean resetBTRow = (meterReset != View.VISIBLE && btCube != View.VISIBLE);
            cvMeterReset.setVisibility(meterReset);
            cvBTCube.setVisibility(btCube);
            if (resetBTRow) {
                llMeterReset.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fails fast with a RuntimeException if the host activity does not implement the listener, so
     * mListener is non-null from attach until detach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host. After onDetach this does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * The user is cached here once; onCreateView uses this copy, while showHideMenu reads the
     * session again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        installerHomeFragment = this;
    }

    /**
     * The order matters: the cards are found first, then showHideMenu sets their visibility, then
     * listeners are attached, then the badge reads the final visibility. The progress message is
     * dismissed only on the installer path.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_home, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_home));
        }

        llSupplyControlAndRetainRefund = view.findViewById(R.id.installer_dashboard_row_2a);
        llMeterRemovalAndNotifications = view.findViewById(R.id.installer_dashboard_row_3);
        llMeterReset = view.findViewById(R.id.installer_dashboard_row_4);

        // Only an Installer user with a default installer session gets a populated dashboard.
        // Otherwise every card field stays null.
        if (appUserDTO != null && appUserDTO.appUserType == Enums.AppUserType.Installer) {
            InstallerAppDTO installerAppDto = appUserDTO.getDefaultInstallerSession();
            if (installerAppDto != null) {

                TextView utilityName = view.findViewById(R.id.installer_utility_name_header);
                utilityName.setText(installerAppDto.supplierName);

                ImageView imgUtility = view.findViewById(R.id.iv_utility_logo);
                // The logo is decoded from raw bytes only when both the image view and the bytes
                // exist. Otherwise the layout's default image stays.
                if (imgUtility != null && installerAppDto.logoBytes != null) {
                    byte[] logoBytes = installerAppDto.logoBytes;
                    imgUtility.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
                }

                notificationCountTextView = view.findViewById(R.id.home_notification_badge);
                cvInstallation = view.findViewById(R.id.card_view_installation);
                cvMeterList = view.findViewById(R.id.card_view_meter);
                cvEnterToken = view.findViewById(R.id.card_view_enter_token);
                cvHistory = view.findViewById(R.id.card_view_history);
                cvSupplyControl = view.findViewById(R.id.card_view_supply_control);
                cvRetainRefund = view.findViewById(R.id.card_view_retain_refund);
                cvDecomToken = view.findViewById(R.id.card_view_remove);
                cvNotifications = view.findViewById(R.id.card_view_notification);
                cvMeterReset = view.findViewById(R.id.card_view_comissioningreset);
                cvBTCube = view.findViewById(R.id.card_view_bt_cube);

                // The cards are assigned above, so showHideMenu can dereference them here.
                showHideMenu();
                setListeners();
                setNotificationCount();
                Shared.dismissProgressMessage(getContext());
            }
        }

        return view;
    }

    /**
     * Clears the listener so onButtonPressed does nothing while the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Multi-permission check that returns VISIBLE on the first matching permission and GONE if
     * none match. An empty list yields GONE.
     */
    private int getVisibility(List<Enums.AppMenu> menus) {
        for (Enums.AppMenu menu : menus) {
            if (appMenuList.contains(menu)) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    /**
     * Implemented by the host activity to receive screen titles.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
