/*
 * Edits the overworld sprites of a loaded GBA ROM: it shows one frame of a sprite, lets the user
 * pick sprite id, frame and palette, change the frame size, import a replacement image and save it
 * all back. Choosing an id reads the sprite header via getSpriteAt and decodes frame 0 through
 * setFrameValueChanged; palette and size changes then rebuild currentImage from originalImage or
 * from the imported cachedSource. Saving first collects ROM blocks in buildChanges, then
 * saveFrameInternal writes them one after another from a base offset and repoints the header,
 * frame table, OAM and subsprite tables. currentImage, cachedSource, pendingIndex and saved are
 * cleared on every new frame and after every save.
 */
package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bralerex.tools.R;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.RomOffsetInfoView;

import app.app.core.core.core.activity.DensityUtils;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.raw.EntryArray;
import app.cache.codec.image.raw.SizeCodes;
import app.cache.codec.image.raw.Record;
import app.cache.codec.image.raw.EmptyHolder;
import app.cache.codec.image.raw.TextChangedDefaults;
import app.cache.codec.image.raw.TileFormat;
import app.ui.dialog.NumberInputDialog;
import app.cache.QualifiedName;
import app.util.BitmapUtils;
import app.util.ToastUtil;
import app.cache.codec.gba.color.GbaColor;
import app.gba.editor.core.rom.RomAccessor;
import app.codec.lz77.PackableSource;
import app.palette.core.support.color.SizeComparator;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.FileScanTask;
import app.core.util.codec.lz77.TileSet;
import app.assets.io.FileUtils2;
import app.gfx.tileset.TileBank;
import app.gfx.tileset.ImageHeader;
import app.cache.io.CoverSection;
import app.base.fetch.model.cache.BaseListAdapter;
import app.activity.callbacks.EditorTaskListener;
import app.db.callback.BeginFinishAction;
import app.db.callback.OpenCloseAction;
import app.db.callback.Processor;
import app.settings.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ROM screen whose fields hold the on-screen state between callbacks. A frame is decoded as 4
 * bits per pixel, and palettes are addressed by tags starting at 0x1100.
 */
