package app.rom.editor.ui.cover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;

import app.color.picker.WhereClause;
import app.cache.codec.image.LayerImage;
import app.cache.BitmapTiles;
import app.about.ui.ActivityPresenter;
import app.util.TileLibrary;
import app.cache.io.ByteUtils;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.Arrays;

public class ChineseFontInjector extends ActivityPresenter<ActivityCoverTitle> {
    public static final String[] PAGE_TITLES = new String[]{"", "背景", "主标题", "副标题", "按键提示", "版权声明"};

    public CheckBox enableCheck;
    public LinearLayout extraRow;
    public LinearLayout xRow;
    public LinearLayout singleRow;

    public Spinner layerSpinner;
    public Spinner bitDepthSpinner;
    public BtnTextView mainOffsetBtn;
    public BtnTextView verticalOffsetBtn;
    public TextView coordinateLabel;
    public GbaLayerImageView layerImage;
    public ImageView previewImage;
    public ImageView paletteImage;
    public RomOffsetInfoView romOffsetInfo;

    public int pageSize = 16;
    public WhereClause selectedItem;
    public PaletteColor[] paletteColors;
    public LayerImage[] offsetItems;
    public byte[] lastPalBytes;
    public int tileCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.dialog_cover_title);
        findViews();
        layerImage.setOnLayerClickListener(this::onLayerClick);
        layerSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, PAGE_TITLES));
        layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0 is the blank title, so it maps to layer index -1; positions 1
                // to 5 map to offsetItems 0 to 4.
                ChineseFontInjector.getLayerImage(ChineseFontInjector.this).setSelectedLayer(position - 1);
                // Only one branch runs: an enabled title is unchecked instead of refreshed here.
                if (ChineseFontInjector.isTitleEnabled(ChineseFontInjector.this)) {
                    ChineseFontInjector.setOptionChecked(ChineseFontInjector.this, false);
                } else {
                    ChineseFontInjector.refreshPreview(ChineseFontInjector.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bitDepthSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"16", "256"}));
        bitDepthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection only enables page size and leaves pageSize as it is. The
                // Spinner also fires once when its adapter is set, so that call never changes the
                // value.
                if (!ChineseFontInjector.isPageSizeEnabled(ChineseFontInjector.this)) {
                    ChineseFontInjector.enablePageSize(ChineseFontInjector.this, true);
                } else {
                    // Position 0 is "16" and anything else is "256", matching the default pageSize
                    // of 16.
                    ChineseFontInjector.setPageSize(ChineseFontInjector.this, position == 0 ? 16 : 256);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.import_png).setOnClickListener(this::onImportClick);
        // The horizontal offset is kept between 0 and 255.
        mainOffsetBtn.setMin(0);
        mainOffsetBtn.setMax(255);
        mainOffsetBtn.setLongTouchEnable(true);
        mainOffsetBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                LayerImage layer = ChineseFontInjector.getLayerImage(ChineseFontInjector.this).getSelectedLayer();
                if (layer == null) {
                    return;
                }
                // This must match the name given in findViews. Every other selected layer,
                // background included, moves by the sub offset.
                if (layer.getName().equals("主标题")) {
                    ChineseFontInjector.increaseMainOffset(ChineseFontInjector.this);
                    layer.offsetX = ChineseFontInjector.getMainOffset(ChineseFontInjector.this);
                } else {
                    ChineseFontInjector.increaseSubOffset(ChineseFontInjector.this);
                    layer.offsetX = ChineseFontInjector.getSubOffset(ChineseFontInjector.this);
                }
                ChineseFontInjector.getLayerImage(ChineseFontInjector.this).postInvalidate();
            }

            @Override
            public void onDecrease() {
                LayerImage layer = ChineseFontInjector.getLayerImage(ChineseFontInjector.this).getSelectedLayer();
                if (layer == null) {
                    return;
                }
                if (layer.getName().equals("主标题")) {
                    ChineseFontInjector.decreaseMainOffset(ChineseFontInjector.this);
                    layer.offsetX = ChineseFontInjector.getMainOffset(ChineseFontInjector.this);
                } else {
                    ChineseFontInjector.decreaseSubOffset(ChineseFontInjector.this);
                    layer.offsetX = ChineseFontInjector.getSubOffset(ChineseFontInjector.this);
                }
                ChineseFontInjector.getLayerImage(ChineseFontInjector.this).postInvalidate();
            }
        });
        verticalOffsetBtn.setMin(0);
        verticalOffsetBtn.setMax(255);
        verticalOffsetBtn.setLongTouchEnable(true);
        verticalOffsetBtn.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                LayerImage layer = ChineseFontInjector.getLayerImage(ChineseFontInjector.this).getSelectedLayer();
                if (layer == null) {
                    return;
                }
                // Every layer uses the sub vertical offset here; the main title has no vertical
                // counter of its own.
                ChineseFontInjector.increaseSubVerticalOffset(ChineseFontInjector.this);
                layer.offsetY = ChineseFontInjector.getSubVerticalOffset(ChineseFontInjector.this);
                ChineseFontInjector.getLayerImage(ChineseFontInjector.this).postInvalidate();
            }

            @Override
            public void onDecrease() {
                LayerImage layer = ChineseFontInjector.getLayerImage(ChineseFontInjector.this).getSelectedLayer();
                if (layer == null) {
                    return;
                }
                ChineseFontInjector.decreaseSubVerticalOffset(ChineseFontInjector.this);
                layer.offsetY = ChineseFontInjector.getSubVerticalOffset(ChineseFontInjector.this);
                ChineseFontInjector.getLayerImage(ChineseFontInjector.this).postInvalidate();
            }
        });
        ((Button) findViewById(R.id.reset)).setOnClickListener(this::onResetClick);
        ((Button) findViewById(R.id.save)).setOnClickListener(this::onSaveClick);
        previewImage.setOnClickListener(this::onPreviewClick);
        paletteImage.setOnClickListener(this::onPaletteClick);
        // Fresh options start with every range field at 0 and offset at 16.
        ImportOptions options = new ImportOptions();
        WhereClause.ValueBinder builder = new WhereClause.ValueBinder(context);
        builder.setEditable(true);
        builder.setResizable(false);
        builder.setShowBorder(true);
        builder.setOptions(options);
        // All builder settings, options included, must be applied before build().
        selectedItem = builder.build();
        enableCheck.setOnCheckedChangeListener(this::onEnableChanged);
        // This runs last, so the spinners, buttons and check box already have their listeners when
        // the title screen loads.
        loadTitleScreen();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void findViews() {
        layerImage = (GbaLayerImageView) findViewById(R.id.title);
        previewImage = (ImageView) findViewById(R.id.preview);
        paletteImage = (ImageView) findViewById(R.id.palette);
        layerSpinner = (Spinner) findViewById(R.id.page);
        enableCheck = (CheckBox) findViewById(R.id.enable);
        mainOffsetBtn = (BtnTextView) findViewById(R.id.main_title_offset);
        verticalOffsetBtn = (BtnTextView) findViewById(R.id.sub_title_vertical_offset);
        extraRow = (LinearLayout) findViewById(R.id.extra);
        xRow = (LinearLayout) findViewById(R.id.sub_x);
        singleRow = (LinearLayout) findViewById(R.id.single);
        bitDepthSpinner = (Spinner) findViewById(R.id.bitDepth);
        coordinateLabel = (TextView) findViewById(R.id.coordinate);
        romOffsetInfo = (RomOffsetInfoView) findViewById(R.id.layout_title_options);
        // The order must follow PAGE_TITLES without its leading blank entry, because the spinner
        // position minus one indexes into this array.
        offsetItems = new LayerImage[]{
                new LayerImage("背景"),
                new LayerImage("主标题"),
                new LayerImage("副标题"),
                new LayerImage("按键提示"),
                new LayerImage("版权声明"),
        };
        // Layers must be set before onCreate wires the click listener and loadTitleScreen draws.
        layerImage.setLayers(offsetItems);
    }

    // Compares the ROM bytes at 0x489590 with the expected code sequence.
    public final boolean matchesSignature() {
        byte[] sig = ByteUtils.hexToBytes("00B528200021FFF7F2FF2A200021FFF7EEFF2C20002100BD");
        // Arrays.equals returns false when the lengths differ or the read result is null, so a
        // short read counts as no match.
        return Arrays.equals(sig, RomReader.readBytes(0x489590, sig.length));
    }

    public final boolean isVersionMismatch() {
        // Any value other than this exact 32-bit word reports a mismatch.
        return RomReader.readInt(0x0AAE30) != 0x2100202C;
    }

    public final Bitmap renderTitleBitmap(BackgroundResult bg, byte[] pal) {
        // 240 by 160 is the GBA screen size. pageSize is 16 or 256 colours, taken from the bit
        // depth spinner.
        BitmapTiles item = TileLibrary.buildTiles(bg, pal, paletteColors, 240, 160, 16, pageSize);
        // The tile count of the last render is kept in tileCount for later use.
        tileCount = item.getTileCount();
        return item.getBitmap();
    }

    public final int getFontSize() {
        return RomReader.readWord(0x0AA95C);
    }

    /**
     * Defaults: start, end, step, count and index are 0, and offset is 16.
     */
    public static class ImportOptions {
        public int start = 0;
        public int end = 0;
        public int step = 0;
        public int count = 0;
        public int index = 0;
        public int offset = 16;

        public ImportOptions() {}
    }

}
