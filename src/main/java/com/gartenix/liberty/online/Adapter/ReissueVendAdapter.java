/*
 * Binds a list of reissued vend token rows to list items. Each item shows the token, a
 * currency-prefixed amount, the date, the transaction number, a status line and a send button. The
 * send button passes the clicked row's token to the fragment's shared helper, which sends it to
 * the paired Bluetooth device address. It only sends when the helper reports the token is neither
 * a duplicate nor already held as a pending recharge row. When no paired device info is set on the
 * fragment, the button shows a connect-device dialog instead.
 */
package com.gartenix.liberty.online.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.ReissueVendFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ReissueVendAdapter extends BaseAdapter implements ListAdapter {

    /**
     * The constructor replaces this with the caller's list, so count and rows are read from that
     * same list object on every call.
     */
    List<IxriniaReissueTable> reissueList = new ArrayList<IxriniaReissueTable>();
    private Context context;
    /**
     * Shared by all rows and overwritten on every getView, so once several rows are bound it holds
     * the last bound row, not necessarily the one a user later clicks.
     */
    IxriniaReissueTable reissueTable;
    /**
     * Holds only the button of the most recently bound row; each getView reassigns it.
     */
    public Button sendBtn;

    ReissueVendFragment fragment;

    public ReissueVendAdapter(List<IxriniaReissueTable> reissueList, Context context, ReissueVendFragment fragment) {
        this.reissueList = reissueList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return reissueList.size();
    }

    @Override
    public Object getItem(int pos) {
        return reissueList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses a recycled row view when one is passed in; otherwise inflates a fresh one without
        // attaching it to a parent.
        View view1 = view;
        if (view1 == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view1 = layoutInflater.inflate(R.layout.devicelistadapter, null);
        }

        reissueTable = reissueList.get(position);
        TextView textView = (TextView) view1.findViewById(R.id.tv_name);
        textView.setText(reissueTable.getReissuedToken());
        sendBtn = (Button) view1.findViewById(R.id.btn_pair);
        sendBtn.setBackgroundColor(Color.parseColor("#5e9a8e"));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.pairConnectInfoTable != null) {
                    // Re-reads the row by the captured position because the shared field may by
                    // now point at whichever row was bound last.
                    reissueTable = reissueList.get(position);
                    boolean isDuplicate = fragment.commonClassObject.isVendAlreadyAcceptOrDuplicate(reissueTable.getReissuedToken(), context);
                    boolean isAlreadyInDB = fragment.commonClassObject.getPendingTokenFromTokenStr(context, reissueTable.getReissuedToken()) != null;
                    // Sending needs both checks to pass; either one alone blocks the send and
                    // shows the duplicate-entry alert instead.
                    if (!isDuplicate && !isAlreadyInDB) {
                        fragment.commonClassObject.makeConnection(null, reissueTable, fragment.pairConnectInfoTable.getBluetoothDeviceAddress(), context, 5, context.getString(R.string.sendToken));
                    } else {
                        fragment.commonClassObject.showAlertDialog(context.getString(R.string.duplicateEntry), context);
                    }
                } else {
                    //Call For Connect Device Dialog
                    Shared.showAlertDialogWithConnectDevice(context);
                }
            }
        });

        TextView amountTV = view1.findViewById(R.id.tokenAmounttextView);
        Encryption encryption = new Encryption();
        String currencyDesc;
        // A null or whitespace-only description on the row falls back to the customer record's
        // stored description, decrypted first.
        if (reissueTable.getCurrencyDescription() != null && !reissueTable.getCurrencyDescription().trim().isEmpty()) {
            currencyDesc = reissueTable.getCurrencyDescription();
        } else
            currencyDesc = encryption.decrypt(DBHelper.GetDBCostumerModel().getCurrencyDescription());

        // Example: a description of " KES " and an amount of 50 give "(KES) 50", because the
        // chosen description is trimmed before formatting.
        amountTV.setText(MessageFormat.format("({0}) {1}", currencyDesc.trim(), reissueTable.getAmount()));

        TextView dateTV = view1.findViewById(R.id.dateTextView);
        dateTV.setText(reissueTable.getDateTime());

        TextView transactionText = view1.findViewById(R.id.transactionNotext);
        transactionText.setText(context.getString(R.string.transactionNoText));

        TextView transactionNo = view1.findViewById(R.id.transactionNo);
        transactionNo.setText(reissueTable.getTransactionId());

        TextView statusTV = view1.findViewById(R.id.statusTextView);
        statusTV.setText(MessageFormat.format("Recharge by {0}", reissueTable.getStatus()));

        return view1;
    }
}
