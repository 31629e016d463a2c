/*
 * Shows gas usage for the active registration: the bill amount since the last billing, yesterday's
 * cost and the last 7 days' cost from the last meter reading, plus a list of past billings.
 * onCreateView binds the views and chooses the currency: the default symbol resource, or the
 * default consumer session's MeterBalance currency when a session exists. It then runs setupUI,
 * initData and refreshRecyclerView in that order, and the adapter receives the list that initData
 * has just rebuilt. A title row toggles the details section, with the state kept in isexpanded.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerGasUsageRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonFunctions;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.UsageHistoryDetails;
import com.ixrinia.liberty.online.controller.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConsumerGasUsageTabFragment extends Fragment{

    private TextView tvCurrentMonthName,
            tvCurrentMonthConsumption,
            tvCurrentMonthCurrency,
            tvLastWeekCurrency,
            tvConsumptionTillNow,
            tvCurrencyCurrentBalance,
            tvYesterdayConsumption,
            tvCurrencyYesterdayBalance,
            tvLastWeekConsumption;
    private LinearLayout expandableLayout;
    private RelativeLayout usageLayout;
    private LinearLayout emptyLayout;

    private ImageView ivExpandLessMore;
    private RelativeLayout rlExpandClick;
    /**
     * Inverted relative to what is shown: true means the details are currently hidden and the next
     * toggle will show them.
     */
    private boolean isexpanded=false;
    private RecyclerView recyclerView;
    private String currency;
    /**
     * Rebuilt by initData and handed to the recycler adapter, so initData must run before
     * refreshRecyclerView.
     */
    private List<UsageHistoryDetails> list;

    private OnFragmentInteractionListener mListener;

    public static ConsumerGasUsageTabFragment newInstance() {
        ConsumerGasUsageTabFragment fragment = new ConsumerGasUsageTabFragment();
        return fragment;
    }

    public ConsumerGasUsageTabFragment() {

    }

    /**
     * Starts from a new empty list on each call. History rows are added only when a current
     * snapshot also exists, so with no last reading the list stays empty even if billing history
     * is stored. An exception leaves whatever rows were added before it.
     */
    private void initData(){
        try {
            FavSessionResponse lastMeterReading;

            list = new ArrayList<>();
            List<HistoricalSnapshot> historicalSnapshotResponse = AppController.GetGasMeterBillingHistory(AppController.GetActiveAppRegistrationID());
            lastMeterReading = AppController.GetLastMeterReading(AppController.GetActiveAppRegistrationID());
            if (lastMeterReading != null && lastMeterReading.currentSnapshot != null) {
                if (historicalSnapshotResponse != null && historicalSnapshotResponse.size() > 0) {
                    for (int i = 0; i < historicalSnapshotResponse.size(); i++) {
                        // Each row pairs the billing time with billAmount and
                        // standingChargesDeducted, combined through CommonFunctions.addDouble.
                        list.add(new UsageHistoryDetails(
                                historicalSnapshotResponse.get(i).billingDateTime,
                                CommonFunctions.addDouble(historicalSnapshotResponse.get(i).billAmount, historicalSnapshotResponse.get(i).standingChargesDeducted))
                        );
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void setupUI(){
        try{
            FavSessionResponse lastMeterReading = AppController.GetLastMeterReading(AppController.GetActiveAppRegistrationID());
            if(lastMeterReading != null && lastMeterReading.currentSnapshot != null) {
                emptyLayout.setVisibility(View.GONE);

                // Three SimpleDateFormat patterns in the default locale split the snapshot time
                // into a two-digit day, the full month name and a four-digit year. These fill the
                // three placeholders of text_date_month_year in that order.
                String monthdate = new SimpleDateFormat("dd").format(lastMeterReading.currentSnapshot.dateTime);
                String month = new SimpleDateFormat("MMMM").format(lastMeterReading.currentSnapshot.dateTime);
                String year = new SimpleDateFormat("yyyy").format(lastMeterReading.currentSnapshot.dateTime);

                tvCurrentMonthName.setText(
                        String.format(
                                getResources().getString(R.string.text_date_month_year),
                                monthdate, month, year));
                tvCurrentMonthCurrency.setText(currency);
                tvCurrentMonthConsumption.setText(String.valueOf(lastMeterReading.currentSnapshot.billAmountSinceLastBilling));

                tvCurrencyCurrentBalance.setText(currency);
                tvConsumptionTillNow.setText(String.valueOf(lastMeterReading.currentSnapshot.billAmountSinceLastBilling));

                tvCurrencyYesterdayBalance.setText(currency);
                tvYesterdayConsumption.setText(String.valueOf(lastMeterReading.currentSnapshot.costOfPreviousDayConsumption));

                // A null 7-day cost shows the literal "No Data" and hides its currency label.
                // Otherwise the number is shown and the label is made visible.
                tvLastWeekConsumption.setText(lastMeterReading.currentSnapshot.costOfLast7DayConsumption == null
                        ? "No Data"
                        : String.valueOf(lastMeterReading.currentSnapshot.costOfLast7DayConsumption));

                if(lastMeterReading.currentSnapshot.costOfLast7DayConsumption == null)
                    tvLastWeekCurrency.setVisibility(View.GONE);
                else {
                    tvLastWeekCurrency.setVisibility(View.VISIBLE);
                    tvLastWeekCurrency.setText(currency);
                }
            }
            else {
                // With no snapshot, the empty-state layout replaces the usage layout; the expand
                // toggle below is still wired.
                emptyLayout.setVisibility(View.VISIBLE);
                usageLayout.setVisibility(View.GONE);
            }

            // The single toggleDetails call starts from isexpanded false, so the section starts
            // collapsed, with the expand-more icon and the flag set to true.
            expandOnClickListener();
            toggleDetails();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void expandOnClickListener(){
        rlExpandClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails();
            }
        });
    }


    /**
     * Builds a new adapter on every call over the current list. requireNonNull throws when there
     * is no context, and the catch then leaves the recycler without an adapter.
     */
    private void refreshRecyclerView(String currency){
        try {
            ConsumerGasUsageRecyclerViewAdapter adapter = new ConsumerGasUsageRecyclerViewAdapter(Objects.requireNonNull(getContext()), list, currency);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flips the flag and shows or hides the section together with its icon, so the icon always
     * matches the state after each call.
     */
    private void toggleDetails() {
        if (isexpanded) {
            ivExpandLessMore.setImageResource(R.drawable.ic_expand_less);
            isexpanded = false;
            expandableLayout.setVisibility(View.VISIBLE);
        } else {
            ivExpandLessMore.setImageResource(R.drawable.ic_expand_more);
            isexpanded = true;
            expandableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the uri to mListener only when it is non-null; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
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
        View view =  inflater.inflate(R.layout.fragment_consumer_gas_usage_tab, container, false);

        tvCurrentMonthName = (TextView)view.findViewById(R.id.tvCurrentMonthName);
        tvCurrentMonthConsumption = (TextView)view.findViewById(R.id.tvCurrentMonthValue);
        tvCurrentMonthCurrency = (TextView)view.findViewById(R.id.tvCurrentMonthCurrency);
        tvLastWeekCurrency = (TextView)view.findViewById(R.id.tvCurrencyLastWeekBalance);

        rlExpandClick=(RelativeLayout) view.findViewById(R.id.titleLayout);
        ivExpandLessMore=(ImageView)view.findViewById(R.id.expandIcon);
        expandableLayout = (LinearLayout)view.findViewById(R.id.expandablelayout);
        tvConsumptionTillNow = (TextView) view.findViewById(R.id.tvCurrentBalance);
        tvCurrencyCurrentBalance = (TextView)view.findViewById(R.id.tvCurrencyCurrentBalance);

        tvYesterdayConsumption = (TextView) view.findViewById(R.id.tvYesterdayBalance);
        tvCurrencyYesterdayBalance = (TextView)view.findViewById(R.id.tvCurrencyYesterdayBalance);

        tvLastWeekConsumption = (TextView)view.findViewById(R.id.tvLastWeekBalance);
        recyclerView=(RecyclerView)view.findViewById(R.id.usage_recycler_view_gas);

        usageLayout = (RelativeLayout) view.findViewById(R.id.rl_usage_layout);
        emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);

        currency = getString(R.string.default_currency_symbol);

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if(appUserDTO != null) {
            ConsumerAppDTO defaultConsumerSession = appUserDTO.getDefaultConsumerSession();
            if(defaultConsumerSession != null){
                currency = defaultConsumerSession.getCurrencyFor(Enums.AmountType.MeterBalance);
            }
        }

        // setupUI and initData each fetch the last meter reading separately; refreshRecyclerView
        // must come last so the adapter sees the rebuilt list.
        setupUI();
        initData();
        refreshRecyclerView(currency);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
