/*
 * Shows a list of extension resources that can be downloaded, with pull-to-refresh and a name
 * search. Each load goes through loadExtensions to GbaColor.fetchExtensions, whose callback
 * filterResults builds DownloadItems, marks those already in AppContext's downloadItems as
 * downloaded, and posts them to showResults for the adapter. The searching flag and the
 * pendingLoads counter are shared by these steps: showResults clears the filter only once no load
 * is still pending. Tapping a row downloads it, and the row's state is redrawn through refreshItem
 * and, after a reload, matched again by followReload.
 */
package com.bralerex.tools.activity.extension;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.web.bean.ExtensionBean;

import java.util.ArrayList;
import java.util.List;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.ui.adapter.DownloadListAdapter;
import app.tools.core.crashlog.GbaColor;
import app.db.callback.DownloadListener;
import app.cache.DownloadState;
import app.tools.core.settings.AppContext;
import app.bundle.io.DownloadItem;
import app.util.UpdateChecker;


public class ActivityExtensionResources extends BaseActivity {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EditText searchEditText;
    public TextView emptyText;
    /**
     * When true, showResults turns the refresh spinner off; both pull-to-refresh and startRefresh
     * set it.
     */
    public boolean manualRefresh = false;
    /**
     * Read when results arrive, not when a load starts, so it filters whatever load completes
     * while it is set.
     */
    public boolean searching = false;
    public DownloadListAdapter adapter = null;
    // Loads started and not yet shown: a search's filter stays on until the last of them is shown.
    private int pendingLoads = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_resources);
        initViews();

        swipeRefreshLayout.setColorSchemeColors(0xFF5EBBF4);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadListAdapter(this);
        adapter.setListener(new DownloadListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is captured by the listeners below and reused when the download
                // ends, even if the list was reloaded meanwhile; followReload then finds the
                // matching row.
                DownloadItem item = adapter.getItem(position);
                item.setState(DownloadState.DOWNLOADING);
                refreshItem(position);
                UpdateChecker.download(item, new DownloadListener() {
                    @Override
                    public void onCompleted(String url, String file) {
                        item.setState(DownloadState.DOWNLOADED);
                        refreshItem(position);
                        followReload(item);
                    }

                    @Override
                    public void onFailure(String url, String error) {
                        // Falling back to NONE leaves the row ready to be tapped again.
                        item.setState(DownloadState.NONE);
                        refreshItem(position);
                        followReload(item);
                    }

                    @Override
                    public void onProgress(String url, long downloaded, long total) {
                        DownloadListener.super.onProgress(url, downloaded, total);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        TextView helperIcon = findViewById(R.id.extension_search);
        helperIcon.setOnClickListener(this::onSearchClicked);
        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the activity, the first start included, reloads the list with the
        // spinner shown.
        this.startRefresh();
    }

    private void onRefresh() {
        //下拉刷新
        manualRefresh = true;
        loadExtensions();
    }

    public final void loadExtensions() {
        // Counted before the fetch, so showResults sees this load as pending even if its results
        // arrive at once.
        pendingLoads++;
        GbaColor.fetchExtensions(this::filterResults);
    }

    /**
     * A reload while the download ran put new items in the list, so the tapped index may hold
     * another row: the row equal to item takes its state and is redrawn. Posted, so a reload
     * already on its way to the list is shown first.
     */
    private void followReload(DownloadItem item) {
        recyclerView.post(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DownloadItem current = adapter.getItem(i);
                if (current != item && item.equals(current)) {
                    current.setState(item.getState());
                    refreshItem(i);
                }
            }
        });
    }

    private void filterResults(List<ExtensionBean> resources) {
        List<DownloadItem> results = new ArrayList<>();
        if (resources != null && !resources.isEmpty()) {
            for (ExtensionBean extension : resources) {
                boolean matches = true;
                // The query is read from the field when results come back, and the match is a
                // case-sensitive substring test: with query "map", a name "Minimap" matches but
                // "MapPack" does not.
                String query = searchEditText.getText().toString();
                if (searching && !TextUtils.isEmpty(query)) {
                    matches = extension.getName().contains(query);
                }
                if (matches) {
                    DownloadItem item = new DownloadItem(extension);
                    if (AppContext.getInstance().downloadItems.contains(item)) {
                        item.setState(DownloadState.DOWNLOADED);
                    } else {
                        item.setState(DownloadState.NONE);
                    }
                    results.add(item);
                }
            }
        }
        // Posted to the list view so the adapter and empty text change on the UI thread; a null or
        // empty fetch result reaches showResults as an empty list.
        recyclerView.post(() -> showResults(results));
    }

    private void showResults(List<DownloadItem> results) {
        adapter.setItems(results);
        if (results.isEmpty()) {
            // The empty message differs while a search is on.
            if (searching) {
                emptyText.setText("未搜索到插件资源");
            } else {
                emptyText.setText("暂无插件资源");
            }
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        if (manualRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Trace: onResume starts a load (1), and a search before it shows raises the count to 2;
        // the first result brings it to 1 and returns with searching still true, the second brings
        // it to 0 and ends the search. The guard keeps the count from going below zero.
        if (pendingLoads > 0) {
            pendingLoads--;
        }
        // A search made while an earlier load was on its way keeps its filter for its own load.
        if (pendingLoads > 0) {
            return;
        }
        searching = false;
    }

    private void onSearchClicked(View view) {
        performSearch();
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    public final void performSearch() {
        searching = true;
        // Focus and keyboard are dropped before the load starts; the query text stays in the field
        // and is read when results arrive.
        searchEditText.clearFocus();
        CoverSection.hideSoftInput(this);
        loadExtensions();
    }

    public void refreshItem(int position) {
        if (adapter != null) {
            // Two hops: the post runs after work already queued on the list, such as a pending
            // showResults, and the change is then sent 50 ms later. Nothing is queued until the
            // adapter exists.
            recyclerView.post(() -> postItemChanged(position));
        }
    }

    private void postItemChanged(int position) {
        recyclerView.postDelayed(() -> this.notifyItemChangedSafely(position), 50);
    }

    private void notifyItemChangedSafely(int position) {
        try {
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        // Must run before the listener and adapter setup in onCreate, since that setup reads these
        // fields.
        swipeRefreshLayout = findViewById(R.id.extension_refresh);
        recyclerView = findViewById(R.id.extension_list);
        searchEditText = findViewById(R.id.extension_search_input);
        emptyText = findViewById(R.id.extension_empty);
    }

    public final void startRefresh() {
        manualRefresh = true;
        // Unlike pull-to-refresh, the spinner is turned on here by hand.
        swipeRefreshLayout.setRefreshing(true);
        loadExtensions();
    }
}
