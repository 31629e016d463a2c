/*
 * Shows the stored notifications of the default consumer session in a list, with a delete-all
 * action that asks for confirmation first. onCreateView binds the views and wires the delete
 * button to a yes/no dialog. It then loads the session and calls refreshRecyclerView, which reads
 * notifications from AppController and switches between the list and an empty layout. The host
 * activity must implement OnFragmentInteractionListener. It receives the screen title when the
 * view is created and is released on detach.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerNotificationRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;

public class ConsumerNotificationFragment extends Fragment {

    @SuppressWarnings("FieldCanBeLocal")
    private ImageButton deleteAllImageButton;
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout emptyLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private RecyclerView notificationRecyclerView;
    /**
     * Host activity, set in onAttach and cleared in onDetach. While it is null, calls to it are
     * skipped.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Session read in onCreateView. refreshRecyclerView passes its supplierDateTimeFormat to the
     * adapter.
     */
    private ConsumerAppDTO consumerAppDTO;

    public ConsumerNotificationFragment() {

    }


    /**
     * Runs only from the confirmation dialog's yes action. It queries again afterwards, so the
     * screen switches to the empty layout when nothing remains.
     */
    private void deleteNotifications() {
        AppController.DeleteAllNotifications();
        refreshRecyclerView();
    }


    public static ConsumerNotificationFragment newInstance() {
        return new ConsumerNotificationFragment();

    }


    /**
     * Each call builds a new adapter from a fresh query instead of updating the old one. A null or
     * empty list hides both the list and the delete-all button and shows the empty layout. Any
     * other list shows its rows.
     */
    private void refreshRecyclerView() {

        List<NotificationTable> notifications = AppController.GetNotifications();
        if (notifications != null && notifications.size() > 0) {
            notificationRecyclerView.setVisibility(View.VISIBLE);
            deleteAllImageButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            ConsumerNotificationRecyclerViewAdapter consumerNotificationRecyclerViewAdapter =
                    new ConsumerNotificationRecyclerViewAdapter(notifications, ConsumerNotificationFragment.this, consumerAppDTO.supplierDateTimeFormat);
            notificationRecyclerView.setAdapter(consumerNotificationRecyclerViewAdapter);
        } else {
            notificationRecyclerView.setVisibility(View.GONE);
            deleteAllImageButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive interaction callbacks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Forwards a value to the host, and does nothing once detached.
     */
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

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_consumer_notification, container, false);

        try {

            // Passes the notifications title string to the host.
            if (mListener != null)
                mListener.onFragmentInteraction(getString(R.string.title_notifications));

            deleteAllImageButton = root.findViewById(R.id.button_delete_all);
            emptyLayout = root.findViewById(R.id.empty_layout);
            notificationRecyclerView = root.findViewById(R.id.notification_recycler_view);
            notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); // set Layout to recycler view


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // set Click Listeners

        deleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Shared.showAlertDialog(getContext(), getString(R.string.clear_notifications), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                        @Override
                        public void run() {
                            deleteNotifications();
                        }
                    }, null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Must run before refreshRecyclerView, which reads supplierDateTimeFormat from this
        // session object.
        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        // Binding Data to recycler view
        refreshRecyclerView();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
