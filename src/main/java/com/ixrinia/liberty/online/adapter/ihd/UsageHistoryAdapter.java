/*
 * Shows past billing periods as numbered rows, each with consumption, cost and billing date taken
 * from parallel arrays at the same index. The consumption array sets the row count. The cost and
 * date arrays may be shorter or null, and the matching fields are then left as they are.
 * Odd-numbered positions are drawn with the alternate background colour.
 */
package com.ixrinia.liberty.online.adapter.ihd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;

import java.text.MessageFormat;

/**
 * {@link RecyclerView.Adapter} to bind usage dashboard's history {history1, history2, ....}
 */

public class UsageHistoryAdapter extends RecyclerView.Adapter<UsageHistoryAdapter.UsageHistoryViewHolder> {

	/**
	 * The row count comes from this array; the cost and date arrays are read at the same index
	 * only when long enough.
	 */
	private final String[] mLastBillConsumptionInformationWithUnit;
	private final String[] mLastBillCostWithUnit;
	private final String mCostUnit;
	private final String[] mLastBillDateArray;
	private final int mAlternateColor;

	/**
	 * Every array argument may be null; a null consumption array gives an empty list.
	 */
	public UsageHistoryAdapter(String[] consumptionList, String[] costList, String currencyUnit, String[] dateList, int alternateColor) {
		mLastBillConsumptionInformationWithUnit = consumptionList;
		mLastBillCostWithUnit = costList;
		mCostUnit = currencyUnit;
		mLastBillDateArray = dateList;
		mAlternateColor = alternateColor;
	}

	@Override
	@NonNull
	public UsageHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_usage_layout, parent, false);
		return new UsageHistoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull UsageHistoryViewHolder holder, int position) {
		// alternate row color
		if(position % 2 != 0) {
			holder.cardView.setBackgroundColor(mAlternateColor);
		}
		// Headers count from 1, so position 0 shows "History 1".
		holder.header.setText(MessageFormat.format("History {0}", position + 1));

		// Cost is only filled inside this check, and there are no rows unless this array exists.
		if (mLastBillConsumptionInformationWithUnit != null) {
			// The length checks keep a shorter array from throwing at positions beyond its end.
			if (mLastBillConsumptionInformationWithUnit.length > position) {
				holder.consumption.setText(mLastBillConsumptionInformationWithUnit[position]);
			}

			if (mLastBillCostWithUnit != null && mLastBillCostWithUnit.length > position) {
				// Cost text is the unit, a space and the value; for example, unit "USD" and value
				// "15.20" give "USD 15.20".
				holder.cost.setText(MessageFormat.format("{0} {1}", mCostUnit, mLastBillCostWithUnit[position]));
			}
		}

		// The billing date is checked separately, so it can appear even when consumption or cost
		// cannot.
		if (mLastBillDateArray != null && mLastBillDateArray.length > position) {
			holder.billingDate.setText(mLastBillDateArray[position]);
		}

	}

	@Override
	public int getItemCount() {
		if(mLastBillConsumptionInformationWithUnit == null)
			return 0;
		else
			return mLastBillConsumptionInformationWithUnit.length;
	}

	/**
	 * Caches the row background layout and the four text views.
	 */
	static class UsageHistoryViewHolder extends RecyclerView.ViewHolder {
		final RelativeLayout cardView;
		final TextView header, consumption, cost, billingDate;

		UsageHistoryViewHolder(@NonNull View view) {
			super(view);
			cardView = view.findViewById(R.id.card_view_today);
			header = view.findViewById(R.id.header);
			consumption = view.findViewById(R.id.consumption);
			cost = view.findViewById(R.id.cost);
			billingDate = view.findViewById(R.id.billing_date_value);
		}
	}
}
