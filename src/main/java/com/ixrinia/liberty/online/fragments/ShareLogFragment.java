/*
 * Shares the app's log files from a screen that then hands control back to the home screen. When
 * the view is created, it reads the signed-in user's default consumer or installer session to get
 * a sender name and phone, and passes them to the shared log-sharing helper. When the fragment
 * resumes, which the lifecycle runs after view creation, it replaces itself with the home fragment
 * for the current user type. The host activity must implement the nested listener, which receives
 * the screen title as its key.
 */
package com.ixrinia.liberty.online.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;

import java.util.Objects;

import timber.log.Timber;

public class ShareLogFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public ShareLogFragment() {
    }

    public static ShareLogFragment newInstance() {
        return new ShareLogFragment();
    }

    /**
     * Swaps this fragment for the home screen of the current user type in one transaction.
     * Consumers go to the dashboard in the online container, and installers go to their home
     * screen in the installer container.
     */
    private void redirectToHome() {
        try {
            final FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = null;

            // This is the default container, and only the installer branch overrides it, so both
            // consumer types keep this id.
            int viewResourceID = R.id.online_container;
            final Enums.AppUserType _appUserType = BaseSessionActivity.getAppUserType();
            // Any other user type leaves fragment null, so nothing is committed and this screen
            // stays shown. A null user type makes the enum switch throw NullPointerException,
            // which lands in the catch below.
            switch (_appUserType) {

                case SecondaryConsumer:
                case RegisteredConsumer:
                    fragment = ConsumerDashboardFragment.newInstance();
                    break;
                case Installer:
                    fragment = InstallerHomeFragment.newInstance();
                    viewResourceID = R.id.installer_container;
                    break;
            }
            if (fragment != null) {
                ft.replace(viewResourceID, fragment);
                ft.commit();
            }

        } catch (Exception e) {
            // Failures, including requireNonNull throwing when there is no activity, are only
            // logged, and the screen remains.
            Timber.e(e);
        }
    }

    private void shareLogFile() {
        try {
            Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
            final AppUserDTO _userDTO = BaseSessionActivity.getLoggedInUserInfo();
            // Empty strings are passed on when there is no signed-in user, no default session, or
            // a user type other than the three handled.
            String senderPhone = "";
            String senderName = "";
            if (_userDTO != null) {
                switch (_userDTO.appUserType) {

                    case SecondaryConsumer:
                    case RegisteredConsumer:
                        final ConsumerAppDTO currentConsumerAppDTO = _userDTO.getDefaultConsumerSession();
                        if (currentConsumerAppDTO != null) {
                            senderName = currentConsumerAppDTO.consumerName;
                            senderPhone = currentConsumerAppDTO.phoneNo;
                        }
                        break;
                    case Installer:
                        final InstallerAppDTO currentInstallerAppDTO = _userDTO.getDefaultInstallerSession();
                        if (currentInstallerAppDTO != null) {
                            senderName = currentInstallerAppDTO.installerName;
                            senderPhone = currentInstallerAppDTO.phoneNo;
                        }
                        break;
                }
            }
            // The progress message is dismissed before the share call starts, so it only covers
            // the session lookup.
            Shared.dismissProgressMessage(getActivity());
            Shared.ShareLogFiles(getActivity(), senderName, senderPhone);
        } catch (Exception e) {
            Timber.e(e);
            // Any exception during the lookup or the share is logged and reported with the
            // share-log error prompt.
            Shared.displayErrorPrompt(getActivity(), getString(R.string.error_share_log));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, and attaching to any other context fails at once
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a key to the host, and does nothing before attach or after detach, when mListener
     * is null.
     */
    public void onButtonPressed(String key) {

        if (mListener != null) {
            mListener.onFragmentInteraction(key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_share_log, container, false);
        if (mListener != null) {
            // Sends the log title string to the host as the interaction key each time the view is
            // built.
            mListener.onFragmentInteraction(getString(R.string.title_log));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later onButtonPressed calls cannot reach a detached host.
        mListener = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so coming back to this screen redirects at once; it follows
        // onViewCreated, so sharing has already been started.
        redirectToHome();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts sharing as soon as the view exists, before onResume triggers the redirect.
        shareLogFile();
    }

    /**
     * Implemented by the hosting activity; the key is a plain string, such as the log screen title
     * sent from onCreateView.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String key);
    }
}
