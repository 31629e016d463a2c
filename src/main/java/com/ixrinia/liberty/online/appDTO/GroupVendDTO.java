/*
 * Groups VendDTO items under one title so an expandable list can show them as one collapsible
 * section.
 */
package com.ixrinia.liberty.online.appDTO;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class GroupVendDTO extends ExpandableGroup<VendDTO> {

    public GroupVendDTO(String title, List<VendDTO> items) {
        super(title, items);
    }
}
