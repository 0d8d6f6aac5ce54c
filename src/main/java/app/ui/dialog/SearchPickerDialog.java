/*
 * A picker dialog that shows an index of options either as a grouped section list or as a
 * searchable candidate list, and reports the chosen option's coordinates. bindLayerIndex stores
 * the index and, once onCreate has found the views, builds the section adapter and reapplies the
 * stored offset. setSearchMode swaps which list is visible. Search text is ranked by doFilter and
 * posted into the candidate adapter. Choosing from either list goes through setOffset, then
 * selectionListener, then dismiss. offsetX and offsetY persist across rebinds so the highlighted
 * cell can be restored.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.shared.editor.common.util.sort.SortUtils;
import app.app.core.core.core.util.StringUtils;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.adapter.Downloader;
import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.tree.ui.list.adapter.BaseListAdapter.MapInfo;
import app.cache.bitmap.LayerIndex;
import app.loader.delay.TaskRunner;
import app.input.codec.RichTextItem;

/**
 * 通用图块搜索器
 */
public class SearchPickerDialog extends AbstractDialog {
    public RecyclerView sectionList;
    public RecyclerView candidateList;
    public CandidateAdapter candidateAdapter;
    public Downloader optionAdapter;
    public LinearLayout listLayout;
    public LinearLayout searchPanel;
    public EditText searchInput;

    // 选项集合
    public LayerIndex layerIndex = null;
    // 当前选择的坐标
    public int offsetX = 0;
    public int offsetY = 0;
    public TaskRunner taskRunner;
    public MapInfo selectionListener;

    /**
     * taskRunner and candidateAdapter are created here rather than in onCreate, so setSearchMode
     * and scheduleFilter can use them before the dialog has been shown.
     */
    public SearchPickerDialog(@NonNull Context context) {
        super(context, 300);
        this.taskRunner = new TaskRunner();
        this.candidateAdapter = new CandidateAdapter();
    }

    public final void scheduleFilter(CharSequence text) {
        taskRunner.run(new FilterTask(this, text));
    }

    public static void requestFilter(SearchPickerDialog dialog, CharSequence text) {
        dialog.scheduleFilter(text);
    }

    public static MapInfo getSelectionListener(SearchPickerDialog dialog) {
        return dialog.selectionListener;
    }

    public static LayerIndex getLayerIndex(SearchPickerDialog dialog) {
        return dialog.layerIndex;
    }

    /**
     * Empty text returns every item of every row in row order, unsorted. Otherwise only options
     * whose score is not -1 are kept. Kept options are ordered by their recorded scores.
     */
    private void doFilter(CharSequence text) {
        List<app.cache.core.map.bitmap.MapInfo> resultOptions = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            for (app.cache.bitmap.BaseListAdapter sectionTile : layerIndex.getRows()) {
                resultOptions.addAll(sectionTile.getItems());
            }
        } else {
            Map<app.cache.core.map.bitmap.MapInfo, Float> optionScoreMap = new HashMap<>();
            for (app.cache.bitmap.BaseListAdapter group : layerIndex.getRows()) {
                for (app.cache.core.map.bitmap.MapInfo option : group.getItems()) {
                    RichTextItem itemDrawable = option.getRichText();
                    // The option's rich text is loaded before its describe() string is scored.
                    if (!itemDrawable.hasText()) {
                        itemDrawable.loadFromReader();
                    }

                    float matchScore = StringUtils.matchScore(text, option.describe());
                    if (matchScore != -1) {
                        resultOptions.add(option);
                        optionScoreMap.put(option, matchScore);
                    }
                }
            }

            // 排序
            SortUtils.sort(resultOptions, new MapValueComparator(optionScoreMap));
        }

