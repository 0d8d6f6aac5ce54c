/*
 * Shows a graphic stored in the loaded ROM together with a palette, lets the user page through it
 * and resize it, and writes an imported replacement back. Entering an address runs applyAddress,
 * which asks the ROM whether compressed data starts there. It then takes either the decompressed
 * bytes or a raw run sized by the current width and height, pulls a palette through loadImageBytes
 * and builds a TileSet for the preview and the palette strip. Favourites take a longer path:
 * loadCollectionItem evaluates the image formula, onImageFormulaResult evaluates the palette
 * formula, and applyImage runs on the UI thread. Saving first fills writeBuffer in
 * importPaletteImage, then colorDialog's save listener passes the chosen options to saveChanges,
 * while the updating flag mutes change listeners whenever code sets the controls itself.
 */
package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.BetterCheckBox;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.NumberEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.dialog.ColorTableDialog;
import app.ui.dialog.FolderPickerDialog;
import app.ui.dialog.GameLoader;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.NumberInputDialog;
import app.cache.IndexHolder;
import app.cache.InputPattern;
import app.cache.OptionBuilder;
import app.cache.ImportCallback;
import app.cache.QualifiedName;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.LayerAttributes;
import app.cache.model.page.Page;
import app.activity.callbacks.NlzEventListener;
import app.activity.callbacks.NlzTaskListener;
import app.settings.MenuAction;
import app.db.callback.BeginFinishAction;
import app.db.callback.OpenCloseAction;
import app.util.BitmapUtils;
import app.util.HexFormat;
import app.codec.lz77.ImageDecoder;
import app.codec.lz77.CoverSection;
import app.tiles.editor.util.image.ElementConsumer;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.Lz77Codec;
import app.codec.gfx.util.lz77.TileCodec;
import app.core.util.codec.lz77.TileSet;
import app.assets.io.TileFormat;
import app.assets.io.FileUtils2;
import app.dornelor.MapInfo;

public class ActivityNLZ extends RomBaseActivity {
    /**
     * Preset palette bytes that loadImageBytes copies in while preview mode (updatingCheck) is on,
     * instead of reading the ROM.
     */
    public byte[] presetBlack;
    public ColorTableDialog colorDialog;
    public ImageView validationBg;
    /**
     * Last palette-strip bitmap drawn by renderPalette; it is recycled once the next one replaces
     * it.
     */
    public Bitmap mPaletteBitmap;
    public FolderPickerDialog folderDialog;
    public BtnTextView widthSeek;
    /**
     * Evaluates favourite and test address formulas and returns each result through a callback;
     * created in init.
     */
    public MapInfo romBridge;
    public ImageView previewImage;
    /**
     * Whether the last ROM read in loadImageBytes found the palette compressed; at save time it
     * decides the palette length used and whether the label index is added to the palette address.
     */
    public boolean compressed;
    public NumberInputDialog numberDialog;
    public BtnTextView heightSeek;
    /**
     * Palette span in the ROM as last read. endAddress minus startAddress is the stored length,
     * and both are 0 for the fallback or preview palette.
     */
    public int startAddress;
    public NumberEditText addressEdit;
    public Button prevImageButton;
    /**
     * Whether the image at currentAddress was detected as compressed; set on each load and copied
     * into the save options.
     */
    public boolean currentCompressed;
    public NumberEditText offsetEdit;
    public CheckBox colorModeCheck;
    public View imageContainer;
    public TextView indexText;
    /**
     * Image span in the ROM. For compressed data decodedEnd is segmentStart plus the segment
     * index, which is reported as the compressed length; for raw data it is the end of the bytes
     * read.
     */
    public int segmentStart;
    public GameLoader loadingDialog;
    public View compressRow;
    public int decodedEnd;
    public Button nextImageButton;
    public RelativeLayout imageLayout;
    public HorizontalScrollView hScroll;
    public MessageDialog messageDialog;
    public BetterCheckBox compressCheck;
    public int endAddress;
    public NestedScrollView scrollView;
    /**
     * Palette bytes used when the palette address is 0 or below.
     */
    public byte[] fallbackData;
    public ImageView emptyIcon;
    public CheckBox paletteCheck;
    public View paletteView;
    public View compressBadge;
    public View infoButton;
    /**
     * Index label visibility saved on entering preview mode, restored before each palette reload
     * so the index read matches the state outside preview.
     */
    public Integer indexHeaderVis = null;
    /**
     * Image decoded from currentAddress; palette reloads are applied to it.
     */
    public TileSet currentTile = null;
    /**
     * Replacement picture from an import or the processing screen; while it is set, refreshImage
     * shows it and saving writes it. Any size change clears it.
     */
    public TileSet loadedTile = null;
    /**
     * Result of the processing screen, passed back in for further edits in place of currentTile;
     * raw and file imports clear it.
     */
    public TileSet secondaryImage = null;
    /**
     * Every colour of the last compressed palette set, and empty after an uncompressed read;
     * importPaletteImage writes a new 16-colour palette into a copy of it.
     */
    public GbaColor[] pt = new GbaColor[0];
    /**
     * Byte length of the current image's pixel data, shown as the decompressed length.
     */
    public int len = 0;
    /**
     * Byte length of the palette data last read, shown as the decompressed palette length.
     */
    public int bufferLength = 0;
    /**
     * Either 16 or 256; a palette takes currentColorMode * 2 bytes, so 32 or 512.
     */
    public int currentColorMode = 16;
    /**
     * Position in widthOptions and heightOptions for compressed data; both seek bars are set to
     * the same position so that their product stays equal to the tile count.
     */
    public int currentPalIndex = 0;
    /**
     * True while preview mode is on.
     */
    public boolean updatingCheck = false;
    public int currentWidth = 8;  // 当前图片宽
    public int currentHeight = 8; // 当前图片高
    /**
     * Paired tile counts filled in divisor order: at any index, width times height equals the
     * total tile count.
     */
    public final List<Integer> widthOptions = new ArrayList<>();  // 宽度参数列表
    public final List<Integer> heightOptions = new ArrayList<>();  // 高度参数列表
    /**
     * Raw and compressed bytes prepared for the next save; replaced in importPaletteImage's
     * open().
     */
    public WriteBuffer writeBuffer = new WriteBuffer();
    /**
     * Set while applyImage runs; onOffsetChanged, onColorModeChanged, onPaletteCheckChanged,
     * onCompressChanged and refreshImage return early while it is set.
     */
    public boolean updating = false;
    /**
     * Image address accepted by the last successful load.
     */
    public int currentAddress = 0;
    /**
     * Palette address accepted by the last palette read, before any index shift; saving and
     * describeOffset add index * 32 to it for uncompressed palettes.
     */
    public int baseAddress = 0;
    /**
     * Delegates handed to the file browser for image and raw imports.
     */
    public final ActivityDelegate eventListener = new NlzEventListener(this);
    public final ActivityDelegate taskListener = new NlzTaskListener(this);

