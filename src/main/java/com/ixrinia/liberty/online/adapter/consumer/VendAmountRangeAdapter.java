/*
 * Shows vend amount ranges as rows of minimum, maximum and resolution, one row for each entry. The
 * first row's minimum can be replaced by a caller-supplied text; every other value comes from the
 * entry as a plain decimal string.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;
import com.ixrinia.liberty.online.common.Shared;

import java.math.BigDecimal;
import java.util.List;

import timber.log.Timber;

public class VendAmountRangeAdapter extends RecyclerView.Adapter<VendAmountRangeAdapter.VendAmountRangeViewHolder> {

    private final List<AppVendAmountRangeDTO> mAppVendAmountRangeDTOList;
    /**
     * Replaces only the first row's minimum, and only when it is non-empty.
     */
    private final String mMinValue;

    public VendAmountRangeAdapter(List<AppVendAmountRangeDTO> vendAmountRangeDTOList, String minValue){
        mAppVendAmountRangeDTOList = vendAmountRangeDTOList;
        mMinValue = minValue;
    }

    @Override
    public int getItemCount() {
        return mAppVendAmountRangeDTOList == null ? 0 : mAppVendAmountRangeDTOList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VendAmountRangeViewHolder vendAmountRangeViewHolder, int i) {
        // A failure while binding is logged, and the row keeps the text it had before.
        try{
            AppVendAmountRangeDTO vendAmountRangeDTO = mAppVendAmountRangeDTOList.get(i);
            // Only position 0 uses the override; the later rows always show their own minimum.
            if (i == 0 && !Shared.isNullOrEmpty(mMinValue)){
                vendAmountRangeViewHolder.minText.setText(mMinValue);
            }else{
                // toPlainString keeps the values free of exponent notation.
                vendAmountRangeViewHolder.minText.setText(BigDecimal.valueOf(vendAmountRangeDTO.minValue).toPlainString());
            }

            vendAmountRangeViewHolder.maxText.setText(BigDecimal.valueOf(vendAmountRangeDTO.maxValue).toPlainString());
            vendAmountRangeViewHolder.resolutionText.setText(BigDecimal.valueOf(vendAmountRangeDTO.resolution).toPlainString());
        }catch (Exception e){
            Timber.e(e);
        }
    }

    @NonNull
    @Override
    public VendAmountRangeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent supplies layout params, and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_range_layout, viewGroup, false);

        return new VendAmountRangeViewHolder(view);
    }

    static class VendAmountRangeViewHolder extends RecyclerView.ViewHolder{
        final TextView minText;
        final TextView maxText;
        final TextView resolutionText;

        VendAmountRangeViewHolder(@NonNull View itemView){
            super(itemView);
            minText = itemView.findViewById(R.id.tv_min);
            maxText = itemView.findViewById(R.id.tv_max);
            resolutionText = itemView.findViewById(R.id.tv_res);
        }
    }
}
