/*
 * A confirm/cancel popup showing one tile bitmap in a disabled PokeMapTilesetView. The view is
 * sized from the bitmap's dimensions converted with dp2px. Confirm closes the popup and then runs
 * the confirm callback; cancel only closes it.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.PokeMapTilesetView;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BasePopupWindow;
import app.cache.bitmap.BitmapTile;

public class TilePreviewDialog extends BasePopupWindow {

    public PokeMapTilesetView tilesetView;

    public Runnable confirmListener;

    public TilePreviewDialog(Context context) {
        super(context);
        // Unlike TileListDialog, creation is triggered from the constructor, so setters can be
        // called right after construction.
        performCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tile_preview);
        setWidth(DensityUtils.getDisplayWidth(getContext()));
        tilesetView = findViewById(R.id.mapTilesetView);
        tilesetView.setEnabled(false);
        // The view is disabled and given tile number -1, so it only displays the preview image.
        tilesetView.setSelectedTileNum(-1);
        findViewById(R.id.btCancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btConfirm).setOnClickListener(this::onConfirmClicked);
    }

    public void setOnConfirmListener(Runnable listener) {
        this.confirmListener = listener;
    }

    public void setGridEnabled(boolean v) {
        tilesetView.setGridEnable(v);
    }

    public void setPreviewTile(BitmapTile bt) {
        ViewGroup.LayoutParams params = tilesetView.getLayoutParams();
        // Null clears the image and leaves the previous size in the layout params. Otherwise, a
        // 128×64 bitmap gives dp2px(128) by dp2px(64).
        if (bt == null) {
            tilesetView.setImageDrawable(null);
        }
        else {
            params.width = DensityUtils.dp2px(bt.bitmap.getWidth());
            params.height = DensityUtils.dp2px(bt.bitmap.getHeight());
            tilesetView.setImageBitmap(bt.bitmap);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * The popup closes before the callback runs.
     */
    private void onConfirmClicked(View view) {
        dismiss();
        if (confirmListener != null) confirmListener.run();
    }
}