    // ================================================================
    // 设置图片尺寸与模式
    // ================================================================
    private void applyImage(Integer startAddr, Integer offsetAddr, Page 解析角色, int originalWidth, int originalHeight) {
        // Raised first so that the address, palette and mode changes below do not start listener
        // reloads partway through; it is cleared only at the end.
        updating = true;
        addressEdit.setValue(startAddr);
        offsetEdit.setValue(offsetAddr);

        currentAddress = startAddr;
        // A page colour count (bits) above 0x10 selects 256-colour data. Anything else is read as 16 colours.
        currentColorMode = 解析角色.bits > 0x10 ? 256 : 16;
        colorModeCheck.setChecked(currentColorMode > 0x10);

        byte[] rawPixels;  // 原始像素数据

        // Both stores and tests the ROM's compression check, so later readers such as
        // showImageInfo see this load's result.
        if (currentCompressed = rom.isTileAt(startAddr)) {
            // 压缩资源
            CoverSection 解压结果 = rom.getPaletteColor(startAddr);

            segmentStart = startAddr;
            // The span end is the segment's index added to the start; showImageInfo reports the
            // difference as the compressed length.
            decodedEnd = startAddr + 解压结果.getIndex();
            rawPixels = 解压结果.getBytes();

            // 配置 UI
            compressCheck.setChecked(true);
            compressCheck.setEnabled(true);
            // The height follows from the chosen width here, so only the width control steps
            // through the pairs.
            heightSeek.setEnabled(false);

            // Pixel count of the decompressed data: two pixels per byte at 16 colours, one at 256.
            // Dividing by 64 gives whole 8x8 tiles; for example, 0x400 bytes at 16 colours make
            // 0x800 pixels and 32 tiles.
            int segmentSize = currentColorMode == 16 ? rawPixels.length * 2 : rawPixels.length;

            // 尺寸计算
            int angleSize = segmentSize / 64;
            widthOptions.clear();
            heightOptions.clear();

            // Each divisor i of the tile count gives a width of i tiles and a height of count / i,
            // so 32 tiles yield widths 1, 2, 4, 8, 16, 32 and heights 32, 16, 8, 4, 2, 1.
            for (int i = 1; i <= angleSize; i++) {
                if (angleSize % i == 0) {
                    widthOptions.add(i);
                    heightOptions.add(angleSize / i);
                }
            }

            widthSeek.setValues(widthOptions);
            heightSeek.setValues(heightOptions);
            // 收藏的宽度不在可选列表中时，按数据长度推算
            if (widthOptions.indexOf(originalWidth) == -1) {
                // The favourite width is in tiles, so it is tested against the tile lists, while
                // computeImageSize returns pixels.
                Size size = computeImageSize(segmentSize, widthOptions);
                currentWidth = size.getWidth();
            } else {
                currentWidth = originalWidth * 8;
            }

            // The height follows from the pixel count so that width times height covers the data;
            // 0x800 pixels at a width of 64 give a height of 32.
            currentHeight = segmentSize / currentWidth;
        } else {
            // 非压缩资源
            compressCheck.setChecked(false);
            compressCheck.setEnabled(false);
            heightSeek.setEnabled(true);
            widthSeek.setValues(null);
            heightSeek.setValues(null);
            // Favourite sizes are in tiles. Multiplying by 8 gives pixels before clamping to the
            // seek maximum, which init sets to 80 tiles, or 640 pixels.
            currentWidth = originalWidth * 8;
            currentHeight = originalHeight * 8;

            // 确保尺寸在有效范围内
            currentWidth = Math.min(currentWidth, widthSeek.getMax() * 8);
            currentHeight = Math.min(currentHeight, heightSeek.getMax() * 8);

            widthSeek.setValue(currentWidth / 8);
            heightSeek.setValue(currentHeight / 8);

            // Uncompressed data is read at width * height / 2 bytes. The result is null if that
            // runs past the ROM end.
            // At 256 colours it is read at width * height bytes.
            rawPixels = readPaletteBytes(startAddr);
        }
        // Drops any imported tile, resizes the preview and lines the seek bars up with the new
        // size.
        syncSizeSettings();
        // 关闭预览模式
        paletteCheck.setChecked(false);
        // paletteCheck's listener returns early while updating is set, so preview mode has to be
        // left by hand here; otherwise loadImageBytes would keep copying the black preset.
        updatingCheck = false;
        // 加载调色板
        GbaColor[] colorTable = loadRomBytes(offsetAddr);
        // Recorded for showImageInfo as the decompressed length.
        len = rawPixels.length;

        // 执行解码
        imageContainer.setVisibility(View.VISIBLE);
        // Built after the palette load so that the preview and the palette strip use this load's
        // colours.
        currentTile = new TileSet(currentWidth, currentHeight, rawPixels, colorTable, currentColorMode);
        previewImage.setImageBitmap(currentTile.activity());

        // 更新信息
        updatePreviewAsync(currentTile);
        showMessage("图片加载成功");
        updating = false;
    }

    /**
     * Last step of the favourite chain. A null address means the formula evaluation failed, and 0
     * is accepted and later selects the fallback palette in loadImageBytes. The image is applied
     * through runOnUiThread so that all view updates happen on the UI thread.
     */
    private void onPaletteFormulaResult(Integer imageAddr, Page page, int width, int height, Integer paletteAddr) {
        if (paletteAddr == null) {
            showMessage("调色板地址计算出错");
            return;
        }
        if (paletteAddr != 0 && !rom.areValid(paletteAddr)) {
            showMessage("调色板地址超出rom范围");
            return;
        }
        runOnUiThread(() -> applyImage(imageAddr, paletteAddr, page, width, height));
    }

    /**
     * Checks the evaluated image address before the palette formula runs: null means failure, and
     * 0 skips the range test.
     */
    private void onImageFormulaResult(Page page, Integer imageAddr) {
        if (imageAddr == null) {
            showMessage("图片地址计算出错");
            return;
        }
        if (imageAddr != 0 && !rom.areValid(imageAddr)) {
            showMessage("图片地址超出rom范围");
            return;
        }
        // The page's version and revision serve as the favourite's width and height in tiles,
        // raised to at least 1.
        int width = Math.max(1, page.version);
        int height = Math.max(1, page.revision);
        // Raw byte count at 16 colours: 4 by 4 tiles give 32 * 32 / 2 = 512 bytes, and 1024 after
        // doubling at 256 colours.
        int size = width * 8 * (height * 8) / 2;
        // A 256-colour page takes a byte per pixel, twice that.
        if (page.bits > 0x10) {
            size *= 2;
        }
        // The 1L makes the sum a long, so a large address cannot wrap around past the check.
        if (imageAddr + 1L + size > rom.size()) {
            showMessage("图片地址超出rom范围");
            return;
        }
        // The palette formula in page.tag is evaluated next, and the checked image address and
        // size are carried forward with its result.
        romBridge.queryValue(page.tag,
                paletteAddr -> onPaletteFormulaResult(imageAddr, page, width, height, paletteAddr));
    }

    // ================================================================
    // 初始化函数
    // ================================================================
    public final void init() {
        // Seek bars count 8-pixel tiles from 1 to 80, while currentWidth and currentHeight hold
        // pixels, hence the division by 8.
        widthSeek = findViewById(2131231969);
        widthSeek.setValue(currentWidth / 8);
        widthSeek.setMin(1);
        widthSeek.setMax(80);

        heightSeek = findViewById(2131231965);
        heightSeek.setValue(currentHeight / 8);
        heightSeek.setMin(1);
        heightSeek.setMax(80);

        addressEdit = findViewById(2131231967);
        addressEdit.setCorrectEnable(false);
        offsetEdit = findViewById(2131231947);
        offsetEdit.setCorrectEnable(false);
        previewImage = findViewById(2131231968);
        paletteCheck = findViewById(2131231075);
        compressCheck = findViewById(2131231098);
        colorModeCheck = findViewById(2131231099);
        paletteView = findViewById(2131232674);
        scrollView = findViewById(2131231501);
        hScroll = findViewById(2131231500);
        imageLayout = findViewById(2131232016);
        nextImageButton = findViewById(2131231065);
        prevImageButton = findViewById(2131231027);
        compressRow = findViewById(2131231747);
        imageContainer = findViewById(2131230955);
        validationBg = findViewById(2131231580);
        emptyIcon = findViewById(2131231577);
        indexText = findViewById(2131232545);

        // The preview-mode palette and the fallback palette are read once here and copied from in
        // loadImageBytes.
        presetBlack = TileFormat.readAssetBytes("p256_black.bin");
        fallbackData = TileFormat.readAssetBytes("p256.bin");

        colorDialog = new ColorTableDialog(context);
        // Dialog for the palette index; loadImageBytes sets its range according to the palette
        // kind.
        numberDialog = new NumberInputDialog(context, "调色板偏移");
        numberDialog.setNumberType(InputPattern.S_INTEGER);
        numberDialog.setRowVisible(false);
        numberDialog.setHexFlag(false);
        // Each value change only refreshes the description text; the palette is reloaded on
        // confirm.
        numberDialog.setValueListener((value, isFromUser) -> onColorOffsetChanged(value, isFromUser));
        numberDialog.setConfirmListener(newValue -> onNumberValueChanged(newValue));

        romBridge = new MapInfo(this);
        // Posted so it runs after the view is attached; the result of this first evaluation is
        // discarded.
        addressEdit.post(() -> testInitialFormula());
    }