        // The list is handed to the candidate view's message queue, so the adapter is only updated
        // on the UI thread whichever thread ran the filter.
        candidateList.post(() -> {
            updateCandidates(resultOptions);
        });
    }

    @Override
    public void dismiss() {
        // Leaving search mode on dismiss means the next show opens on the section list with no
        // stale candidates.
        super.dismiss();
        setSearchMode(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a second press closes the dialog.
        if (searchPanel.isShown()) {
            setSearchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_search_picker);

        int screenHeight = DensityUtils.getDisplayHeight(context);
        int bottomHeight = DensityUtils.getNavigationBarHeight(context);
        // -1 is MATCH_PARENT width. The height is the display minus the navigation bar.
        getWindow().setLayout(-1, screenHeight - bottomHeight);

        sectionList = findViewById(R.id.section_list);
        candidateList = findViewById(R.id.color_list);
        listLayout = findViewById(R.id.list_layout);
        searchPanel = findViewById(R.id.search_panel);
        searchInput = findViewById(R.id.edit_content);

        sectionList.setLayoutManager(new LinearLayoutManager(context));
        candidateList.setLayoutManager(new LinearLayoutManager(context));
        candidateList.setAdapter(new SectionAdapter(candidateAdapter));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            onCloseClick(v);
        });

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            onCancelClick(v);
        });

        findViewById(R.id.btn_search).setOnClickListener(v -> {
            onSearchClick(v);
        });

        findViewById(R.id.btn_search_back).setOnClickListener(v -> {
            onSearchBackClick(v);
        });

        // The x and y the binder passes are ignored; the selection uses the option's own
        // coordinates.
        candidateAdapter.setItemBinder((option, x, y) -> onOptionSelected(option, x, y));
        // If bindLayerIndex was called before the views existed, it returned early, so this call
        // builds the section adapter. layerIndex must be set by then.
        bindLayerIndex(layerIndex);

        // 搜索选项变化监听
        searchInput.addTextChangedListener(new EditTextWatcher2(this));
        // Returning true consumes every editor action from the keyboard.
        searchInput.setOnEditorActionListener((v, actionId, event) -> true);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onOptionSelected(app.cache.core.map.bitmap.MapInfo option, int x, int y) {
        int ox = option.getX();
        int oy = option.getY();
        setOffset(ox, oy);

        if (selectionListener != null) {
            selectionListener.onChildClick(ox, oy);
        }
        dismiss();
    }

    // 搜索
    private void onSearchClick(View view) {
        setSearchMode(true);
    }

    public final void setSearchMode(boolean enable) {
        // Pending filter work is cancelled and candidates are cleared first, so results from an
        // earlier query cannot appear after a mode switch.
        taskRunner.cancel();
        candidateAdapter.clear();
        if (enable) {
            //入搜索模式
            searchInput.setText("");
            listLayout.setVisibility(View.GONE);
            searchPanel.setVisibility(View.VISIBLE);
            sectionList.setVisibility(View.GONE);
            candidateList.setVisibility(View.VISIBLE);
            // The keyboard request is delayed 150 ms, after the panel has been made visible.
            searchInput.postDelayed(() -> focusSearch(), 150);
        } else {
            //退出搜素模式
            listLayout.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
            sectionList.setVisibility(View.VISIBLE);
            candidateList.setVisibility(View.GONE);
            CoverSection.hideSoftInput(searchInput);
        }
    }

    private void focusSearch() {
        CoverSection.showSoftInput(searchInput);
    }

    private void onSearchBackClick(View v) {
        setSearchMode(false);
    }

    public void setSelectionListener(MapInfo listener) {
        this.selectionListener = listener;
    }

    public void showAt(int ox, int oy) {
        // show() comes first because the adapter only exists after onCreate has run and the index
        // was non-empty.
        super.show();
        if (optionAdapter != null) {
            setOffset(ox, oy);
            optionAdapter.refreshSelected();
        }
    }

    public void restoreSelections(RichTextItem... drawables) {
        // Null or empty input returns without rebinding.
        if (drawables == null || drawables.length == 0) {
            return;
        }
        // Drawables are keyed by index, so with duplicate indices the last one wins.
        Map<Integer, RichTextItem> map = new HashMap<>();
        for (RichTextItem tmp : drawables) {
            map.put(tmp.getIndex(), tmp);
        }

        layerIndex.forEachBlock(region -> {
            RichTextItem drawable = map.get(region.getRichText().getIndex());
            if (drawable != null) {
                region.setRichText(drawable);
            }
        });

        // Rebinding rebuilds the section adapter so the replaced drawables are displayed.
        bindLayerIndex(layerIndex);
    }

    // 筛选图块
    public void filter(CharSequence text) {
        doFilter(text);
    }

    private void updateCandidates(List<app.cache.core.map.bitmap.MapInfo> options) {
        candidateAdapter.setItems(options);
    }

    // 设置显示的目标
    public void setOffset(int ox, int oy) {
        // Negative coordinates are ignored. For example (-1, -1) from an unmatched click leaves
        // the previous offset and highlight unchanged.
        if (ox >= 0 && oy >= 0) {
            this.offsetX = ox;
            this.offsetY = oy;
            if (optionAdapter != null) {
                optionAdapter.selectCell(ox, oy);
            }
        }
    }

    public void bindLayerIndex(LayerIndex layerIndex) {
        this.layerIndex = layerIndex;
        // An empty index is stored but gets no adapter.
        if (layerIndex.isEmpty()) {
            return;
        }

        if (sectionList == null) {
            return;
        }

        // A new adapter is created on every bind. Only group 0 is expanded, and the stored offset
        // is reapplied so the highlight survives the rebuild.
        optionAdapter = new Downloader(getContext(), layerIndex);
        optionAdapter.setOnChildClickListener(childClickListener);
        optionAdapter.expandGroup(0);
        sectionList.setAdapter(optionAdapter);
        setOffset(offsetX, offsetY);
    }

    public final MapInfo childClickListener = new MapInfo() {
        @Override
        public void onChildClick(int index, int offsetX) {
            LayerIndex.Point2 option = layerIndex.findPosition(index, offsetX);
            if (option == null) {
                // A position that findPosition cannot resolve becomes (-1, -1). setOffset ignores
                // it, yet the listener still receives those values.
                option = new LayerIndex.Point2(-1, -1);
            }

            SearchPickerDialog.this.setOffset(option.x, option.y);

            if (selectionListener != null) {
                selectionListener.onChildClick(option.x, option.y);
            }

            dismiss();
        }
    };

    // 搜索出来的候选列表
    public static class CandidateAdapter extends LayoutAdapter<app.cache.core.map.bitmap.MapInfo> {
        public CandidateAdapter() {
            super(R.layout.item_dlg_candidate);
        }

        @Override
        public void onBind(ViewHolder<app.cache.core.map.bitmap.MapInfo> holder, app.cache.core.map.bitmap.MapInfo data, int bindingAdapterPosition, int requestCode) {
            // Each candidate row shows only the option's describe() text.
            TextView textView = (TextView) holder.findViewById(R.id.text_name);
            textView.setText(data.describe());
        }
    }

    // 比较器
    public static int compareByScore(Map<app.cache.core.map.bitmap.MapInfo, Float> scoreMap, app.cache.core.map.bitmap.MapInfo lhs, app.cache.core.map.bitmap.MapInfo rhs) {
        float scoreX = scoreMap.get(rhs);
        float scoreY = scoreMap.get(lhs);
        int ret = Float.compare(scoreX, scoreY);
        return ret == 0 ? lhs.describe().compareTo(rhs.describe()) : ret;
    }
}
