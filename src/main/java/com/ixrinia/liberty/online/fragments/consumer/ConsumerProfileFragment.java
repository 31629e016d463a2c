/*
 * Builds the consumer profile screen from the logged-in user that BaseSessionActivity holds, read
 * once in onCreate. onCreateView inflates the layout, binds the views into fields, and then
 * branches on the user type. Offline consumers get a register button; registered and secondary
 * consumers get their contact details and a list of meters. toggleConsumerProfileView switches
 * between these two looks, and showHideMenu shows the add-more row only when the user's menu holds
 * AppManageAccount. Tapping a meter swaps in ConsumerMeterProfileFragment, while the register and
 * add-account actions write a preference flag, finish the host activity and start another one.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerFuelRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

public class ConsumerProfileFragment extends Fragment {

    /**
     * Snapshot of the session user taken in onCreate; when it is null, onCreateView returns the
     * bare layout with none of the view fields bound.
     */
    private AppUserDTO appUserDTO;
    /**
     * The view fields below are assigned only in onCreateView and only for a non-null user, and
     * showHideMenu and toggleConsumerProfileView rely on them being bound first.
     */
    private RecyclerView registeredMetersRv;
    private TextView registeredMetersHeaderText;
    private RelativeLayout addMoreMeterLayout;
    private TextView noteTextView;
    private Button toggleRegistrationButton;

    private OnFragmentInteractionListener mListener;

    /**
     * Asks for confirmation first; only the Yes action (the Runnable) clears FIRST_RUN, closes the
     * host activity and opens the add-account screen, and Cancel does nothing.
     */
    private void addAnotherAccount() {
        Shared.showAlertDialog(getContext(), getString(R.string.add_another_account_confirmation),
                getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        // Reassigns the static settings on PostStartUpActivity, so other code that
                        // reads it sees this preferences file; mode 0 is Context.MODE_PRIVATE.
                        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);
                        startActivity(intent);
                    }
                }, null);
    }

    public ConsumerProfileFragment() {
    }

    public static ConsumerProfileFragment newInstance() {
        return new ConsumerProfileFragment();
    }

    /**
     * Same preference write and activity finish as addAnotherAccount, but with no confirmation,
     * and it leads to the consumer login screen.
     */
    private void registerAccount() {
        PostStartUpActivity.settings = Objects.requireNonNull(getActivity()).getSharedPreferences("PREFS_NAME", 0);
        SharedPreferences.Editor editor = PostStartUpActivity.settings.edit();
        editor.putBoolean("FIRST_RUN", false);
        editor.apply();
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LoginConsumerActivitySumo.class);
        startActivity(intent);
    }

    /**
     * getAppMenu must not return null here; if it does, the exception escapes to the catch in
     * onCreateView.
     */
    private void showHideMenu() {
        if (appUserDTO.getAppMenu().contains(Enums.AppMenu.AppManageAccount)) {
            addMoreMeterLayout.setVisibility(View.VISIBLE);
        } else {
            addMoreMeterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The id travels under the key "appregid"; the transaction replaces the container's content
     * without addToBackStack, so the profile is not restored by popping the fragment back stack.
     */
    private void showMeterProfileFragment(long appRegId) {
        Bundle bundle = new Bundle();
        bundle.putLong("appregid", appRegId);
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = ConsumerMeterProfileFragment.newInstance();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.online_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * true shows the meter header, list and menu-gated add row and hides the register button;
     * false hides all of those and shows only the register button with the offline note.
     */
    private void toggleConsumerProfileView(boolean isRegistered) {
        if (isRegistered) {
            registeredMetersHeaderText.setVisibility(View.VISIBLE);
            registeredMetersRv.setVisibility(View.VISIBLE);
            // The add-more row follows the menu permission applied by showHideMenu.
            showHideMenu();
            toggleRegistrationButton.setVisibility(View.GONE);
            noteTextView.setText(R.string.label_online_note);
        } else {
            registeredMetersHeaderText.setVisibility(View.GONE);
            registeredMetersRv.setVisibility(View.GONE);
            addMoreMeterLayout.setVisibility(View.GONE);
            toggleRegistrationButton.setVisibility(View.VISIBLE);
            noteTextView.setText(R.string.label_offline_note);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once here, so session changes made later do not show until the fragment is created
        // again.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_profile, container, false);
        // Any exception, for example a null user type making the switch throw, is printed and the
        // partly filled view is still returned.
        try {
            if (appUserDTO != null) {

                TextView nameTextView = view.findViewById(R.id.label_user_name);
                TextView emailTextView = view.findViewById(R.id.text_view_email);
                TextView mobileTextView = view.findViewById(R.id.text_view_mobile);
                registeredMetersRv = view.findViewById(R.id.consumer_fuels_recycler_view);
                registeredMetersHeaderText = view.findViewById(R.id.header_meter_list);
                addMoreMeterLayout = view.findViewById(R.id.add_more_layout);
                noteTextView = view.findViewById(R.id.label_note);
                toggleRegistrationButton = view.findViewById(R.id.btn_toggle_register);

                // Runs before the switch; the offline branch then forces the add row to GONE, and
                // the registered branch runs it again through toggleConsumerProfileView.
                showHideMenu();

                // User types with no case here leave every view in its layout-default state.
                switch (appUserDTO.appUserType) {
                    case OfflineConsumer: {
                        toggleConsumerProfileView(false);

                        toggleRegistrationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Registration needs the network, so without it only an alert is
                                // shown.
                                if (Utils.isNetworkAvailable(getActivity())) {
                                    registerAccount();
                                } else {
                                    Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                                }
                            }
                        });
                        break;
                    }
                    case RegisteredConsumer:
                    case SecondaryConsumer: {
                        toggleConsumerProfileView(true);

                        if (appUserDTO != null) {
                            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
                            if (consumerAppDTO != null) {
                                mobileTextView.setText(consumerAppDTO.displayPhoneNo);
                                nameTextView.setText(consumerAppDTO.consumerName);
                                // A null or empty email leaves whatever text the layout defines
                                // instead of blanking it.
                                if (consumerAppDTO.emailId != null && !consumerAppDTO.emailId.isEmpty()) {
                                    emailTextView.setText(consumerAppDTO.emailId);
                                }

                            }
                        }


                        if (addMoreMeterLayout != null) {
                            addMoreMeterLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Utils.isNetworkAvailable(getActivity())) {
                                        addAnotherAccount();
                                    } else {
                                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                                    }
                                }
                            });
                        }


                        // The layout manager is set even when the list is null, in which case the
                        // RecyclerView stays without an adapter and shows nothing.
                        registeredMetersRv.setLayoutManager(new LinearLayoutManager(getActivity()));
                        if (appUserDTO.consumerAppDTOList != null) {
                            ConsumerFuelRecyclerViewAdapter consumerFuelRecyclerViewAdapter = new ConsumerFuelRecyclerViewAdapter(getContext(), appUserDTO.consumerAppDTOList);
                            consumerFuelRecyclerViewAdapter.setListener(new ConsumerFuelRecyclerViewAdapter.OnCardViewClickListener() {
                                @Override
                                public void onCardViewClick(long appRegId) {
                                    // The adapter passes the tapped card's app registration id,
                                    // which becomes the "appregid" argument.
                                    showMeterProfileFragment(appRegId);
                                }
                            });
                            registeredMetersRv.setAdapter(consumerFuelRecyclerViewAdapter);
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so the detached fragment no longer calls into the host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
