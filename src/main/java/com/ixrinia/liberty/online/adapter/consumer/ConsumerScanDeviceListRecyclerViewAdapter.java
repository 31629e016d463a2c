/*
 * Lists scanned Bluetooth devices with their name, address, a device type label and a button. The
 * button is labelled Pair or Connect. Its text first follows the bond state, then the device type
 * can override it. Tapping the button reports the row position, device type and address to the
 * listener set through setListener. With no listener set, the tap does nothing.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;

import java.util.List;

public class ConsumerScanDeviceListRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerScanDeviceListRecyclerViewAdapter.ScannedDeviceViewHolder> {
    /**
     * The list is held by reference; null counts as empty, and the caller is expected to notify
     * the adapter when it changes.
     */
    private final List<BluetoothDevice> mDeviceList;
    private final Context mContext;
    private OnConnectButtonClickListener mListener;

    public ConsumerScanDeviceListRecyclerViewAdapter(List<BluetoothDevice> bluetoothDeviceList, Context context) {
        mDeviceList = bluetoothDeviceList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    @NonNull
    @Override
    public ScannedDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_scan_meter_result_layout, parent, false);
        return new ScannedDeviceViewHolder(view);

    }

    public void setListener(OnConnectButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ScannedDeviceViewHolder holder, int position) {
        if (mDeviceList != null) {
            // The index comes from the holder's adapter position rather than the position
            // argument.
            final BluetoothDevice device = mDeviceList.get(holder.getAdapterPosition());
            if (device.getName() != null) {
                holder.nameText.setText(device.getName());
            } else {
                // Devices that report no name are shown as "Unknown device"; the address is always
                // shown.
                holder.nameText.setText("Unknown device");
            }
            holder.addressText.setText(device.getAddress());
            // Bonded devices get Connect and others get Pair. The type switch below can then turn
            // Pair into Connect: an unbonded LE device (type 2), for example, ends up showing
            // Connect.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                holder.connectButton.setText("Connect");
            } else {
                holder.connectButton.setText("Pair");
            }
            // The integer cases match BluetoothDevice's DEVICE_TYPE constants: 1 classic, 2 LE, 3
            // dual, 0 unknown. Any other value gets the default label.
            switch (device.getType()) {
                case 1:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_classic));
                    break;
                case 2:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_le));
                    holder.connectButton.setText("Connect");
                    break;
                case 3:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_dual));
                    holder.connectButton.setText("Connect");
                    break;
                case 0:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_unknown));
                    break;
                default:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_default));
                    break;
            }

            // The position is read again when the click happens, so it reflects the holder's
            // current place in the list. The device type and address come from the device captured
            // at bind time.
            holder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mListener != null) {
                            mListener.onConnectButtonClick(holder.getAdapterPosition(), device.getType(), device.getAddress());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Receives the clicked row's position, its BluetoothDevice type code and its hardware address.
     */
    public interface OnConnectButtonClickListener {
        void onConnectButtonClick(int position, int deviceType, String address);
    }

    /**
     * Caches each row's views once when the row is inflated.
     */
    static class ScannedDeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;
        final TextView deviceTypeText;

        final Button connectButton;

        ScannedDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            addressText = itemView.findViewById(R.id.text_address);
            deviceTypeText = itemView.findViewById(R.id.text_device_type);
            connectButton = itemView.findViewById(R.id.btn_connect);
        }

    }
}
