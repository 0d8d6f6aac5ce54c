/*
 * A tile-picker popup base that inflates a layout supplied by a subclass and wires its
 * PokeMapTilesetView and ScrollView. Picking a tile in the view reports the tile number to the
 * listener, then may close the popup after a delay, then calls the onSelectionChanged hook. When
 * shown, the popup scrolls so the current tile is visible.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ScrollView;

import com.bralerex.tools.R;

import com.bralerex.tools.widget.PokeMapTilesetView;

import app.ui.base.BasePopupWindow;
import app.db.callback.IntCallback;
import app.cache.codec.image.pairs.Tileset;

public abstract class AbstractTilePickerDialog extends BasePopupWindow {

    public PokeMapTilesetView tilesetView;

    public ScrollView scrollView;

    public IntCallback listener;

    public DialogInterface.OnShowListener showListener;

    public final int layoutId;

    /**
     * layoutId is assigned before performCreate() because onCreate inflates it.
     */
    public AbstractTilePickerDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        performCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initViews();
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    public void initViews() {
        tilesetView = findViewById(R.id.mapTilesetView);
        scrollView = findViewById(R.id.scrollView);
        tilesetView.setOnTileSelectedListener(this::onTileSelected);
        // The popup's own show callback is taken by the scroll routine, so outside code hooks in
        // through the showListener field, which that routine calls first.
        super.setOnShowListener(this::onShowScroll);
    }

    public void setSelectedTile(int tileNum) {
        tilesetView.setSelectedTileNum(tileNum);
    }

    public void setTileset(Tileset tileset) {
        tilesetView.setTileset(tileset);
    }

    public void setGridEnabled(boolean enable) {
        tilesetView.setGridEnable(enable);
    }

    // Scrolls the list so that the selected tile is in view
    private void onShowScroll(DialogInterface dialog) {
        if (showListener != null) {
            showListener.onShow(dialog);
        }

        // The tile's top y is compared against the visible band [scrollY, scrollY + height], and
        // the view scrolls only when it lies outside. For example, with scrollY 100, height 400
        // and point.y 550, 550 > 500, so scrollTo(0, 550) brings the tile's top edge to the top.
        Point point = tilesetView.getTilePoint(tilesetView.getSelectedTileNum());
        int scrollY = scrollView.getScrollY();
        int height = scrollView.getMeasuredHeight();
        if (point.y < scrollY) {
            scrollView.scrollTo(0, point.y);
        }
        else if (point.y > scrollY + height) {
            scrollView.scrollTo(0, point.y);
        }
    }

    private void onTileSelected(int tileNum) {
        if (listener != null) listener.accept(tileNum);
        if (shouldDismissOnSelect()) {
            // The 200 ms delay lets the selection show before closing. Subclasses returning false
            // from shouldDismissOnSelect keep the popup open.
            tilesetView.postDelayed(this::dismiss, 200);
        }
        onSelectionChanged(tileNum);
    }

    public boolean shouldDismissOnSelect() {
        return true;
    }

    public void onSelectionChanged(int tileNum) {

    }
}
