/*
 * Lists gas usage history entries, one card each, showing the entry date as day, month and year,
 * its month consumption value and the currency string given to the constructor. Every card gets
 * the same light gas colour, resolved once from resources.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.UsageHistoryDetails;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConsumerGasUsageRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerGasUsageRecyclerViewAdapter.ConnectionViewHolder> {
    private final List<UsageHistoryDetails> list;
    /**
     * Looked up once in the constructor so each bind reuses the colour instead of reading
     * resources.
     */
    private final int backgroundColor;
    private final String currency;


    public ConsumerGasUsageRecyclerViewAdapter(Context context, List<UsageHistoryDetails> list,String currency) {
        this.list = list;
        this.backgroundColor=context.getResources().getColor(R.color.ux_g_light);
        this.currency=currency;
    }


    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        try {
            UsageHistoryDetails usageHistoryDetails = list.get(position);
            // Three patterns in the default locale build the date: "dd" pads the 5th to "05" and
            // "MMMM" gives the full month name, so a row reads "05 <month> <year>".
            String date = new SimpleDateFormat("dd").format(usageHistoryDetails.getHistoryDateTime());
            String month = new SimpleDateFormat("MMMM").format(usageHistoryDetails.getHistoryDateTime());
            String year = new SimpleDateFormat("yyyy").format(usageHistoryDetails.getHistoryDateTime());
            holder.tvHistoryMonthDate.setText(String.format("%s %s %s", date, month, year));
            // The value is shown as String.valueOf gives it, with no rounding or grouping.
            holder.tvHistoryMonthConsumption.setText(String.valueOf(usageHistoryDetails.getMonthConsumptionValue()));
            holder.tvCurrencyHistoryMonthBalance.setText(currency);
            // Set on every bind, so each card has the same colour.
            holder.usageCard.setCardBackgroundColor(backgroundColor);
        }catch (Exception ex){
            // A failure is printed and the card keeps whatever fields were set before it,
            // including content from a recycled row.
            ex.printStackTrace();
        }
    }

    @androidx.annotation.NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gas_usage, parent, false);
        return new ConnectionViewHolder(view);
    }

    class ConnectionViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvHistoryMonthDate;
        private final TextView tvHistoryMonthConsumption;
        private final TextView tvCurrencyHistoryMonthBalance;
        private final CardView usageCard;


        ConnectionViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            usageCard = itemView.findViewById(R.id.history_card_usage);
            tvHistoryMonthDate = itemView.findViewById(R.id.tvHistoryMonthDate);
            tvHistoryMonthConsumption = itemView.findViewById(R.id.tvHistoryMonthValue);
            tvCurrencyHistoryMonthBalance = itemView.findViewById(R.id.tvCurrencyHistoryMonthBalance);

        }
    }
}
