/*
 * A popup that shows tile images in a vertical list and reports the tapped position. onCreate sets
 * the layout and calls initViews, which builds the layout manager and adapter; selectAndScroll
 * depends on both. A tap selects the item, scrolls it into view if it is off screen, tells the
 * listener, and then closes the popup shortly afterwards.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.adapter.ImageSelectAdapter;
import app.ui.base.BasePopupWindow;

/**
 * 瓦片选择对话框。
 */
public class TileSelectDialog extends BasePopupWindow {

    public RecyclerView recyclerView;
    public ImageSelectAdapter imageAdapter;
    public LinearLayoutManager layoutManager;
    public OnTileSelectListener listener;

    public TileSelectDialog(Context context) {
        super(context);
        performCreate();
    }

    /**
     * The boolean from the adapter is ignored. The dismissal is posted 200 ms later on the list,
     * so the new selection is visible briefly before the popup closes.
     */
    private void onTileClicked(Boolean aBoolean, int position) {
        selectAndScroll(position);

        if (listener != null) {
            listener.onTileSelected(position);
        }
        recyclerView.postDelayed(TileSelectDialog.this::dismiss, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tile_select);
        initViews();
    }

    /**
     * Scrolls only when the selection lies outside the visible range. Example: with rows 3–8
     * visible, selecting 12 scrolls to 12, while selecting 5 leaves the list where it is. When no
     * row is visible the first position is -1, so any selection at or past the last position
     * scrolls.
     */
    public void selectAndScroll(int position) {
        imageAdapter.setSelectedPosition(position);

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        int selectedItemPosition = imageAdapter.getSelectedPosition();

        if (selectedItemPosition < firstVisibleItemPosition) {
            recyclerView.scrollToPosition(selectedItemPosition);
        } else if (selectedItemPosition > lastVisibleItemPosition) {
            recyclerView.scrollToPosition(selectedItemPosition);
        }
    }

    public void setOnTileSelectListener(OnTileSelectListener listener) {
        this.listener = listener;
    }

    public void initViews() {
        setWidth(DensityUtils.getDisplayWidth(getContext()));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageSelectAdapter(getContext());
        recyclerView.setAdapter(imageAdapter);

        imageAdapter.setOnItemClickListener(this::onTileClicked);
    }

    /**
     * Receives the adapter position of the tapped tile, after the selection has already been
     * updated.
     */
    public interface OnTileSelectListener {
        void onTileSelected(int position);
    }
}
