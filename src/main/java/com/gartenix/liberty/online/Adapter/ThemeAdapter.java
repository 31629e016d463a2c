/*
 * Supplies theme choices to a list, drawing each row as a coloured box whose colour and label come
 * from a fixed table keyed by row position. The backing list only decides how many rows there are
 * and what getItem returns; its strings are never displayed.
 */
package com.gartenix.liberty.online.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartenix.liberty.online.R;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Only its size and its elements through getItem are used; the row content comes from the
     * position alone.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private Context context;

    public ThemeAdapter(ArrayList<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when given one; otherwise inflates the theme row layout without a
        // parent.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.themeadapter, null);
        }

        TextView colorBox = (TextView) view.findViewById(R.id.color_textbox);

        // Positions 0 to 8 each set a fixed background colour and a label from string resources. A
        // position above 8 sets neither, so the box keeps whatever the inflated layout or a
        // recycled row left on it. Checks are independent ifs, but at most one can match a given
        // position.
        if (position == 0) {
            colorBox.setBackgroundColor(Color.parseColor("#68184D"));
            colorBox.setText(context.getString(R.string.purple));
        }
        if (position == 1) {
            colorBox.setBackgroundColor(Color.parseColor("#4B8EAB"));
            colorBox.setText(context.getString(R.string.light_Blue));
        }
        if (position == 2) {
            colorBox.setBackgroundColor(Color.parseColor("#E07618"));
            colorBox.setText(context.getString(R.string.orange));
        }

        if (position == 3) {
            colorBox.setBackgroundColor(Color.parseColor("#517087"));
            colorBox.setText(context.getString(R.string.dark_Blue));
        }

        if (position == 4) {
            colorBox.setBackgroundColor(Color.parseColor("#5E9A8D"));
            colorBox.setText(context.getString(R.string.light_Green));
        }

        if (position == 5) {
            colorBox.setBackgroundColor(Color.parseColor("#A7BABB"));
            colorBox.setText(context.getString(R.string.grey));
        }

        if (position == 6) {
            colorBox.setBackgroundColor(Color.parseColor("#D10429"));
            colorBox.setText(context.getString(R.string.red));
        }

        if (position == 7) {
            colorBox.setBackgroundColor(Color.parseColor("#DEAE00"));
            colorBox.setText(context.getString(R.string.yellow));
        }

        if (position == 8) {
            colorBox.setBackgroundColor(Color.parseColor("#5D6C46"));
            colorBox.setText(context.getString(R.string.dark_Green));
        }
        return view;
    }
}
