/*
 * Base consumer form, reused by the add-more subclass through its protected fields. login() checks
 * the inputs in a fixed order and stops at the first failure with a toast or dialog, so one tap
 * shows at most one message. Only when every check passes does it build a DTO and call
 * AppController.LoginConsumer. The callback given to that call repeats the attempt through
 * LoginSecondaryConsumer, using a new DTO built from the same inputs.
 */
package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * Consumer registration: phone number plus the meter number and/or service point number of the
 * connection. The server sends an OTP and the OTP screen follows. A phone number the server does
 * not know as the connection's owner is tried as a secondary user of that connection.
 */
public class LoginConsumerActivitySumo extends BaseSessionActivity {

    /**
     * Protected so AddMoreConsumerAccountActivitySumo can preselect the supply type after this
     * onCreate has run.
     */
    protected EditText editPhoneNo;
    protected EditText editMeterNo;
    protected EditText editServicePointNo;
    protected RadioGroup radioSupplyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset for a plain login; the add-more subclass sets it back to true after super.onCreate
        // returns.
        isAddMore = false;
        setContentView(R.layout.activity_login_consumer);

        editPhoneNo = findViewById(R.id.edit_phone_no);
        editMeterNo = findViewById(R.id.edit_meter_no);
        editServicePointNo = findViewById(R.id.edit_service_point_no);
        radioSupplyType = findViewById(R.id.radio_supply_type);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        Shared.hideKeyBoard(this);
        // Phone, meter and service point values are trimmed before validation, so surrounding
        // spaces never reach the checks or the server.
        String phoneNo = editPhoneNo.getText().toString().trim();
        String meterNo = editMeterNo.getText().toString().trim();
        String servicePointNo = editServicePointNo.getText().toString().trim();

        if (Utils.isPhoneNumberInValid(phoneNo)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
        } else if (meterNo.isEmpty() && servicePointNo.isEmpty()) {
            Shared.showToastMsg(this, getString(R.string.error_meter_or_service_point_required));
        } else if (!meterNo.isEmpty() && !Utils.isMeterSerialNumberValid(meterNo)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_meter_no));
        } else if (!servicePointNo.isEmpty() && Utils.isServicePointNumberInValid(servicePointNo)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_service_point_no));
        } else if ((!servicePointNo.isEmpty() && AppController.IsServicePointNumberORMeterNumberExists(true, servicePointNo))
                || (!meterNo.isEmpty() && AppController.IsServicePointNumberORMeterNumberExists(false, meterNo))) {
            Shared.showAlertDialog(this, getString(R.string.error_duplicate_service_point_no));
        } else if (!Utils.isNetworkAvailable(this)) {
            // Network is checked after all input checks, so input errors are still reported
            // offline.
            Shared.showAlertDialog(this, getString(R.string.noInternet));
        } else {
            // The callback below captures phoneNo, meterNo and servicePointNo, so the secondary
            // attempt uses exactly the values submitted here.
            final ConsumerLoginDTO loginDTO = newLoginDTO(phoneNo, meterNo, servicePointNo);
            AppController.LoginConsumer(this, loginDTO, new IAnonymousCallback<Void, ConsumerLoginDTO>() {
                @Override
                public Void execute(ConsumerLoginDTO notFound) {
                    // Not found as the connection's registered consumer: try the same details as a
                    // secondary user, again starting from the default server.
                    AppController.LoginSecondaryConsumer(LoginConsumerActivitySumo.this,
                            newLoginDTO(phoneNo, meterNo, servicePointNo));
                    return null;
                }
            });
        }
    }

    private ConsumerLoginDTO newLoginDTO(String phoneNo, String meterNo, String servicePointNo) {
        ConsumerLoginDTO loginDTO = new ConsumerLoginDTO();
        loginDTO.mobileNo = phoneNo;
        // An empty identifier goes out as null rather than as an empty string.
        loginDTO.meterNo = meterNo.isEmpty() ? null : meterNo;
        loginDTO.servicePointNo = servicePointNo.isEmpty() ? null : servicePointNo;
        // Any selection other than the gas button, including no selection, gives Electricity.
        loginDTO.supplyType = radioSupplyType.getCheckedRadioButtonId() == R.id.radio_gas ? ApiEnums.SupplyType.Gas : ApiEnums.SupplyType.Electricity;
        loginDTO.appVersionCode = getAppVersionCode();
        // Each attempt starts from the default server: no server URL, no base URL override, and
        // the reply marked as coming from the default URL.
        loginDTO.sumoHesUrl = null;
        loginDTO.overwriteBaseUrl = false;
        loginDTO.isResponseFromDefaultSumoHesUrl = true;
        return loginDTO;
    }

    private int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            // A failed package lookup sends 0 as the version code instead of aborting the login.
            return 0;
        }
    }

    /**
     * Back returns to the launcher, which shows the user-type choice or the guest's home.
     */
    @Override
    public void onBackPressed() {
        Shared.callNextActivity(this, PostStartUpActivity.class, true);
    }
}
