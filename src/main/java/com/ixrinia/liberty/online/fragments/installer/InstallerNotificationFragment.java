package com.ixrinia.liberty.online.fragments.installer;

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
import com.ixrinia.liberty.online.adapter.installer.InstallerNotificationRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InstallerNotificationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InstallerNotificationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerNotificationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private RecyclerView notificationRecyclerView;
    private ImageButton deleteAllImageButton;
    private LinearLayout emptyLayout;
    private InstallerAppDTO installerAppDTO;

    public InstallerNotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerNotificationFragment.
     */
    public static InstallerNotificationFragment newInstance() {
        return new InstallerNotificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_notification,
                container, false);
        // The host title is pushed here, so it only reaches the host when onAttach has already set
        // mListener.
        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(getString(R.string.title_notifications));
            }

            deleteAllImageButton = view.findViewById(R.id.button_delete_all);

            emptyLayout = view.findViewById(R.id.empty_layout);

            notificationRecyclerView = view.findViewById(R.id.notification_recycler_view);
            notificationRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so if the lookup above failed this line throws instead of
        // being swallowed.
        deleteAllImageButton.setOnClickListener(v -> {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.clear_notifications),
                        getString(R.string.yes), getString(R.string.no), true, false,
                        InstallerNotificationFragment.this::deleteNotifications, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        // Read on every view creation rather than once, so the date format passed to the adapter
        // follows the current default session.
        installerAppDTO = appUserDTO.getDefaultInstallerSession();

        // Must come after installerAppDTO is set, because the adapter built inside reads its
        // supplierDateTimeFormat.
        refreshRecyclerView();

        return view;
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately rather than
        // silently dropping title updates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached host; callers check for null
        // before use.
        mListener = null;
    }

    /**
     * A null or empty list shows the empty layout and hides both the list and the delete-all
     * button, so delete-all is never offered with nothing to clear.
     */
    private void refreshRecyclerView() {
        List<NotificationTable> notifications = AppController.GetNotifications();
        if (notifications != null && notifications.size() > 0) {
            notificationRecyclerView.setVisibility(View.VISIBLE);
            deleteAllImageButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            InstallerNotificationRecyclerViewAdapter adapter
                    = new InstallerNotificationRecyclerViewAdapter(notifications,
                    this, installerAppDTO.supplierDateTimeFormat);
            notificationRecyclerView.setAdapter(adapter);
        } else {
            notificationRecyclerView.setVisibility(View.GONE);
            deleteAllImageButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void deleteNotifications() {
        AppController.DeleteNotificationsForActiveAppRegId();
        // Re-reads from storage after deleting, so the view switches to the empty layout when
        // nothing remains.
        refreshRecyclerView();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
