/*
 * Shows the logged-in user's consumer connections for one supply type in a RecyclerView, or an
 * empty layout when there are none. The type arrives as an integer "supply_type" argument, which
 * onCreateView decodes before it tints the add-more controls, sets their visibility from the
 * user's menu and calls refreshRecyclerView to build the adapter. Adapter callbacks go either to
 * showManageConnectionFragment, which swaps in an electricity or gas detail screen, or to
 * deregisterSession, which picks the primary or secondary removal dialog before calling
 * AppController.DeRegisterConsumer. The add-more control checks the network, asks for
 * confirmation, clears FIRST_RUN, finishes the host activity and opens the add-account activity.
 * mSupplyType is the shared state the tinting, the adapter, navigation and the add-account extra
 * all read.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import java.util.List;
import java.util.Objects;

/**
 * Fragment for displaying the list of registered connections.
 * Activities that contain this fragment must implement the
 * {@link ConsumerManageConnectionListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerManageConnectionListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerManageConnectionListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached; it receives
     * the screen title.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView connectionRecyclerView;
    private RelativeLayout emptyLayout;
    private RelativeLayout addMoreMeterLayout;
    /**
     * Null until onCreateView reads the argument; refreshRecyclerView sets it to Electricity when
     * it is still null and there are connections to show.
     */
    private ApiEnums.SupplyType mSupplyType;
    /**
     * Snapshot taken in onCreate and read only by showHideMenu; refreshRecyclerView fetches the
     * user again instead.
     */
    private AppUserDTO mAppUserDTO;

    public ConsumerManageConnectionListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerManageConnectionListFragment.
     */
    public static ConsumerManageConnectionListFragment newInstance() {
        // No arguments are set here; the caller must add the "supply_type" code with setArguments,
        // as ConsumerManageConnectionsFragment does, or the supply type stays null.
        ConsumerManageConnectionListFragment fragment = new ConsumerManageConnectionListFragment();
        return fragment;
    }

    /**
     * Runs only after the network check in the add-more click handler; all work happens in the
     * confirm Runnable.
     */
    private void addAnotherAccount() {
        Shared.showAlertDialog(getContext(),
                getString(R.string.add_another_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                true,
                false,
                new Runnable() {
                    @Override
                    public void run() {

                        // Writes through the static PostStartUpActivity.settings field, so that
                        // activity sees the same preferences object; mode 0 is
                        // Context.MODE_PRIVATE. requireNonNull throws if the fragment has already
                        // been detached.
                        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();

                        // The current host activity is finished before the add-account activity
                        // starts, so the user does not return to it with Back from the new screen.
                        getActivity().finish();

                        Intent registerDetails = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);
                        // Without a known supply type the extra is left out, and the add-account
                        // activity gets no type.
                        if (mSupplyType != null)
                            registerDetails.putExtra("supply_type", mSupplyType.getValue());
                        startActivity(registerDetails);
                    }
                }, null);
    }

    /**
     * Called from the adapter's delete callback; user types other than RegisteredConsumer and
     * SecondaryConsumer do nothing, and no dialog is shown.
     */
    private void deregisterSession(final long appRegistrationId, Enums.AppUserType appUserType) {
        if (appUserType == Enums.AppUserType.RegisteredConsumer) {
            removePrimaryAccount(appRegistrationId);
        } else if (appUserType == Enums.AppUserType.SecondaryConsumer) {
            removeSecondaryAccount(appRegistrationId);
        }
    }

    /**
     * Does nothing when there is no logged-in user, so both views keep whatever visibility they
     * already had.
     */
    private void refreshRecyclerView() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            List<ConsumerAppDTO> consumerAppDTOS = appUserDTO.getFuelSpecificConsumers(mSupplyType);

            // Both a null list and an empty list show the empty layout.
            if (consumerAppDTOS != null && consumerAppDTOS.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                connectionRecyclerView.setVisibility(View.VISIBLE);

                // Starts at the light electricity colour, so a Heat type keeps that colour, since
                // the switch has no Heat case.
                int backgroundColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e_light);

                if (mSupplyType != null) {
                    switch (mSupplyType) {
                        case Electricity:
                            backgroundColor = ContextCompat.getColor(getContext(), R.color.ux_e_light);
                            break;
                        case Gas:
                            backgroundColor = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                            break;
                    }
                } else {
                    // With no "supply_type" argument the list is drawn with the electricity colour
                    // and later header clicks open the electricity detail screen.
                    mSupplyType = ApiEnums.SupplyType.Electricity;
                }

                // A new adapter is built on every call, so each view creation shows the session's
                // current connection list.
                ConsumerManageConnectionRecyclerViewAdapter recyclerViewAdapter = new ConsumerManageConnectionRecyclerViewAdapter(backgroundColor, consumerAppDTOS, getContext(), mSupplyType);

                recyclerViewAdapter.setListener(new ConsumerManageConnectionRecyclerViewAdapter.ClickListener() {
                    @Override
                    public void onConnectionHeaderClick(long appRegistrationId) {
                        showManageConnectionFragment(appRegistrationId);
                    }

                    @Override
                    public void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType appUserType) {
                        deregisterSession(appRegistrationId, appUserType);
                    }
                });

                connectionRecyclerView.setAdapter(recyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                connectionRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the user confirms, the request carries the registration id and the phone number taken
     * from that id's stored consumer session, and is sent as a RegisteredConsumer de-registration.
     */
    private void removePrimaryAccount(final long appRegistrationId) {
        Shared.showAlertDialog(getContext(),
                getString(R.string.remove_primary_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                true,
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        MobileAppRequest mobileAppRequest = new MobileAppRequest();
                        mobileAppRequest.setAppRegistrationID(appRegistrationId);
                        mobileAppRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId).phoneNo);

                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer, mobileAppRequest);
                    }
                }, null);
    }

    /**
     * Matches removePrimaryAccount except for the confirmation text and the SecondaryConsumer user
     * type passed to DeRegisterConsumer.
     */
    private void removeSecondaryAccount(final long appRegistrationId) {
        Shared.showAlertDialog(getContext(),
                getString(R.string.remove_secondary_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                true,
                false,
                new Runnable() {
                    @Override
                    public void run() {

                        MobileAppRequest mobileAppRequest = new MobileAppRequest();
                        mobileAppRequest.setAppRegistrationID(appRegistrationId);
                        mobileAppRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId).phoneNo);

                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer, mobileAppRequest);
                    }
                }, null);
    }

    /**
     * The add-more control is visible only when the user's menu contains AppManageAccount;
     * mAppUserDTO must already be set by onCreate.
     */
    private void showHideMenu() {
        if (mAppUserDTO.getAppMenu().contains(Enums.AppMenu.AppManageAccount))
            addMoreMeterLayout.setVisibility(View.VISIBLE);
        else
            addMoreMeterLayout.setVisibility(View.GONE);
    }

    /**
     * Only Electricity and Gas open a detail fragment; the registration id is passed under
     * "appregid".
     */
    private void showManageConnectionFragment(long appRegistrationId) {
        Bundle bundle = new Bundle();
        bundle.putLong("appregid", appRegistrationId);

        // Uses the activity's fragment manager and online_container, so the detail screen replaces
        // the whole screen and not only this list or its pager page; no back-stack entry is added.
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        switch (mSupplyType) {
            case Electricity:
                Fragment fragmentElectricity = ConsumerManageElectricityConnectionFragment.newInstance();
                fragmentElectricity.setArguments(bundle);
                fragmentTransaction.replace(R.id.online_container, fragmentElectricity);
                fragmentTransaction.commit();
                break;
            case Gas:
                Fragment fragmentGas = ConsumerManageGasConnectionFragment.newInstance();
                fragmentGas.setArguments(bundle);
                fragmentTransaction.replace(R.id.online_container, fragmentGas);
                fragmentTransaction.commit();
                break;
        }
    }


    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws a
     * RuntimeException.
     */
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Forwards a title to the host; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_manage_connection_list, container, false);

        // The title is pushed again on every view creation, so it is restored when the user
        // returns to this screen.
        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));

        if (getArguments() != null) {
            // If arguments exist but lack the key, Bundle.getInt returns 0 and that code is handed
            // to valueOf.
            mSupplyType = ApiEnums.SupplyType.valueOf(getArguments().getInt("supply_type"));
        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        connectionRecyclerView = view.findViewById(R.id.connection_recycler_view);
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addMoreMeterLayout = view.findViewById(R.id.add_more_layout);

        TextView addMoreLabel = view.findViewById(R.id.label_add_more_account);
        ImageView imageView = view.findViewById(R.id.iv_add_more_account);

        // A null type or Heat leaves the label and icon with their layout colours.
        if (mSupplyType != null) {
            switch (mSupplyType) {
                case Electricity:
                    addMoreLabel.setTextColor(Color.parseColor("#4B8EAB"));

                    imageView.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_e), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case Gas:
                    addMoreLabel.setTextColor(Color.parseColor("#DEAE2A"));

                    imageView.setColorFilter(Objects.requireNonNull(getActivity()).getColor(R.color.ux_g), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

        // Both the click handler and showHideMenu are skipped when the layout has no
        // add_more_layout view.
        if (addMoreMeterLayout != null) {
            addMoreMeterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, only the no-internet alert is shown and the confirmation
                    // dialog never opens.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        addAnotherAccount();
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            });

            showHideMenu();
        }

        // Must run after the views and mSupplyType are set, because it reads both.
        refreshRecyclerView();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
