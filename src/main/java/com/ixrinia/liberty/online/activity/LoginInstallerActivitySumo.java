/*
 * Installer counterpart of the consumer form. login() validates the user id, password and phone in
 * that order and stops at the first failure. It then rejects a user id AppController reports as
 * existing and checks the network last. Only after that does it build an InstallerLoginDTO for
 * AppController.LoginInstaller. The fields are private, so the add-more subclass changes only the
 * title and isAddMore.
 */
package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;

/**
 * Installer login: user id, password and phone number. The server sends an OTP and the OTP
 * screen follows.
 */
public class LoginInstallerActivitySumo extends BaseSessionActivity {

    private EditText editUserId;
    private EditText editPassword;
    private EditText editPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset for a plain login; AddMoreInstallerAccountActivitySumo sets it to true after
        // super.onCreate returns.
        isAddMore = false;
        setContentView(R.layout.activity_login_installer);

        editUserId = findViewById(R.id.edit_user_id);
        editPassword = findViewById(R.id.edit_password);
        editPhoneNo = findViewById(R.id.edit_phone_no);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        Shared.hideKeyBoard(this);
        String userId = editUserId.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so leading or trailing spaces are
        // kept and validated as typed.
        String password = editPassword.getText().toString();
        String phoneNo = editPhoneNo.getText().toString().trim();

        if (Utils.isUserIdInValid(userId)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_user_id));
        } else if (Utils.isPasswordInValid(password)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_password));
        } else if (Utils.isPhoneNumberInValid(phoneNo)) {
            Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
        } else if (AppController.IsUserIdExists(userId)) {
            Shared.showAlertDialog(this, getString(R.string.error_duplicate_user_id));
        } else if (!Utils.isNetworkAvailable(this)) {
            Shared.showAlertDialog(this, getString(R.string.noInternet));
        } else {
            InstallerLoginDTO loginDTO = new InstallerLoginDTO();
            loginDTO.userId = userId;
            loginDTO.password = password;
            loginDTO.mobileNo = phoneNo;
            // Starts from the default server, as the consumer login does: no URL and no override.
            loginDTO.sumoHesUrl = null;
            loginDTO.overwriteBaseUrl = false;
            loginDTO.isResponseFromDefaultSumoHesUrl = true;
            AppController.LoginInstaller(this, loginDTO);
        }
    }

    /**
     * Back returns to the launcher, which shows the user-type choice.
     */
    @Override
    public void onBackPressed() {
        Shared.callNextActivity(this, PostStartUpActivity.class, true);
    }
}
