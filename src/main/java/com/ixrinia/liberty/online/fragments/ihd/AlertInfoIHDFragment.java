package com.ixrinia.liberty.online.fragments.ihd;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.ihd.MeterEventRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;

import java.util.List;

public class AlertInfoIHDFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private TextView labelAlertDate;
    private TextView textAlertDate;
    private TextView textViewMessage;
    private RecyclerView eventRecyclerView;

    private MeterEventsTable meterEventsTable;

    public AlertInfoIHDFragment() {
    }

    public static AlertInfoIHDFragment newInstance() {
        return new AlertInfoIHDFragment();
    }

    /**
     * Refreshes the event RecyclerView based on the events available in the meterEventsTable.
     * If the meterEventsTable is not null and contains event data, this method retrieves the
     * list of event objects from the event IDs in the table's CSV format, and sets this list
     * as the data source for the recyclerViewAdapter to display the events.
     */
    private void refreshEventRecyclerView(){
        // The adapter is only replaced when event data exists; with no active events the
        // previously set adapter, if any, is removed.
        if(meterEventsTable!=null && meterEventsTable.getEventIdCsv()!=null){
            List<Enums.Event> event = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            MeterEventRecyclerViewAdapter recyclerViewAdapter = new MeterEventRecyclerViewAdapter(event,getActivity(),this);
            eventRecyclerView.setAdapter(recyclerViewAdapter);
        }else{
            eventRecyclerView.setAdapter(null);
        }
    }

    /**
     * Set up the user interface of the AlertInfoIHDFragment.
     * If there is a meterEvent data for the default consumer session, displays the date of the
     * event and the event description. Otherwise, displays a message indicating there are no alerts.
     */
    private void setupUi() {
        // Both the logged-in user and its default consumer session may be null; in either case the
        // views keep whatever state they had.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO consumerAppDTO =
                    BaseSessionActivity.getLoggedInUserInfo()
                            .getDefaultConsumerSession();
            if (consumerAppDTO != null) {
                // Stored in the field so refreshEventRecyclerView can read the same record fetched
                // here.
                meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);

                if(meterEventsTable!=null){
                    textViewMessage.setVisibility(View.GONE);
                    labelAlertDate.setVisibility(View.VISIBLE);
                    textAlertDate.setVisibility(View.VISIBLE);
                    // The timestamp is parsed with the fixed pattern "dd MMM yyyy hh:mm:ss a" and
                    // shown using the supplier's date-time format.
                    String eventDate = DateUtil.getRelativeTimeSpanString(meterEventsTable.getTimestamp(), "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat);

                    textAlertDate.setText(eventDate);
                }else{
                    // The message view is made visible here and hidden in the branch above.
                    textViewMessage.setVisibility(View.VISIBLE);
                    textViewMessage.setText(R.string.no_alerts);
                    labelAlertDate.setVisibility(View.GONE);
                    textAlertDate.setVisibility(View.GONE);
                }

                // Runs on both branches; it clears the list unless an event record with a CSV of
                // event IDs was found.
                refreshEventRecyclerView();
            }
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
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_info_ihd, container, false);
        textViewMessage = view.findViewById(R.id.text_alert_info);
        labelAlertDate = view.findViewById(R.id.label_alert_date);
        textAlertDate = view.findViewById(R.id.text_alert_date);
        eventRecyclerView = view.findViewById(R.id.event_recycler_view);

        // The layout manager must be set before setupUi, which may attach an adapter straight
        // away.
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Called here and again in onResume, so the first display reads the database twice; both
        // reads must leave the views in the same state.
        setupUi();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupUi();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
