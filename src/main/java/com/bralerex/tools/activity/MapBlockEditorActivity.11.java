package com.bralerex.tools.activity;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.PalettePreviewView;
import com.bralerex.tools.widget.PokeMapBlockView;
import com.bralerex.tools.widget.PokeMapTilesetView;
import com.bralerex.tools.widget.TilesetMakeImageView;
import app.app.editor.editor.editor.common.ByteArrays;
import app.core.editor.common.MapBlockEditorAction;
import app.core.editor.dialog.LoadingDialog;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.pairs.Tileset;
import app.core.editor.io.OutputFile;
import app.toast.MenuItems;
import app.editor.callback.FileEntry;
import app.core.editor.model.RomAccessor;
import app.settings.AppPreferences;
import app.core.editor.settings.CoverSection;
import app.util.BitmapUtils;
import app.core.editor.util.HexFormat;
import app.core.editor.util.bitmap.PathUtils;
import app.core.editor.util.rom.Rom;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.ImageDecoder;
import app.codec.lz77.PaletteColor;
import app.core.editor.util.tile.SizeComparator;

/**
 * 地图块编辑器Activity
 *
 * <p>主要功能：
 * <ul>
 *   <li>显示和编辑地图块数据</li>
 *   <li>支持从图片导入地图块</li>
 *   <li>导出全部地图块图片</li>
 *   <li>支持网格显示</li>
 * </ul>
 * </p>
 */
public class MapBlockEditorActivity extends RomBaseActivity implements RomAccessor {

    // UI控件
    public PokeMapTilesetView tilesetView;
    public PokeMapBlockView blockView;
    public CheckBox flipXCheck, flipYCheck;
    public TilesetMakeImageView makeImageView;
    public PalettePreviewView palettePreview;
    public ImageView previewImage;
    public View modeButton, resetButton, gridToggle, importButton, flagView, settingsButton;
    public TextView coordinateLabel, titleView, infoView;

    // 数据
    public Tileset tileset;
    public PaletteColor[][] palettes;
    public byte[] tilesetBytes;
    public byte[] defaultBytesA, defaultBytesB;
    /**
     * Starts at -1, so buildTileset throws on palettes[selectedIndex] until a palette is chosen.
     */
    public int selectedIndex = -1;
    public int scale = 1;
    public LoadingDialog mapBlockDrawer;

    // 状态
    public CoverSection section;

