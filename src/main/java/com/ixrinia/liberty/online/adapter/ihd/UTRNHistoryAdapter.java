/*
 * Shows a history of UTRN transactions, one row per UtrnInfo in the given array, with the
 * transaction time, the UTRN and the amount. The supplier date-time format is handed to each
 * UtrnInfo for the time text, and the currency string is put before every amount. A null array
 * yields an empty list.
 */
package com.ixrinia.liberty.online.adapter.ihd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ihd.UtrnInfo;

import java.text.MessageFormat;

/**
 * {@link RecyclerView.Adapter} to bind UTRN History info {UTRN info}
 */
public class UTRNHistoryAdapter extends RecyclerView.Adapter<UTRNHistoryAdapter.UTRNHistoryItemHolder> {

	/**
	 * May be null; getItemCount then reports 0 and no row is bound.
	 */
	private final UtrnInfo[] UTRNList;
	private final String mCurrency;
	private final String mSupplierDateTimeFormat;

	public UTRNHistoryAdapter(UtrnInfo[] UTRNList, String currency, String supplierDateTimeFormat) {
		this.UTRNList = UTRNList;
		mCurrency = currency;
		mSupplierDateTimeFormat = supplierDateTimeFormat;
	}

	@Override
	@NonNull
	public UTRNHistoryItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_utrn_info_layout, parent, false);
		return new UTRNHistoryItemHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull UTRNHistoryItemHolder holder, int position) {
		if(UTRNList != null) {
			UtrnInfo utrnInfo = UTRNList[position];

			// Formatting of the time is left to UtrnInfo, using the supplier's format string.
			holder.transactionTime.setText(utrnInfo.getTime_of_transaction(mSupplierDateTimeFormat));
			holder.utrn.setText(utrnInfo.getUTRN());
			// Produces currency, a space, then the amount; for example, currency "USD" and amount
			// "20" give "USD 20".
			holder.amount.setText(MessageFormat.format("{0} {1}", mCurrency, utrnInfo.getAmount()));
		}
	}

	@Override
	public int getItemCount() {
		if(UTRNList == null)
			return 0;
		else
			return UTRNList.length;
	}

	/**
	 * Caches the three text views of one row.
	 */
	static class UTRNHistoryItemHolder extends RecyclerView.ViewHolder {
		final TextView amount, utrn, transactionTime;
		UTRNHistoryItemHolder(@NonNull View view) {
			super(view);
			amount = view.findViewById(R.id.tv_utrn_amount);
			utrn = view.findViewById(R.id.tv_utrn);
			transactionTime = view.findViewById(R.id.tv_trans_time);
		}
	}
}
