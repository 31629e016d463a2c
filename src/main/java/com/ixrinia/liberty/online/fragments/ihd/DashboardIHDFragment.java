/*
 * Builds the in-home display dashboard: a ViewPager whose tabs come from IHDPagerAdapter, with
 * four fixed pages first, optional load-limit and HAN pages chosen from the logged-in user's menu
 * and app version, and three more pages last. It can open on a tab named in its arguments. The
 * refresh button starts a BLE scan through BLEInitializer one second later. The scan callback
 * turns the found device into a CommunicationHelper, reads all meter data, saves it through
 * Shared, shows the result and replaces the dashboard with a new instance so every tab reloads.
 * The last reading stored in the app database sits in a static field that other classes read
 * through getMeterDataRes, and a nested Gson adapter maps byte arrays to Base64 text.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.ihd.IHDPagerAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerLoadLimitConfigurationFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DashboardIHDFragment extends Fragment {
    private IHDPagerAdapter adapter;

    private TabLayout tabLayout;
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it is shared by every instance; each onCreateView overwrites it when a consumer
     * session exists, otherwise it keeps what an earlier instance stored.
     */
    private static MeterDataRes meterDataRes;
    /**
     * Captured once in onCreate; stays null when no user is logged in, and then
     * getMeterReadingFromAppDb loads nothing.
     */
    private ConsumerAppDTO mConsumerAppDTO;

    public DashboardIHDFragment() {
    }

    public static DashboardIHDFragment newInstance() {
        return new DashboardIHDFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails with a RuntimeException, so any
        // activity that shows this fragment has to provide onFragmentInteraction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            mConsumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard_ihd, container, false);
        // Sends the IHD title string to the host activity set in onAttach.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_ihd));
        }
        tabLayout = view.findViewById(R.id.ihd_tab);

        ImageButton ibRefresh = view.findViewById(R.id.button_detail_refresh);
        // The child fragment manager ties the tab pages to this fragment, so they go away with it
        // when relaunchIHDDashboard replaces it.
        adapter = new IHDPagerAdapter(getChildFragmentManager());

        // These four pages are added first, at indexes 0 to 3, which the TARGET_FRAGMENT_ID switch
        // below depends on.
        AlertInfoIHDFragment alertInfoIHDFragment = AlertInfoIHDFragment.newInstance();
        adapter.addFragment(alertInfoIHDFragment, getString(R.string.tab_alerts));
        AccountInfoIHDFragment accountInfoIHDFragment = AccountInfoIHDFragment.newInstance();
        adapter.addFragment(accountInfoIHDFragment, getString(R.string.tab_info));
        UTRNHistoryIHDFragment utrnHistoryIHDFragment = UTRNHistoryIHDFragment.newInstance();
        adapter.addFragment(utrnHistoryIHDFragment, getString(R.string.tab_history));
        MeterGeneratedUtrnIHDFragment meterGeneratedUtrnIHDFragment = MeterGeneratedUtrnIHDFragment.newInstance();
        adapter.addFragment(meterGeneratedUtrnIHDFragment, getString(R.string.tab_tokens));

        List<Enums.AppMenu> menuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();

        // The load-limit page is added only when the menu list is non-null, contains
        // ReduceLoadLimit and the app version is exactly 1.
        if (menuList != null && menuList.contains(Enums.AppMenu.ReduceLoadLimit)
                && BaseSessionActivity.getLoggedInUserInfo().getAppVersion() == 1) {
            ConsumerLoadLimitConfigurationFragment consumerLoadLimitConfigurationFragment = ConsumerLoadLimitConfigurationFragment.newInstance();
            adapter.addFragment(consumerLoadLimitConfigurationFragment, "Load Configuration");
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.AppDeveloperMenu)) {
            HanIHDFragment hanIHDFragment = new HanIHDFragment();
            adapter.addFragment(hanIHDFragment, getString(R.string.tab_han));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The general, electrical and switch screens follow, so the indexes above stay.
        adapter.addFragment(GeneralInfoIHDFragment.newInstance(), getString(R.string.tab_general));
        adapter.addFragment(ElectricalParamInfoIHDFragment.newInstance(), getString(R.string.tab_electrical));
        adapter.addFragment(SupplySwitchIHDFragment.newInstance(), getString(R.string.tab_switch));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        ViewPager viewPager = view.findViewById(R.id.ihd_pager);
        viewPager.setAdapter(adapter);

        // Creates one tab per adapter page; setupTabText later sets each tab's text from the
        // adapter titles.
        tabLayout.setupWithViewPager(viewPager);
        if (getArguments() != null && getArguments().getString("TARGET_FRAGMENT_ID") != null) {
            // valueOf throws IllegalArgumentException when the argument is not the name of an
            // IHDFragmentType constant; constants without a case here leave the pager on its first
            // page.
            Enums.IHDFragmentType fragmentType = Enums.IHDFragmentType.valueOf(getArguments().getString("TARGET_FRAGMENT_ID"));

            switch (fragmentType) {
                case AlertInfo:
                    viewPager.setCurrentItem(0);
                    break;
                case AccountInfo:
                    viewPager.setCurrentItem(1);
                    break;
                case UTRNHistoryInfo:
                    viewPager.setCurrentItem(2);
                    break;
                case MeterGeneratedUTRNInfo:
                    viewPager.setCurrentItem(3);
                    break;
                // With both optional pages there are nine pages and HAN sits at 9 - 4 = 5; without
                // the load-limit page there are eight and HAN sits at 8 - 4 = 4.
                case HANInfo:
                    // The HAN tab follows the optional load-limit tab and precedes the three trailing tabs.
                    viewPager.setCurrentItem(adapter.getCount() - 4);
                    break;
            }
        }

        ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the click's main thread, so the scan starts on that
                // thread after 1000 ms, while the progress message below appears at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectAndReadData();
                    }
                }, 1000);
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
            }
        });

        setupTabText();
        // Runs on every view creation, including the one after relaunchIHDDashboard, so the static
        // reading is refreshed from the database after each meter read.
        getMeterReadingFromAppDb();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Kept in a field so the progress dialog's cancel action can stop the scan it started.
     */
    private BLEInitializer bleInitializer = null;

    private void connectAndReadData() {
        ConsumerAppDTO consumerAppDTO =
                BaseSessionActivity.getLoggedInUserInfo()
                        .getDefaultConsumerSession();
        // valueOf throws IllegalArgumentException if the session's supplyType is not a SupplyType
        // constant name; a null default session fails with NullPointerException before this.
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo,
                getActivity(), this,
                bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
        bleInitializer.init();
    }

    /**
     * Handles the scan stage: OnNotify shows status text, and OnResponseReceived takes the found
     * device and opens a communication channel whose own callback starts the meter read.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String response, boolean showProgress, boolean cancelBLE) {
            // Empty or null status messages are dropped without any UI change.
            if (Shared.isNullOrEmpty(response)) {
                return;
            }

            if (showProgress) {
                // A cancel button is offered only when cancelBLE is true; pressing it dismisses
                // the progress dialog and force-stops the scan.
                String cancelButtonCaption = cancelBLE ? getString(R.string.cancel) : null;
                Shared.showProgressMessage(getContext(), response, null, cancelButtonCaption, false, null,
                        new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null) {
                                    bleInitializer.forceStopScan();
                                }
                            }
                        }, false);
            } else {
                // Messages that are not progress updates are shown as a plain alert.
                Shared.showAlertDialog(getContext(), response);
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            // Any exception here, such as a failed cast to BLEScanResponse or a missing session,
            // ends in a printed stack trace and a generic try-again alert.
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId,
                        consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                        0L, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String response, boolean showProgress, boolean cancelBLE) {
                                if (!Shared.isNullOrEmpty(response)) {
                                    if (showProgress) {
                                        Shared.showProgressMessage(getContext(), response, cancelBLE);
                                    } else {
                                        Shared.showAlertDialog(getContext(), response);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                // A null channel means no read is started.
                                if (response != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper) response;
                                    readMeter(communicationHelper, consumerAppDTO);
                                }
                            }
                        }, bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    private void readMeter(CommunicationHelper communicationHelper, ConsumerAppDTO consumerAppDTO) {
        // Reads every data group the DLMSReadType.All type covers; results and errors come back
        // through the three callback methods.
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    IHDMasterMeterData masterMeterData = (IHDMasterMeterData) response;
                    // The reading is saved before the status prompt, so a partial or failed read
                    // is stored too.
                    Shared.saveIHDData(masterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());

                    if (masterMeterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (masterMeterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (masterMeterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                    // Runs for every non-null result, whatever its status, so the dashboard always
                    // reloads after a read.
                    relaunchIHDDashboard();
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Shared turns the error code and message into the text for the prompt.
                String error = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), error);
            }

            @Override
            public void log(String logMessage) {
                // Each progress step from the reader is written to the verbose log and also
                // replaces the progress dialog text.
                Timber.v(logMessage);
                Shared.showProgressMessage(getContext(), logMessage);
            }
        });
    }

    private void relaunchIHDDashboard() {
        // requireNonNull throws NullPointerException if the fragment is no longer attached when
        // the read finishes.
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());
        // commitAllowingStateLoss lets the replacement go through even if the activity has already
        // saved its state, which a late BLE callback can hit; the cost is that the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void setupTabText() {
        // Tab text is taken from the adapter titles by index, so tabs and pages must stay in the
        // same order.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }

    /**
     * NO_WRAP keeps the Base64 text on one line; for example the bytes 1, 2, 3 serialize to "AQID"
     * and deserialize back to the same three bytes.
     */
    public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // getAsString fails for a JSON element that is not a primitive, and Base64.decode
            // throws IllegalArgumentException on text that is not valid Base64.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    public static MeterDataRes getMeterDataRes() {
        // Null until a reading has been loaded from the app database.
        return meterDataRes;
    }

    private void getMeterReadingFromAppDb() {
        try {
            if (mConsumerAppDTO != null) {
                // A failed load only prints the stack trace, so the static reading keeps its
                // previous value.
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerAppDTO.appRegistrationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
