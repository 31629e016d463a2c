/*
 * Builds the load-limit screen and sends the token in three asynchronous steps. sendLoadLimit
 * checks the session, the token and the link type, then starts a BLE scan; bleScanCallback turns
 * the found device into a CommunicationHelper; submitToken sends the stored token and disconnects
 * on success. The session hooks are read only on that path: getCommunicationType, getMeterNo and
 * getSupplyType after hasSession passes, the others inside the scan callback. pendingToken and
 * isIHD are fields because one step sets them and a later callback uses them.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Common;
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

import java.util.Locale;

/**
 * The IHD "Load Configuration" tab: shows the meter's current load limits and lets the consumer
 * set a reduced load limit 1 and 2 and an import downtime window. Send builds the load-limit
 * token (Common.getLoadLimitToken) and sends it to the meter over BLE. Fields left empty are left
 * out of the token; Clear empties them all. The installer's screen extends this one and answers
 * the hooks below (session, meter data, meter and BLE link details) from its own record.
 */
public class ConsumerLoadLimitConfigurationFragment extends Fragment {

    /** The unit suffix Common.getValueWithoutUnit strips from a limit text. */
    private static final String LIMIT_UNIT = " kW or KVA";

    /**
     * These views are passed as-is to getLoadLimitToken, so their displayed text is the screen's
     * only record of the values entered.
     */
    private TextView tvLimit1, tvLimit2, tvImportStart, tvImportEnd;
    private ConsumerAppDTO consumerAppDTO;
    private BLEInitializer bleInitializer;
    private boolean isIHD;
    /**
     * pendingToken is built in sendLoadLimit and sent later from submitToken; each new Send
     * overwrites it, as it does bleInitializer.
     */
    private String pendingToken;

    public ConsumerLoadLimitConfigurationFragment() {
    }

    public static ConsumerLoadLimitConfigurationFragment newInstance() {
        return new ConsumerLoadLimitConfigurationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_load_limit_configuration, container, false);
        // loadSession runs before any click handler is set, so the hooks (the subclass's included)
        // have their session before a Send can use them.
        MeterDataRes meterData = loadSession(BaseSessionActivity.getLoggedInUserInfo());

        TextView tvCurrentLimits = view.findViewById(R.id.tv_current_load_limits);
        tvLimit1 = view.findViewById(R.id.tv_load_limit_1);
        tvLimit2 = view.findViewById(R.id.tv_load_limit_2);
        tvImportStart = view.findViewById(R.id.tv_import_start_time);
        tvImportEnd = view.findViewById(R.id.tv_import_end_time);
        Button btnClear = view.findViewById(R.id.btn_clear_load_limit);
        Button btnSend = view.findViewById(R.id.btn_send_load_limit);

        // The current limits are filled in only when meter data with general information is
        // present; otherwise the text keeps the layout's default.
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

    /** Takes the session from the logged-in user and returns the meter data to show, or null. */
    protected MeterDataRes loadSession(AppUserDTO appUserDTO) {
        consumerAppDTO = appUserDTO != null ? appUserDTO.getDefaultConsumerSession() : null;
        return consumerAppDTO != null ? consumerAppDTO.meterData : null;
    }

    /**
     * Guards the other hooks, which read consumerAppDTO without a null check; they are reached
     * only after this returns true in sendLoadLimit.
     */
    protected boolean hasSession() {
        return consumerAppDTO != null;
    }

    protected Enums.CommunicationType getCommunicationType() {
        return AppController.GetCommunicationType(consumerAppDTO.appRegistrationId);
    }

    protected String getMeterNo() {
        return consumerAppDTO.meterNo;
    }

    protected ApiEnums.SupplyType getSupplyType() {
        return ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
    }

    protected long getAppRequestId() {
        return consumerAppDTO.appRequestId;
    }

    protected String getBleKey() {
        return consumerAppDTO.encryptedBleKey;
    }

    protected ApiEnums.BluetoothProtocol getBluetoothProtocol() {
        return consumerAppDTO.bluetoothProtocol;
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
                        // Parsing only validates. "2.5" is stored as "2.5 kW or KVA", while an
                        // empty entry or a lone "." throws and clears the field. Cancel leaves the
                        // previous text.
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
                // The picker opens at 00:00 in 24-hour mode, and 7:05 is shown as "07 : 05";
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                target.setText(String.format(Locale.ENGLISH, "%02d : %02d", hourOfDay, minute));
            }
        }, 0, 0, true).show();
    }

    private void sendLoadLimit() {
        // Without a session, Send returns without any message.
        if (!hasSession()) {
            return;
        }
        // The token is built before the link type is checked, so an empty form is reported even
        // for a meter that is not on BLE.
        pendingToken = Common.getLoadLimitToken(tvLimit1, tvLimit2, tvImportStart, tvImportEnd);
        if (Shared.isNullOrEmpty(pendingToken)) {
            Shared.showAlertDialog(getContext(), getString(R.string.uc_load_limit_empty));
            return;
        }
        // Only meters on BLE take the token here; any other communication type stops with an error
        // before a scan starts.
        if (getCommunicationType() != Enums.CommunicationType.BLE) {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
            return;
        }
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
        // The scan is set up for the IHD advertising type with this meter number and supply type,
        // and it reports through bleScanCallback.
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, getMeterNo(), getContext(), this, bleScanCallback, getSupplyType());
        bleInitializer.init();
    }

    /**
     * Held as a field so the same callback goes to every BLEInitializer this fragment creates.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgressMessage, boolean isCancelShown) {
            // Null or empty messages are ignored; non-progress messages open an alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgressMessage) {
                    // When a cancel button is offered, pressing it dismisses the progress and
                    // stops the running scan.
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
                // Any exception here, including a result that is not a BLEScanResponse, ends in
                // the generic try-again alert.
                BLEScanResponse scanResponse = (BLEScanResponse) result;
                // isIHD is kept so that submitToken passes SendToken the same flag the helper was
                // created with.
                isIHD = scanResponse.isIHD;
                Common.GetCommunicationHelper(scanResponse.device, getContext(), getAppRequestId(), getBleKey(), getBluetoothProtocol(), 0, getActivity(), new IResponseCallback() {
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
                        // A null helper sends nothing; a non-null one is used to send the token
                        // next.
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
        // pendingToken is read at this point, so the token sent is the one from the latest Send.
        helper.SendToken(pendingToken, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object response) {
                Shared.dismissProgressMessage(getContext());
                Shared.displaySuccessPrompt(getContext(), getString(R.string.uc_load_limit_sent));
                // On success the progress is closed before the prompt and the BLE link is dropped
                // after it.
                helper.DisconnectBleConnection();
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                // The error code and message are turned into text by getCommunicationErrorMessage
                // and shown in a prompt.
                Shared.displayErrorPrompt(getContext(), Shared.getCommunicationErrorMessage(getContext(), errorCode, msg));
            }

            @Override
            public void log(String msg) {
                // Log lines from the exchange replace the text of the progress message.
                Shared.showProgressMessage(getContext(), msg);
            }
        }, isIHD);
    }
}
