/*
 * Adapter listing the Bluetooth devices from the list given to setData, one devicelistadapter row
 * each, showing only the device name and a pair/connect button. A click on the button reports the
 * row position to the listener given to setListener. The listener must map that position back to a
 * device itself, because getItem returns null. Every other field of the reused row layout is
 * hidden.
 */
package com.gartenix.liberty.online.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartenix.liberty.online.R;

import java.util.List;

public class AvailableDeviceListAdapter extends BaseAdapter implements
        ListAdapter {

    /**
     * Callback that receives the clicked row's position, an index into the list passed to setData.
     */
    public interface OnPairButtonClickListener {
        public abstract void onPairButtonClick(int position);
    }
    Context context;
    private List<BluetoothDevice> mData;
    private OnPairButtonClickListener mListener;
    private LayoutInflater mInflater;

    public AvailableDeviceListAdapter(Context context) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A holder is made on every call; for a recycled view it is replaced by the tagged one,
        // and in both cases all its views are looked up again below.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.devicelistadapter, null);

            try {
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        // setData must be called before rows are drawn; with no data getCount returns 0, so no row
        // is requested.
        BluetoothDevice device = mData.get(position);
        String name = device.getName();

        // A null or blank name, such as "  ", is shown as "Unknown Device" in red; named devices
        // are shown in black.
        if (name == null || name.trim().equals(""))
        {
            holder.nameText.setTextColor(Color.RED);
            name="Unknown Device";
        }
        else
        {
            holder.nameText.setTextColor(Color.BLACK);
        }
        holder.nameText.setText(name);

        holder.pairButton = (Button) convertView.findViewById(R.id.btn_pair);
        holder.pairButton.setBackgroundColor(ContextCompat.getColor(this.context, R.color.appBackGround));
        // Devices that are already bonded offer connect, and all others offer pair.
        holder.pairButton.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? this.context.getString(R.string.connect) :this.context.getString(R.string.pair));

        holder.pairButton.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View v) {
                try {
                    // If no listener has been set, clicks do nothing.
                    if (mListener != null) {
                        mListener.onPairButtonClick(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.amountLabel = (TextView) convertView.findViewById(R.id.amountLabel);
        holder.amountLabel.setVisibility(View.GONE);

        holder.tokenAmountText = (TextView) convertView.findViewById(R.id.tokenAmounttextView);
        holder.tokenAmountText.setVisibility(View.GONE);

        holder.dateText = (TextView) convertView.findViewById(R.id.dateTextView);
        holder.dateText.setVisibility(View.GONE);

        holder.transactionNoLabel = (TextView) convertView.findViewById(R.id.transactionNotext);
        holder.transactionNoLabel.setVisibility(View.GONE);

        holder.transactionNoValue = (TextView) convertView.findViewById(R.id.transactionNo);
        holder.transactionNoValue.setVisibility(View.GONE);

        holder.statusText = (TextView) convertView.findViewById(R.id.statusTextView);
        // The status line is hidden too, so a row carries only the name and the button.
        holder.statusText.setVisibility(View.GONE);

        return convertView;
    }

    public void setData(List<BluetoothDevice> data) {
        this.mData = data;
    }

    public void setListener(OnPairButtonClickListener listener) {
        this.mListener = listener;
    }

    static class ViewHolder {
        TextView nameText;
        TextView pairButton;
        TextView amountLabel;
        TextView tokenAmountText;
        TextView dateText;
        TextView transactionNoLabel;
        TextView transactionNoValue;
        TextView statusText;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers work with the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
}
