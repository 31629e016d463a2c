/*
 * Drives swipe-to-delete for a list backed by the decommissioned-token adapter. ItemTouchHelper
 * calls onChildDraw on each frame of a left or right swipe; it paints a coloured strip and a bin
 * icon in the gap the row uncovers. When the swipe completes, onSwiped passes the row's adapter
 * position to the adapter's deleteItem. Drag-to-reorder is turned off.
 */
package com.ixrinia.liberty.online.callbacks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.adapter.installer.InstallerDecommissionedTokenRecyclerViewAdapter;

public class MeterRemovalJobSwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback{

    private final InstallerDecommissionedTokenRecyclerViewAdapter mAdapter;
    private final Drawable icon;
    private final ColorDrawable background;

    public MeterRemovalJobSwipeToDeleteCallback(InstallerDecommissionedTokenRecyclerViewAdapter adapter) {
        // Drag flags of 0 turn off dragging, and the swipe flags allow both directions, which both
        // end in the same delete.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mAdapter = adapter;
        // The icon is loaded once through the adapter's context and reused on every frame, and
        // onChildDraw reads its size without a null check.
        icon = ContextCompat.getDrawable(mAdapter.getContext(),
                R.drawable.rubbish_bin);
        background = new ColorDrawable(Color.parseColor("#9ccdbc"));
    }

    @Override
    public void onChildDraw(@NonNull Canvas c,
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        // The base class moves the row by dX, which uncovers the strip that the background and
        // icon are painted into below.
        super.onChildDraw(c,
                recyclerView,
                viewHolder, dX,
                dY,
                actionState,
                isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 20; // so background is behind the rounded corners of itemView

        // The icon is centred vertically, and the same gap is used as its inset from the row edge;
        // e.g. a 120 px row with a 48 px icon gives a margin of 36 and an icon top 36 px below the
        // row top.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The background grows with the swipe and reaches 20 px further under the row's
            // rounded corner; e.g. dX = 100 spans from the row's left edge to left + 120.
            background.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // Here dX is negative, so the strip starts at right + dX - 20; e.g. dX = -100 gives
            // right - 120 to right.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // With empty bounds, the background paints nothing while the row is at rest.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        icon.draw(c);
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so either way the row at this position is removed
        // through the adapter.
        int position = viewHolder.getAdapterPosition();
        mAdapter.deleteItem(position);
    }


    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses every move, in line with dragging being turned off in the
        // constructor.
        return false;
    }
}
