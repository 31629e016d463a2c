package com.ixrinia.liberty.online.fragments.installer;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.TimePickerDialogs;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Locale;

/**
 * The installer's load-limit configuration for one local consumer record ("local_id"), opened from
 * the meter details once a meter reading is held: shows the meter's current load limits and lets
 * the installer set a reduced load limit 1 and 2 and an import downtime window. Send builds the
 * load-limit token (Common.getLoadLimitToken) and sends it to the meter over BLE.
 */
public class InstallerLoadLimitConfigurationFragment extends Fragment {

    /** The unit suffix Common.getValueWithoutUnit strips from a limit text. */
    private static final String LIMIT_UNIT = " kW or KVA";

    private TextView tvLimit1, tvLimit2, tvImportStart, tvImportEnd;
    private InstallerAppDTO installerAppDTO;
    private InstallerConsumerInfoTable consumerInfoTable;
    private BLEInitializer bleInitializer;
    private boolean isIHD;
    private String pendingToken;

    public InstallerLoadLimitConfigurationFragment() {
    }

    public static InstallerLoadLimitConfigurationFragment newInstance() {
        return new InstallerLoadLimitConfigurationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_load_limit_configuration, container, false);
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        installerAppDTO = appUserDTO != null ? appUserDTO.getDefaultInstallerSession() : null;
        long localId = getArguments() != null ? getArguments().getLong("local_id") : 0;
        consumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
        MeterDataRes meterData = InstallerMeterDetailFragment.getMeterDataRes();

        TextView tvCurrentLimits = view.findViewById(R.id.tv_current_load_limits);
        tvLimit1 = view.findViewById(R.id.tv_load_limit_1);
        tvLimit2 = view.findViewById(R.id.tv_load_limit_2);
        tvImportStart = view.findViewById(R.id.tv_import_start_time);
        tvImportEnd = view.findViewById(R.id.tv_import_end_time);
        Button btnClear = view.findViewById(R.id.btn_clear_load_limit);
        Button btnSend = view.findViewById(R.id.btn_send_load_limit);

        if (meterData != null && meterData.GeneralInformation != null) {
            MeterDataGeneralInformation info = meterData.GeneralInformation;
            tvCurrentLimits.setText(getString(R.string.uc_current_load_limits,
                    info.getMains_maximum_load_limit(), info.getMains_reduced_supply_load_limit(),
                    info.getAuxiliary_maximum_load_limit(), info.getAuxiliary_reduced_supply_load_limit()));
        }

        tvLimit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLimit(tvLimit1);
            }
        });
        tvLimit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLimit(tvLimit2);
            }
        });
        tvImportStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTime(tvImportStart);
            }
        });
        tvImportEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTime(tvImportEnd);
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "" is what getLoadLimitToken recognises as an empty field.
                tvLimit1.setText("");
                tvLimit2.setText("");
                tvImportStart.setText("");
                tvImportEnd.setText("");
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLoadLimit();
            }
        });
        return view;
    }

    private void askLimit(final TextView target) {
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.uc_load_limit_kw)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    try {
                        Double.parseDouble(value);
                        target.setText(value + LIMIT_UNIT);
                    } catch (NumberFormatException e) {
                        target.setText("");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void askTime(final TextView target) {
        new TimePickerDialogs(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                target.setText(String.format(Locale.ENGLISH, "%02d : %02d", hourOfDay, minute));
            }
        }, 0, 0, true).show();
    }

    private void sendLoadLimit() {
        if (installerAppDTO == null || consumerInfoTable == null) {
            return;
        }
        pendingToken = Common.getLoadLimitToken(tvLimit1, tvLimit2, tvImportStart, tvImportEnd);
        if (Shared.isNullOrEmpty(pendingToken)) {
            Shared.showAlertDialog(getContext(), getString(R.string.uc_load_limit_empty));
            return;
        }
        if (AppController.GetInstallerCommunicationType(consumerInfoTable.getLocalId()) != Enums.CommunicationType.BLE) {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
            return;
        }
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType()));
        bleInitializer.init();
    }

    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgressMessage, boolean isCancelShown) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgressMessage) {
                    Shared.showProgressMessage(getContext(), message, null, isCancelShown ? getString(R.string.cancel) : null, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                BLEScanResponse scanResponse = (BLEScanResponse) result;
                isIHD = scanResponse.isIHD;
                Common.GetCommunicationHelper(scanResponse.device, getContext(), installerAppDTO.appRequestId, new Encryption().decrypt(consumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(consumerInfoTable.getBluetoothProtocol()), 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProgressMessage, boolean isCancelVisible) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgressMessage) {
                                Shared.showProgressMessage(getContext(), message, isCancelVisible);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object obj) {
                        if (obj != null) {
                            submitToken((CommunicationHelper) obj);
                        }
                    }
                }, scanResponse.isIHD);
            } catch (Exception ex) {
                Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
            }
        }
    };

    private void submitToken(final CommunicationHelper helper) {
        helper.SendToken(pendingToken, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object response) {
                Shared.dismissProgressMessage(getContext());
                Shared.displaySuccessPrompt(getContext(), getString(R.string.uc_load_limit_sent));
                helper.DisconnectBleConnection();
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                Shared.displayErrorPrompt(getContext(), Shared.getCommunicationErrorMessage(getContext(), errorCode, msg));
            }

            @Override
            public void log(String msg) {
                Shared.showProgressMessage(getContext(), msg);
            }
        }, isIHD);
    }
}
