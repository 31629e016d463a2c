/*
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableGroup (library not served): a titled
 * group of child items. Only the members the app calls.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items != null ? items : new ArrayList<T>();
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}
