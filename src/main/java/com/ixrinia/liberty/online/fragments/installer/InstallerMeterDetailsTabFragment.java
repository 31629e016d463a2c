/*
 * Shows a meter's details as tabs and refreshes that meter's stored record from the server in the
 * background. The meter is picked by a "local_id" argument. A value of zero or less skips both the
 * refresh and the tab setup. The details tab is added whenever the user has any menu permission,
 * and an issued-token tab is added only with the reissue-vend-token permission. updateMeterInfo
 * loads a consumer row into a shared field, the success callback overwrites that same row with the
 * response and saves it, and the failure callback shows an alert.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterDetailsPagerAdapter;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

public class InstallerMeterDetailsTabFragment extends Fragment {
    private InstallerMeterDetailsPagerAdapter adapter;
    private TabLayout tabLayout;
    private OnFragmentInteractionListener mListener;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Local database id of the meter's consumer row. It stays 0 when the argument is missing,
     * which disables the rest of the screen.
     */
    private long mLocalId;

    public InstallerMeterDetailsTabFragment() {
    }

    public static InstallerMeterDetailsTabFragment newInstance() {
        return new InstallerMeterDetailsTabFragment();
    }

    /**
     * Must run after setupWithViewPager, which creates one tab per adapter page, so tab i gets the
     * adapter's icon for page i.
     */
    private void setupTabIcons() {
        int tabsCount = tabLayout.getTabCount();

        for (int i = 0; i < tabsCount; i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getIcon(i));
        }
    }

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

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        // getLong returns 0 when "local_id" is absent, and that value fails the later > 0 checks.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_meter_details_tab, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_meter_details));
        }

        // The network refresh is started before the tabs are built. Its result is written to the
        // database asynchronously and does not rebuild these tabs.
        if (mLocalId > 0) {
            updateMeterInfo();

            tabLayout = view.findViewById(R.id.installer_meter_details_tab);

            List<Enums.AppMenu> appMenus = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
            // A null or empty permission list leaves the adapter null, so the else branch below
            // hides the pager and the tabs.
            if (appMenus != null && appMenus.size() > 0) {
                adapter = new InstallerMeterDetailsPagerAdapter(getChildFragmentManager());
                adapter.addFragment(new InstallerMeterDetailFragment(), getString(R.string.title_meter_details), mLocalId);

                if (appMenus.contains(Enums.AppMenu.ReissueVendTokenInstallerApp)) {
                    adapter.addFragment(new InstallerReissueVendListFragment(), getString(R.string.title_issued_token), mLocalId);
                }
            }

            ViewPager pager = view.findViewById(R.id.installer_meter_details_pager);

            // The adapter is only created together with the details tab, so whenever it is
            // non-null its count is at least one.
            if (adapter != null && adapter.getCount() > 0) {
                pager.setAdapter(adapter);
                tabLayout.setupWithViewPager(pager);
                setupTabIcons();
            } else {
                pager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Shown when the meter info request fails. The try block catches the exception getString
     * throws if the fragment is no longer attached to a context.
     */
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Consumer row loaded by updateMeterInfo and then mutated in place by the success callback.
     * The request and the update therefore act on the same object.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;
    /**
     * Handles the meter info response. On Success it copies the meter fields into the cached row
     * and saves it. Any other return code shows the description of the response's status code. The
     * progress message is dismissed after every path, because all exceptions are caught first.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
            try {
                if (appMeterInfoResponse != null && appMeterInfoResponse.getReturnCode() != null) {
                    if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        if (consumerTableToBeUpdated != null) {
                            consumerTableToBeUpdated.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            consumerTableToBeUpdated.setMeterNo(appMeterInfoResponse.MeterNo);
                            consumerTableToBeUpdated.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                            consumerTableToBeUpdated.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                            // The service point number and the BLE keys are encrypted before they
                            // are stored in the local row.
                            consumerTableToBeUpdated.setServicePointNumber(encryption.encrypt(appMeterInfoResponse.ServicePointNo));
                            consumerTableToBeUpdated.setBleKey(encryption.encrypt(appMeterInfoResponse.BLEKeys));
                            consumerTableToBeUpdated.setMeterStatus(appMeterInfoResponse.MeterStatus.getValue());

                            // A missing Bluetooth protocol is stored as None, so the column always
                            // holds a value.
                            if (appMeterInfoResponse.BluetoothProtocol != null) {
                                consumerTableToBeUpdated.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol.getValue());
                            } else {
                                consumerTableToBeUpdated.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }

                            consumerTableToBeUpdated.setIsMeterInfoCalled(true);
                            consumerTableToBeUpdated.setLocalId(mLocalId);
                            consumerTableToBeUpdated.setDetailsFetchedOn(Utils.getCurrentDate());
                            // The balance and its timestamp are written back with their current
                            // values, so this refresh keeps them unchanged.
                            consumerTableToBeUpdated.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                            consumerTableToBeUpdated.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                            AppController.UpdateInstallerConsumerInfo(consumerTableToBeUpdated);
                        }

                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                    }
                } else {
                    // When the return code is null, the alert uses the response's status code. A
                    // null response throws inside requireNonNull instead, the catch below handles
                    // it, and no alert is shown.
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), Objects.requireNonNull(appMeterInfoResponse).XStatusCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * Does nothing without a positive local id, a network connection or a matching consumer row
     * for the installer's registration. Otherwise it builds the request from the stored meter
     * number and supply type.
     */
    private void updateMeterInfo() {
        if (mLocalId > 0) {
            if (Utils.isNetworkAvailable(getContext())) {
                consumerTableToBeUpdated = AppController.GetInstallerSpecificConsumerByLocalId(mInstallerAppDto.appRegistrationId, mLocalId);
                if (consumerTableToBeUpdated != null) {

                    AppMeterInfoRequest meterInfoRequest = new AppMeterInfoRequest();
                    meterInfoRequest.MeterNo = consumerTableToBeUpdated.getMeterNo();
                    // The stored supply type is turned back into the API enum, so a stored value
                    // with no matching constant throws here.
                    meterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerTableToBeUpdated.getSupplyType());
                    meterInfoRequest.setAppRegistrationID(consumerTableToBeUpdated.getAppRegistrationId());
                    meterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);

                    // Results arrive through the callbacks above, and the success path relies on
                    // consumerTableToBeUpdated still being set.
                    AppController.GetBasicMeterInfo(getActivity(), meterInfoRequest, updateSuccessCallback, updateFailureCallback);
                }
            }
        }
    }

    /**
     * Clears the listener so later onButtonPressed calls do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
