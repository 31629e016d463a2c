/*
 * Read-only list adapter for recharge history. Each row shows the token, the currency and amount,
 * the send date, a transaction or order number and a coloured status, with the action button
 * hidden. The currency text comes from the record itself. When that is blank, it comes from the
 * decrypted currency description of the customer record read through DBHelper.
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
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements ListAdapter {
    private List<IxriniaRechargeInfoTable> rechargeInfoTableDataList = new ArrayList<>();
    private Context context;
    IxriniaRechargeInfoTable rechargeInfo;
    IxriniaCustomerInfoTable customerInfo;


    public HistoryAdapter(List<IxriniaRechargeInfoTable> list, Context context) {
        this.rechargeInfoTableDataList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rechargeInfoTableDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return rechargeInfoTableDataList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.devicelistadapter, null);
        }
        customerInfo = DBHelper.GetDBCostumerModel();
        rechargeInfo = rechargeInfoTableDataList.get(position);
        TextView nameTextList = (TextView) view.findViewById(R.id.tv_name);
        nameTextList.setText(rechargeInfo.getToken());

        Button pairButton = (Button) view.findViewById(R.id.btn_pair);
        pairButton.setVisibility(View.GONE);

        TextView tokenAmountText = (TextView) view.findViewById(R.id.tokenAmounttextView);

        Encryption encryption = new Encryption();
        String strCurrencyDescription = "";

        // A null or whitespace-only description on the record falls back to the customer's stored
        // value, which is decrypted first.
        if(rechargeInfo.getCurrencyDescription()!=null && !rechargeInfo.getCurrencyDescription().trim().isEmpty())
        {
            strCurrencyDescription = rechargeInfo.getCurrencyDescription();
        }else
        {
            strCurrencyDescription=  encryption.decrypt(DBHelper.GetDBCostumerModel().getCurrencyDescription());
        }
        // With the description " USD " the text becomes "(USD) " followed by the amount; a numeric
        // amount gets locale grouping from MessageFormat, so 1500 shows as "1,500".
        tokenAmountText.setText(MessageFormat.format("({0}) {1}",strCurrencyDescription.trim(), rechargeInfo.getAmount()));

        TextView dateText = (TextView) view.findViewById(R.id.dateTextView);
        dateText.setText(rechargeInfo.getTokenSentDateTime());

        TextView transactionNoLabelText = (TextView) view.findViewById(R.id.transactionNotext);
        // Only the exact value "Online" gets the order-number label; null, "Offline" or any other
        // value gets the transaction-number label.
        if(rechargeInfo.getModeOfSendingToken()!=null && rechargeInfo.getModeOfSendingToken().equals("Online"))
        {
            transactionNoLabelText.setText(context.getString(R.string.orderNotext));
        }else
        {
            transactionNoLabelText.setText(context.getString(R.string.transactionNoText));
        }

        TextView transactionNoValueText = (TextView) view.findViewById(R.id.transactionNo);
        // The value always comes from getTransactionId, whichever label was chosen above.
        transactionNoValueText.setText(rechargeInfo.getTransactionId());

        TextView statusText = (TextView) view.findViewById(R.id.statusTextView);
        // The status is green when it equals the token-accepted message string, and red for any
        // other status.
        if(rechargeInfo.getStatus().equals(context.getString(R.string.tokenAcceptMsg))) {
            statusText.setTextColor(Color.parseColor("#5E9A8D"));
        }else
        {
            statusText.setTextColor(Color.parseColor("#D10429"));
        }
        statusText.setText(MessageFormat.format("{0}", rechargeInfo.getStatus()));
        return view;
    }
}
