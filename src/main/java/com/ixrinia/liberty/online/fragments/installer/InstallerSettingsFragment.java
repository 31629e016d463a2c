/*
 * Settings screen with one button that clears the installation history. The click only opens a
 * yes/no dialog through Shared.showAlertDialog. clearInstallationHistory runs from the Runnable
 * handed to that dialog. It looks up the logged-in user's default installer session, asks
 * AppController to clear the job records for its appRegistrationId, and reports the result in a
 * second dialog.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

/**
 * Installer settings from the drawer: clears the locally kept installation job records of the
 * default installer session, after a confirmation.
 */
public class InstallerSettingsFragment extends Fragment {

    public InstallerSettingsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_settings, container, false);
        Button btnClearHistory = view.findViewById(R.id.btn_clear_installation_history);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared by the click itself; clearing happens only through the
                // Runnable given to the dialog.
                Shared.showAlertDialog(getContext(), getString(R.string.installer_clear_all_installation_history),
                        getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                            @Override
                            public void run() {
                                clearInstallationHistory();
                            }
                        });
            }
        });
        return view;
    }

    private void clearInstallationHistory() {
        AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
        // A missing logged-in user or a missing default installer session both leave installer
        // null.
        InstallerAppDTO installer = user != null ? user.getDefaultInstallerSession() : null;
        // Short-circuit evaluation means ClearInstallationJobRecords runs only when an installer
        // exists; a missing installer and a false result both show the "not cleared" message.
        if (installer != null && AppController.ClearInstallationJobRecords(installer.appRegistrationId)) {
            Shared.showAlertDialog(getContext(), getString(R.string.installation_history_cleared));
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.recordNotCleared));
        }
    }
}
