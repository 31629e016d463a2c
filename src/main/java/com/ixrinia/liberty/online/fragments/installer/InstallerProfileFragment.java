/*
 * Shows the logged-in installer's name and phone number, lists that user's supplier sessions, and
 * offers an "add another account" entry. onCreate caches the user info in appUserDTO, and
 * onCreateView builds the whole view from that cache. Inside onCreateView, showHideMenu decides
 * whether the add-more row appears, based on the user's app menu. Tapping that row needs a network
 * connection and a confirmation. After confirming, the code writes a preference flag, finishes the
 * host activity and opens the add-account screen.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerSupplierRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

/**
 * A simple {@link Fragment} subclass showing the installer profile and
 * the installer's suppliers.
 * Use the {@link InstallerProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerProfileFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Set once in onCreate; if it is null, onCreateView returns the inflated layout with no data
     * bound.
     */
    private AppUserDTO appUserDTO;
    /**
     * Assigned in onCreateView before showHideMenu runs, because showHideMenu dereferences it.
     */
    private RelativeLayout addMoreLayout;

    public InstallerProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerProfileFragment.
     */
    public static InstallerProfileFragment newInstance() {
        return new InstallerProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, so onCreateView can bind from it without querying the
        // session again.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_profile,
                container, false);

        // Any exception during lookup or binding is only printed, and the view is still returned,
        // possibly half filled.
        try {
            if (appUserDTO != null) {
                TextView userNameLabel = view.findViewById(R.id.label_user_name);
                TextView mobileLabel = view.findViewById(R.id.text_view_mobile);
                RecyclerView installerSuppliersRecyclerView = view.findViewById(R.id.installer_suppliers_recycler_view);
                addMoreLayout = view.findViewById(R.id.add_more_layout);

                InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                // Without a default session, the name and phone labels keep their layout values,
                // but the menu and the supplier list are still set up.
                if (installerAppDTO != null) {
                    userNameLabel.setText(installerAppDTO.installerName);
                    mobileLabel.setText(installerAppDTO.displayPhoneNo);
                }

                // Must come after addMoreLayout is found above, or showHideMenu would throw.
                showHideMenu();

                installerSuppliersRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

                // A null list leaves the RecyclerView with no adapter, so it shows nothing.
                if (appUserDTO.installerAppDTOList != null) {
                    InstallerSupplierRecyclerViewAdapter recyclerViewAdapter
                            = new InstallerSupplierRecyclerViewAdapter(getActivity(), appUserDTO.installerAppDTOList);
                    installerSuppliersRecyclerView.setAdapter(recyclerViewAdapter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the detached fragment does not keep it.
        mListener = null;
    }

    private void showHideMenu() {
        // Reads the user info again instead of using appUserDTO; an exception here is caught by
        // the try block in onCreateView.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.AppManageAccount)) {
            addMoreLayout.setVisibility(View.VISIBLE);
            addMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked at tap time, not when the row was shown, so a
                    // connection lost after the view was built is still caught.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        addAnotherAccount();
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            });
        } else {
            addMoreLayout.setVisibility(View.GONE);
        }
    }

    private void addAnotherAccount() {
        // Nothing is written or started until the dialog runs the Runnable passed below.
        Shared.showAlertDialog(getContext(), getString(R.string.add_another_installer_account_confirmation),
                getString(R.string.yes), getString(R.string.cancel), true, false,
                new Runnable() {
                    @Override
                    public void run() {
                        // Clear the first-run flag before opening the add-account screen.
                        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        // apply() persists in the background, but the new value is already visible
                        // to readers of the same preferences file.
                        editor.apply();
                        // finish() only schedules the host's teardown, so getActivity() on the
                        // next lines still returns it and can start the new screen.
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), AddMoreInstallerAccountActivitySumo.class);
                        startActivity(intent);
                    }
                }, null);
    }

    /**
     * Interface for communicating interactions in this fragment to its host.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