public class ActivityOverWorldEditor extends RomBaseActivity {
    public ImageView previewImage;
    public BtnTextView frameIndexButton, paletteButton, idButton;
    public PokeTextSpinner widthSpinner, heightSpinner;
    public NumberInputDialog popupList;//frame index, palette and id input dialog
    public RomOffsetInfoView offsetInfoView;
    /**
     * Header of the sprite now shown; buildChanges and saveFrameInternal modify it in place before
     * it is written back.
     */
    public TileBank currentSprite = null;
    /**
     * originalImage is the frame as read from the ROM. currentImage is the edited or resized
     * version, null while nothing has changed, and a non-null value is what marks the frame for
     * writing on save.
     */
    public TileSet originalImage, currentImage;
    /**
     * pendingIndex stays -1 unless an import result reported a palette index; while it is -1 a
     * save writes currentImage's colours into the palette.
     */
    public int pendingIndex = -1, pending;//imported palette index, rom offset of the shown frame
    /**
     * Set only by a save that wrote something; any frame load, import or new save clears it, and
     * onSaveClick refuses to run while it is set.
     */
    public boolean saved = false;
    public GbaColor[] palettes;
    /**
     * Keyed by a sprite header's ROM offset; its count is the number of frames, which becomes the
     * frame button's maximum.
     */
    public Map<Integer, ImageHeader> tableMap;
    public int selectedIdValue = 0, selectedFrameValue = 0;//last valid id and frame
    public TileSet cachedSource = null;//imported image
    /**
     * Holds 300 only until the table loads, after which it is the last valid id, that is the table
     * size minus one.
     */
    public int maxTableSize = 300;
    /**
     * Caches of OAM and subsprite table offsets per frame size, built from tableMap on the first
     * size change and reused, so a resize can point at existing data. A save fills in the OAM
     * entry for any block it newly writes.
     */
    public LinkedHashMap<Size, Integer> tileOffsetBySize = new LinkedHashMap<>();
    public LinkedHashMap<Size, Integer> subspriteOffsetBySize = new LinkedHashMap<>();
    /**
     * Side effect of getPaletteRows: the ROM offset of the palette loaded most recently, shown in
     * the offset panel.
     */
    public int paletteOffset;
    public final ActivityDelegate importListener = new EditorTaskListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ow);
        bindViews();
        bindListeners();
        // Runs after bindViews, because initSpinnerData's loadFrame(0) uses the buttons and
        // spinners it looks up.
        initSpinnerData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // TileBank keeps a static cache of palettes used through getTile and cacheSize; clearing
        // it here stops the next ROM opened from seeing stale entries.
        TileBank.clearCache();
    }


    /**
     * Each click handler sets the dialog title before showing it, so the title tells which button
     * receives the confirmed number. Setting the value also fires that button's change listener,
     * which reloads the frame or palette.
     */
    private void onPopupValueSelected(Number number) {
        String title = popupList.getTitle();
        switch (title) {
            case "选择帧":
                frameIndexButton.setValue(number.intValue());
                break;
            case "选择编号":
                idButton.setValue(number.intValue());
                break;
            case "选择调色板":
                paletteButton.setValue(number.intValue());
                break;
        }
    }


    /**
     * The three numeric view ids are the export, import and save buttons, going by the handlers
     * they get.
     */
    public final void bindListeners() {
        paletteButton.setOnValueChangedListener((i, z) -> onPaletteValueChanged(i, z));
        idButton.setOnValueChangedListener((i, z) -> onIdValueChanged(i, z));
        idButton.setOnClickListener(view -> onFrameIdClick(view));
        frameIndexButton.setOnValueChangedListener((i, z) -> onFrameValueChanged(i, z));
        frameIndexButton.setOnClickListener(view -> onFrameClick(view));
        paletteButton.setOnClickListener(view -> onPaletteClick(view));
        ((Button) findViewById(2131230987)).setOnClickListener(view -> exportImage(view));
        ((Button) findViewById(2131230963)).setOnClickListener(view -> onImportClick(view));
        widthSpinner.setOnItemSelectedListener((i, z) -> onWidthSelected(i, z));
        heightSpinner.setOnItemSelectedListener((i, z) -> onHeightSelected(i, z));
        ((Button) findViewById(2131231945)).setOnClickListener(view -> onSaveClick(view));
        popupList.setConfirmListener(number -> onPopupValueSelected(number));
    }

    public final void bindViews() {
        previewImage = findViewById(R.id.iv_preview);
        paletteButton = findViewById(R.id.btn_palette_value);
        idButton = findViewById(R.id.btn_id_value);
        frameIndexButton = findViewById(R.id.btn_frame_value);
        widthSpinner = findViewById(R.id.spinner_1);
        heightSpinner = findViewById(R.id.spinner_2);
        offsetInfoView = findViewById(R.id.offset_info_view);
        // Both spinners share one size list, so a spinner position maps to a pixel size through
        // EmptyHolder.SIZE_OPTIONS.get.
        List<Integer> sizes = EmptyHolder.SIZE_OPTIONS;
        widthSpinner.setDataList(sizes);
        heightSpinner.setDataList(sizes);
        paletteButton.setMin(0);
        idButton.setMin(0);
        frameIndexButton.setMin(0);
        popupList = new NumberInputDialog(this);
    }

    /**
     * open loads the sprite table and sets maxTableSize; close depends on both, since loadFrame(0)
     * looks up tableMap and the id maximum comes from maxTableSize.
     */
    public final void initSpinnerData() {
        run(new OpenCloseAction() {
            @Override
            public void close() {
                loadFrame(0);
                // Palette values run from 0 to the cached palette count minus one; with 18 cached
                // palettes the range is 0 to 17.
                paletteButton.setMax(TileBank.cacheSize() - 1);
                idButton.setMax(maxTableSize);
            }

            @Override
            public void open() {
                BaseListAdapter reader = new BaseListAdapter(rom);
                tableMap = reader.load();
                maxTableSize = tableMap.size() - 1;
            }
        });
    }


    /**
     * Rebuilds the offset panel from scratch each time; the header pointers have their pointer
     * flag cleared with clearFlag so plain ROM offsets are shown. The frame and palette entries
     * use pending and paletteOffset, so they must already be current.
     */
    public final void showSpriteInfo(TileBank sprite) {
        if (null == sprite) {
            return;
        }
        int spriteOffset = sprite.getOffset();
        offsetInfoView.reset();
        RomOffsetInfoView view = this.offsetInfoView;
        view.addOffset("行走图信息", spriteOffset);
        view.addOffset("oam", RomAccessor.clearFlag(sprite.ptrA));
        view.addOffset("子数据", RomAccessor.clearFlag(sprite.ptrB));
        view.addOffset("动画", RomAccessor.clearFlag(sprite.ptrC));
        view.addOffset("图片表", RomAccessor.clearFlag(sprite.images));
        view.addOffset("图片帧" + frameIndexButton.getValue(), pending);
        view.addOffset("调色板" + paletteButton.getValue(), paletteOffset);
        view.refresh();
    }


    /**
     * The id button's value is the sprite id; setFrameValueChanged copies that new value into
     * selectedIdValue once the frame has loaded.
     */
    private void onIdValueChanged(int integer, boolean fromUser) {
        loadFrame(integer);
    }


    //加载某一帧的图片数据
    public final void loadFrame(int index) {
        // Reads the header for the requested id and decodes its frame 0. If that is rejected,
        // currentSprite and the frame range stay as they were.
        TileBank sprite = getSpriteAt(index);
        if (!setFrameValueChanged(0, sprite)) {
            return;
        }
        currentSprite = sprite;
        // A sprite with no tableMap entry, or with zero frames, keeps the old frame range although
        // its frame 0 is already displayed.
        ImageHeader table = tableMap.get(currentSprite.getOffset());
        if (table == null) {
            return;
        }
        int length = table.getCount();
        if (length <= 0) {
            return;
        }
        frameIndexButton.setMax(length - 1);
        // Moves the frame button back to 0 for the new sprite; because this call has no false
        // flag, it can fire onFrameValueChanged and decode frame 0 once more.
        frameIndexButton.setValue(0);
    }

    public final TileBank getSpriteAt(int index) {
        // The sprite pointer table holds one 4-byte pointer per id, so id 5 is read at base + 20.
        int spriteOffset = rom.readIntPointer(index * 4 + rom.getActionList().objectEventGraphicsInfoPointers());
        return new TileBank(rom, spriteOffset);
    }


    /**
     * Decodes one frame of sprite into originalImage, updates the preview and resets all edit
     * state. It returns false, without changing anything but the two buttons, when the frame's
     * bytes fail the range check.
     */
    public final boolean setFrameValueChanged(int frame, TileBank sprite) {
        int tilesLength = sprite.width * sprite.height;
        // For a 16x32 sprite, 512 pixels give 256 bytes.
        int bytesLength = tilesLength / 2;//4 bits per pixel
        byte[] newTilesBytes = new byte[bytesLength];
        // Each frame table entry is 8 bytes, a pointer followed by a length word, so frame 3 is
        // read at table + 24.
        int imageOffset = rom.readIntPointer(RomAccessor.clearFlag(sprite.images) + frame * 8);
        // If checkRange returns true for the span, the id and frame buttons go back to the last
        // accepted values without firing listeners, and no data is read.
        if (rom.checkRange(imageOffset, bytesLength - 1)) {
            idButton.setValue(selectedIdValue, false);
            frameIndexButton.setValue(selectedFrameValue, false);
            return false;
        }
        pending = imageOffset;
        // Only reached after the range check passes, so these stay the last values that decoded
        // successfully.
        selectedIdValue = idButton.getValue();
        selectedFrameValue = frameIndexButton.getValue();
        System.arraycopy(rom.getBytes(), imageOffset, newTilesBytes, 0, bytesLength);
        int paletteId = sprite.paletteTag;
        this.palettes = getPaletteRows(paletteId);
        // The header stores the full tag but the button shows only its low byte, so tag 0x1103
        // shows as 3.
        paletteButton.setValue(paletteId & 0xff, false);
        //create original image
        originalImage = new TileSet(sprite.width, sprite.height, newTilesBytes, palettes);
        previewImage.setImageBitmap(originalImage.activity());
        showSpriteInfo(sprite);
        String range = sprite.width + "_" + sprite.height;
        // The preview tag holds "width_height" from setPreviewSize, so the layout and spinners are
        // reset only when the new sprite's size differs from the last one shown.
        if (!range.equals(previewImage.getTag())) {
            setPreviewSize(sprite.width, sprite.height);
            List<Integer> widthList = EmptyHolder.SIZE_OPTIONS;
            widthSpinner.setSelection(widthList.indexOf(sprite.width));
            heightSpinner.setSelection(widthList.indexOf(sprite.height));
            widthSpinner.setText(String.valueOf(sprite.width));
            heightSpinner.setText(String.valueOf(sprite.height));
        }
        // A freshly loaded frame has no pending edit, import or imported palette, so everything
        // derived from the previous frame is discarded.
        saved = false;
        pendingIndex = -1;
        currentImage = null;
        cachedSource = null;
        return true;
    }

    private void onFrameValueChanged(int integer, boolean fromUser) {
        // Keeps currentSprite, so switching frames never re-reads the header.
        this.setFrameValueChanged(integer, currentSprite);
    }


    private void onPaletteValueChanged(int integer, boolean fromUser) {
        setPaletteFrame(integer);
    }

    /**
     * Recolours the preview with the chosen palette; an imported image is re-rendered from its own
     * pixel data and scaled to the spinner size, otherwise the edited or original frame gets the
     * new colours.
     */
    public final void setPaletteFrame(int integer) {
        //palette tags start at 0x1100
        palettes = getPaletteRows(integer + 0x1100);
        Bitmap newBitmap;
        if (cachedSource != null) {
            newBitmap = new TileSet(cachedSource.getWidth(), cachedSource.getHeight(), cachedSource.getActivityData(), palettes).activity();
            newBitmap = BitmapUtils.scaleBitmap(newBitmap, getSelectedWidth(),
                    getSelectedHeight(), false);
            // Requantises the scaled bitmap to 16 colours of the chosen palette, so the pixel
            // indices match the size that will be saved.
            currentImage = new TileSet(newBitmap, palettes, 16);
        } else {
            if (currentImage == null) {
                // Copies rather than recolouring originalImage, so export and later resizes still
                // start from the ROM version.
                currentImage = originalImage.copy();
            }
            currentImage.setColorArray(palettes);
            newBitmap = currentImage.activity();
        }
        previewImage.setImageBitmap(newBitmap);
        showSpriteInfo(currentSprite);
        // A manual palette choice overrides an import's palette index, so the next save writes
        // currentImage's colours into this palette.
        pendingIndex = -1;
    }

    /**
     * Also updates paletteOffset as a side effect, so callers that loop over many palettes leave
     * it at the last one.
     */
    public final GbaColor[] getPaletteRows(int index) {
        FileScanTask entry = TileBank.getTile(index);
        paletteOffset = entry.dataOffset;
        return entry.colors;
    }

    private void onPaletteClick(View view) {
        popupList.show();
        popupList.setTitle("选择调色板");
        popupList.setHexMode(false);
        popupList.setValueRange(0, paletteButton.getMax());
        popupList.setValue(paletteButton.getValue());
    }

    private void onFrameIdClick(View view) {
        popupList.show();
        popupList.setTitle("选择编号");
        popupList.setHexMode(false);
        popupList.setValueRange(0, idButton.getMax());
        popupList.setValue(idButton.getValue());
    }

    private void onFrameClick(View view) {
        popupList.show();
        popupList.setTitle("选择帧");
        popupList.setHexMode(false);
        popupList.setValueRange(0, frameIndexButton.getMax());
        popupList.setValue(frameIndexButton.getValue());
    }


    /**
     * Exports originalImage, the frame as read from the ROM, not the edited one, to a PNG named
     * after the current id and frame.
     */
    private void exportImage(View view) {
        QualifiedName fileName = rom.getQualifiedName();
        fileName.append("/ow_" + idButton.getValue() + "_" + frameIndexButton.getValue());
        fileName.setName("png");
        String aiPath = fileName.toString();
        ToastUtil.showToast("已保存到" + FileUtils2.writeTileTo(ImageTile.fromBackground(originalImage), aiPath));
    }

    //自由编辑动画宽度
    private void onWidthSelected(int integer, boolean selected) {
        // Ignores programmatic selections and anything before the first sprite is loaded.
        if (null == currentSprite || !selected) {
            return;
        }
        List<Integer> selSizes = EmptyHolder.SIZE_OPTIONS;
        int width = selSizes.get(integer);
        int height = getSelectedHeight();
        Size non = new Size(width, height);
        if (!EmptyHolder.VALID_SIZES.contains(non)) {
            //unsupported size
            //adjust height
            if (width == 16 || width == 32) {
                heightSpinner.setSelection(1);
                height = 32;
            } else if (width == 64) {
                heightSpinner.setSelection(2);
                height = 64;
            }
        }
        setPreviewSizeIfChanged(width, height);
    }

    //自由编辑动画高度
    private void onHeightSelected(int integer, boolean selected) {
        if (null == currentSprite || !selected) {
            return;
        }
        List<Integer> selSizes = EmptyHolder.SIZE_OPTIONS;
        int height = selSizes.get(integer);
        int width = getSelectedWidth();
        Size non = new Size(width, height);
        if (!EmptyHolder.VALID_SIZES.contains(non)) {
            //unsupported size
            if (height == 16) {
                //adjust width
                widthSpinner.setSelection(0);
                width = 16;
            } else if (height == 32) {
                widthSpinner.setSelection(1);
                width = 32;
            } else if (height == 64) {
                widthSpinner.setSelection(2);
                width = 64;
            }
        }
        setPreviewSizeIfChanged(width, height);
    }

    /**
     * Compares against the size of what is now shown; if that differs, it scales originalImage,
     * not the current edit, to the requested size, so an earlier edit or import is replaced by the
     * rescaled ROM frame.
     */
    public final void setPreviewSizeIfChanged(int width, int height) {
        int selectedWidth = (currentImage == null ? originalImage : currentImage).getWidth();
        int selectedHeight = (currentImage == null ? originalImage : currentImage).getHeight();
        if (selectedWidth == width && selectedHeight == height) {
            return;
        }
        Bitmap bitmap = originalImage.activity();
        bitmap = BitmapUtils.scaleBitmap(bitmap, width, height, false);
        previewImage.setImageBitmap(bitmap);
        setPreviewSize(width, height);
        // Requantising to 16 colours turns the scaled bitmap into 4bpp tile data that buildChanges
        // can write.
        currentImage = new TileSet(bitmap, palettes, 16);
        previewImage.setImageBitmap(currentImage.activity());
    }

    /**
     * The preview is drawn at twice the sprite size in dp, so 32x64 becomes 64x128 dp; the tag
     * records the size for the check in setFrameValueChanged.
     */
    public final void setPreviewSize(int width, int height) {
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        previewImage.setTag(width + "_" + height);
        params.width = DensityUtils.dpToPxApp(width * 2);
        params.height = DensityUtils.dpToPxApp(height * 2);
    }

    /**
     * Reads the spinner position, not its text, so the value is always one of SIZE_OPTIONS.
     */
    public final int getSelectedWidth() {
        int position = widthSpinner.getSelectedItemPosition();
        return EmptyHolder.SIZE_OPTIONS.get(position);
    }

    public final int getSelectedHeight() {
        int position = heightSpinner.getSelectedItemPosition();
        return EmptyHolder.SIZE_OPTIONS.get(position);
    }

    private void onSaveClick(View view) {
        if (saved) {
            ToastUtil.showToast("请勿重复保存");
            return;
        }
        saveChanges();
    }

    /**
     * calculateRequiredSpace receives the block list from get and later calls process with the
     * base offset where the blocks are to be written.
     */
    public final void saveChanges() {
        calculateRequiredSpace(new Processor() {
            @Override
            public LayerMap get() {
                return buildChanges();
            }

            @Override
            public void process(int imageOffset, LayerMap changes) {
                saveFrameInternal(imageOffset, changes);
            }
        });
    }

    //collect the data blocks that have to be written to the rom
    public final LayerMap buildChanges() {
        LayerMap changes = new LayerMap();
        TileBank sprite = currentSprite;
        int width = sprite.width;
        int height = sprite.height;
        int newWidth = getSelectedWidth();
        int newHeight = getSelectedHeight();
        int frameToSet = frameIndexButton.getValue();
        TileSet image = currentImage;
        if (image != null) {
            // Uses the old width and height, so the chunk gets the byte count the frame occupies
            // now, while the pixel bytes may be of the new size.
            int length = width * height / 2;
            byte[] pixelBytes = image.getActivityData();
            int pointer = frameToSet * 8 + RomAccessor.clearFlag(currentSprite.images);
            int romOffset = rom.readIntPointer(pointer);
            ByteChunk chunk = new ByteChunk(romOffset, pixelBytes, length, true);
            // The tag keeps the frame table entry's address so the save can repoint it and rewrite
            // its length word.
            chunk.setTag(pointer);
            changes.putChunk("editBitmapData", chunk);
        }
        boolean sizeModified = width != newWidth || height != newHeight;
        if (sizeModified) {
            // Alias, not a copy: the size fields of currentSprite itself are changed here, before
            // the save is confirmed.
            TileBank newSprite = currentSprite;
            // TileBank reads the header's halfword at +0x04 (the sprite's pixel count) as paletteTag3.
            newSprite.paletteTag3 = newWidth * newHeight;
            newSprite.width = newWidth;
            newSprite.height = newHeight;
            if (tileOffsetBySize.isEmpty()) {
                tileOffsetBySize = rom.getActionList().buildSizeToOamOffsets(tableMap);
            }
            if (subspriteOffsetBySize.isEmpty()) {
                subspriteOffsetBySize = rom.getActionList().buildSizeToPicIds(tableMap);
            }
            Size size = new Size(newWidth, newHeight);
            //oam
            Integer oam = tileOffsetBySize.get(size);
            // An existing OAM block for this size is shared through ptrA; only when none exists is
            // a new one taken from BLOCK_HEADERS and written later. A size without a template gets
            // neither.
            if (oam == null) {
                SizeCodes oamData = EmptyHolder.BLOCK_HEADERS.get(size);
                if (oamData != null) {
                    changes.putChunk("oamData", new ByteChunk(0, oamData.toBytes(), 0));
                }
            } else {
                currentSprite.ptrA = RomAccessor.setFlag(oam);
            }
            //subsprite tables
            Integer temp = subspriteOffsetBySize.get(size);
            if (temp == null) {
                EntryArray[] tileStubs = toSubspriteTables(EmptyHolder.FORMATS.get(size));
                if (tileStubs != null) {
                    ByteChunk chunk = ByteChunk.create();
                    chunk.setTag(tileStubs);
                    // Each table needs an 8-byte header plus its records; two tables of 4 pieces
                    // with 12-byte records need 16 + 96 = 112 bytes.
                    int totalSize = tileStubs.length * 8 + 0;
                    int recordSize = Record.sizeFor(rom.getGameVersion());
                    for (EntryArray stub : tileStubs) {
                        totalSize += stub.size * recordSize;
                    }
                    chunk.withLimit(totalSize);
                    changes.putChunk("subspriteTablesData", chunk);
                }
            } else {
                currentSprite.ptrB = RomAccessor.setFlag(temp);
            }
            //resize the other frames
            int count = frameIndexButton.getMax();
            // Empty marker chunk whose presence tells saveFrameInternal that the size changed and
            // the other frames must be written.
            changes.putChunk("otherFrameData", ByteChunk.create());
            // The frame button's maximum is the last frame index, so the loop is inclusive and
            // skips only the frame being edited.
            for (int i = 0; i <= count; i++) {
                if (i != frameToSet) {
                    int pointer = i * 8 + RomAccessor.clearFlag(currentSprite.images);
                    int romOffset = rom.readIntPointer(pointer);
                    int length = width * height / 2;
                    byte[] tileBytes = new byte[length];
                    System.arraycopy(rom.getBytes(), romOffset, tileBytes, 0, length);
                    TileSet frameSet = new TileSet(width, height, tileBytes, palettes);
                    // Each other frame is decoded at the old size, scaled to the new size and
                    // requantised to 16 colours of the current palette; the temporary bitmaps are
                    // recycled once the bytes are taken.
                    Bitmap newBitmap = BitmapUtils.scaleBitmap(frameSet.activity(), newWidth, newHeight, false);
                    TileSet resized = new TileSet(newBitmap, palettes, 16);
                    byte[] pixelBytes = resized.getActivityData();
                    resized.recycleBitmap();
                    newBitmap.recycle();
                    frameSet.recycleBitmap();
                    ByteChunk chunk = new ByteChunk(romOffset, pixelBytes, length, true);
                    chunk.setTag(pointer);
                    changes.putChunk("otherFrameData_" + i, chunk);
                }
            }
        }
        return changes;
    }

    /**
     * The subsprite tables of a size layout as records ready to encode: one table per layout, one
     * record per piece (x, y, size, start tile, priority). A size without layouts gives null.
     */
    public static EntryArray[] toSubspriteTables(TileFormat[] formats) {
        if (formats == null) {
            return null;
        }
        EntryArray[] tables = new EntryArray[formats.length];
        for (int i = 0; i < formats.length; i++) {
            TextChangedDefaults[] pieces = formats[i].pieces;
            Record[] records = new Record[pieces.length];
            for (int j = 0; j < pieces.length; j++) {
                TextChangedDefaults piece = pieces[j];
                records[j] = new Record(piece.x, piece.y, piece.width, piece.height, piece.tileOffset, piece.priority);
            }
            tables[i] = new EntryArray(records);
        }
        return tables;
    }


    /**
     * imageOffset is the base handed to process; each block is written at imageOffset plus a
     * running offset, which grows by what each encodeDefault call returns, so the order of the
     * steps sets the layout. Size and length words are written with the selected spinner size.
     */
    public final void saveFrameInternal(int imageOffset, LayerMap sub) {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                int frameCount = frameIndexButton.getValue();
                int width = getSelectedWidth();
                int height = getSelectedHeight();
                rom.beginLog();
                StringBuilder builder = new StringBuilder();
                boolean save = false;
                int offset = 0;
                boolean frameImageChanged = currentImage != null;
                boolean otherFramesChanged = sub.getOrCreate("otherFrameData") != null;
                if (frameImageChanged) {
                    ByteChunk chunk = sub.getOrCreate("editBitmapData");
                    int dataOffset = imageOffset + offset;
                    // A positive return means the data went to the new area, so the frame table
                    // entry is pointed there; the length word at +4 is rewritten either way.
                    int romOffset = chunk.encodeDefault(rom, dataOffset, false);
                    int tileRomOffset = (int) chunk.getTag();
                    offset += romOffset;
                    if (romOffset > 0) {
                        rom.writePointer(tileRomOffset, dataOffset);
                    }
                    // A 32x32 frame writes 512 into the length word.
                    rom.writeIntLE(tileRomOffset + 4, width * height / 2);
                    builder.append("写入导入的图片");
                    save = true;
                }
                if (otherFramesChanged) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("改变图片尺寸");
                    int count = frameIndexButton.getMax();
                    // Same inclusive loop as buildChanges, so every otherFrameData_i chunk built
                    // there is read back here.
                    for (int i = 0; i <= count; i++) {
                        if (i == frameCount) {
                            continue;
                        }
                        ByteChunk chunk = sub.getOrCreate("otherFrameData_" + i);
                        int dataOffset = imageOffset + offset;
                        int romOffset = chunk.encodeDefault(rom, dataOffset, false);
                        int tileRomOffset = (int) chunk.getTag();
                        offset += romOffset;
                        if (romOffset > 0) {
                            rom.writePointer(tileRomOffset, dataOffset);
                        }
                        rom.writeIntLE(tileRomOffset + 4, width * height / 2);
                    }
                    //update oam data
                    Size size = new Size(width, height);
                    ByteChunk chunk = sub.getOrCreate("oamData");
                    // Placed after the frame data; the header and the size cache are pointed at it
                    // so later resizes to this size reuse it.
                    if (chunk != null) {
                        int oamOffset = imageOffset + offset;
                        offset += chunk.encodeDefault(rom, oamOffset, false);
                        currentSprite.ptrA = RomAccessor.setFlag(oamOffset);
                        tileOffsetBySize.put(size, oamOffset);
                    }
                    chunk = sub.getOrCreate("subspriteTablesData");
                    if (chunk != null) {
                        //update subtable
                        EntryArray[] entryArrays = (EntryArray[]) chunk.getTag();
                        int tablesStart = offset + imageOffset;
                        chunk.setTag(null);
                        Constants version = rom.getGameVersion();
                        AtomicInteger tableOffset = new AtomicInteger(tablesStart);
                        //subsprite records first, then the 8-byte table headers
                        for (EntryArray entryArray : entryArrays) {
                            for (Record record : entryArray.entries) {
                                byte[] encode = record.toBytes(version);
                                record.offset = tableOffset.getAndAdd(encode.length);
                                rom.writeAt(record.offset, encode);
                            }
                        }
                        currentSprite.ptrB = RomAccessor.setFlag(tableOffset.get());
                        for (EntryArray entryArray : entryArrays) {
                            Record[] records = entryArray.entries;
                            int temp = tableOffset.getAndAdd(8);
                            // A table without records gets a zeroed header, with no count and no
                            // pointer.
                            if (records.length == 0) {
                                rom.fillRange(temp, 8, 0);
                            } else {
                                rom.writeIntLE(temp, records.length);
                                rom.writePointer(temp + 4, records[0].offset);
                            }
                        }
                    }
                }
                int entryIndex = paletteButton.getValue();
                // Always saved as a tag from the button, so button 2 stores 0x1102 whatever the
                // sprite had before.
                currentSprite.paletteTag = entryIndex + 0x1100;
                // Palette bytes are written only for an edited or imported image that reported no
                // palette index of its own.
                if (pendingIndex == -1 && currentImage != null) {
                    //写入新的调色板
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("改变调色板");
                    try {
                        GbaColor[] palettes = currentImage.getColors();
                        List<GbaColor> colors = new ArrayList<>(Arrays.asList(palettes));
                        // Palettes are stored as 16 colours, so an image with 5 colours gets 11
                        // default GbaColor entries added.
                        if (colors.size() < 0x10) {
                            int index = colors.size();
                            do {
                                colors.add(new GbaColor());
                            } while (++index < 0x10);
                        }
                        byte[] paletteBytes = TileCodec.serializeColorList(colors, false);
                        FileScanTask task = TileBank.getTile(currentSprite.paletteTag);
                        rom.writeAt(task.dataOffset, paletteBytes);
                        // Updates the cached palette so later frames render with the new colours
                        // without re-reading the ROM.
                        task.colors = palettes;
                        save = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The edit state is dropped whether or not anything was written, so a second save
                // needs a new edit.
                pendingIndex = -1;
                saved = save;
                currentImage = null;
                cachedSource = null;
                // The header, ROM file and log are written only when the frame image or palette
                // step set save; the log text joins the steps taken.
                if (save) {
                    currentSprite.write();
                    rom.save();
                    rom.logEntry(CoverSection.OW, builder.toString(), "无");
                }
            }

            @Override
            public void finish() {
                ToastUtil.showToast("保存成功");
            }
        });
    }


    /**
     * Called with the file the user picked; it is checked and then sent to the import screen.
     */
    public void onSpriteEntryChanged(FileEntry entry) {
        importFileEntry(entry);
    }

    private void onImportClick(View view) {
        openImportBrowser();
    }

    /**
     * Both currentImage and cachedSource point at the imported image, so palette changes re-render
     * it from its own data and a save writes it as the edited frame.
     */
    private void onImportResult(PackableSource data) {
        SizeComparator result = (SizeComparator) data;
        Bitmap bitmap = result.getImage();
        GbaColor[] colors = result.getPalettes();
        this.pendingIndex = result.getIndex();
        saved = false;
        previewImage.setImageBitmap(bitmap);
        currentImage = cachedSource = new TileSet(bitmap, colors, 16);
        // When the import chose an existing palette, the button moves to it without firing the
        // palette listener, which would otherwise reset pendingIndex.
        if (pendingIndex != -1) {
            paletteButton.setValue(pendingIndex, false);
        }
        ToastUtil.showToast("导入成功");
    }

    public final void openImportBrowser() {
        FileBrowserActivity.startWithType(this, "导入图片", 1, importListener);
    }

    /**
     * Images must match the size shown now exactly; 32x32 on screen rejects a 16x32 file before
     * any decoding.
     */
    private void importFileEntry(final FileEntry entry) {
        Size sourceSize = app.gba.editor.rom.image.BitmapUtils.getImageSize(entry.getPath());
        int width = sourceSize.getWidth();
        int height = sourceSize.getHeight();
        TileSet set = currentImage != null ? currentImage : originalImage;
        int w = set.getWidth();
        int h = set.getHeight();
        if (width != w || height != h) {
            ToastUtil.showToast("只能导入" + w + "*" + h + "大小的图片");
            return;
        }
        //pending to import
        int tableCount = TileBank.cacheSize();
        GbaColor[][] tableColors = new GbaColor[tableCount][];
        for (int i = 0; i < tableCount; i++) {
            tableColors[i] = getPaletteRows(i + 0x1100);
        }
        int format = 16;
        // Decoded with 16 colours, the same depth used for every TileSet built in this file.
        TileSet ts = app.gba.editor.rom.image.BitmapUtils.decodeImage(entry.getPath(), format);/*bit format*/
        SizeComparator converter = new SizeComparator();
        converter.imageTile = ImageTile.fromBackground(ts);
        converter.imagePath = entry.getPath();
        converter.colorArray = tableColors;
        converter.prefix = "ow";
        converter.selectedIndex = paletteButton.getValue();
        ImportImageProcessActivity.startImport(this, converter, result -> onImportResult(result));
    }
}
