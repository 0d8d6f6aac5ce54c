package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.app.core.core.core.app.TileFormat;
import app.picker.dialog.DateWheelDialog;
import app.picker.dialog.OnDateSelectedListener;
import app.ui.adapter.ActionAdapter;
import app.ui.dialog.ConfirmDialog;
import app.common.core.callback.BackgroundTask;
import app.common.core.model.BitmapUtils;
import app.common.core.model.RomItem;
import app.common.core.settings.AppContext;
import app.settings.MenuAction;
import app.util.EventTracker;
import app.util.RomLogStore;
import app.cache.io.EditorTool;

public class ActivityRomLog extends BaseActivity {

    public TextView emptyView;
    public TextView dateFilterText;
    public RecyclerView statusLabel;
    public ActionAdapter adapter;
    public PokeTextSpinner startIndexEdit;
    public List<RomItem> logItems = new ArrayList<>();
    public LinkedHashMap<String, EditorTool> sectionMap = new LinkedHashMap<>();
    public long intervalLayout = 0;
    public long intervalEnd = 0;
    public EditorTool selectedCategory = EditorTool.NONE;
    public DateWheelDialog dateDialog;


    @SuppressLint("UseSwitchCompatOrMaterialCode")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData's post-execute step uses adapter and dateDialog, so both must be assigned by
        // the time that step runs; they are set further down in this method.
        setContentView(R.layout.screen_main);

        findViews();
        initData();
        setupAdapters();

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.addMenuItem(new BitmapUtils(MenuAction.DELETE_ALL, "删除全部"));
        actionBar.setOnMoreMenuClickListener(this::onMoreMenuClick);
        statusLabel.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ActionAdapter(this, new ArrayList<>());
        statusLabel.setAdapter(adapter);

        adapter.setOnItemClickListener(this::openDetails);
        adapter.setOnDeleteClickListener(this::confirmDelete);
        dateFilterText.setOnClickListener(this::onDateFilterClick);
        startIndexEdit.setOnItemSelectedListener(this::onFilterSelected);

        // The saved state is applied before the listener is attached, so the initial setChecked
        // neither writes the setting back nor tracks an event.
        Switch logEnableSwitch = findViewById(R.id.log_enable_switch);
        logEnableSwitch.setChecked(AppContext.getSettings().isRomLogEnabled());
        logEnableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppContext.getSettings().setRomLogEnabled(isChecked);
            EventTracker.trackEvent("ROM修改日志", "启用日志-" + (isChecked ? "开" : "关"));
        });
    }

    @SuppressLint("SetTextI18n")
    public final void setupAdapters() {
        dateDialog = new DateWheelDialog(this);
        dateDialog.selectedDay(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(int year, int month, int day) {
                dateFilterText.setText(year + "年" + month + "月" + day + "日");
                // Filter on the whole selected day
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so a picked month 3 becomes index 2.
                calendar.set(year, month - 1, day, 0, 0, 0);
                long startInterval = calendar.getTimeInMillis();
                // The end is the last second of the same day, so the filter covers the whole
                // chosen day.
                calendar.set(year, month - 1, day, 23, 59, 59);
                long endInterval = calendar.getTimeInMillis();
                refreshLogs(startInterval, endInterval, selectedCategory);
            }
        }
        );
        dateDialog.setCancelCallback(this::clearDateFilter);
    }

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
     * The background loop reads these fields rather than the parameters, so they must be assigned
     * before runTask.
     */
    public final void refreshLogs(long startInterval, long endInterval, EditorTool category) {
        this.intervalLayout = startInterval;
        this.intervalEnd = endInterval;
        this.selectedCategory = category;
        List<RomItem> filtered = new ArrayList<>();

        runTask(new BackgroundTask() {
            @Override
            public void doInBackground() {
                for (RomItem item : logItems) {
                    // A zero bound means no date filter
                    if (intervalLayout > 0 && intervalEnd > 0) {
                        long time = item.getTime();
                        // Both bounds are inclusive, so an entry stamped exactly at the start or
                        // end is kept.
                        if (time < intervalLayout || time > intervalEnd) {
                            continue;
                        }
                    }
                    if (selectedCategory != EditorTool.NONE) {
                        if (item.getCategory() != selectedCategory) {
                            continue;
                        }
                    }
                    filtered.add(item);
                }
            }

            @Override
            public void onPostExecute() {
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
        // These carry the range from the background step to the post-execute step; they stay 0
        // when there are no logs.
        AtomicLong minTimestamp = new AtomicLong();
        AtomicLong maxTimestamp = new AtomicLong();

        runTask(new BackgroundTask() {
            @Override
            public void doInBackground() {
                logItems = RomLogStore.getAll();
                sectionMap.clear();
                // LinkedHashMap keeps insertion order, so "不限" is always the first spinner entry
                // and maps to no category filter.
                sectionMap.put("不限", EditorTool.NONE);
                if (!logItems.isEmpty()) {
                    long minTime = 0;
                    long maxTime = 0;
                    for (int i = 0; i < logItems.size(); i++) {
                        RomItem item = logItems.get(i);
                        long time = item.getTime();
                        // The first item seeds both extremes, so the range never includes a
                        // default 0.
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

                    EditorTool[] values = EditorTool.values();
                    // Categories are listed only when logs exist and only if logging is enabled
                    // for them; entries with the same name overwrite one another.
                    for (EditorTool section : values) {
                        if (section.isLogEnable()) {
                            sectionMap.put(section.name, section);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // With no logs both values are 0, and the dialog keeps its default range.
                if (minTimestamp.get() > 0 && maxTimestamp.get() > 0) {
                    dateDialog.setDateRange(minTimestamp.get(), maxTimestamp.get(), maxTimestamp.get());
                }

                startIndexEdit.setDataList(new ArrayList<>(sectionMap.keySet()));
                adapter.setItems(logItems);
                updateEmptyState();
            }
        });
    }

    private void openDetails(int position) {
        RomLogDetailsActivity.start(activity, adapter.get(position));
    }

    private void confirmDelete(int position) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setMessage("是否删除这条日志？");
        builder.setOnConfirmListener(view -> deleteItem(position, view));
        builder.create().show();
    }

    private void deleteItem(int position, View view) {
        RomItem item = adapter.get(position);
        item.delete();
        adapter.remove(position);
        updateEmptyState();
    }

    private void onFilterSelected(int adapterPosition, boolean firstTime) {
        String startName = (String) startIndexEdit.getSelectedItem();
        EditorTool section = sectionMap.get(startName);
        // Changing the category keeps the current date bounds.
        refreshLogs(intervalLayout, intervalEnd, section);
    }

    private void clearDateFilter() {
        dateFilterText.setText("不限");
        // The category filter is kept; only the date filter is cleared.
        refreshLogs(0, 0, selectedCategory);
    }

    private void onDateFilterClick(View view) {
        if (adapter.isDateFilterEnabled()) {
            dateDialog.show();
        }
    }

    private void onMoreMenuClick(int position, BitmapUtils menuItem) {
        if (menuItem.action == MenuAction.DELETE_ALL) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
            builder.setMessage("是否删除全部日志？");
            builder.setOnConfirmListener(this::onDeleteAllConfirmed);
            builder.create().show();
        }
    }

    /**
     * The stored logs and the visible list are both cleared, so the list does not show entries
     * that were deleted.
     */
    private void onDeleteAllConfirmed(View view) {
        TileFormat.file(RomLogStore::clear);
        adapter.clearItems();
        updateEmptyState();
        showToast("已删除全部日志");
    }

}
