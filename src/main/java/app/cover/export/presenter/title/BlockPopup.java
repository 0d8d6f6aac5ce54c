package app.cover.export.presenter.title;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cover.export.AppConstants;
import app.editor.callback.ActivityDelegate;
import app.cover.export.dialog.TaskRunner;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.PaletteColor;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.HashMap;
import java.util.Map;

public class BlockPopup extends ActivityPresenter<ActivityCoverTitle> {
    public static final String[] TITLES = {
        "", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"
    };

    public static class BackgroundParams {
        public int hue = 0, saturation = 0, lightness = 0;
        public int contrast = 0, offset = 0, enabled = 0;
        public int brightness = 0, value = 0, flag = 0;

        public BackgroundParams() {}
    }

    public final Map<Integer, BackgroundResult> results = new HashMap<>();
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public final ActivityDelegate mAppInitializer = new BackgroundTask(this);
    public TaskRunner taskRunner;
    public LinearLayout container;
    public CheckBox checkBox;
    public LayerImage[] layers;
    public BtnTextView xView, yView;
    public GbaLayerImageView layerView;
    public TextView label;
    public int savedX, savedY, savedSingleY;
    public PaletteColor loading = null;

    public final void setupOpenClose() {
        setOpenCloseAction(
                new AppConstants.OpenCloseAction() {
                    @Override
                    public void onRefresh() {
                        getLayerView(BlockPopup.this).invalidate();
                        getInfoView(BlockPopup.this).onRefresh();
                    }

                    @Override
                    public void onInit() {
                        reset(BlockPopup.this);
                        BackgroundResult result = getBackgroundResult(BlockPopup.this);
                        getResults(BlockPopup.this).put(2, result);
                        if (result != null) {
                            // Key 2 is put even when the result is null, so a lookup can find the
                            // key with a null value. Its offset is then left as it was.
                            getParamsArray(BlockPopup.this)[2].offset = result.getValue();
                        }
                        result = getTitleResult(BlockPopup.this);
                        getResults(BlockPopup.this).put(3, result);
                        // Unlike keys 0, 1 and 2, this result is used with no null check.
                        getParamsArray(BlockPopup.this)[3].offset = result.getValue();
                        result = getBannerResult(BlockPopup.this);
                        getResults(BlockPopup.this).put(0, result);
                        if (result != null) {
                            // The banner stores getOffset() here, where the other layers store
                            // getValue().
                            getParamsArray(BlockPopup.this)[0].offset = result.getOffset();
                        }
                        result = cachedLayer(BlockPopup.this);
                        getResults(BlockPopup.this).put(1, result);
                        if (result != null) {
                            getParamsArray(BlockPopup.this)[1].offset = result.getValue();
                        }
                        int start = imageSource(BlockPopup.this);
                        int paletteStart = getLogoPaletteAddress(BlockPopup.this);
                        RomOffsetInfoView infoView = getInfoView(BlockPopup.this);
                        infoView.addItem("标志图片地址", start);
                        infoView.addItem("标志调色板地址", paletteStart);
                        PaletteColor[] colors =
                                getPaletteLoader(BlockPopup.this).loadPalette(paletteStart, 16);
                        FrameCursor cursor = createCursor(BlockPopup.this, 32, 64, start, colors);
                        getResults(BlockPopup.this).put(4, cursor.getResult());
                        // The cursor's flag goes into the default state, not into slot 4 of the
                        // params array.
                        getDefaultState(BlockPopup.this).flag = cursor.getFlag();
                        getParamsArray(BlockPopup.this)[4].offset = cursor.getResult().getValue();
                        setStatusCode(BlockPopup.this, getStatusCode(BlockPopup.this));
                        applyColorTable(BlockPopup.this, getColorTable(BlockPopup.this));
                        getParamsArray(BlockPopup.this)[4].enabled = getCoordinateY(BlockPopup.this);
                        getParamsArray(BlockPopup.this)[4].brightness = getPageCount(BlockPopup.this);
                        infoView = getInfoView(BlockPopup.this);
                        infoView.addItem("标题光泽图片", getTitleGlowImage(BlockPopup.this));
                        infoView.addItem("标题光泽调色板", getTitleGlowPalette(BlockPopup.this));
                        infoView.addItem("火球图片", getFireImage(BlockPopup.this));
                        infoView.addItem("火球调色板", getFirePalette(BlockPopup.this));
                        applyFireTable(BlockPopup.this, getFireTable(BlockPopup.this));
                        // The params array must hold at least six entries, because index 5 is
                        // written here.
                        getParamsArray(BlockPopup.this)[5].brightness = getFireOffset(BlockPopup.this);
                    }
                });
    }

    public final void updateControls() {
        // -1 means no layer is selected. Positions outside -1 to 4 match no case, so the container
        // and the clickable state of layers[5] stay as they were.
        int selectedLayerPosition = layerView.getSelectedLayerPosition();
        // Layer 3 edits only its Y coordinate, layer 4 edits X and Y
        switch (selectedLayerPosition) {
            case -1:
                layers[5].setClickable(false);
                // 8 and 0 are Android's View.GONE and View.VISIBLE.
                container.setVisibility(8);
                break;
            case 0:
                container.setVisibility(8);
                layers[5].setClickable(false);
                break;
            case 1:
            case 2:
                layers[5].setClickable(false);
                container.setVisibility(8);
                break;
            case 3:
                // Layer 5 can only be clicked while layer 3 is selected, and only if layer 3 is
                // visible.
                layers[5].setClickable(layers[3].isVisible());
                container.setVisibility(0);
                label.setText("坐标Y");
                xView.setVisibility(8);
                yView.setValue(savedSingleY);
                break;
            case 4:
                container.setVisibility(0);
                label.setText("坐标X/Y");
                xView.setVisibility(0);
                layers[5].setClickable(false);
                xView.setValue(savedX);
                yView.setValue(savedY);
                break;
        }
        if (selectedLayerPosition != -1) {
            // For any selection, the checkbox mirrors the selected layer's visibility.
            checkBox.setVisibility(0);
            checkBox.setChecked(layerView.getSelectedLayer().isVisible());
        } else {
            checkBox.setVisibility(8);
        }
        // postInvalidate queues the redraw, so this also works when called off the UI thread.
        layerView.postInvalidate();
    }

    public final int getLayerCount() {
        return activity.getSource().getCount();
    }
}
