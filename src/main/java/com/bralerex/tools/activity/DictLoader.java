/*
 * Loads dictionary files into a list shared with ActivityHH and shows them there, driven by
 * lifecycle callbacks once onCreate registers the loader with CallbackUtils. onStart appends a
 * DictBean for each listed file and sorts the list by a saved index map, then by owner. onResume
 * builds a fresh DictAdapter over that list inside a SectionAdapter. onStop clears the list, so
 * the next onStart does not append duplicates.
 */
package com.bralerex.tools.activity;

import com.bralerex.tools.bean.DictBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.util.fn.compare.TileSet;
import app.app.core.core.core.activity.DensityUtils;
import app.drag.sort.SectionAdapter;
import app.drag.sort.FileUtils;
import app.db.callback.LifecycleCallbacks;
import app.db.callback.CallbackUtils;
import app.activity.callbacks.DictBeanComparator;
import app.activity.callbacks.MappedDictComparator;
import app.cache.HexFormat;

public class DictLoader implements LifecycleCallbacks {
    public final ActivityHH activity;
    public final ArrayList dictList;

    public DictLoader(ActivityHH activity, ArrayList dictList) {
        this.activity = activity;
        this.dictList = dictList;
    }

    // Names missing from the map sort after all mapped ones.
    public static int compareByMappedIndex(Map map, DictBean dict1, DictBean dict2) {
        Integer v1 = (Integer) map.get(dict1.getFileName());
        Integer v2 = (Integer) map.get(dict2.getFileName());
        // Example with map {a=0, b=3}: comparing a with c gives 0 against MAX_VALUE, a negative
        // result; two unmapped names compare equal.
        Integer max = Integer.MAX_VALUE;
        if (v2 == null) v2 = max;
        if (v1 == null) v1 = max;
        return Integer.compare(v1, v2);
    }

    /**
     * Sorts oldest first. File.lastModified returns 0 for a missing file, so such entries sort
     * first.
     */
    public static int compareByLastModified(DictBean dict1, DictBean dict2) {
        return Long.compare(dict1.getFile().lastModified(), dict2.getFile().lastModified());
    }

    @Override
    public void onStop() {
        dictList.clear();
    }

    @Override
    public void onResume() {
        ActivityHH activityHH = activity;
        // Each resume replaces the adapter, so the view reflects the list as filled by the latest
        // onStart.
        ActivityHH.attachAdapter(activityHH, new ActivityHH.DictAdapter(ActivityHH.getRecyclerView(activityHH)));
        ActivityHH.getDictAdapter(activity).setItems(dictList);
        ActivityHH.getDictAdapter(activity).setItemClick(activity.itemClickListener);
        // The section wrapper is given a height of 100 dp converted to pixels.
        ActivityHH.getRecyclerView(activity).setAdapter(new SectionAdapter(ActivityHH.getDictAdapter(activity), FileUtils.withHeight(DensityUtils.dp2px(100f))));
    }

    @Override
    public void onStart() {
        for (File next : HexFormat.listDictFiles()) {
            dictList.add(new DictBean(next));
        }
        Map<String, Integer> indexMap = HexFormat.loadSortMap();
        TileSet.sort(dictList, new MappedDictComparator(indexMap).thenComparing(DictBeanComparator.owner));
    }

    @Override
    public void onCreate() {
        CallbackUtils.register(this);
    }
}
