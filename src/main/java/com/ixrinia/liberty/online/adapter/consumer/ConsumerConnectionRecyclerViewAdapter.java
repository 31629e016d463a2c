/*
 * Binds one dashboard card for each ConsumerAppDTO in the given list. onCreateViewHolder inflates
 * the card, and ConnectionViewHolder looks up its views once. onBindViewHolder then fills in the
 * name, supply icon, service point, any non-active state and the last balance. It shows or hides
 * the action buttons from three inputs: the isReadOnly flag, the logged-in user's app menu, and
 * whether a meter connection is stored for the registration. Every click goes to the ClickListener
 * given to setListener, together with the card's appRegistrationId; a click made while no listener
 * is set is dropped.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * One card per consumer connection on the dashboard: name, service point, connection state and
 * the last known balance, with buttons to connect the meter, read the balance and open the
 * connection on a task (enter token, buy token, alerts, notifications). Every click is passed to
 * the listener by registration id.
 */
public class ConsumerConnectionRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerConnectionRecyclerViewAdapter.ConnectionViewHolder> {

    /**
     * Used only to resolve string resources while binding, such as the service point prefix and
     * the text of the connection state.
     */
    private final Context mContext;
    private final FragmentActivity mActivity;
    private final List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * A read-only card shows the connection and its balance without the action buttons.
     */
    private final boolean isReadOnly;
    /**
     * Chooses the card icon (Gas, Heat, or the electricity icon for anything else) and gates the
     * Alerts button, which only Electricity cards can show.
     */
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Every click handler reads this field at click time, so a listener set after the cards are
     * bound still receives their clicks. While it is null, clicks do nothing.
     */
    private ClickListener mListener;

    /**
     * Cards for electricity connections; the Gas subclass passes its own supply type through the
     * five-argument constructor instead.
     */
    public ConsumerConnectionRecyclerViewAdapter(Context context, FragmentActivity activity, List<ConsumerAppDTO> consumerAppDTOList, boolean isReadOnly) {
        this(context, activity, consumerAppDTOList, isReadOnly, ApiEnums.SupplyType.Electricity);
    }

