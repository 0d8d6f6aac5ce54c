/*
 * An expandable group of MapNum children whose constructor passes null to ExpandableGroup.
 */
package com.bralerex.tools.adapter.multilevel_list;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class MapGroup extends ExpandableGroup<MapNum> {
    protected MapGroup() {
        super(null);
    }
}
