/*
 * Lists the stored recharge token history and shows the last connected device. onCreate makes a
 * Common helper bound to the activity and loads the customer record. onCreateView binds the views
 * and then calls addTokensToListAdapter, which gets the token list from Common and wraps it in a
 * HistoryAdapter for the list view.
 */
package com.gartenix.liberty.online.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Adapter.HistoryAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.util.List;

public class HistoryFragment extends Fragment {
    List<IxriniaRechargeInfoTable> rechargeList;
    Common common;
    private OnFragmentInteractionListener mListener;
    TextView connectedDeviceText;
    IxriniaCustomerInfoTable customerInfo;
    public ListView tokensList;

    public HistoryFragment() {
        // Required empty public constructor
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Sets the adapter only when it has items. When the history is empty, the list view keeps
     * whatever adapter it had before, or none. Errors are printed and leave the list unchanged.
     */
    public void addTokensToListAdapter() {
        try {
            rechargeList = common.getHistoryTokensModel();
            BaseAdapter adapter = new HistoryAdapter(rechargeList, getActivity());
            if (!adapter.isEmpty()) {
                tokensList.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
        // Common is built with the activity here, unlike AboutFragment, because
        // getHistoryTokensModel is called on this instance later.
        common = new Common(getActivity());
        try {
            customerInfo = DBHelper.GetDBCostumerModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        try {
            connectedDeviceText = (TextView) view.findViewById(R.id.connectedDevice);
            tokensList = (ListView) view.findViewById(R.id.accept_listView);

            String connectedDevice = DBManager.getLastConnectedDevice(getActivity());
            connectedDeviceText.setText(connectedDevice);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called after the try block, so the list is still filled even if binding the device text
        // failed. If tokensList was never bound, the exception is caught inside
        // addTokensToListAdapter.
        addTokensToListAdapter();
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
