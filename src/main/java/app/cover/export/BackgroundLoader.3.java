package app.cover.export;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.ui.dialog.ColorReplaceDialog;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;
import app.gba.tools.util.BitmapUtils;
import app.util.PaletteData.FrameCursor;
import app.util.PaletteData.PaletteColor;
import app.gba.tools.util.rom.RomSession;

public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {
    public RomOffsetInfoView romOffsetInfo;

    public static final String[] pageTitles = new String[]{
            "", "背景横幅", "按键提示&版权声明", "背景", "标题", "标志"
    };

    public int currentIndex;

    public GbaLayerImageView layerImageView;
    public LinearLayout container;
    public ColorReplaceDialog imageSource;

    public Spinner typeSpinner;

    public TextView coordinateLabel;

    public BtnTextView offsetXBtn;
    public BtnTextView offsetYBtn;
    public CheckBox checkBox;

    public LayerImage[] layers;
    public List<PaletteColor> colorList;

    public BackgroundParams tempParams = new BackgroundParams(null);

    public final ActivityDelegate listener = new LayerListenerAdapter(this);

    public final int getOffsetXRange() {
        final int dataByte = session.getCurrentImage().getWidth();
        return session.maxOffset(dataByte) - 0x20;
    }

    public final int getLayerCount() {
        return session.getCurrentImage().getLayerCount();
    }

    public final FrameCursor createFrameCursor(final int p, final PaletteColor[] img) {
        // This always starts the descriptor at tile coordinates 0,0. Only the palette index and
        // colors vary.
        return createTileDescriptor(0,0, p, img);
    }
    public final int getSelectedIndex() {
        return session.getCurrentImage().getIndex();
    }

    //开始导入图片
    public final void importImage() {
        // The spinner position indexes pageTitles directly, so the title needs no -1 adjustment,
        // unlike the layer index.
        final String filter = "导入" + pageTitles[typeSpinner.getSelectedItemPosition()] + "图片";
        FileBrowserActivity.startWithType(activity, filter, 1, listener);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void bindViews() {
        layerImageView = (GbaLayerImageView) findViewById(2131231548);
        typeSpinner = (Spinner) findViewById(2131232206);
        checkBox = (CheckBox) findViewById(2131231115);
        container = (LinearLayout) findViewById(2131231978);
        coordinateLabel = (TextView) findViewById(2131232644);
        offsetXBtn = (BtnTextView) findViewById(2131231248);
        offsetYBtn = (BtnTextView) findViewById(2131231249);
        romOffsetInfo = (RomOffsetInfoView) findViewById(2131232449);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        setContentView(2131427365);
        // Views must be bound before any listener or layer setup below dereferences them.
        bindViews();
        LayerImage glossLayer = new LayerImage("光泽",
                BitmapUtils.decodeResource(activity, 2131165683, 64, 64));
        // The gloss layer is neither selectable nor movable by touch. Its vertical offset changes
        // only through the Y buttons, which target index 5 whenever the 标志 layer is not selected.
        glossLayer.setSelectable(false);
        glossLayer.setMovable(false);
        // Layer indices 0..4 match pageTitles[1..5], so a spinner position p always maps to layer
        // p - 1. The gloss layer sits last at index 5 and has no spinner entry.
        LayerImage[] layerArray = layers = new LayerImage[]{new LayerImage("背景横幅"),
                new LayerImage("按键提示&版权声明"),
                new LayerImage("背景"), new LayerImage("标题"),
                new LayerImage("标志"), glossLayer};
        // The layers are attached before listeners are wired, so click callbacks always see the
        // full six-entry array.
        layerImageView.setLayers(layerArray);
        layerImageView.setOnLayerClickListener((layer, i, i1, i2) -> onLayerClick(layer,
                i, i1, i2));
        offsetXBtn.setMin(-16);
        offsetXBtn.setMax(255);
        offsetXBtn.setLongTouchEnable(true);
        offsetXBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                // The X buttons only ever move layer 4 (标志). Horizontal movement is limited to
                // -16..255 by the button bounds set above.
                BackgroundLoader.incrementOffsetX(BackgroundLoader.this);
                BackgroundLoader.getLayers(BackgroundLoader.this)[4].offsetX = BackgroundLoader.getOffsetXValue(BackgroundLoader.this);
                BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .postInvalidate();
            }

            @Override
            public void onDecrease() {
                BackgroundLoader.decrementOffsetX(BackgroundLoader.this);
                BackgroundLoader.getLayers(BackgroundLoader.this)[4].offsetX = BackgroundLoader.getOffsetXValue(BackgroundLoader.this);
                BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .postInvalidate();
            }
        });
        // The Y range starts at -32 rather than the -16 used for X.
        offsetYBtn.setMin(-32);
        offsetYBtn.setMax(255);
        offsetYBtn.setLongTouchEnable(true);
        offsetYBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                // 选中标志图层时调整标志，否则调整光泽图层
                if (BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .getSelectedLayerPosition() == 4) {
                    BackgroundLoader.incrementOffsetY(BackgroundLoader.this);
                    // Both Y branches copy the counter into the layer after changing it. Otherwise
                    // the preview would draw a stale offset until the next change.
                    BackgroundLoader.getLayers(BackgroundLoader.this)[4].offsetY = BackgroundLoader.getPageCount(BackgroundLoader.this);
                } else {
                    BackgroundLoader.incrementTitleOffset(BackgroundLoader.this);
                    BackgroundLoader.getLayers(BackgroundLoader.this)[5].offsetY = BackgroundLoader.getTitleOffset(BackgroundLoader.this);
                }
                BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .postInvalidate();
            }

            @Override
            public void onDecrease() {
                if (BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .getSelectedLayerPosition() == 4) {
                    BackgroundLoader.decrementOffsetY(BackgroundLoader.this);
                    BackgroundLoader.getLayers(BackgroundLoader.this)[4].offsetY = BackgroundLoader.getPageCount(BackgroundLoader.this);
                } else {
                    BackgroundLoader.decrementPageIndex(BackgroundLoader.this);
                    BackgroundLoader.getLayers(BackgroundLoader.this)[5].offsetY = BackgroundLoader.getTitleOffset(BackgroundLoader.this);
                }
                BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .postInvalidate();
            }
        });
        typeSpinner.setAdapter(new ArrayAdapter(activity, 2131427738,
                pageTitles));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 下拉框第一项为空，图层序号比位置小1
                BackgroundLoader.getLayerImageView(BackgroundLoader.this)
                        .setSelectedLayer(position - 1);
                if (BackgroundLoader.isUpdating(BackgroundLoader.this)) {
                    BackgroundLoader.setUpdating(BackgroundLoader.this, false);
                    return;
                }
                BackgroundLoader.refreshPreview(BackgroundLoader.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        checkBox.setOnCheckedChangeListener((button, checked) -> onCheckBoxChanged(button, checked));
        ((Button) findViewById(2131230987)).setOnClickListener(view -> onApplyClick(view));
        ((Button) findViewById(2131230963)).setOnClickListener(view -> onCancelClick(view));
        ((Button) findViewById(2131231028)).setOnClickListener(view -> onImportClick(view));
        (imageSource = new ColorReplaceDialog(activity))
                .setListener(result -> onDialogResult(result));
        // The cover is loaded last, after every listener and the dialog exist, so changes made
        // during loading reach handlers that are already wired.
        loadCover();
    }

    public final int getMaxOffsetY() {
        final int offset = session.getCurrentImage().getHeight();
        return session.maxOffset(offset) - 32;
    }
    public final int getMaxHeight(){
        return session.getCurrentImage().getMaxHeight();
    }

    public final boolean checkImageSize(final FileEntry file) {
        // Only the image size is read here, so an import with the wrong size is rejected before
        // any pixels are decoded.
        final Size size = BitmapUtils.getImageSize(file.getPath());
        final int width = size.getWidth();
        final int height = size.getHeight();
        String errorMsg = null;

        final int selectedLayerPosition = layerImageView.getSelectedLayerPosition();
        // The switch uses the layer that is currently selected, not the spinner text. Layers 0-3
        // need 240*160 and layer 4 needs 32*64. Any other position, such as -1 for the empty
        // spinner entry or 5, produces no error and is accepted.
        switch (selectedLayerPosition) {
            case 0:
            case 1:
            case 2:
            case 3:
                // 背景横幅、按键提示、背景、标题
                if (width != 240 || height != 160) {
                    errorMsg = "只能导入240*160大小的图片";
                }
                break;
            case 4: // 标志
                if (width != 32 || height != 64) {
                    errorMsg = "只能导入32*64大小的图片";
                }
                break;
        }

        if(errorMsg == null) { //尺寸正确，不用额外处理
            return true;
        }
        showError(errorMsg);
        return false;
    }

    public List<PaletteColor> paletteColors;
    public List<PaletteColor> backgroundEntries;
}
