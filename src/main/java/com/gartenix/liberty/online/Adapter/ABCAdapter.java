/*
 * List adapter that shows one row per meter-reading code in the devicelistadapter layout. Each row
 * holds the formatted token, the month-year heading, an optional MAINS/AUX tag and a reason
 * coloured by status. A click on a row's send button checks the customer's feature flag, network
 * access and the code's status. It then either asks the fragment's commonClassObject to send the
 * token to the back end or shows an alert. Rows reuse recycled views, and the customer record is
 * read from DBHelper on each bind and each click.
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
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;

import java.util.ArrayList;
import java.util.List;

public class ABCAdapter extends BaseAdapter implements ListAdapter {
    List<IxriniaMeterReadingCodeTable> meterReadingCodes = new ArrayList<>();
    /**
     * Shared by all rows and overwritten on every bind and click, so it only points at the row
     * handled last.
     */
    IxriniaMeterReadingCodeTable meterReadingCode;
    /**
     * Static, so it holds the button of the most recently bound row across all adapter instances.
     */
    public static Button sendBtn;
    IxriniaCustomerInfoTable customerInfo;
    private Context context;
    ABCFragment fragment;

    public ABCAdapter(List<IxriniaMeterReadingCodeTable> list, Context context, ABCFragment fragment) {
        this.meterReadingCodes = list;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return meterReadingCodes.size();
    }

    @Override
    public Object getItem(int pos) {
        return meterReadingCodes.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.devicelistadapter, null);
            }

            meterReadingCode = meterReadingCodes.get(position);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            name.setText(Common.FormatTokenStr(meterReadingCode.getAbcToken()));

            sendBtn = (Button) view.findViewById(R.id.btn_pair);
            sendBtn.setBackgroundColor(Color.parseColor("#5e9a8e"));
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Looked up again by the captured position, because the field may now
                        // point at a row that was bound later.
                        meterReadingCode = meterReadingCodes.get(position);
                        customerInfo = DBHelper.GetDBCostumerModel();
                        fragment.hasInternetAccess = fragment.commonClassObject.isNetworkAvailable(context);
                        // A feature flag of "1" or "2" allows sending; any other value shows the
                        // registration-required alert.
                        if (customerInfo.getFeatureFlag().equals("2") || customerInfo.getFeatureFlag().equals("1")) {
                            if (fragment.hasInternetAccess) {
                                // Status 1 marks a code that is already synced, so it is not sent
                                // again.
                                if (meterReadingCode.getStatus() != 1) {
                                    // Spaces are removed before sending, so "1234 5678" goes out
                                    // as "12345678".
                                    fragment.commonClassObject.sendABCToBackEnd(meterReadingCode.getAbcToken().replace(" ", ""),context,0);
                                } else {
                                    fragment.commonClassObject.showAlertDialog(context.getString(R.string.abcAlreadySync),context);
                                }
                            } else {
                                fragment.commonClassObject.showAlertDialog(context.getString(R.string.noInternet),context);
                            }
                        } else {
                            fragment.commonClassObject.showAlertDialog(context.getString(R.string.featureRegUser) + " " + context.getString(R.string.registerRequest),context);
                        }
                        // Redraws every row after each click, whichever branch ran.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView lblAmount = (TextView) view.findViewById(R.id.amountLabel);
            lblAmount.setVisibility(View.GONE);

            TextView txtAmount = (TextView) view.findViewById(R.id.tokenAmounttextView);
            txtAmount.setVisibility(View.GONE);

            TextView txtDate = (TextView) view.findViewById(R.id.dateTextView);
            txtDate.setVisibility(View.GONE);

            TextView txtABCHead = (TextView) view.findViewById(R.id.transactionNotext);
            txtABCHead.setText(Common.retriveMonthYearFromABCMonth(meterReadingCode.getMonth()));

            TextView txtLblABCSupKey = (TextView) view.findViewById(R.id.transactionNo);
            txtLblABCSupKey.setVisibility(View.GONE);

            IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
            if (customer != null) {
                // Only customers whose getIsDGSupport() equals 1 see the tag: code type 0 shows
                // [MAINS], and any other type shows [AUX].
                if (customer.getIsDGSupport()==1){
                    txtLblABCSupKey.setText(meterReadingCode.getCodeType() == 0 ? "[MAINS]" : "[AUX]");
                    txtLblABCSupKey.setVisibility(View.VISIBLE);
                }
            }

            TextView txtStatus = (TextView) view.findViewById(R.id.statusTextView);
            // Status 0 colours the reason red; every other status shows it in green.
            if (meterReadingCode.getStatus() == 0) {
                txtStatus.setTextColor(Color.parseColor("#D10429"));
                txtStatus.setText(meterReadingCode.getReason());
            } else {
                txtStatus.setTextColor(Color.parseColor("#5E9A8D"));
                txtStatus.setText(meterReadingCode.getReason());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
