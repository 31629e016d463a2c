/*
 * Two static fields carry the login's result into this screen, and both must be set before it
 * starts, or it sends the user to PostStartUpActivity. Verify and resend each branch on
 * appUserDTO.appUserType: Installer and SecondaryConsumer have their own AppController calls, and
 * every other type takes the consumer call. Back uses the same type together with isAddMore to
 * pick one of four login forms to reopen.
 */
package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;

/**
 * OTP entry after a login. The login callbacks set registerMobileUserResponse and appUserDTO
 * before starting it; verify and resend go to the server call of appUserDTO.appUserType. The
 * "is_expired" extra marks a reopen after the previous OTP expired.
 */
public class OTPActivitySumo extends BaseSessionActivity {

    /**
     * Static, so a login callback can fill them before starting this screen; verify, resend and
     * back all read them.
     */
    public static RegisterMobileUserResponse registerMobileUserResponse;
    public static AppUserDTO appUserDTO;

    private EditText editOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Checked before any view is looked up or any listener set, so an early return leaves the
        // buttons unwired.
        if (appUserDTO == null || registerMobileUserResponse == null) {
            // Nothing to verify without a login first (e.g. the process was restarted here).
            Shared.callNextActivity(this, PostStartUpActivity.class, true);
            return;
        }

        editOtp = findViewById(R.id.edit_otp);
        TextView tvOtpMessage = findViewById(R.id.text_otp_message);
        // Missing extras or a missing key count as a fresh OTP, shown with the masked phone
        // number.
        boolean isExpired = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_expired", false);
        if (isExpired) {
            tvOtpMessage.setText(R.string.label_otp_expired);
        } else {
            tvOtpMessage.setText(getString(R.string.label_otp_sent, Utils.maskPhoneNumber(appUserDTO.phoneNo)));
        }

        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resend();
            }
        });
    }

    private void verify() {
        Shared.hideKeyBoard(this);
        String otp = editOtp.getText().toString().trim();
        // Only an empty entry is rejected here; any other text is sent as entered.
        if (otp.isEmpty()) {
            Shared.showToastMsg(this, getString(R.string.error_enter_otp));
        } else if (!Utils.isNetworkAvailable(this)) {
            Shared.showAlertDialog(this, getString(R.string.noInternet));
        } else {
            // Written into the shared appUserDTO, which is what the verify call receives.
            appUserDTO.otp = otp;
            switch (appUserDTO.appUserType) {
                case Installer:
                    AppController.VerifyOTPInstaller(this, appUserDTO, registerMobileUserResponse);
                    break;
                case SecondaryConsumer:
                    AppController.VerifyOTPSecondaryConsumer(this, appUserDTO, registerMobileUserResponse);
                    break;
                default:
                    AppController.VerifyOTPConsumer(this, appUserDTO, registerMobileUserResponse);
                    break;
            }
        }
    }

    private void resend() {
        if (!Utils.isNetworkAvailable(this)) {
            Shared.showAlertDialog(this, getString(R.string.noInternet));
            return;
        }
        // Clears the old entry before asking for a new code, so the previous code is not left in
        // the field.
        editOtp.setText("");
        switch (appUserDTO.appUserType) {
            case Installer:
                AppController.ResendInstallerOTP(this, appUserDTO, registerMobileUserResponse);
                break;
            case SecondaryConsumer:
                AppController.ResendSecondaryConsumerOTP(this, appUserDTO, registerMobileUserResponse);
                break;
            default:
                AppController.ResendConsumerOTP(this, appUserDTO, registerMobileUserResponse);
                break;
        }
    }

    /**
     * Back returns to the form the OTP came from, as the OTP callbacks do.
     */
    @Override
    public void onBackPressed() {
        // A null appUserDTO, as in the early-return case, counts as a consumer, so back then opens
        // a consumer form.
        boolean isInstaller = appUserDTO != null && appUserDTO.appUserType == Enums.AppUserType.Installer;
        if (isInstaller) {
            // isAddMore chooses the add-more form over the plain login form.
            Shared.callNextActivity(this, isAddMore ? AddMoreInstallerAccountActivitySumo.class : LoginInstallerActivitySumo.class, true);
        } else {
            Shared.callNextActivity(this, isAddMore ? AddMoreConsumerAccountActivitySumo.class : LoginConsumerActivitySumo.class, true);
        }
    }
}
