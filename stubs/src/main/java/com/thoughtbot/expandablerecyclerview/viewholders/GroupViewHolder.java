/*
 * Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder (library not served): the
 * holder of a group header row. A tap on the row toggles the group through the adapter, which then
 * calls expand() or collapse().
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The adapter reports true when the group is now expanded.
        if (listener.onGroupClick(getAdapterPosition())) {
            expand();
        } else {
            collapse();
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void expand() {
    }

    public void collapse() {
    }
}
