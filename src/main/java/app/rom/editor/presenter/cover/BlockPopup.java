package app.rom.editor.presenter.cover;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.ui.dialog.ColorReplaceDialog;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.editor.callback.ActivityDelegate;

public class BlockPopup extends ActivityPresenter<ActivityCoverTitle> {

    public static class BackgroundParams {
        public int hue = 0;
        public int saturation = 0;
        public int contrast = 0;
        public int gamma = 0;
        public int alpha = 0;
        public int enabled = 0;
        public int brightness = 0;
        public int level = 0;
        public int mode = 0;

        public BackgroundParams() {
        }
    }

    // Layer names for the spinner; entry 0 is blank.
    public static final String[] labels = {"", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"};

    public int currentIndex;
    public PaletteColor[] paletteEntries;
    public CheckBox layerCheckBox;
    public int currentMode;
    public BtnTextView firstButton;
    public List<PaletteColor> paletteColors;
    public List<PaletteColor> sourceColors;
    public LinearLayout container;
    public List<PaletteColor> targetColors;
    public TextView coordinateLabel;
    public List<PaletteColor> backupColors;
    public BtnTextView secondButton;
    public RomOffsetInfoView offsetInfoView;
    public int pendingCount;
    public ColorReplaceDialog imageSource;
    public GbaLayerImageView layerImageView;
    public BackgroundResult currentResult;
    public Spinner paletteSpinner;
    public LayerImage[] layers;

    public boolean suppressSpinner = true;

    public final Map<Integer, BackgroundResult> resultMap = new HashMap<>();
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public BackgroundParams pendingParams = new BackgroundParams();
    public PaletteColor selectedColor = null;
    public final ActivityDelegate accessor = new BackgroundTask(this);

    private void applyResult(final BackgroundResult result) {
        currentResult = result;
        final Bitmap bitmap = result.getBitmap();
        // An imported result always goes to slot 1, in both the cache and the layer array, so the
        // two stay in step.
        bitmapCache.put(1, bitmap);
        layers[1].bitmap = bitmap;
        // postInvalidate schedules the redraw, so this also works when called off the UI thread.
        layerImageView.postInvalidate();
        showMessage("导入成功");
    }

    private void onLayerChecked(final CompoundButton button, final boolean checked) {
        final int currentLayerIdx = layerImageView.getSelectedLayerPosition();
        layers[currentLayerIdx].setClickable(checked);

        // Layer 3 carries layer 5 with it, so checking or unchecking layer 3 sets clickability on
        // both.
        if (currentLayerIdx == 3) {
            layers[5].setClickable(checked);
        }

        layerImageView.postInvalidate();
    }

    /**
     * Only the type argument is used; the layer and the two ints are ignored.
     */
    private void onLayerSelected(final LayerImage layer, final int type, final int unused1, final int unused2) {
        layerImageView.setSelectedLayer(type);
        // Runs after setSelectedLayer so the controls read the newly chosen layer.
        refreshLayerControls();
        final int currentPaletteIdx = paletteSpinner.getSelectedItemPosition();

        // The spinner's blank first entry shifts each layer one position down.
        if (currentPaletteIdx != type + 1) {
            // The flag is raised before each selection made in code here, and it also starts out
            // true; the call is skipped when the spinner already shows this layer.
            suppressSpinner = true;
            paletteSpinner.setSelection(type + 1);
        }
    }
}
