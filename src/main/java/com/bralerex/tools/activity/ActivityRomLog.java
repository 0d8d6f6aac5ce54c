/*
 * Shows the stored ROM-change log entries in a list that can be filtered by a single day and by
 * category. The full list from RomLogStore is loaded once into logItems, and every filter change
 * rebuilds a subset from it through refreshLogs and hands that subset to the adapter. The date
 * bounds and category are kept in fields so that changing one filter keeps the other. Deleting one
 * entry or all entries removes them from the store, from logItems and from the adapter, so later
 * refreshes do not bring them back.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.base.MainThread;
import app.picker.dialog.DateWheelDialog;
import app.picker.dialog.OnDateSelectedListener;
import app.ui.adapter.ActionAdapter;
import app.ui.dialog.ConfirmDialog;
import app.db.callback.OpenCloseAction;
import app.cache.OptionBuilder;
import app.cache.PageCache;
import app.tools.core.settings.AppContext;
import app.settings.MenuAction;
import app.util.TitleUtil;
import app.util.RomLogStore;
import app.cache.io.CoverSection;

public class ActivityRomLog extends BaseActivity {

    public TextView emptyView;
    public TextView dateFilterText;
    public RecyclerView statusLabel;
    public ActionAdapter adapter;
    public PokeTextSpinner startIndexEdit;
    /**
     * Full unfiltered list; the adapter only ever shows a subset of it.
     */
    public List<PageCache> logItems = new ArrayList<>();
    /**
     * Maps each spinner label to its category; insertion order keeps "不限" (NONE) first in the
     * spinner.
     */
    public LinkedHashMap<String, CoverSection> sectionMap = new LinkedHashMap<>();
    /**
     * Start of the selected day in epoch milliseconds, inclusive; 0 together with intervalEnd
     * means no date filter.
     */
    public long intervalLayout = 0;
    /**
     * End of the selected day (23:59:59.000) in epoch milliseconds, inclusive.
     */
    public long intervalEnd = 0;
    /**
     * NONE means entries of every category pass the filter.
     */
    public CoverSection selectedCategory = CoverSection.NONE;
    public DateWheelDialog dateDialog;


    @SuppressLint("UseSwitchCompatOrMaterialCode")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        findViews();
        initData();
        setupAdapters();

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setMenuItems(java.util.Collections.singletonList(new OptionBuilder(MenuAction.DELETE_ALL, "删除全部")), false);
        actionBar.setOnMoreMenuClickListener(this::onMoreMenuClick);
        statusLabel.setLayoutManager(new LinearLayoutManager(this));

        // Click handlers are attached only after the adapter exists, because each of them reads
        // from it.
        adapter = new ActionAdapter(this, new ArrayList<>());
        statusLabel.setAdapter(adapter);

        adapter.setOnItemClickListener((item, position) -> openDetails(position));
        adapter.setTagClickListener(this::confirmDelete);
        dateFilterText.setOnClickListener(this::onDateFilterClick);
        startIndexEdit.setOnItemSelectedListener(this::onFilterSelected);

        Switch logEnableSwitch = findViewById(R.id.log_enable_switch);
        logEnableSwitch.setChecked(AppContext.getInstance().isRomLogEnable());
        // Persists the flag through AppContext and records the toggle as a click event.
        logEnableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppContext.getInstance().setRomLogEnable(isChecked);
            TitleUtil.trackClick("ROM修改日志", "启用日志-" + (isChecked ? "开" : "关"));
        });
    }

    @SuppressLint("SetTextI18n")
    public final void setupAdapters() {
        dateDialog = new DateWheelDialog(this);
        dateDialog.setOnDateSelectedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(int year, int month, int day) {
                // The dialog gives a one-based month, shown here as it is.
                dateFilterText.setText(year + "年" + month + "月" + day + "日");
                // Filter on the whole selected day
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, day, 0, 0, 0);
                // Clearing milliseconds makes the start exactly midnight; the second set call
                // keeps this 0, so the end is 23:59:59.000.
                calendar.set(Calendar.MILLISECOND, 0);
                long startInterval = calendar.getTimeInMillis();
                calendar.set(year, month - 1, day, 23, 59, 59);
                long endInterval = calendar.getTimeInMillis();
                refreshLogs(startInterval, endInterval, selectedCategory);
            }
        }
        );
        dateDialog.setCancelCallback(this::clearDateFilter);
    }

    /**
     * Swaps the list for the empty-text view whenever the adapter has no rows, including after a
     * filter that matches nothing.
     */
    public final void updateEmptyState() {
        if (!adapter.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            statusLabel.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the bounds and category first so that later filter changes can reuse the ones not
     * being changed, then keeps only entries inside both filters.
     */
    public final void refreshLogs(long startInterval, long endInterval, CoverSection category) {
        this.intervalLayout = startInterval;
        this.intervalEnd = endInterval;
        this.selectedCategory = category;
        List<PageCache> filtered = new ArrayList<>();

        run(new OpenCloseAction() {
            @Override
            public void open() {
                for (PageCache item : logItems) {
                    // A zero bound means no date filter
                    if (intervalLayout > 0 && intervalEnd > 0) {
                        // Stored timestamps are scaled by 1000 so they compare with Calendar
                        // milliseconds; an entry at exactly 23:59:59 of the chosen day still
                        // passes because both bounds are inclusive.
                        long time = item.getTimestamp().value() * 1000L;
                        if (time < intervalLayout || time > intervalEnd) {
                            continue;
                        }
                    }
                    if (selectedCategory != CoverSection.NONE) {
                        if (item.getTool() != selectedCategory) {
                            continue;
                        }
                    }
                    filtered.add(item);
                }
            }

            @Override
            public void close() {
                adapter.setItems(filtered);
                updateEmptyState();
            }
        });
    }

    public final void findViews() {
        emptyView = findViewById(R.id.empty_updates_text);
        dateFilterText = findViewById(R.id.date_filter_text);
        statusLabel = findViewById(R.id.status_text);
        startIndexEdit = findViewById(R.id.start_index_edit);
    }

    public final void initData() {
        // Atomic holders let the values found in open() be read in close(); both stay 0 when there
        // are no logs.
        AtomicLong minTimestamp = new AtomicLong();
        AtomicLong maxTimestamp = new AtomicLong();

        run(new OpenCloseAction() {
            @Override
            public void open() {
                logItems = RomLogStore.getAll();
                sectionMap.clear();
                sectionMap.put("不限", CoverSection.NONE);
                if (!logItems.isEmpty()) {
                    // The first entry seeds min and max, so a list with one entry gives min equal
                    // to max.
                    long minTime = 0;
                    long maxTime = 0;
                    for (int i = 0; i < logItems.size(); i++) {
                        PageCache item = logItems.get(i);
                        long time = item.getTimestamp().value() * 1000L;
                        if (i == 0) {
                            minTime = time;
                            maxTime = time;
                        } else {
                            minTime = Math.min(minTime, time);
                            maxTime = Math.max(maxTime, time);
                        }
                    }
                    minTimestamp.set(minTime);
                    maxTimestamp.set(maxTime);

                    // Categories are offered only when logs exist; with no logs the spinner holds
                    // just "不限".
                    for (CoverSection section : CoverSection.values()) {
                        if (section.isLogEnable()) {
                            sectionMap.put(section.name, section);
                        }
                    }
                }
            }

            @Override
            public void close() {
                // Presets the date picker to the day of the newest entry; skipped when there are
                // no logs.
                if (minTimestamp.get() > 0 && maxTimestamp.get() > 0) {
                    Calendar last = Calendar.getInstance();
                    last.setTimeInMillis(maxTimestamp.get());
                    dateDialog.setSelectedDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH));
                }

                startIndexEdit.setDataList(new ArrayList<>(sectionMap.keySet()));
                adapter.setItems(logItems);
                updateEmptyState();
            }
        });
    }

    private void openDetails(int position) {
        // Uses the adapter's item, not logItems, because the position refers to the filtered list.
        RomLogDetailsActivity.start(this, adapter.getItem(position));
    }

    private void confirmDelete(int position) {
        ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(this);
        builder.setMessage("是否删除这条日志？");
        builder.setConfirmListener(view -> deleteItem(position, view));
        builder.build().show();
    }

    /**
     * Looks the entry up by adapter position and then removes it by object from logItems, since
     * positions differ between the filtered and full lists.
     */
    private void deleteItem(int position, View view) {
        PageCache item = adapter.getItem(position);
        item.delete();
        logItems.remove(item);
        adapter.removeItem(item);
        updateEmptyState();
    }

    /**
     * Turns the selected spinner label back into a category and keeps the current date bounds.
     */
    private void onFilterSelected(int adapterPosition, boolean firstTime) {
        String startName = (String) startIndexEdit.getSelectedItem();
        CoverSection section = sectionMap.get(startName);
        refreshLogs(intervalLayout, intervalEnd, section);
    }

    private void clearDateFilter() {
        dateFilterText.setText("不限");
        // Passing 0 for both bounds turns the date filter off while keeping the category.
        refreshLogs(0, 0, selectedCategory);
    }

    private void onDateFilterClick(View view) {
        // The picker opens only while the current list has rows.
        if (adapter.hasItems()) {
            dateDialog.show();
        }
    }

    private void onMoreMenuClick(int position, OptionBuilder menuItem) {
        if (menuItem.action == MenuAction.DELETE_ALL) {
            ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(this);
            builder.setMessage("是否删除全部日志？");
            builder.setConfirmListener(this::onDeleteAllConfirmed);
            builder.build().show();
        }
    }

    private void onDeleteAllConfirmed(View view) {
        // The store is cleared through MainThread.runInBackground, while the in-memory list and
        // adapter are emptied at once.
        MainThread.runInBackground(RomLogStore::clear);
        logItems.clear();
        adapter.clear();
        updateEmptyState();
        showToast("已删除全部日志");
    }

}
