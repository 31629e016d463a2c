/*
 * Lets the consumer pick a recharge amount, either by typing it or by tapping one of six preset
 * buttons, and then opens the payment options screen for it. When a user is logged in,
 * onCreateView loads the default consumer session and fills the preset buttons from
 * AppController's quick-recharge settings. It also attaches their click handlers and shows the
 * last connected device. Each amount path stores the chosen text in the static rechargeAmount and
 * calls showPaymentOptions, which goes on only if the session lists at least one payment gateway.
 * A link opens the buy-token history tab, and a card appears when the session has a pending online
 * payment.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerOnlineRechargeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class ConsumerOnlineRechargeFragment extends Fragment {

    /**
     * Static, so every instance of this class shares the value. Each amount click sets it just
     * before showPaymentOptions copies it into the next fragment's arguments.
     */
    private static String rechargeAmount;
    /**
     * Static and shared across instances. It is reassigned from the logged-in user in onCreateView
     * and again in showPaymentOptions. The preset setup, the vend-limit prompt and the
     * pending-transaction check read it.
     */
    private static ConsumerAppDTO consumerAppDTO;
    private OnFragmentInteractionListener mListener;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView lastConnectedDeviceText;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView quickRechargeCurrencyTextView;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge1Button;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge2Button;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge3Button;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge4Button;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge5Button;
    @SuppressWarnings("FieldCanBeLocal")
    private Button quickRecharge6Button;
    @SuppressWarnings("FieldCanBeLocal")
    private EditText textAmount;

    public ConsumerOnlineRechargeFragment() {
        // Required empty public constructor
    }

    public static ConsumerOnlineRechargeFragment newInstance() {
        return new ConsumerOnlineRechargeFragment();
    }

    /**
     * Shows the last connected device. On failure it dismisses any progress message shown through
     * Shared and logs the exception instead of propagating it.
     */
    private void setFooterInformation() {
        try {
            lastConnectedDeviceText.setText(Shared.getLastConnectedDevice());

        } catch (Exception ex) {
            Shared.dismissProgressMessage(getContext());
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Each preset handler reads the button's text at click time, so whatever
     * setQuickRechargeOptions wrote there becomes the amount. For example, a button showing 50
     * passes "50" on. The null checks skip buttons absent from the layout. Disabled buttons get no
     * clicks, so empty and "0" presets never reach showPaymentOptions.
     */
    private void setQuickRechargeListeners() {

        // Requires consumerAppDTO to be set, which onCreateView does before calling this.
        quickRechargeCurrencyTextView.setText(consumerAppDTO.highCurrencySymbol);

        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge1Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }


        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge2Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }


        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge3Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }


        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge4Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }


        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge5Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rechargeAmount = quickRecharge6Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }

    }

    /**
     * Applies up to six preset amounts from the settings stored for this session's registration
     * id. For each slot, a non-empty value becomes the button text, and the exact string "0" then
     * disables the button. A null or empty value leaves the layout's text and disables the button.
     * When no settings exist, every button keeps its layout state.
     */
    private void setQuickRechargeOptions() {

        ConsumerQuickRechargeSettings quickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);

        if (quickRechargeSettings != null) {
            if (quickRechargeSettings.getAmount1() != null && !quickRechargeSettings.getAmount1().isEmpty()) {
                quickRecharge1Button.setText(quickRechargeSettings.getAmount1());

                if (quickRechargeSettings.getAmount1().equalsIgnoreCase("0"))
                    quickRecharge1Button.setEnabled(false);

            } else
                quickRecharge1Button.setEnabled(false);


            if (quickRechargeSettings.getAmount2() != null && !quickRechargeSettings.getAmount2().isEmpty()) {
                quickRecharge2Button.setText(quickRechargeSettings.getAmount2());

                if (quickRechargeSettings.getAmount2().equalsIgnoreCase("0"))
                    quickRecharge2Button.setEnabled(false);

            } else
                quickRecharge2Button.setEnabled(false);

            if (quickRechargeSettings.getAmount3() != null && !quickRechargeSettings.getAmount3().isEmpty()) {
                quickRecharge3Button.setText(quickRechargeSettings.getAmount3());

                if (quickRechargeSettings.getAmount3().equalsIgnoreCase("0"))
                    quickRecharge3Button.setEnabled(false);

            } else
                quickRecharge3Button.setEnabled(false);

            if (quickRechargeSettings.getAmount4() != null && !quickRechargeSettings.getAmount4().isEmpty()) {
                quickRecharge4Button.setText(quickRechargeSettings.getAmount4());

                if (quickRechargeSettings.getAmount4().equalsIgnoreCase("0"))
                    quickRecharge4Button.setEnabled(false);

            } else
                quickRecharge4Button.setEnabled(false);

            if (quickRechargeSettings.getAmount5() != null && !quickRechargeSettings.getAmount5().isEmpty()) {
                quickRecharge5Button.setText(quickRechargeSettings.getAmount5());

                if (quickRechargeSettings.getAmount5().equalsIgnoreCase("0"))
                    quickRecharge5Button.setEnabled(false);

            } else
                quickRecharge5Button.setEnabled(false);

            if (quickRechargeSettings.getAmount6() != null && !quickRechargeSettings.getAmount6().isEmpty()) {
                quickRecharge6Button.setText(quickRechargeSettings.getAmount6());

                if (quickRechargeSettings.getAmount6().equalsIgnoreCase("0"))
                    quickRecharge6Button.setEnabled(false);

            } else
                quickRecharge6Button.setEnabled(false);

        }
    }


    /**
     * Replaces the content container with the history screen and passes the enum constant's name
     * BuyTokenHistory under TARGET_FRAGMENT_ID. The transaction is not added to the back stack.
     */
    private void showPaymentHistoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("TARGET_FRAGMENT_ID", Enums.ConsumerHistoryTab.BuyTokenHistory.toString());
        Fragment paymentHistoryFragment = ConsumerHistoryFragment.newInstance();
        paymentHistoryFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.online_container, paymentHistoryFragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the session again and parses its paymentGatewayDetails JSON into a list, used only to
     * check that at least one gateway exists. The list itself is not passed on. With no user, null
     * details or an empty array, an alert is shown instead. Otherwise the payment options fragment
     * gets the stored rechargeAmount and replaces the container under the tag "dialog".
     */
    private void showPaymentOptions() {
        List<PaymentGatewayInfo> channels = null;
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (consumerAppDTO.paymentGatewayDetails != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<PaymentGatewayInfo> type
                // at runtime, so Gson builds PaymentGatewayInfo elements rather than maps.
                channels = gson.fromJson(consumerAppDTO.paymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>() {
                }.getType());
            }
        }

        if (channels != null && channels.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
            SumoPaymentOptionsFragment sumoPaymentOptionsFragment = new SumoPaymentOptionsFragment();
            sumoPaymentOptionsFragment.setArguments(bundle);
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.online_container, sumoPaymentOptionsFragment, "dialog").commit();

        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.no_payment_gateway_configured));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws during attach if the host activity does not implement the listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_online_recharge, container, false);

        // Sends the buy-token title string to the host.
        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_buy_token));

        CardView pendingOnlineTransactionCard = view.findViewById(R.id.card_pending_transaction);
        TextView currency = view.findViewById(R.id.label_currency);
        textAmount = view.findViewById(R.id.input_amount);
        Button onlineRechargeButton = view.findViewById(R.id.btn_online_pay);
        TextView pendingOnlineTransactionLink = view.findViewById(R.id.link_view_pending_transaction);

        lastConnectedDeviceText = view.findViewById(R.id.text_last_connected_device);
        ImageView vendLimitInfoImage = view.findViewById(R.id.iv_vend_limit_info);

        quickRechargeCurrencyTextView = view.findViewById(R.id.text_view_high_currency_symbol);
        quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);



        // All session-dependent setup is skipped when no user is logged in. The preset buttons
        // then keep their layout text and get no handlers.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {

            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            // The amount label shows the currency the session gives for the VendUtrn amount type.
            currency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));


            // The info icon appears only when the session carries vend amount range details, and
            // tapping it shows them in a prompt.
            if (consumerAppDTO.appVendAmountInfoDTO != null) {
                vendLimitInfoImage.setVisibility(View.VISIBLE);
                vendLimitInfoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shared.displayNumericRangeInfoPrompt(getContext(), consumerAppDTO.appVendAmountInfoDTO);
                    }
                });
            } else {
                vendLimitInfoImage.setVisibility(View.GONE);
            }


            // Fills the preset buttons before their handlers are attached. Both steps rely on the
            // consumerAppDTO assigned above.
            setQuickRechargeOptions();

            setQuickRechargeListeners();

            setFooterInformation();
        }

        onlineRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty text is taken as the amount. An empty field sets an error on the
                // input and goes no further. The network check runs only on this typed path, not
                // on the preset buttons.
                if (!textAmount.getText().toString().isEmpty()) {

                    textAmount.setError(null);
                    rechargeAmount = textAmount.getText().toString();
                    if (Utils.isNetworkAvailable(getContext())) {
                        showPaymentOptions();

                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                } else {
                    textAmount.setError(getString(R.string.emptyAmount));
                }
            }
        });


        // Opens the buy-token history in place of this screen.
        pendingOnlineTransactionLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentHistoryFragment();
            }
        });


        // Reads the consumerAppDTO set above only when a user is logged in. The pending-transaction
        // card is shown only if this session has a pending online payment.
        boolean isPendingOnlineTransaction = BaseSessionActivity.getLoggedInUserInfo() != null
                && AppController.IsPendingOnlineTransactionForSpecificSession(consumerAppDTO.appRegistrationId);
        if (isPendingOnlineTransaction) {

            pendingOnlineTransactionCard.setVisibility(View.VISIBLE);
        } else {
            pendingOnlineTransactionCard.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed and onCreateView skip the host callback.
        mListener = null;
    }


    /**
     * Implemented by the host activity to receive a string from this fragment, such as the screen
     * title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

}
