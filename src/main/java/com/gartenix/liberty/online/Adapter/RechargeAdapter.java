/*
 * List adapter for recharge tokens, one devicelistadapter row each, showing the token, amount,
 * receive date, order or transaction number and a send button coloured by RechargeFragment.theme.
 * The static RechargeFragment.btAvailable picks the button's action. With "0", a click marks the
 * token accepted offline in the database and drops the row. With "1", it asks the fragment's
 * commonClassObject to connect to the paired Bluetooth device and send the token. The
 * paired-device record is read from DBHelper on each bind, and the clicked position is kept in the
 * static tokenPosition.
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
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter implements ListAdapter {
    List<IxriniaRechargeInfoTable> rechargeInfoList = new ArrayList<>();
    /**
     * Shared by all rows and overwritten on each bind, so after binding it refers to the last row
     * drawn.
     */
    IxriniaRechargeInfoTable rechargeInfo;
    /**
     * Also refreshed on each bind; click handlers read this field at click time, not the value
     * seen when their row was bound.
     */
    IxriniaPairConnectInfoTable pairConnectInfo;
    private Context context;
    public Button sendBtn;
    RechargeFragment fragment;
    /**
     * Static, so the last Bluetooth send position outlives the adapter and is visible to other
     * classes.
     */
    public static int tokenPosition;

    public RechargeAdapter(List<IxriniaRechargeInfoTable> list, Context context, RechargeFragment fragment) {
        this.rechargeInfoList = list;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return rechargeInfoList.size();
    }

    @Override
    public Object getItem(int pos) {
        return rechargeInfoList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.devicelistadapter, null);
        }

        rechargeInfo = rechargeInfoList.get(position);
        pairConnectInfo = DBHelper.GetPairConnectInfoModel();
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(rechargeInfo.getToken());

        sendBtn = (Button) view.findViewById(R.id.btn_pair);
        // Default colour, replaced below for theme values 0 to 8; any other value keeps it.
        sendBtn.setBackgroundColor(Color.parseColor("#5e9a8e"));

        if (Integer.valueOf(RechargeFragment.theme) == 0) {
            sendBtn.setBackgroundColor(Color.parseColor("#68184D"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 1) {
            sendBtn.setBackgroundColor(Color.parseColor("#4B8EAB"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 2) {
            sendBtn.setBackgroundColor(Color.parseColor("#E07618"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 3) {
            sendBtn.setBackgroundColor(Color.parseColor("#517087"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 4) {
            sendBtn.setBackgroundColor(Color.parseColor("#5E9A8D"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 5) {
            sendBtn.setBackgroundColor(Color.parseColor("#A7BABB"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 6) {
            sendBtn.setBackgroundColor(Color.parseColor("#D10429"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 7) {
            sendBtn.setBackgroundColor(Color.parseColor("#DEAE00"));
        } else if (Integer.valueOf(RechargeFragment.theme) == 8) {
            sendBtn.setBackgroundColor(Color.parseColor("#5D6C46"));
        }

        if (RechargeFragment.btAvailable.equals("0")) {
            // Only this branch sets the button text; for "1" the text is not set here, so the row
            // keeps whatever text its view already had.
            sendBtn.setText(context.getString(R.string.rechargeAdapterBtnText));
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IxriniaRechargeInfoTable ixriniaRechargeInfo;
                    try {
                        // The record is reloaded from the database by the row's token before its
                        // status and mode are changed and saved.
                        ixriniaRechargeInfo = DBHelper.GetIxriniaRechargeInfoModelByToken(rechargeInfoList.get(position).getToken());
                        ixriniaRechargeInfo.setStatus(context.getString(R.string.tokenAcceptMsg));
                        ixriniaRechargeInfo.setModeOfSendingToken("Offline");
                        DBHelper.SaveIxriniaRechargeTokenInfo(ixriniaRechargeInfo);
                        // Removing by the captured position and then notifying redraws the list
                        // without the delivered token, so clicking row 2 of 5 leaves 4 rows.
                        rechargeInfoList.remove(position);
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (RechargeFragment.btAvailable.equals("1")) {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no paired device saved, the user is shown the connect-device alert
                    // instead.
                    if (pairConnectInfo != null) {
                        tokenPosition = position;
                        // Reloaded by position, because the field may now hold a row that was
                        // bound later.
                        rechargeInfo = rechargeInfoList.get(tokenPosition);
                        // Passes the token record, null as the second argument, the paired
                        // device's Bluetooth address and the send-token string to makeConnection.
                        fragment.commonClassObject.makeConnection(rechargeInfo, null, pairConnectInfo.getBluetoothDeviceAddress(), context, 3,context.getString(R.string.sendToken));
                    } else {
                        Shared.showAlertDialogWithConnectDevice(context);
                    }
                }
            });
        }

        TextView lblAmount = (TextView) view.findViewById(R.id.amountLabel);
        lblAmount.setText(context.getString(R.string.transaction_amount));

        TextView tokenAmount = (TextView) view.findViewById(R.id.tokenAmounttextView);

        Encryption encryption = new Encryption();
        String strCurrencyDescription = "";

        // A null or blank currency description falls back to the customer record's value, which is
        // decrypted first.
        if(rechargeInfo.getCurrencyDescription()!=null && !rechargeInfo.getCurrencyDescription().trim().isEmpty())
        {
            strCurrencyDescription = rechargeInfo.getCurrencyDescription();
        }else
        {
            strCurrencyDescription = encryption.decrypt(DBHelper.GetDBCostumerModel().getCurrencyDescription());
        }

        // The description "USD" gives "(USD) " followed by the amount, with locale grouping if the
        // amount is numeric.
        tokenAmount.setText(MessageFormat.format("({0}) {1}", strCurrencyDescription.trim(), rechargeInfo.getAmount()));

        TextView tokenReceivedDate = (TextView) view.findViewById(R.id.dateTextView);
        tokenReceivedDate.setText(rechargeInfo.getTokenReceiveDateTime());

        TextView modeOfSendingToken = (TextView) view.findViewById(R.id.transactionNotext);
        // Only "Online" yields the order-number label; null or any other mode gets the
        // transaction-number label.
        if(rechargeInfo.getModeOfSendingToken()!=null && rechargeInfo.getModeOfSendingToken().equals("Online"))
        {
            modeOfSendingToken.setText(context.getString(R.string.orderNotext));
        }else
        {
            modeOfSendingToken.setText(context.getString(R.string.transactionNoText));
        }

        TextView txtTransactionNo = (TextView) view.findViewById(R.id.transactionNo);
        txtTransactionNo.setText(rechargeInfo.getTransactionId());

        TextView txtStatus = (TextView) view.findViewById(R.id.statusTextView);
        // The status line is hidden in every row.
        txtStatus.setVisibility(View.GONE);

        return view;
    }
}
