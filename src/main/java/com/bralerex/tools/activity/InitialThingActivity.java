/*
 * Hosts a tabbed editor whose pages are ActivityPresenter objects shown in a ViewPager, with a
 * RecyclerView strip of tab titles kept in step with it. loadData reads secondItems, items and
 * sceneOffsets from rom and then calls buildTabs, which adds the intro page only when sceneOffsets
 * is valid. saveSettings asks every page for a LayerMap and merges them, and
 * calculateRequiredSpace supplies a start address. runTasks then has the pages write in order,
 * each one right after the bytes of the one before. The immediates and loadedValues tables are
 * filled through putImmediate and putLoadedValue.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.BetterViewPager;
import com.bralerex.tools.widget.CenterLayoutManager;
import com.bralerex.tools.widget.MyActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.callback.BeginFinishAction;
import app.db.callback.OpenCloseAction;
import app.db.callback.Processor;
import app.ui.adapter.FragmentListPagerAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.cache.OptionBuilder;
import app.cache.SceneOffsets;
import app.cache.io.CoverSection;
import app.input.codec.RichTextItem;
import app.base.fetch.model.cache.ItemListReader;
import app.base.fetch.model.cache.PokemonLoader;
import app.cache.codec.image.LayerMap;
import app.garnelio.editor.menu.MenuItemFactory;
import app.about.ui.ActivityPresenter;
import app.editor.core.ui.initialitems.ChineseFontInjector;
import app.core.rom.page.initial.CoverTitleEditor;
import app.initialitems.ui.ExportImagePresenter;
import app.gba.editor.rom.data.ProjectData;
import app.editor.core.ui.initialitems.BlockPopup;

public class InitialThingActivity extends RomBaseActivity {

    /**
     * Pages in tab order. A page's index here is both its ViewPager position and its title's index
     * in tabAdapter, and getTitleText and onPageSelected rely on that.
     */
    public final List<ActivityPresenter<InitialThingActivity>> fragments = new ArrayList<>();

    /**
     * loadData puts a placeholder at index 0, so the items read from rom start at index 1.
     */
    public List<RichTextItem> items = new ArrayList<>();
    public List<RichTextItem> secondItems = new ArrayList<>(); // 精灵
    public TabAdapter tabAdapter = new TabAdapter();


    public View progressView;
    public BetterViewPager viewPager;
    public RecyclerView tabRecycler;
    public SceneOffsets sceneOffsets;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_thing);
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setMenuItems(MenuItemFactory.getSaveRefreshItems(), false);
        actionBar.setOnMoreMenuClickListener((index, item) -> onMoreMenu(index, item));
        progressView = findViewById(R.id.progress_view);
        viewPager = (BetterViewPager) findViewById(R.id.initial_thing_edit_view_pager);
        tabRecycler = (RecyclerView) findViewById(R.id.tab_page_recycler_view);
        // With no item animator, select() redraws the changed tabs without a change animation.
        tabRecycler.setItemAnimator(null);
        tabRecycler.setLayoutManager(new CenterLayoutManager(this));
        tabRecycler.setAdapter(new SectionAdapter(tabAdapter));
        // A tap selects the tab and moves the pager. If the page changes, onPageSelected selects
        // the same tab again, which only redraws it.
        tabAdapter.setItemBinder((title, position, total) -> {
            onTabPicked(title, position, total);
        });

        // Called last because buildTabs, run when loading closes, uses viewPager, tabRecycler and
        // tabAdapter set up above.
        loadData();
    }

    public List<RichTextItem> getSecondItems() {
        return secondItems;
    }

    /**
     * Values traced from the intro code, filed by index: the immediates of "mov" and the literals
     * of "ldr" that load into r0.
     */
    public final SparseArray<ProjectData> immediates = new SparseArray<>();
    public final SparseArray<ProjectData> loadedValues = new SparseArray<>();

    public void putImmediate(ProjectData data, int index) {
        immediates.put(index, data);
    }

    public void putLoadedValue(ProjectData data, int index) {
        loadedValues.put(index, data);
    }

    /**
     * saveAddress is the offset handed to process by calculateRequiredSpace. Example: if the first
     * page returns 12 and the second 8, they write at saveAddress and saveAddress+12, and a third
     * page would write at saveAddress+20.
     */
    public final void runTasks(int saveAddress, final LayerMap layerMap) {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                rom.beginLog();
                // each page writes its data right after the previous page's data
                int offset = 0;
                for (ActivityPresenter<InitialThingActivity> fragment : fragments) {
                    offset += fragment.handleResult(saveAddress + offset, layerMap);
                }
                // rom.save runs once, after every page has written, not once per page.
                rom.save();
                rom.logEntry(CoverSection.INITIAL, "初始设置-博士介绍", "无");
            }

            @Override
            public void finish() {
                showToast("保存成功");
            }
        });
    }

    public SceneOffsets getSceneOffsets() {
        return sceneOffsets;
    }

    public List<RichTextItem> getItems() {
        return items;
    }

    /**
     * Adds each page's LayerMap in page order, the same order runTasks uses for the writes.
     */
    public final LayerMap buildLayers() {
        LayerMap layerMap = new LayerMap();
        for (ActivityPresenter<InitialThingActivity> fragment : fragments) {
            layerMap.add(fragment.createLayerMap());
        }
        return layerMap;
    }

    /**
     * While loading, the progress view shows and swiping between pages is off; passing false
     * restores both.
     */
    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        viewPager.setScrollable(!loading);
    }

    @Override
    public String getTitleText() {
        // Before the first buildTabs there are no pages, so viewPager.getCurrentItem is not used
        // as an index.
        if (fragments.isEmpty()) {
            return "初始设置";
        }
        return "初始设置-" + fragments.get(viewPager.getCurrentItem()).getTitle();
    }

    /**
     * Order: mark the tab, switch the page, then scroll the strip to the picked tab.
     */
    private void onTabPicked(String text, int position, int total) {
        tabAdapter.select(position);
        viewPager.setCurrentItem(position);
        tabRecycler.smoothScrollToPosition(position);
    }

    public final void buildTabs() {
        fragments.clear();
        List<String> titles = new ArrayList<>();
        // The intro page and its title are added together or skipped together, so fragments and
        // titles stay aligned either way.
        if (sceneOffsets.isValid()) {
            fragments.add(new ExportImagePresenter());
            titles.add("博士介绍");
        }
        fragments.add(new CoverTitleEditor());
        fragments.add(new BlockPopup());
        fragments.add(new ChineseFontInjector());
        // These three titles match, in order, the three pages always added above.
        titles.addAll(Arrays.asList("初始精灵", "电脑初始道具", "初始地点"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps up to four pages on each side alive, so with at most four pages none
        // is destroyed while switching.
        viewPager.setOffscreenPageLimit(4);
        tabAdapter.setItems(titles);
        setCurrentFragment(fragments.get(0));
        // 刷新 builds the tabs again: the listener of the pages before goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Runs on every scroll step, so the title follows the current item as it changes.
                updateTitle();
            }

            @Override
            public void onPageSelected(int i) {
                tabAdapter.select(i);
                setCurrentFragment(fragments.get(i));
                tabRecycler.smoothScrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The new adapter starts at page 0; after 刷新 the page whose tab is picked is shown again.
        viewPager.setCurrentItem(tabAdapter.selectedIndex, false);
    }

    private void onMoreMenu(int index, OptionBuilder item) {
        // Only SAVE and REFRESH do anything; any other action is ignored.
        switch (item.action) {
            case SAVE:
                saveSettings();
                break;
            case REFRESH:
                // The bytes are read again from the work copy, so what a save wrote there shows.
                rom.releaseHolder();
                // Reloads the lists and sceneOffsets, and the close step then rebuilds the pages.
                loadData();
                break;
        }
    }

    public final void saveSettings() {
        // The LayerMap from get feeds the space calculation; the offset given to process becomes
        // saveAddress for runTasks.
        calculateRequiredSpace(new Processor() {
            @Override
            public LayerMap get() {
                return buildLayers();
            }

            @Override
            public void process(int offset, LayerMap layer) {
                runTasks(offset, layer);
            }
        });
    }

    public final void loadData() {
        run(new OpenCloseAction() {
            @Override
            public void open() {
                // All rom reads happen in open. buildTabs waits for close, after sceneOffsets is
                // set, because it calls sceneOffsets.isValid.
                PokemonLoader pokemonLoader = new PokemonLoader(rom);
                ItemListReader itemReader = new ItemListReader(rom);
                secondItems = pokemonLoader.load();
                items = itemReader.read();
                // Inserting at 0 shifts every item read by one: the first item from rom ends up at
                // index 1.
                items.add(0, new RichTextItem(0, "-----"));
                sceneOffsets = new SceneOffsets(rom);
            }

            @Override
            public void close() {
                buildTabs();
            }
        });
    }

    public static class TabAdapter extends LayoutAdapter<String> {
        /**
         * Index of the highlighted tab. It is not reset by buildTabs, which uses it to show the
         * same page again after a rebuild.
         */
        public int selectedIndex = 0;

        public TabAdapter() {
            super(R.layout.layout_tab_page_item_clickable);
        }

        /**
         * Redraws the old and the new tab. If index is already selected, that tab alone is redrawn
         * once.
         */
        public void select(int index) {
            int prev = selectedIndex;
            selectedIndex = index;
            if (prev != index) {
                notifyItemChangedAtIndex(prev);
            }
            notifyItemChangedAtIndex(index);
        }

        @Override
        public void onBind(ViewHolder<String> holder, String title, int position, int total) {
            View itemView = holder.itemView;
            // Only the item at selectedIndex is marked selected; every other tab is cleared when
            // rebound.
            itemView.setSelected(selectedIndex == position);

            TextView firstText = (TextView) holder.getView(R.id.tab_right_content);
            firstText.setText(title);
        }
    }
}