    /**
     * Skips the reload when the confirmed index equals the label. With the label hidden, the
     * palette is reread from baseAddress as a manual read, which starts at the first palette and
     * resets the label to "0"; otherwise the label's new index is applied.
     */
    private void onNumberValueChanged(Number newValue) {
        String value = String.valueOf(newValue.intValue());
        if (!indexText.getText().toString().equals(value)) {
            indexText.setText(value);
            if (indexText.getVisibility() == View.GONE) {
                refreshImage(baseAddress, true);
            } else {
                refreshImage(baseAddress, false);
            }
        }
    }

    /**
     * Manual read: takes the first palette of a set, or the address as given, and resets the index
     * label to "0".
     */
    public final GbaColor[] loadRomBytes(int offsetAddr) {
        return loadImageBytes(offsetAddr, true);
    }

    /**
     * Returns the palette colours for rawAddress, or null when the address, or the index-shifted
     * address, runs past the ROM, leaving emptyIcon shown. With isManualInput false, the label
     * index picks the palette: within the decompressed set for compressed data, or as a 32-byte
     * step from the address for raw data. Along the way it sets baseAddress, the palette span, pt,
     * bufferLength and the label's visibility and range.
     */
    public final GbaColor[] loadImageBytes(int rawAddress, boolean isManualInput) {
        byte[] colorData;

        if (!updatingCheck) {
            // Two bytes per colour: 32 bytes for 16 colours, 512 for 256.
            int dataSize = currentColorMode * 2;

            // 检查是否超出ROM范围
            if (rawAddress + 1L + dataSize > rom.size()) {
                emptyIcon.setVisibility(View.VISIBLE);
                return null;
            }
            // Set only once the first range check passes, so a rejected address keeps the previous
            // base.
            baseAddress = rawAddress;

            // 地址有效，隐藏错误图标
            emptyIcon.setVisibility(View.GONE);
            // Read before the branches change the label, so it reflects the label left by the
            // previous load.
            int index = getCurrentOffset();

            if (rawAddress > 0) {
                // 检查是否为压缩资源
                compressed = rom.isCompressedAt(rawAddress, currentColorMode);
                compressBadge.setVisibility(View.VISIBLE);
                startAddress = rawAddress;

                if (compressed) {
                    // ===== 压缩资源处理 =====
                    CoverSection segment = rom.getPaletteColor(rawAddress);
                    byte[] buffer = segment.getBytes();
                    colorData = new byte[dataSize];
                    pt = TileCodec.unpackColors(buffer);
                    bufferLength = buffer.length;
                    // A manual read takes the first palette. Otherwise the index counts whole
                    // palettes, so at 16 colours index 2 starts at byte 64.
                    if (isManualInput) {
                        System.arraycopy(buffer, 0, colorData, 0, dataSize);
                    } else {
                        // 按当前索引复制其中一个调色板
                        System.arraycopy(buffer, index * dataSize, colorData, 0, dataSize);
                    }

                    startAddress = rawAddress;
                    endAddress = rawAddress + segment.getIndex();
                    // Whole palettes in the set: 128 decompressed bytes at 16 colours make 4, and
                    // the index range becomes 0 to 3.
                    int totalPaletteNum = buffer.length / dataSize;
                    if (totalPaletteNum > 1) {
                        indexText.setVisibility(View.VISIBLE);
                        numberDialog.setValueRange(0, totalPaletteNum - 1);
                    } else {
                        indexText.setVisibility(View.GONE);
                    }
                } else {
                    // ===== 非压缩资源处理 =====
                    // No compressed palette set is left to merge a new palette into.
                    pt = new GbaColor[0];
                    if (!isManualInput) {
                        // Raw palettes step by whole palettes from the base, so base 0x100000 with
                        // index -2 reads from 0xFFFC0.
                        rawAddress += index * dataSize;
                    }
                    // Checked again after the shift, because a negative index can push below 0 and
                    // a positive one past the end.
                    if (rawAddress < 0 || rawAddress + (long) dataSize > rom.size()) {
                        emptyIcon.setVisibility(View.VISIBLE);
                        return null;
                    }
                    colorData = rom.readBytes(rawAddress, dataSize);
                    bufferLength = colorData.length;
                    startAddress = rawAddress;
                    endAddress = rawAddress + dataSize;
                    // 显示调色板索引控制
                    indexText.setVisibility(View.VISIBLE);
                    // Raw palettes may be taken up to 15 palettes before or after the base.
                    numberDialog.setValueRange(-15, 15);
                }
            } else {
                // 使用备用调色板数据
                int size = currentColorMode * 2;
                // An address of 0 or below selects the built-in palette, with no ROM span and no
                // index.
                colorData = new byte[size];
                bufferLength = size;
                System.arraycopy(fallbackData, 0, colorData, 0, size);
                compressBadge.setVisibility(View.GONE);
                indexText.setVisibility(View.GONE);
                startAddress = 0x0;
                endAddress = 0x0;
            }
        } else {
            // 预览模式：使用预设的黑色调色板
            int dataSize = currentColorMode * 2;
            // Preview mode reads nothing from the ROM, so the span is reported as 0.
            colorData = new byte[dataSize];
            bufferLength = dataSize;
            System.arraycopy(presetBlack, 0, colorData, 0, dataSize);
            compressBadge.setVisibility(View.GONE);
            indexText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            startAddress = 0x0;
            endAddress = 0x0;
        }

        // A manual read always leaves the index at 0.
        if (isManualInput) {
            indexText.setText("0");
        }
        // A 256-colour palette fills a whole set, so the index is hidden and getCurrentOffset
        // returns 0.
        if (currentColorMode == 256) {
            indexText.setVisibility(View.GONE);
        }
        // 转换为 GbaColor 数组
        return TileCodec.unpackColors(colorData);
    }

    // ================================================================
    // 生命周期方法
    // ================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(2131427391);