    public ConsumerConnectionRecyclerViewAdapter(Context context, FragmentActivity activity, List<ConsumerAppDTO> consumerAppDTOList, boolean isReadOnly, ApiEnums.SupplyType supplyType) {
        this.mContext = context;
        this.mActivity = activity;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder need no null
        // checks. A non-null list is kept as the same object, so a caller that changes it must
        // notify the adapter.
        this.consumerAppDTOList = consumerAppDTOList != null ? consumerAppDTOList : new ArrayList<ConsumerAppDTO>();
        this.isReadOnly = isReadOnly;
        this.mSupplyType = supplyType;
    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList.size();
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is
        // passed only so the layout params of the item root are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_consumer_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        // Any exception while binding is logged, and the rest of that card keeps whatever a
        // previous bind left in it.
        try {
            final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);
            // Captured as a final value so every click handler reports the registration of the
            // card as it was bound, not whatever row the recycled holder shows later.
            final long appRegistrationId = consumerAppDTO.appRegistrationId;

            // Falls back to the service point number when the connection has no name of its own.
            holder.tvConnectionName.setText(Shared.GetConnectionName(consumerAppDTO, consumerAppDTO.servicePointNumber));
            holder.ivSupplyType.setImageResource(mSupplyType == ApiEnums.SupplyType.Gas ? R.drawable.ux_gas
                    : mSupplyType == ApiEnums.SupplyType.Heat ? R.drawable.ic_heat : R.drawable.ux_electricity);
            // With a description, the line reads as the formatted description, a space and the
            // number; without one, it shows the number alone.
            holder.tvServicePointNo.setText(Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)
                    ? consumerAppDTO.servicePointNumber
                    : mContext.getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription) + " " + consumerAppDTO.servicePointNumber);

            // A null status is treated like Active and hides the label. Both branches set the
            // visibility because holders are reused for other rows.
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                holder.tvConnectionState.setText(Shared.GetConnectionStatusDescription(mContext, consumerAppDTO.connectionStatus));
                holder.tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                holder.tvConnectionState.setVisibility(View.GONE);
            }

            // The balance is shown only when one was read before; "--" is the placeholder for none.
            String balance = consumerAppDTO.lastAccountBalance;
            // A balance that is null, empty or contains "--" hides the whole balance block, so no
            // currency symbol or date is shown without an amount.
            if (!Shared.isNullOrEmpty(balance) && !balance.contains("--")) {
                holder.rlBalance.setVisibility(View.VISIBLE);
                holder.tvCurrencySymbol.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                holder.tvBalance.setText(Utils.getValueForDisplay(balance));
                // An empty update time leaves the date line blank. Otherwise DateUtil receives the
                // stored time with the fixed pattern and the supplier's date format and returns
                // relative text.
                holder.tvLastUpdatedOn.setText(Shared.isNullOrEmpty(consumerAppDTO.lastAccountBalanceUpdatedOn) ? ""
                        : DateUtil.getRelativeTimeSpanString(consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
            } else {
                holder.rlBalance.setVisibility(View.GONE);
            }

            // Set before the read-only check so that read-only cards still report taps on the
            // header.
            holder.rlHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onConnectionHeaderClick(appRegistrationId);
                }
            });

            // Read-only cards hide the whole action row and return before any button is set up.
            if (isReadOnly) {
                holder.llActions.setVisibility(View.GONE);
                return;
            }

            holder.llActions.setVisibility(View.VISIBLE);
            // The logged-in user's app menu decides which task buttons appear. With no user or no
            // menu, the empty list hides Enter token, Buy token, Alerts and Notifications.
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            List<Enums.AppMenu> appMenu = appUserDTO != null ? appUserDTO.getAppMenu() : null;
            if (appMenu == null) {
                appMenu = new ArrayList<>();
            }

            // Without a remembered meter the card offers to connect one; with one it reads the balance.
            boolean hasDevice = Shared.getLastConnectedDevice(appRegistrationId);
            holder.btnConnectDevice.setVisibility(hasDevice ? View.GONE : View.VISIBLE);
            holder.btnGetBalance.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
            // Enter token needs either OfflineRecharge or VendingOnMobileApp, while Buy token
            // needs VendingOnMobileApp. A user with only OfflineRecharge therefore sees Enter
            // token alone.
            holder.btnEnterToken.setVisibility(appMenu.contains(Enums.AppMenu.OfflineRecharge) || appMenu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
            holder.btnBuyToken.setVisibility(appMenu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
            // Alerts needs both an Electricity card and AppIHDConnect, so a gas card stays without
            // it even when the menu holds AppIHDConnect.
            holder.btnAlerts.setVisibility(mSupplyType == ApiEnums.SupplyType.Electricity && appMenu.contains(Enums.AppMenu.AppIHDConnect) ? View.VISIBLE : View.GONE);
            holder.btnNotifications.setVisibility(appMenu.contains(Enums.AppMenu.AppNotifications) ? View.VISIBLE : View.GONE);

            holder.btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onConnectDeviceButtonClick(appRegistrationId);
                }
            });
            holder.btnGetBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onGetBalanceButtonClick(appRegistrationId);
                }
            });
            // Each task button reports its own CurrentTask: Enter token reports Offline, Buy token
            // Online, Alerts Alerts, and Notifications PushNotification.
            holder.btnEnterToken.setOnClickListener(taskClick(appRegistrationId, Enums.CurrentTask.Offline));
            holder.btnBuyToken.setOnClickListener(taskClick(appRegistrationId, Enums.CurrentTask.Online));
            holder.btnAlerts.setOnClickListener(taskClick(appRegistrationId, Enums.CurrentTask.Alerts));
            holder.btnNotifications.setOnClickListener(taskClick(appRegistrationId, Enums.CurrentTask.PushNotification));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Builds the listener that forwards a task button click as onClickEvent, with the card's
     * registration id and the task fixed here.
     */
    private View.OnClickListener taskClick(final long appRegistrationId, final Enums.CurrentTask task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onClickEvent(appRegistrationId, task);
            }
        };
    }

    /**
     * Looks up every view of the card once, at creation, so that binding needs no findViewById
     * calls.
     */
    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlHeader, rlBalance;
        private final ImageView ivSupplyType;
        private final TextView tvConnectionName, tvServicePointNo, tvConnectionState, tvCurrencySymbol, tvBalance, tvLastUpdatedOn;
        private final View llActions;
        private final Button btnConnectDevice, btnGetBalance, btnEnterToken, btnBuyToken, btnAlerts, btnNotifications;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlHeader = itemView.findViewById(R.id.rl_connection_header);
            rlBalance = itemView.findViewById(R.id.rl_balance);
            ivSupplyType = itemView.findViewById(R.id.iv_supply_type);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            tvServicePointNo = itemView.findViewById(R.id.tvServicePointNo);
            tvConnectionState = itemView.findViewById(R.id.tvConnectionState);
            tvCurrencySymbol = itemView.findViewById(R.id.tvCurrencySymbol);
            tvBalance = itemView.findViewById(R.id.tvBalance);
            tvLastUpdatedOn = itemView.findViewById(R.id.tvLastUpdatedOn);
            llActions = itemView.findViewById(R.id.ll_actions);
            btnConnectDevice = itemView.findViewById(R.id.btn_connect_device);
            btnGetBalance = itemView.findViewById(R.id.btn_get_balance);
            btnEnterToken = itemView.findViewById(R.id.btn_enter_token);
            btnBuyToken = itemView.findViewById(R.id.btn_buy_token);
            btnAlerts = itemView.findViewById(R.id.btn_alerts);
            btnNotifications = itemView.findViewById(R.id.btn_notifications);
        }
    }

    /**
     * Receives every click of a card; each call carries the appRegistrationId of the card the
     * click came from.
     */
    public interface ClickListener {
        void onClickEvent(long appRegistrationId, Enums.CurrentTask currentTask);

        void onConnectDeviceButtonClick(long appRegistrationId);

        void onGetBalanceButtonClick(long appRegistrationId);

        void onConnectionHeaderClick(long appRegistrationId);
    }
}