    /**
     * 按主tileset（masked）或副tileset生成图块预览数据
     */
    public final BackgroundResult buildTileset(boolean masked, boolean simple) {
        // 主tileset图块数据的字节数
        int totalTiles = App.getCurrentRom().getTileConfig().NUM_TILES_IN_PRIMARY() * 8 * 8 / 2;
        int offset = 0;
        byte[] tilesetData = null;
        if (masked) {
            // Rows of a 128-pixel-wide sheet: bytes * 2 gives pixels, divided by 128. For 16384
            // bytes that is 32768 / 128 = 256 rows.
            int height = (int) Math.ceil(totalTiles * 2f / 128);
            // Buffer holds exactly height rows of 128 pixels at two pixels per byte. It is
            // zero-filled past the copied data.
            tilesetData = new byte[height * 128 / 2];
            // defaultBytesA must fit in both tilesetBytes and tilesetData, or the copy goes out of
            // bounds.
            ByteArrays.copy(
                    tilesetBytes,
                    0,
                    tilesetData,
                    0,
                    defaultBytesA.length
            );
            // The sheet is always 128 pixels wide, which is 16 tiles per row. The palette comes
            // from selectedIndex, so that must already be a valid index.
            return new BackgroundResult(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        } else if (simple) {
            // Number of secondary tiles is the total minus the primary ones.
            int tiles = App.getCurrentRom().getTileConfig().NUM_TILES_TOTAL() - App.getCurrentRom().getTileConfig().NUM_TILES_IN_PRIMARY();

            // tiles * 32 is integer math and only the doubling is in float. For 128 tiles that is
            // 4096 bytes, giving 8192 / 128 = 64 rows.
            int height = (int) Math.ceil(tiles * 8 * 8 / 2 * 2f / 128);
            tilesetData = new byte[height * 128 / 2];
            // Secondary tile data begins right after the primary bytes in tilesetBytes.
            offset = totalTiles;
            ByteArrays.copy(
                    tilesetBytes,
                    offset,
                    tilesetData,
                    0,
                    defaultBytesB.length
            );
            return new BackgroundResult(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        } else {
            // Height here comes from the actual secondary data length, not the configured tile
            // count, and is passed through alignHeight.
            int height = HexFormat.alignHeight((int) Math.ceil(defaultBytesB.length * 2f / 128));
            tilesetData = new byte[height * 128 / 2];
            offset = totalTiles;
            ByteArrays.copy(
                    tilesetBytes,
                    offset,
                    tilesetData,
                    0,
                    defaultBytesB.length
            );
            return new BackgroundResult(
                    128,
                    height,
                    tilesetData,
                    palettes[selectedIndex]
            );
        }
    }

    /**
     * 导出block图片
     */
    public final void exportBlockImage() {
        OutputFile e = App.createExportEntry();
        // File name carries the tileset width and height counts in hex.
        e.setName("/地图块图片_" + HexFormat.toHex2(tileset.getWidth().getCount()) + "&" + HexFormat.toHex2(tileset.getHeight().getCount()));
        e.setExtension("png");
        String defaultPath = e.toString();
        FileBrowserActivity.openFileBrowser(context, "导出全部地图块", PathUtils.getExportPath(defaultPath), "png", new MapBlockEditorAction(this));
    }

    /**
     * 初始化UI组件
     */
    public final void initViews() {
        tilesetView = findViewById(R.id.tileView);
        blockView = findViewById(R.id.blockView);
        flipXCheck = findViewById(R.id.paste_horizontal_flip);
        flipYCheck = findViewById(R.id.paste_vertical_flip);
        makeImageView = findViewById(R.id.anim);
        palettePreview = findViewById(R.id.thumbnail);
        previewImage = findViewById(R.id.preview);
        modeButton = findViewById(R.id.btn_random);
        resetButton = findViewById(R.id.btn_reset);
        gridToggle = findViewById(R.id.btn_grid);
        importButton = findViewById(R.id.import_image);
        flagView = findViewById(R.id.window_flag);
        settingsButton = findViewById(R.id.window_settings);
        titleView = findViewById(R.id.window_title);
        coordinateLabel = findViewById(R.id.window_coord);
        infoView = findViewById(R.id.project);

        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX below to avoid scaling it a second time.
        float textSize = App.getProjectInfo().isFireRedProject()
                ? getResources().getDimensionPixelSize(R.dimen.p_font) :
                getResources().getDimensionPixelSize(R.dimen.common_font_d);
        TextView gameInfo = findViewById(R.id.game_info);
        gameInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        coordinateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 设置初始状态
        makeImageView.enableFitWidth();
        modeButton.setSelected(true);
// 初始化网格开关状态
        boolean gridEnabled = AppPreferences.isGridEnabled();
        makeImageView.setGridEnable(gridEnabled);
        tilesetView.setGridEnable(gridEnabled);
        blockView.setGridEnable(gridEnabled);
        gridToggle.setSelected(gridEnabled);

        // 设置点击监听器
        tilesetView.setOnTileSelectedListener(this::onTileSelected);
        makeImageView.setOnClickListener(this::onTilesetClicked);
        flipXCheck.setOnCheckedChangeListener(this::onFlipXChanged);
        flipYCheck.setOnCheckedChangeListener(this::onFlipYChanged);
        gridToggle.setOnClickListener(this::onGridToggleClicked);
        modeButton.setOnClickListener(this::onModeClicked);
        resetButton.setOnClickListener(this::onResetAllClicked);
        blockView.setOnMetaTileAbsorbsListener(this::onMetaTileAbsorbed);
        blockView.setOnMetaTileDrawFinishListener(this::onMetaTileDrawFinished);
        importButton.setOnClickListener(this::onImportClicked);
        flagView.setOnClickListener(this::onResetClick);
        settingsButton.setOnClickListener(this::onSettingsClicked);

        mapBlockDrawer = new LoadingDialog(this);
        findViewById(R.id.copy).setOnClickListener(this::onResetClicked);
        findViewById(R.id.export).setOnClickListener(this::onToggleClicked);


        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setMenuItems(MenuItems.getAllMenuItems());
        actionBar.setOnMoreMenuClickListener(this::onMenuItemSelected);
    }


    @Override
    public void onTilesetReady(FileEntry file) {
        // A raw file import skips the multiple-of-8 check and the image pipeline entirely.
        final boolean fixTiles = this.section == CoverSection.IMPORT_FILE;

        if (fixTiles) {
            importTilesetData(file);
            return;
        }
        // Images are cut into 8x8 tiles, so other sizes are rejected before decoding.
        if (!BitmapUtils.isMultipleOf8(file)) {
            showToast("图片宽高必须是8的倍数");
            return;
        }
        // Captured now so the import callback sees the section as it was when the file was chosen,
        // even if section changes later.
        final boolean isTilesetImport = this.section == CoverSection.IMPORT_PIC;
        final BackgroundResult data = ImageDecoder.decode(file.getBytes(), 16);
        SizeComparator source = new SizeComparator();
        source.setBitmap(ImageTile.toBitmap(data));
        source.setSource(file.getPaletteBytes());
        source.setPalettes(palettes);
        source.setPaletteIndex(selectedIndex);
        source.setName("mapBlock");
        ImportImageProcessActivity.startImport(context, source, (s) -> onImportCompleted(isTilesetImport, s));
    }

    /**
     * 返回当前ROM
     */
    @Override
    public Rom getRomAccessor() {
        // Whatever is stored under "rom" must be a Rom, or the cast throws. Without an entry, this
        // returns null.
        return (Rom) BaseActivity.dataCache.get("rom");
    }

    /**
     * 显示坐标信息
     */
    public final void showCoordinates(int[] coords) {
        int pos = packBlockValue(coords);
        // Two coordinates are shown as 4 hex digits; any other length is shown as 8.
        String text = coords.length == 2
                ? HexFormat.toPaddedHexPrefixed(pos, 4)
                : HexFormat.toPaddedHexPrefixed(pos, 8);
        coordinateLabel.setText(text);
    }

    public void notifyTileset(boolean isImport, FileEntry e) {
        applyTileset(isImport, e);
    }
}