        // 初始化视图
        init();
        // 设置菜单
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(Arrays.asList(
                new OptionBuilder(MenuAction.DOC, "收藏夹"),
                new OptionBuilder(MenuAction.IMPORT, "读取RAW"),
                new OptionBuilder(MenuAction.EXPORT, "导出RAW")));
        actionBar.setOnMoreMenuClickListener((i, option) -> onMenuItemSelected(i, option));
        // 注册监听器
        addressEdit.setOnIntValueChangedListener((value, isFromUser) -> onOffsetChanged(value, isFromUser));
        offsetEdit.setOnIntValueChangedListener((value, isFromUser) -> onOffsetEditChanged(value, isFromUser));
        paletteCheck.setOnCheckedChangeListener((button, isChecked) -> onPaletteCheckChanged(button, isChecked));
        colorModeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onColorModeChanged(buttonView, isChecked));
        compressCheck.setOnBetterCheckedChangeListener((isChecked, fromUser) -> onCompressChanged(isChecked, fromUser));
        compressRow.setOnClickListener(v -> onCompressRowClick(v));

        widthSeek.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                // With compressed data, the width seek steps through widthOptions and the same
                // position is applied to the height seek, so the pair still multiplies to the tile
                // count. The existing pixels are then rearranged without a ROM read. Raw data is
                // reread at the new size.
                if (currentCompressed && compressCheck.isChecked()) {
                    currentPalIndex++;
                    heightSeek.setIndex(currentPalIndex);
                    applyCompressedSize();
                } else {
                    reloadWithSize();
                }
            }

            @Override
            public void onDecrease() {
                if (currentCompressed && compressCheck.isChecked()) {
                    currentPalIndex--;
                    heightSeek.setIndex(currentPalIndex);
                    applyCompressedSize();
                } else {
                    reloadWithSize();
                }
            }
        });

        // The height seek is disabled while compressed data is shown, so both directions reread
        // raw data.
        heightSeek.setOnBtnClickListener(new BtnTextView.OnBtnClickListener() {
            @Override
            public void onIncrease() {
                reloadWithSize();
            }

            @Override
            public void onDecrease() {
                reloadWithSize();
            }
        });

        nextImageButton.setOnClickListener(v -> onNextBlockClick(v));
        prevImageButton.setOnClickListener(v -> onPrevImageClick(v));
        Button exportBtn = findViewById(2131230998);
        exportBtn.setOnClickListener(v -> onExportClick(v));
        Button importBtn = findViewById(2131230997);
        importBtn.setOnClickListener(v -> onImportClick(v));
        Button saveBtn = findViewById(2131231922);
        saveBtn.setOnClickListener(v -> onSaveClick(v));

        messageDialog = new MessageDialog(context);
        infoButton = findViewById(2131230996);
        infoButton.setOnClickListener(v -> showImageInfo(v));
        compressBadge = findViewById(2131230991);
        compressBadge.setOnClickListener(v -> showAddressInfo(v));
        // Loading overlay used by runWithProgress; tapping it cancels the running task, which ends
        // the search loops.
        GameLoader loadingDialog1 = new GameLoader(this);
        loadingDialog1.setBackgroundAlpha(70);
        this.loadingDialog = loadingDialog1;
        loadingDialog1.setOnClickListener(v -> onPreviewClick(v));
        // The colour dialog asks for free ROM space through loadWithCallback and returns its
        // options to saveChanges.
        colorDialog.setColorLoader((index, positionType, callback) -> loadWithCallback(index, positionType, callback));
        colorDialog.setOnSaveListener(options -> saveChanges(options));
        // 等待布局完成后再设置预览大小
        previewImage.post(() -> layoutPreview());
        // Tapping the image opens the processing screen.
        imageContainer.setOnClickListener(v -> onPaletteEditClick(v));
        indexText.setOnClickListener(v -> onIndexClick(v));
        // First load at address 0 with the initial 8 by 8 pixel size.
        applyAddress(currentAddress);
    }

    /**
     * 选中收藏夹中的条目后加载
     */
    private void onCollectionSelected(int index, int positionType, Page 解析角色) {
        // The dialog's index and position type are not used; only the page matters.
        loadCollectionItem(解析角色);
    }

    /**
     * Result of a formula test: null means failure, a nonzero address must lie inside the ROM, and
     * a passing result is shown in upper-case hex.
     */
    private void onFormulaResult(Integer initialOffset) {
        if (initialOffset == null) {
            showMessage("计算出错");
            return;
        }
        if (initialOffset != 0 && !rom.areValid(initialOffset)) {
            showMessage("计算结果超出rom范围");
            return;
        }

        showToastWithDuration("测试成功，结果：0x" + HexFormat.toHexUpper(initialOffset), 1);
        dismissLoading();
    }

    // ================================================================
    // 消息显示回调
    // ================================================================
    private void showErrorMessage(String message) {
        // Called through showMessage, so each formula error also closes the loading overlay.
        dismissLoading();
        showToast(message);
    }

    private void onOffsetEditChanged(int value, boolean fromUser) {
        // A changed palette address is read as manual input, starting at its first palette.
        refreshImage(value, true);
    }

    private void onCompressRowClick(View v) {
        if (compressCheck.isEnabled()) {
            BetterCheckBox box = compressCheck;
            // Toggled with the user flag set so that onCompressChanged acts on it.
            box.setChecked(!box.isChecked(), true);
        } else {
            showToast("当前图片不是压缩的图片");
        }
    }

    private void onNextBlockClick(View v) {
        if (compressCheck.isChecked()) {
            // For compressed data the search starts 4 bytes past the current block, so that block
            // is not found again.
            findNextImage(segmentStart + 4);
        } else {
            int currentAddr = currentAddress;
            // For raw data the step is one row of 8 pixel lines at 16 colours, width * 8 / 2
            // bytes, so a width of 64 steps 256 bytes. Past the end the address wraps to 0.
            int increment = currentWidth * 8 / 2;
            int romSize = rom.size();

            // 检查是否超出ROM范围
            if (currentAddr + increment < romSize) {
                currentAddr += increment;
            } else {
                currentAddr = 0x0;
            }
            // The address is handed to the address field rather than loaded here.
            addressEdit.setValue(currentAddr);
        }
    }

    private void onImportClick(View v) {
        importImage();
    }

    private void onOffsetChanged(int value, boolean fromUser) {
        if (updating) {
            return;
        }
        // A new address starts with the preview scrolled back to its top-left corner.
        hScroll.scrollTo(0, 0);
        scrollView.scrollTo(0, 0);
        applyAddress(value);
    }

    private void layoutPreview() {
        View contentView = findViewById(2131232014);
        View indexHeaderView = findViewById(2131231703);
        // Shrinks the image area by the index header's height plus a dimension resource. It then
        // gives the content view at least the scroll view's inner size so the image area fills it.
        int containerHeight = imageLayout.getMeasuredHeight() - indexHeaderView.getMeasuredHeight()
                + DensityUtils.getAppDimenPixelSize(2131099648);
        ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
        params.height = containerHeight;
        imageLayout.setLayoutParams(params);

        // 设置内容区域最小尺寸
        int contentWidth = imageLayout.getMeasuredWidth() - scrollView.getPaddingLeft()
                - scrollView.getPaddingRight();
        int contentHeight = containerHeight - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        contentView.setMinimumWidth(contentWidth);
        contentView.setMinimumHeight(contentHeight);
    }

    private void onPreviewClick(View v) {
        cancelCurrentTask();
    }

    private void loadWithCallback(int index, int positionType, ValueCallback callback) {
        runWithProgress("", false, new OpenCloseAction() {
            public int count = 0;

            @Override
            public void open() {
                // Worked out in open(); close() passes the count and the requested index to the
                // colour dialog's callback.
                count = ActivityNLZ.this.rom.safeFindFree(index, positionType, 0xFF, 0);
            }

            @Override
            public void close() {
                callback.onReceiveValue(new IndexHolder(count, index));
            }
        });
    }

    private void showAddressInfo(View v) {
        StringBuilder message = new StringBuilder();
        // Palette span as last read; for compressed palettes the decompressed length comes from
        // bufferLength.
        message.append("开始地址：0x").append(HexFormat.toHexUpper(startAddress)).append("\n");
        message.append("结束地址：0x").append(HexFormat.toHexUpper(endAddress)).append("\n");
        message.append("是否压缩：").append(compressed ? "是" : "否").append("\n");

        if (compressed) {
            int compressedSize = endAddress - startAddress;
            message.append("压缩数据长度：0x").append(HexFormat.toHexUpper(compressedSize)).append("\n");
            message.append("解压数据长度：0x").append(HexFormat.toHexUpper(bufferLength));
        } else {
            int dataSize = endAddress - startAddress;
            message.append("数据长度：0x").append(HexFormat.toHexUpper(dataSize));
        }

        clearEditFocus();
        messageDialog.setTitle("调色板地址信息");
        messageDialog.setMessage(message.toString());
        messageDialog.show();
    }

    private void onExportClick(View view) {
        QualifiedName name = rom.getQualifiedName();
        // The file name is built from the ROM's qualified name and the image address in hex; the
        // decoded currentTile is what gets saved.
        name.append("/" + HexFormat.toHexUpper(currentAddress));
        name.setName("png");
        String filename = name.toString();
        showToast("已保存到" + FileUtils2.saveBitmapAt(ImageTile.fromBackground(currentTile).getBitmap(), filename));
    }

    private void showImageInfo(View v) {
        StringBuilder message = new StringBuilder();
        // Image span; the decompressed length comes from len.
        message.append("开始地址：0x").append(HexFormat.toHexUpper(segmentStart)).append("\n");
        message.append("结束地址：0x").append(HexFormat.toHexUpper(decodedEnd)).append("\n");
        message.append("是否压缩：").append(currentCompressed ? "是" : "否").append("\n");

        if (currentCompressed) {
            int compressedSize = decodedEnd - segmentStart;
            message.append("压缩数据长度：0x").append(HexFormat.toHexUpper(compressedSize)).append("\n");
            message.append("解压数据长度：0x").append(HexFormat.toHexUpper(len));
        } else {
            int dataSize = decodedEnd - segmentStart;
            message.append("数据长度：0x").append(HexFormat.toHexUpper(dataSize));
        }

        clearEditFocus();
        messageDialog.setTitle("图片地址信息");
        messageDialog.setMessage(message.toString());
        messageDialog.show();
    }

    private void onMenuItemSelected(int i, OptionBuilder option) {
        switch (option.action) {
            case DOC:
                showAddressDialog();
                break;
            case IMPORT:
                readRawFile();
                break;
            case EXPORT:
                exportRaw();
                break;
            default:
                break;
        }
    }

    private void onPaletteEditClick(View v) {
        // The processing screen works on the last processed picture if there is one, otherwise on
        // the decoded image; its result comes back to onImageSelected.
        IndexedImageProcessActivity.startWithCallback(context, secondaryImage == null ? currentTile : secondaryImage, tile1 -> onImageSelected(tile1));
    }

    // 渲染调色板
    private void renderPalette(TileSet holder) {
        // 获取调色板颜色数组
        GbaColor[] colors = holder.getColors();
        // The slot count is rounded up to a multiple of 16, so 20 colours give 32 slots, each a
        // 32nd of the width, and the last 12 stay black.
        int n = colors.length;
        if (n % 16 != 0) {
            n = (n / 16 + 1) * 16;
        }

        // 创建一个与视图大小相同的 Bitmap
        Bitmap palBitmap = Bitmap.createBitmap(paletteView.getMeasuredWidth(), paletteView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        // Needs paletteView to have been measured, which is why it is reached through a post.
        Canvas canvas = new Canvas(palBitmap);
        canvas.drawColor(Color.BLACK);

        // 计算每个颜色块的宽度
        float blockWidth = 1.0F * palBitmap.getWidth() / n;
        float startX = 0;
        Paint paint = new Paint();
        for (GbaColor color : colors) {
            paint.setColor(color.toAndroidARGB());
            canvas.drawRect(startX, 0, startX + blockWidth, palBitmap.getHeight(), paint);
            startX += blockWidth;
        }

        // 将 Bitmap 设为 paletteView 的背景
        paletteView.setBackground(new BitmapDrawable(getResources(), palBitmap));

        // 回收之前的 Bitmap
        BitmapUtils.recycleBitmaps(this.mPaletteBitmap);
        // The old bitmap is recycled only after the new background has been set.
        this.mPaletteBitmap = palBitmap;
    }

    private void onImageSelected(TileSet imageData) {
        // The old tiles are recycled first. Both fields then hold the same processed tile, so it
        // is shown, saved and reopened.
        BitmapUtils.recycleAllResults(this.loadedTile);
        BitmapUtils.recycleAllResults(this.secondaryImage);
        secondaryImage = imageData;
        loadedTile = imageData;
        // 显示处理后的图片
        previewImage.setImageBitmap(imageData.activity());
        updatePreviewAsync(loadedTile);
    }

    private void onColorOffsetChanged(int num, boolean fromUser) {
        String desc = describeOffset(num);
        numberDialog.setDescription(desc);
    }

    private void onCompressChanged(boolean isCompressed, boolean fromUser) {
        // Acts only on user toggles with a nonzero address. Turning compression on reruns
        // applyAddress, which checks the ROM again; turning it off reads the same address as raw
        // bytes at the seek bar size and frees the height control.
        if (fromUser && !updating) {
            int currentAddr = currentAddress;
            if (currentAddr > 0) {
                if (isCompressed) {
                    applyAddress(currentAddr);
                } else {
                    reloadWithSize();
                    heightSeek.setEnabled(true);
                    widthSeek.setValues(null);
                    heightSeek.setValues(null);
                }
            }
        }
    }

    private void onSaveClick(View v) {
        // Saving needs a replacement picture.
        if (loadedTile != null) {
            importPaletteImage();
        } else {
            showToast("请先导入图片");
        }
    }

    private void onColorModeChanged(CompoundButton buttonView, boolean isChecked) {
        // The full load reruns because both the pixel count and the palette size depend on the
        // mode.
        if (updating) return;
        colorModeCheck.setChecked(isChecked);
        currentColorMode = isChecked ? 256 : 16;
        applyAddress(currentAddress);
    }

    private void onPrevImageClick(View v) {
        if (compressCheck.isChecked()) {
            findPreviousImage(segmentStart - 4);
        } else {
            // For raw data the step back is the same row size as in onNextBlockClick, stopping at
            // 0.
            int currentAddr = Math.max(currentAddress - currentWidth * 8 / 2, 0);
            addressEdit.setValue(currentAddr);
        }
    }

    private void onPaletteCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (updating) {
            return;
        }

        // The label visibility is saved only on entering preview, since preview hides the label.
        // Restoring it before the reload lets getCurrentOffset read the same index as before.
        if (!updatingCheck) {
            indexHeaderVis = indexText.getVisibility();
        }

        if (indexHeaderVis != null) {
            indexText.setVisibility(indexHeaderVis);
        }

        updatingCheck = isChecked;
        // The palette comes from the palette field at the label index; if that fails it is reread
        // from baseAddress and the error icon stays up.
        GbaColor[] palette = loadImageBytes(offsetEdit.getIntValue(), false);

        if (palette == null) {
            palette = loadImageBytes(baseAddress, false);
            emptyIcon.setVisibility(View.VISIBLE);
        }
        paletteCheck.setChecked(isChecked);
        // Only currentTile receives the palette here.
        currentTile.setColorArray(palette);
        previewImage.setImageBitmap(currentTile.activity());
        updatePreviewAsync(currentTile);
    }

    private void onIndexClick(View v) {
        // Opens the index dialog at the current index with its description.
        int offset = getCurrentOffset();
        numberDialog.setValue(offset);
        numberDialog.setDescription(describeOffset(offset));
        numberDialog.show();
    }

    // 先计算一次简单算式
    private void testInitialFormula() {
        romBridge.queryValue("1+1", result -> {});
    }

    public void testAddressFormula(String formula) {
        showLoadingWithMessage("地址算式测试");
        // The loading overlay stays up until the result arrives; onFormulaResult or showMessage
        // closes it.
        romBridge.queryValue(formula, result -> onFormulaResult(result));
    }

    public final void showAddressDialog() {
        // Created on first use and reused afterwards.
        if (folderDialog == null) {
            folderDialog = new FolderPickerDialog(this);
            folderDialog.setListener((index, positionType, page) -> onCollectionSelected(index, positionType, page));
        }
        folderDialog.show();
    }

    public final void importImage() {
        // The chosen file comes back through eventListener.
        FileBrowserActivity.startWithType(this, "导入图片", 1, eventListener);
    }

    public final void readRawFile() {
        FileBrowserActivity.startWithFilter(context, "读取RAW", 1, new String[]{"bin", "raw"}, taskListener);
    }

    /**
     * Posts to the UI thread, so it can be called from formula callbacks.
     */
    public final void showMessage(final String message) {
        runOnUiThread(() -> showErrorMessage(message));
    }

    public final void applyAddress(int rawAddr) {
        // Rejects addresses whose raw image at 16 colours would pass the ROM end; 64 by 64 pixels
        // need 2048 bytes. A rejection shows validationBg and keeps the old address.
        if (rawAddr + 1L + currentWidth * currentHeight / 2 > rom.size()) {
            validationBg.setVisibility(View.VISIBLE);
            return;
        }
        // At 256 colours a pixel takes a whole byte.
        if (currentColorMode == 256 && rawAddr + 1L + currentWidth * currentHeight > rom.size()) {
            validationBg.setVisibility(View.VISIBLE);
            return;
        }
        currentAddress = rawAddr;
        validationBg.setVisibility(View.GONE);

        byte[] pixelData;
        // Compressed sizes are always worked out by computeImageSize here, unlike in applyImage,
        // which prefers the favourite's width.
        currentCompressed = rom.isTileAt(rawAddr);
        if (currentCompressed) {
            CoverSection segment = rom.getPaletteColor(rawAddr);
            segmentStart = rawAddr;
            decodedEnd = rawAddr + segment.getIndex();
            pixelData = segment.getBytes();

            compressCheck.setChecked(true);
            compressCheck.setEnabled(true);
            heightSeek.setEnabled(false);

            int size = currentColorMode == 16 ? pixelData.length * 2 : pixelData.length;
            int tiles = size / 64;

            widthOptions.clear();
            heightOptions.clear();
            for (int i = 1; i <= tiles; i++) {
                if (tiles % i == 0) {
                    widthOptions.add(i);
                    heightOptions.add(tiles / i);
                }
            }
            widthSeek.setValues(widthOptions);
            heightSeek.setValues(heightOptions);

            Size dimensions = computeImageSize(size, widthOptions);
            currentWidth = dimensions.getWidth();
            currentHeight = dimensions.getHeight();
        } else {
            compressCheck.setChecked(false);
            compressCheck.setEnabled(false);
            heightSeek.setEnabled(true);
            widthSeek.setValues(null);
            heightSeek.setValues(null);

            // Raw data keeps the current size, clamped to the seek maxima.
            currentWidth = Math.min(currentWidth, widthSeek.getMax() * 8);
            currentHeight = Math.min(currentHeight, heightSeek.getMax() * 8);
            widthSeek.setValue(currentWidth / 8);
            heightSeek.setValue(currentHeight / 8);

            pixelData = readPaletteBytes(rawAddr);
        }

        syncSizeSettings();
        // The palette is reread from baseAddress as manual input, so the index resets to 0.
        GbaColor[] colors = loadRomBytes(baseAddress);
        len = pixelData.length;

        imageContainer.setVisibility(View.VISIBLE);
        currentTile = new TileSet(currentWidth, currentHeight, pixelData, colors, currentColorMode);
        previewImage.setImageBitmap(currentTile.activity());
        updatePreviewAsync(currentTile);
    }

    /**
     * Reads the image's raw pixel bytes at offset for the current size and records them as the
     * image span. It returns null, leaving the span unchanged, when they would pass the ROM end.
     * 32 by 32 pixels take 512 bytes at 16 colours and 1024 otherwise.
     */
    public final byte[] readPaletteBytes(int offset) {
        byte[] paletteData;
        int size = currentWidth * currentHeight / 2;
        // At 256 colours a pixel takes a whole byte, so twice that is read.
        if (currentColorMode != 16) {
            size *= 2;
        }
        int maxSize = rom.size();
        int endOffset = offset + size;

        if (endOffset > maxSize) {
            return null;
        } else {
            segmentStart = offset;
            decodedEnd = endOffset;
            paletteData = rom.readBytes(offset, size);
        }
        return paletteData;
    }

    /**
     * 根据像素总数计算图片宽高。
     *
     * @param pixelCount 像素总数。
     * @param widths     可选宽度列表。
     * @return 图片的尺寸(width, height)
     */
    public final Size computeImageSize(int pixelCount, List<Integer> widths) {
        // Known pixel counts get fixed sizes; 0x9600 is 240 by 160. Otherwise the middle tile
        // width is taken: 24 tiles (1536 pixels) give widths 1, 2, 3, 4, 6, 8, 12 and 24, index 4
        // picks 6, so the width is 48 and the height 32. The widths passed in are tiles, while the
        // result is in pixels.
        int width, height;
        switch (pixelCount) {
            case 0x0800:
                width = 32;
                height = 64;
                break;
            case 0x1000:
                width = 64;
                height = 64;
                break;
            case 0x2000:
                width = 64;
                height = 128;
                break;
            case 0x4000:
                width = 256;
                height = 64;
                break;
            case 0x6900:
                width = 240;
                height = 112;
                break;
            case 0x9600:
                width = 240;
                height = 160;
                break;
            default:
                width = widths.get(widths.size() / 2) * 8;
                height = pixelCount / width;
                break;
        }
        return new Size(width, height);
    }

    public final void refreshImage(int offset, boolean mode) {
        // Reloads only the palette. A loaded replacement also receives the colours and is shown
        // instead, while the palette strip is drawn from currentTile.
        if (updating) return;
        if (currentTile != null) {
            GbaColor[] colors = loadImageBytes(offset, mode);
            if (colors == null) {
                return;
            }
            currentTile.setColorArray(colors);
            if (loadedTile != null) {
                loadedTile.setColorArray(colors);
                previewImage.setImageBitmap(loadedTile.activity());
            } else {
                previewImage.setImageBitmap(currentTile.activity());
            }
            updatePreviewAsync(currentTile);
        } else {
            // 隐藏错误图标
            emptyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 导入图片文件
     */
    public final void importFile(final FileEntry file) {
        // The heavy work runs in open() and its result is shown in close(). Sides must be
        // multiples of 8. The bitmap is loaded once only to count colours and warn when there are
        // more than the mode allows; the file stream is then decoded into a tile with that palette
        // size.
        runWithProgress("", false, new OpenCloseAction() {
            public TileSet tile;
            public String message = "";

            @Override
            public void close() {
                showToast(message);
                if (tile != null) {
                    // imageContainer stays hidden until the next load shows it again, so the
                    // imported picture cannot be opened in the processing screen from here.
                    imageContainer.setVisibility(View.GONE);
                    setPreviewSize(tile.getWidth(), tile.getHeight());
                    previewImage.setImageBitmap(tile.activity());
                    BitmapUtils.recycleAllResults(loadedTile);
                    BitmapUtils.recycleAllResults(secondaryImage);
                    loadedTile = tile;
                    secondaryImage = null;
                    updatePreviewAsync(loadedTile);
                }
            }

            @Override
            public void open() {
                if (!BitmapUtils.isMultipleOf8(file)) {
                    message = "图片宽高必须是8的倍数";
                    return;
                }

                Bitmap image = BitmapUtils.loadEntryBitmap(file);
                message = "导入成功";
                if (!ElementConsumer.hasAtMostColors(image, currentColorMode)) {
                    message = message + "，颜色大于" + currentColorMode + "色，已自动转换";
                }

                image.recycle();
                TileSet loaded = ImageDecoder.decodeWithPaletteSize(file.openStream(), currentColorMode);
                // Rendered in open() so that close() only has to display it.
                loaded.activity();
                tile = loaded;
            }
        });
    }

    /**
     * 重新加载图片（调整大小后）
     */
    public final void reloadWithSize() {
        // Takes the new size from the seek bars. If the raw data no longer fits in the ROM, the
        // previous size and seek values are restored and nothing is reloaded.
        int oldWidth = currentWidth;
        int oldHeight = currentHeight;
        currentWidth = widthSeek.getValue() * 8;
        currentHeight = heightSeek.getValue() * 8;

        byte[] pixelData = readPaletteBytes(currentAddress);
        if (pixelData == null) {
            currentWidth = oldWidth;
            currentHeight = oldHeight;
            widthSeek.setValue(currentWidth / 8);
            heightSeek.setValue(currentHeight / 8);
            return;
        }

        syncSizeSettings();

        // The label index is kept.
        GbaColor[] colors = loadImageBytes(baseAddress, false);

        imageContainer.setVisibility(View.VISIBLE);
        currentTile = new TileSet(currentWidth, currentHeight, pixelData, colors, currentColorMode);
        previewImage.setImageBitmap(currentTile.activity());
        updatePreviewAsync(currentTile);
    }

    /**
     * 准备写入数据并打开保存对话框
     */
    public final void importPaletteImage() {
        // open() builds both raw and compressed forms of the image and palette. close() fills
        // LayerAttributes with addresses and lengths so the colour dialog can offer the write
        // choices.
        runWithProgress("", false, new OpenCloseAction() {
            /** The picture reduced to 16 colours for this save, or null; close() shows it. */
            public TileSet reduced;

            @Override
            public void close() {
                // A reduced tile replaces the shown one here, on the UI thread, once it is built.
                if (reduced != null) {
                    previewImage.setImageBitmap(reduced.activity());
                    BitmapUtils.recycleAllResults(loadedTile);
                    loadedTile = reduced;
                    updatePreviewAsync(loadedTile);
                }
                LayerAttributes colorItem = new LayerAttributes();
                colorItem.romSize = ActivityNLZ.this.rom.size();
                colorItem.imageAddress = currentAddress;
                // Raw palettes are addressed by index at 32 bytes each, while a compressed set is
                // rewritten whole at its base; base 0x200000 with index 3 gives 0x200060.
                colorItem.paletteAddress = baseAddress + (compressed ? 0 : getCurrentOffset() * 32);

                colorItem.imageLength = writeBuffer.image.length;
                colorItem.paletteLength = writeBuffer.palette.length;

                colorItem.compressedImageLength = writeBuffer.compressedImage.length;
                colorItem.compressedPaletteLength = writeBuffer.compressedPalette.length;

                // The old spans let the dialog compare the new lengths with what is stored.
                colorItem.oldImageLength = decodedEnd - segmentStart;
                colorItem.oldPaletteLength = endAddress - startAddress;

                // An address of 0 turns writing off for that part.
                colorItem.writeImage = colorItem.imageAddress > 0;
                colorItem.writePalette = colorItem.paletteAddress > 0;
                colorItem.imageCompressed = currentCompressed;
                colorItem.paletteCompressed = compressed;
                ActivityNLZ.this.clearEditFocus();

                colorDialog.bindLayer(colorItem);
                colorDialog.show();
            }

            @Override
            public void open() {
                writeBuffer = new WriteBuffer();
                GbaColor[] colors = loadedTile.getColors();
                GbaColor[] palette;
                if (currentColorMode == 16) {
                    // More than 16 colours are first reduced to 16; the reduced tile is kept so
                    // close() can show and store it.
                    if (colors.length > 16) {
                        // 颜色过多时先减色
                        TileSet reduced = loadedTile.resize(16, currentColorMode);
                        colors = reduced.getColors();
                        this.reduced = reduced;
                    }
                    palette = ElementConsumer.padColors(colors);
                    // A compressed set larger than one palette gets the new colours at the label
                    // index: with 64 colours and index 2 they land at positions 32 to 47.
                    if (pt.length > palette.length) {
                        // 把新调色板放回完整调色板中当前索引的位置
                        GbaColor[] merged = pt.clone();
                        System.arraycopy(palette, 0, merged, getCurrentOffset() * 16, palette.length);
                        palette = merged;
                    }
                    byte[] data = (reduced != null ? reduced : loadedTile).getActivityData();
                    writeBuffer.image = data;
                    writeBuffer.compressedImage = Lz77Codec.compress(data);
                } else {
                    // At 256 colours there is no reduction and no merge.
                    palette = ElementConsumer.padColors(colors);
                    byte[] data = loadedTile.getActivityData();
                    writeBuffer.image = data;
                    writeBuffer.compressedImage = Lz77Codec.compress(data);
                }
                // The palette is serialized once and compressed once.
                byte[] paletteData = TileCodec.serializeColorArray(palette, false);
                writeBuffer.palette = paletteData;
                writeBuffer.compressedPalette = Lz77Codec.compress(paletteData);
            }
        });
    }

    public final void findPreviousImage(int start) {
        // Carries the outcome from open() to close(): -1 means nothing was found, -2 means
        // cancelled, and any other value is the address found.
        AtomicInteger result = new AtomicInteger(-1);
        runWithProgress("查找上一个图片", true, new OpenCloseAction() {
            @Override
            public void open() {
                int address = start;
                // 向前查找压缩数据，直到找到或被取消
                while (ActivityNLZ.this.hasRunningTask()) {
                    // Each candidate from the backward search is kept only if the ROM confirms
                    // compressed data there; otherwise the search start moves 4 bytes back.
                    int found = ActivityNLZ.this.rom.findByteBackward(address, 16, true);
                    if (found == -1) {
                        return;
                    }
                    if (ActivityNLZ.this.rom.isTileAt(found)) {
                        result.set(found);
                        return;
                    }
                    address -= 4;
                }
                // Reached only when the loop ends because the task stopped running.
                result.set(-2);
            }

            @Override
            public void close() {
                int found = result.get();
                if (found == -1) {
                    showToast("未找到上一个图片");
                } else if (found == -2) {
                    showToast("已取消查找");
                } else {
                    addressEdit.setValue(found);
                }
            }
        });
    }

    public final void loadCollectionItem(Page page) {
        // Each error and the final success message go through showMessage, which closes this
        // overlay.
        showLoadingWithMessage("读取中");
        // A width of 0 or below marks a broken favourite.
        if (page.version <= 0) {
            showMessage("收藏夹数据出错");
            return;
        }
        romBridge.queryValue(page.layout, result -> onImageFormulaResult(page, result));
    }

    public final void saveChanges(LayerAttributes options) {
        if (!options.writeImage && !options.writePalette) {
            showToast("未选择任何操作");
            return;
        }
        // Records whether pointer replacement changed anything; finish() reads it for the toast.
        AtomicBoolean pointersReplaced = new AtomicBoolean();
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                ActivityNLZ.this.rom.beginLog();
                StringBuilder builder = new StringBuilder();
                pointersReplaced.set(false);
                int oldImageAddress = currentAddress;
                int newImageAddress = options.imageAddress;
                // Computed the same way as the save dialog's palette address, so an unchanged
                // palette is not counted as moved.
                int oldPaletteAddress = baseAddress + (compressed ? 0 : getCurrentOffset() * 32);
                int newPaletteAddress = options.paletteAddress;
                boolean imageMoved;
                if (options.writeImage) {
                    imageMoved = oldImageAddress != newImageAddress;
                    // The image is written in the form the dialog chose. The old span is filled
                    // only when the image moved and filling is on; a fillByte of -1 turns filling
                    // off.
                    ActivityNLZ.this.rom.write(newImageAddress,
                            options.imageCompressed ? writeBuffer.compressedImage : writeBuffer.image);
                    if (options.fillByte != -1 && imageMoved) {
                        // 填充旧图片数据所在区域
                        ActivityNLZ.this.rom.fillRange(segmentStart, decodedEnd - segmentStart, options.fillByte);
                    }
                    builder.append("写入图片");
                    builder.append(currentColorMode);
                    builder.append("色模式");
                } else {
                    imageMoved = false;
                }
                boolean paletteMoved;
                if (options.writePalette) {
                    paletteMoved = oldPaletteAddress != newPaletteAddress;
                    // The palette follows the same rules, filling its old span from startAddress
                    // to endAddress.
                    ActivityNLZ.this.rom.write(newPaletteAddress,
                            options.paletteCompressed ? writeBuffer.compressedPalette : writeBuffer.palette);
                    if (options.fillByte != -1 && paletteMoved) {
                        // 填充旧调色板数据所在区域
                        ActivityNLZ.this.rom.fillRange(startAddress, endAddress - startAddress, options.fillByte);
                    }
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("写入调色板");
                    builder.append(currentColorMode);
                    builder.append("色模式");
                } else {
                    paletteMoved = false;
                }
                if (options.replacePointers) {
                    // Holds old-to-new pairs for moved parts only, and a positive return from
                    // applyChunks counts as success.
                    ImportCallback replacement = ImportCallback.createDefault();
                    if (imageMoved) {
                        replacement.addEntry(oldImageAddress, newImageAddress);
                    }
                    if (paletteMoved) {
                        replacement.addEntry(oldPaletteAddress, newPaletteAddress);
                    }
                    if (replacement.isNotEmpty()) {
                        builder.append("、");
                        builder.append("替换指针");
                        pointersReplaced.set(ActivityNLZ.this.rom.applyChunks(replacement) > 0);
                    }
                }
                if (options.fillByte != -1 && (imageMoved || paletteMoved)) {
                    builder.append("填充");
                    builder.append(HexFormat.toHex2(options.fillByte));
                }
                // The ROM is saved and the summary text is logged.
                ActivityNLZ.this.rom.save();
                ActivityNLZ.this.rom.logEntry(app.cache.io.CoverSection.NLZ, builder.toString(), "无");
            }

            @Override
            public void finish() {
                // The toast reports a pointer failure only when replacement was requested.
                if (options.replacePointers) {
                    if (!pointersReplaced.get()) {
                        showToast("保存成功，修改指针失败");
                    } else {
                        showToast("保存成功");
                    }
                } else {
                    showToast("保存成功");
                }
            }
        });
    }

    public final void syncSizeSettings() {
        // Any size change invalidates an imported or processed picture, so both are recycled and
        // cleared.
        BitmapUtils.recycleAllResults(loadedTile);
        BitmapUtils.recycleAllResults(secondaryImage);
        loadedTile = null;
        secondaryImage = null;
        setPreviewSize(currentWidth, currentHeight);
        if (currentCompressed && compressCheck.isChecked()) {
            // The position of the width in tiles within widthOptions becomes the shared index; 48
            // pixels is 6 tiles, which is position 4 in the 24-tile lists.
            int index = currentPalIndex = widthOptions.indexOf(currentWidth / 8);
            widthSeek.setIndex(index);
            heightSeek.setIndex(currentPalIndex);
        }
    }

    public final void setPreviewSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
        // One dp per image pixel.
        layoutParams.width = DensityUtils.dp2px(width);
        layoutParams.height = DensityUtils.dp2px(height);
    }

    public int getPaletteStart() {
        return startAddress;
    }

    public int getColorMode() {
        return currentColorMode;
    }

    public final int getCurrentOffset() {
        // 0 whenever the label is hidden: 256 colours, a single palette, the fallback palette or
        // preview. Otherwise the decimal label text is parsed.
        return indexText.getVisibility() == View.GONE ? 0 : Integer.parseInt(indexText.getText().toString());
    }

    public final void findNextImage(int start) {
        AtomicInteger result = new AtomicInteger(-1);
        runWithProgress("查找下一个图片", true, new OpenCloseAction() {
            @Override
            public void open() {
                // Mirror of findPreviousImage: a forward search that keeps only confirmed
                // candidates and steps 4 bytes otherwise.
                int address = start;
                // 向后查找压缩数据，直到找到或被取消
                while (ActivityNLZ.this.hasRunningTask()) {
                    int found = ActivityNLZ.this.rom.findByteForward(address, 16, true);
                    if (found == -1) {
                        return;
                    }
                    if (ActivityNLZ.this.rom.isTileAt(found)) {
                        result.set(found);
                        return;
                    }
                    address += 4;
                }
                result.set(-2);
            }

            @Override
            public void close() {
                int found = result.get();
                if (found == -1) {
                    showToast("未找到下一个图片");
                } else if (found == -2) {
                    showToast("已取消查找");
                } else {
                    addressEdit.setValue(found);
                }
            }
        });
    }

    /**
     * 按选择的宽高重新排列当前压缩图片的数据
     */
    public final void applyCompressedSize() {
        // Rearranges the already decoded pixels and colours at the seek size without reading the
        // ROM again.
        currentWidth = widthSeek.getValue() * 8;
        currentHeight = heightSeek.getValue() * 8;
        syncSizeSettings();
        imageContainer.setVisibility(View.VISIBLE);
        currentTile = new TileSet(currentWidth, currentHeight, currentTile.getActivityData(),
                currentTile.getColors(), currentColorMode);
        previewImage.setImageBitmap(currentTile.activity());
        updatePreviewAsync(currentTile);
    }

    public int getImageHeight() {
        return currentHeight;
    }

    public final String describeOffset(int index) {
        // Text for the index dialog. For compressed data it describes an offset within the
        // decompressed data from baseAddress. For raw data it gives the absolute address: base
        // 0x100000 with index -2 is 0x40 bytes back, at 0x0FFFC0.
        int byteOffset = index * 32;
        if (compressed) {
            return "当前设定调色板地址为[0x"
                    + HexFormat.toPaddedHex(baseAddress, 6)
                    + "]\n读取数据并解压缩\n然后在解压缩后的数据中向后偏移\n0x"
                    + HexFormat.toHexUpper(byteOffset)
                    + "字节\n读取数据作为调色板";
        }
        return new StringBuilder().append("当前设定调色板地址为[0x")
                .append(HexFormat.toPaddedHex(baseAddress, 6))
                .append("]\n向").append(index >= 0 ? "后" : "前").append("偏移0x")
                .append(HexFormat.toHexUpper(Math.abs(byteOffset)))
                .append("字节\n即：读取ROM地址[0x")
                .append(HexFormat.toPaddedHex(baseAddress + byteOffset, 6))
                .append("]的数据作为调色板").toString();
    }

    public final void runWithProgress(@NonNull String message, boolean cancelable,
            @NonNull OpenCloseAction action) {
        // The title is shown only for cancelable tasks and is reset before the wrapped close()
        // runs.
        loadingDialog.setShowTitle(cancelable);
        run(message, new OpenCloseAction() {
            @Override
            public void close() {
                loadingDialog.setShowTitle(false);
                action.close();
            }

            @Override
            public void open() {
                action.open();
            }
        });
    }

    public int getImageWidth() {
        return currentWidth;
    }

    public int getImageStart() {
        return segmentStart;
    }

    public final void updatePreviewAsync(TileSet tile) {
        // Posted so that paletteView has been measured before drawing.
        paletteView.post(() -> renderPalette(tile));
    }

    @Override
    @NonNull
    public GameLoader createLoadingDialog() {
        // Returns the overlay created in onCreate.
        return loadingDialog;
    }

    public final void exportRaw() {
        // Writes the decoded image's bytes, not a loaded replacement, to a unique file in the save
        // directory.
        QualifiedName name = rom.getQualifiedName();
        name.append("/" + HexFormat.toHexUpper(currentAddress));
        name.setName("raw");
        String filename = name.toString();
        File file = FileUtils2.uniqueFileIn(FileUtils2.getSavedDirectory(4), filename);
        FileUtils2.writeBytes(currentTile.getActivityData(), new FileEntry(file));
        showToast("已保存到" + file.getAbsolutePath());
    }

    private void importRaw(FileEntry file) {
        // Empty data counts as a failed read.
        byte[] data = file.readBytes();
        if (data.length == 0) {
            showToast("文件读取失败");
            return;
        }
        // 数据长度补齐到32的倍数
        byte[] padded;
        // Pads with zeros to a multiple of 32, so 100 bytes become 128.
        if (data.length % 32 != 0) {
            int padding = 32 - data.length % 32;
            padded = new byte[data.length + padding];
            System.arraycopy(data, 0, padded, 0, data.length);
        } else {
            padded = data;
        }
        // Sizes treat the byte count as pixels. Up to 64 gives 8 by 8, a few counts get fixed
        // sizes, and others take the middle tile divisor; 128 bytes make 2 tiles, widths 1 and 2,
        // so 16 by 8.
        int length = padded.length;
        int width;
        int height;
        if (length <= 64) {
            width = 8;
            height = 8;
        } else if (length == 8192) {
            width = 64;
            height = 128;
        } else if (length == 16384) {
            width = 256;
            height = 64;
        } else if (length == 4096) {
            width = 64;
            height = 64;
        } else if (length != 2048) {
            int tiles = length / 64;
            List<Integer> list = new ArrayList<>();
            for (int i = 1; i <= tiles; i++) {
                if (tiles % i == 0) {
                    list.add(i);
                }
            }
            width = list.get(list.size() / 2) * 8;
            height = length / width;
        } else {
            width = 32;
            height = 64;
        }
        try {
            // The palette is read from baseAddress as manual input, and any exception while
            // building is reported as an import failure.
            TileSet tile = new TileSet(width, height, padded, loadRomBytes(baseAddress), currentColorMode);
            setPreviewSize(tile.getWidth(), tile.getHeight());
            previewImage.setImageBitmap(tile.activity());
            BitmapUtils.recycleAllResults(loadedTile);
            loadedTile = tile;
            secondaryImage = null;
            updatePreviewAsync(tile);
            showToast("导入成功");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("导入失败");
        }
    }

    public static void onImageFileChosen(ActivityNLZ nlz, FileEntry file) {
        // Static entry point that starts the image import for the given activity.
        nlz.importFile(file);
    }

    public void onRawFileChosen(FileEntry file) {
        // Entry point for a chosen raw file.
        importRaw(file);
    }

    /**
     * 待写入的数据及其压缩后的数据
     */
    public static class WriteBuffer {
        /**
         * Starts as empty arrays, so the length reads in importPaletteImage's close() never see
         * null.
         */
        public byte[] image = new byte[0];
        public byte[] palette = new byte[0];
        public byte[] compressedImage = new byte[0];
        public byte[] compressedPalette = new byte[0];

        public WriteBuffer() {}
    }
}
