package app.editor.core.ui.initialitems;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.InitialThingActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.fn.compare.TileFormat;
import app.ui.adapter.FilterAdapter;
import app.cache.io.ByteUtils;
import app.cache.IntPoint;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.db.callback.Action;
import app.about.ui.ActivityPresenter;

public class BlockPopup extends ActivityPresenter<InitialThingActivity> {

    public FilterAdapter adapter = null;
    public RecyclerView recyclerView;
    public int pageIndex = 1;
    public List<IntPoint> selectedItems = new ArrayList<>();
    public int itemOffset;
    public View footerView;
    public View deleteButton;
    public View imagePtrCheck;
    public TextView titleText;
    public TextView selectionTip;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.activity_initial_item);
        adapter = new FilterAdapter(activity);
        adapter.setItems2(activity.getItems());
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        footerView = findView(R.id.add_item);
        deleteButton = findView(R.id.delete_item);
        imagePtrCheck = findView(R.id.toggle_finish);
        titleText = (TextView) findView(R.id.title_text);
        selectionTip = (TextView) findView(R.id.image_cache);

        footerView.setOnClickListener(this::onFooterClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        findView(R.id.palette_parent).setOnClickListener(this::onCancelClick);
        findView(R.id.floor_count).setOnClickListener(this::onRefreshClick);
        loadItems();
    }

    @Override
    public boolean onBackPressed() {
        // While in selection mode, Back only leaves that mode and does not close the screen.
        if (adapter == null || !adapter.isSelectionMode()) {
            return super.onBackPressed();
        } else {
            hideSelection();
            return true;
        }
    }


    /**
     * Keeps a baseline copy of the list as last read or written; getLayerMap compares against it
     * to detect edits.
     */
    public final void setSelectedItems(List<IntPoint> selectedItems) {
        this.selectedItems.clear();
        for (IntPoint item : selectedItems) {
            this.selectedItems.add(item.copy());
        }
    }


    @Override
    public int handleResult(int startOffset, LayerMap gameSession) {
        int length = 0;
        ByteChunk chunk = gameSession.get("pcItemsBuffer");
        if (chunk != null) {
            length += chunk.encodeDefault(reader, startOffset + length, true);
            // Takes the baseline again after writing, so a second save with no edits adds no
            // chunk.
            setSelectedItems(adapter.getItems());
        }
        return length;
    }

    public final void loadItems() {
        List<IntPoint> items = new ArrayList<>();
        // run fills items and itemOffset; the adapter receives the items only in onSuccess.
        runTask(new Action() {

            @Override
            public void perform() {
                int defaultItem = reader.getActionList().getMapping().NewGameInitPCItems();
                // The list starts a fixed distance past the offset from NewGameInitPCItems, and
                // that distance differs per project.
                switch (reader.getActionList().version.getProjectName()) {
                    case RUBY:
                        defaultItem += 88;
                        itemOffset = reader.readIntPointer(defaultItem);
                        break;
                    case FIRE_RED:
                        defaultItem += 80;
                        itemOffset = reader.readIntPointer(defaultItem);
                        break;
                    default:
                        defaultItem += 96;
                        itemOffset = reader.readIntPointer(defaultItem);
                        break;
                }
                // Reads at most 100 four-byte entries, with the code at +0 and the count at +2. It
                // stops at the first entry whose code or count is zero.
                for (int i = 0; i < 400; i += 4) {
                    int itemCode = reader.readShortValue(itemOffset + i);
                    int itemCount = reader.readShortValue(itemOffset + i + 2);
                    if (itemCode == 0 || itemCount == 0) {
                        // 读到末尾了
                        break;
                    } else {
                        IntPoint itemSelectedForwarder2 = new IntPoint(itemCode, itemCount);
                        items.add(itemSelectedForwarder2);
                    }

                }
                setSelectedItems(items);

            }

            @Override
            public void undo() {
                adapter.reset();
                adapter.setItems(items);
                // Records how many entries were read, because getLayerMap sizes the chunk from
                // this count.
                pageIndex = items.size();
                setTipVisible(items.isEmpty());
            }
        });
    }

    private void onFooterClick(View view) {
        // Alpha doubles as the enabled flag, so clicks count only while the view is fully opaque.
        if (footerView.getAlpha() != 1F) {
            return;
        }
        showSelection();
    }

    public final void showSelection() {
        adapter.setSelectionMode(true);
        titleText.setText("请选择要删除的道具");
        imagePtrCheck.setVisibility(View.VISIBLE);
        footerView.setAlpha(0.6F);
        deleteButton.setAlpha(0.6F);
        activity.setLoading(true);
    }

    public final void hideSelection() {
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
        }
        imagePtrCheck.setVisibility(View.GONE);
        // The footer stays dimmed while something is still selected.
        footerView.setAlpha(!adapter.hasItems() ? 0.6F : 1F);
        deleteButton.setAlpha(1F);
        activity.setLoading(false);
    }


    private void onDeleteClick(View view) {
        if (deleteButton.getAlpha() != 1F) {
            return;
        }
        adapter.addPoint(new IntPoint(1, 1));
        setTipVisible(false);
    }

    private void resetSelection() {
        hideSelection();
        setTipVisible(!adapter.hasItems());
    }

    public final void refreshAdapter() {
        if (adapter.isSelectionMode()) {
            adapter.removeSelected();
        }
    }

    private void onCancelClick(View view) {
        hideSelection();
    }

    private void onRefreshClick(View view) {
        refreshAdapter();
        // Posted so the reset runs after the adapter change has been handled.
        recyclerView.post(this::resetSelection);
    }

    public final void setTipVisible(boolean visible) {
        if (visible) {
            selectionTip.setVisibility(View.VISIBLE);
            footerView.setAlpha(0.6F);
        } else {
            selectionTip.setVisibility(View.GONE);
            footerView.setAlpha(1F);
        }
    }

    @Override
    public String getTitle() {
        return "电脑初始道具";
    }

    @Override
    @NonNull
    public LayerMap createLayerMap() {
        LayerMap layerMap = super.createLayerMap();
        if (adapter != null) {
            List<IntPoint> items = adapter.getItems();
            // If the list is unchanged, no chunk is added, so nothing is written back.
            if (selectedItems.equals(items)) return layerMap;
            List<Byte> buffer = new ArrayList<>();
            items.forEach(item -> {
                ByteUtils.addShort(buffer, item.getX());
                ByteUtils.addShort(buffer, item.getY());
            });
            // 列表以 0, 0 结尾
            ByteUtils.addShort(buffer, 0);
            ByteUtils.addShort(buffer, 0);
            ByteChunk chunk = new ByteChunk(
                    itemOffset, TileFormat.toByteArray(buffer), (pageIndex + 1) * 4, true);
            layerMap.put("pcItemsBuffer", chunk);
        }
        return layerMap;
    }


}
