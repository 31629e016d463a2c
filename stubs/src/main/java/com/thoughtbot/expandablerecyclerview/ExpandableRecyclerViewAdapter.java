/*
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter (library not
 * served): shows each group as a header row followed, while the group is expanded, by its child
 * rows. Groups start collapsed; tapping a header toggles it.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CHILD = 1;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expanded flags are kept only here: unlike the library, the stub has no onSaveInstanceState
     * or onRestoreInstanceState, so a rebuilt adapter starts with every group collapsed.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups != null ? groups : new ArrayList<ExpandableGroup>();
        this.expanded = new boolean[this.groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** {group index, child index or -1 for the header} of a flat list position. */
    private int[] unflatten(int flatPosition) {
        int pos = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == flatPosition) {
                return new int[]{g, -1};
            }
            pos++;
            if (expanded[g]) {
                int count = groups.get(g).getItemCount();
                if (flatPosition < pos + count) {
                    return new int[]{g, flatPosition - pos};
                }
                pos += count;
            }
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    private int flatPositionOfGroup(int groupIndex) {
        int pos = 0;
        for (int g = 0; g < groupIndex; g++) {
            pos += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        return pos;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] p = unflatten(position);
        ExpandableGroup group = groups.get(p[0]);
        if (p[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, p[1]);
        }
    }

    /** Toggles the group at the header's flat position; true when it is now expanded. */
    @Override
    public boolean onGroupClick(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        int g = unflatten(flatPosition)[0];
        return toggleGroup(g);
    }

    /**
     * Takes a group index, whereas the library's toggleGroup(int) takes a flat position: with
     * group 0 expanded over 3 children, group 1's header sits at flat position 4 but is toggled
     * here as 1.
     */
    public boolean toggleGroup(int groupIndex) {
        int headerPos = flatPositionOfGroup(groupIndex);
        int count = groups.get(groupIndex).getItemCount();
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            notifyItemRangeInserted(headerPos + 1, count);
        } else {
            notifyItemRangeRemoved(headerPos + 1, count);
        }
        return expanded[groupIndex];
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int g = groups.indexOf(group);
        return g >= 0 && expanded[g];
    }

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }
}
