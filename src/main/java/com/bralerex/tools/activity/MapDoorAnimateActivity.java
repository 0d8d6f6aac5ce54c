/*
 * Edits a ROM's door animation frames: launch puts the ROM, map list and map in sessionStore, and
 * onCreate reads them back, builds the map's palettes, wires the views and scans the door table
 * off the UI thread. loadFrame turns one table entry into a displayed TileSet plus eight palette
 * slots. The slot buttons, palette picker, mode spinner and image editor then change that state in
 * memory. Saving runs in two stages: saveFrameData encodes the image and runRomEdit places it,
 * then onSaveFrame writes the new pointer, fields and slot bytes and saves the ROM. Mode numbers,
 * frame sizes and layouts differ between FireRed, Emerald and other projects.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caltedex.widget.round.RoundTextView;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.GridLineImageView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PalettePreviewView;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.common.ByteArrayUtils;
import app.editor.core.task.RomEditTask;
import app.editor.core.task.BackgroundTask;
import app.editor.core.task.SaveTask;
import app.ui.dialog.SearchPickerDialog;
import app.ui.dialog.CacheClearDialog;
import app.activity.common.callbacks.MapDoorSelectionListener;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.bitmap.PageHeader;
import app.rom.tools.model.map.MapLayout;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.MapRepository;
import app.cache.bitmap.LayerIndex;
import app.cache.codec.image.pairs.Tileset;
import app.cache.codec.image.pairs.tile.TileFormat;
import app.cache.IntRange2;
import app.cache.QualifiedName;
import app.core.util.codec.lz77.TileSet;
import app.codec.gfx.util.lz77.TileCodec;
import app.cache.codec.gba.color.GbaColor;
import app.util.HexFormat;
import app.editor.core.lib.io.AssetReader;
import app.assets.io.FileUtils2;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.io.CoverSection;
import app.util.BitmapUtils;

/**
 * Most state is in public fields shared by the background tasks and the UI callbacks; displayImage
 * is what is shown, saved and exported, while currentTileSet is the source that switchMode redraws
 * from.
 */
public class MapDoorAnimateActivity extends RomBaseActivity {

    public MapHeader currentMap;
    public LayerIndex mapGroupList;
    public PokeTextSpinner doorSpinner;
    public List<PageHeader> doorAnimations = new ArrayList<>();
    public GridLineImageView gridImageView;
    public CheckBox fixedPaletteCheck;
    public NumberEditText valueEditText;
    public TextView mapNameLabel;
    public Spinner modeSpinner;
    public Spinner paletteIndexSpinner;
    public ViewGroup paletteContainer;
    public PalettePreviewView palettePreview;
    public RoundTextView[] indexViews;
    public TextView indexLabel;

    public List<GbaColor[]> palettes;
    public GbaColor[] palette;
    public TileSet displayImage;
    public TileSet currentTileSet;
    public CacheClearDialog paletteDialog;
    public SearchPickerDialog searchDialog;
    public String[] modeNames;

    /**
     * Mode numbers as stored in a door entry; loadDoorAnimations lowers both by one on FireRed, so
     * code compares against these fields rather than literals.
     */
    public int normalMode = 1;
    public int slideMode = 2;
    public int currentMode = 1;
    /**
     * Slot 0 to 7 of indexViews and paletteIndices that palette picks apply to; loadFrame resets
     * it to 0.
     */
    public int selectedIndex = 0;
    /**
     * Byte length read for the current frame in loadFrame, handed to the ByteChunk when saving.
     */
    public int dataSize;
    /**
     * Eight palette numbers per door, read from and written back to the bytes at baseIndex;
     * loadFrame replaces the array for each door.
     */
    public int[] paletteIndices;

    /**
     * Objects travel through sessionStore, not the Intent, so onCreate and createDataSource must
     * read the same keys.
     */
    public static void launch(Context context, RomAccessor rom, LayerIndex mapGroupList, MapHeader mapInfo) {
        sessionStore.put("rom", rom);
        sessionStore.put("mapGroupList", mapGroupList);
        sessionStore.put("currentMap", mapInfo);
        context.startActivity(new Intent(context, MapDoorAnimateActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moveanimateactivity);
        mapGroupList = (LayerIndex) sessionStore.get("mapGroupList");
        currentMap = (MapHeader) sessionStore.get("currentMap");
        // Order matters: palettes must exist before loadFrame clamps palette slots against them,
        // and currentMap must be non-null because initPalettes and bindViews both read it.
        initPalettes();
        bindViews();
        loadDoorAnimations();
    }

    public final void loadDoorAnimations() {
        runTask(new BackgroundTask() {
            public List<String> doorNames = new ArrayList<>();

            @Override
            public void doInBackground() {
                // Keeps the first 32 bytes of the asset, which at two bytes per GBA color is one
                // 16-color palette; it is used when fixedPaletteCheck is on and for mode
                // re-layouts.
                byte[] paletteData = AssetReader.read("p256_black.bin");
                paletteData = ByteArrayUtils.subArray(paletteData, 0, 32);
                palette = TileCodec.unpackColors(paletteData);

                // FireRed stores modes as 0 and 1, other projects as 1 and 2, the field defaults.
                if (rom.getProject().isFireRedProject()) {
                    normalMode = 0;
                    slideMode = 1;
                }

                currentMode = normalMode;

                // These strings fill paletteIndexSpinner, so loadFrame checks door.paletteIndex
                // against their count: three on Emerald, two otherwise.
                if (rom.getProject().isEmeraldProject()) {
                    modeNames = new String[]{"0 默认", "1 滑动", "2 竞技场"};
                } else {
                    modeNames = new String[]{"0 默认", "1 滑动"};
                }

                int tableOffset = rom.getActionList().getMapping().sDoorAnimGraphicsTable();
                HexFormat.toHex(tableOffset);

                // Each table entry is 12 bytes; a zero graphics pointer ends the table
                for (int i = 0; i < 500; i++) {
                    // The 500-entry bound ends the scan if no zero pointer is met.
                    PageHeader entry = new PageHeader(rom, tableOffset);
                    if (entry.graphicsOffset == 0) break;
                    doorAnimations.add(entry);
                    tableOffset += 12;
                    // Labels count from 1 in two hex digits, so the first entry shows 01 while its
                    // spinner position is 0.
                    doorNames.add("门动画 #" + HexFormat.toPaddedHex(doorAnimations.size(), 2));
                }
            }

            @Override
            public void onPostExecute() {
                doorSpinner.setDataList(doorNames);
                // Two fixed positions: 0 stands for normalMode and 1 for slideMode, as
                // onModeSpinnerSelected maps them.
                modeSpinner
                        .setAdapter(new ArrayAdapter<>(context,
                                android.R.layout.simple_list_item_1, new String[]{"1", "2"}));
                paletteIndexSpinner
                        .setAdapter(new ArrayAdapter<>(context,
                                android.R.layout.simple_list_item_1, modeNames));
                // Shows the first entry; this needs at least one entry in doorAnimations, since
                // get(0) on an empty list throws.
                loadFrame(0);
            }
        });
    }

    /**
     * Switches to the map at group frameIndex, position index, rebuilding palettes in the
     * background and repainting afterwards with the current slot choices.
     */
    public final void applyFrameEdit(int frameIndex, int index) {
        runTask(new BackgroundTask() {
            @Override
            public void onPostExecute() {
                mapNameLabel.setText(currentMap.getName());
                refreshDisplayImage();
            }

            @Override
            public void doInBackground() {
                MapHeader targetMap = ((MapRepository) mapGroupList).getMapInfo(frameIndex, index).copy();
                // A fresh copy of the header; only the layout's tilesets are read afterwards, by
                // initPalettes.
                currentMap = targetMap;
                initPalettes();
            }
        });
    }

    public final void bindViews() {
        doorSpinner = findViewById(R.id.m29);
        gridImageView = findViewById(R.id.iv);

        fixedPaletteCheck = findViewById(R.id.f413);
        valueEditText = findViewById(R.id.editext);
        mapNameLabel = findViewById(R.id.name_tv);
        modeSpinner = findViewById(R.id.ui);
        paletteIndexSpinner = findViewById(R.id.sp);
        paletteContainer = findViewById(R.id.g13);
        palettePreview = findViewById(R.id.jiao8);

        indexViews = new RoundTextView[8];
        indexViews[0] = findViewById(R.id.mi);
        indexViews[1] = findViewById(R.id.kj);
        indexViews[2] = findViewById(R.id.kk);
        indexViews[3] = findViewById(R.id.kp);
        indexViews[4] = findViewById(R.id.kq);
        indexViews[5] = findViewById(R.id.kr);
        indexViews[6] = findViewById(R.id.ks);
        indexViews[7] = findViewById(R.id.kt);

        indexLabel = findViewById(R.id.b_content);
        // The door value is edited as an unsigned 16-bit number.
        valueEditText.setValueRange(IntRange2.UINT16);
        mapNameLabel.setText(currentMap.getName());
        doorSpinner.setOnItemSelectedListener((index, fromUser) -> onDoorSelected(index, fromUser));
        modeSpinner.setOnItemSelectedListener(new MapDoorSelectionListener(this));

        findViewById(R.id.pr).setOnClickListener(this::onPrevClick);
        findViewById(R.id.jxu).setOnClickListener(this::onNextClick);
        findViewById(R.id.mm).setOnClickListener(this::onShowMapDialog);
        findViewById(R.id.deplete).setOnClickListener(this::onExportClick);
        findViewById(R.id.up).setOnClickListener(this::onEditPaletteClick);
        findViewById(R.id.h13).setOnClickListener(this::onPaletteButtonClick);
        fixedPaletteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onFixedPaletteChanged(buttonView, isChecked));

        searchDialog = new SearchPickerDialog(this);
        searchDialog.setSelectionListener((group, index) -> setSearchResult(group, index));
        searchDialog.bindLayerIndex(mapGroupList);

        // One listener serves all eight slot views and tells them apart by the integer tag set
        // below, 0 to 7.
        View.OnClickListener indexClickListener = this::onIndexClick;

        for (int i = 0; i < indexViews.length; i++) {
            TextView indexView = indexViews[i];
            indexView.setTag(i);
            indexView.setOnClickListener(indexClickListener);
        }

        findViewById(R.id.save).setOnClickListener(this::onSaveClick);
    }

    /**
     * A click on the already selected slot opens the palette picker; a click on another slot only
     * moves the selection and repaints with that slot's palette.
     */
    private void onIndexClick(View v) {
        int clickedIndex = (Integer) v.getTag();
        if (clickedIndex == selectedIndex) {
            showPaletteSelector();
        } else {
            int oldIndex = selectedIndex;
            selectedIndex = clickedIndex;
            updateIndexColors(oldIndex, selectedIndex);
            refreshDisplayImage();
        }
    }

    /**
     * Order matters when oldIndex equals newIndex, as when loadFrame passes 0 and 0: the slot is
     * painted normal first, then selected, so it ends up highlighted. The label and slot text are
     * then refreshed from paletteIndices[newIndex].
     */
    public final void updateIndexColors(int oldIndex, int newIndex) {
        int selectedColor = getResources().getColor(R.color.get);
        int normalColor = getResources().getColor(R.color.c25);

        indexViews[oldIndex].setTextColor(normalColor);
        indexViews[oldIndex].setStrokeColor(normalColor);
        indexViews[newIndex].setTextColor(selectedColor);
        indexViews[newIndex].setStrokeColor(selectedColor);

        String indexText = HexFormat.toPaddedHex(paletteIndices[newIndex], 2);
        indexLabel.setText(indexText);
        indexViews[newIndex].setText(indexText);
    }

    /**
     * With fixedPaletteCheck on, every slot shows the asset palette; otherwise the selected slot's
     * palette number picks from palettes.
     */
    public final GbaColor[] getCurrentPalette() {
        if (fixedPaletteCheck.isChecked()) {
            return palette;
        }

        int paletteIndex = paletteIndices[selectedIndex];
        // Numbers from loadFrame are already clamped to palettes.size() - 1; a number above
        // palettes.size() falls back to palette 0.
        if (paletteIndex > palettes.size()) {
            paletteIndex = 0;
        }

        return palettes.get(paletteIndex);
    }

    private void onDoorSelected(int position, boolean fromUser) {
        loadFrame(position);
    }

    private void onFixedPaletteChanged(CompoundButton buttonView, boolean isChecked) {
        refreshDisplayImage();
    }

    /**
     * Second stage of saving: param is the address handed back by runRomEdit, and result holds the
     * chunk built by saveFrameData.
     */
    public final void onSaveFrame(int param, LayerMap result) {
        runSaveTask(new SaveTask() {
            @Override
            public void onPostExecute() {
                showToast("保存成功");
            }

            @Override
            public void doInBackground() {
                rom.beginLog();
                ByteChunk frameChunk = result.get("frameImageData");
                // After encoding, getWritePos gives where the frame ended up, which becomes the
                // entry's new graphics pointer.
                frameChunk.encodeDefault(rom, param, true);
                PageHeader selectedDoor = doorAnimations.get(doorSpinner.getSelectedItemPosition());
                selectedDoor.graphicsOffset = frameChunk.getWritePos();
                selectedDoor.value = valueEditText.getIntValue();
                // The entry takes its fields from the widgets as they stand now, not from the
                // values loadFrame read.
                selectedDoor.paletteIndex = paletteIndexSpinner.getSelectedItemPosition();
                selectedDoor.mode = currentMode;
                // The eight slot bytes go to baseIndex through baseIndex + 7, apart from the entry
                // bytes written next at address.
                for (int i = 0; i < 8; i++) {
                    rom.writeByte(selectedDoor.baseIndex + i, paletteIndices[i]);
                }
                rom.writeAt(selectedDoor.address, selectedDoor.toBytes());
                rom.save();
                rom.logEntry(CoverSection.DOOR_ANIMATE, "保存门动画",
                        "修改门动画 #" + HexFormat.toPaddedHex(doorSpinner.getSelectedItemPosition(), 2));
            }
        });
    }

    /**
     * First stage of saving: encodes displayImage, and for Emerald slide frames turns the
     * 32-pixel-wide view back into the 16-pixel-wide column it was read from.
     */
    public final void saveFrameData() {
        runRomEdit(new RomEditTask() {
            @Override
            public LayerMap doInBackground() {
                LayerMap changes = new LayerMap();
                byte[] imageData = displayImage.encode();
                PageHeader selectedDoor = doorAnimations.get(doorSpinner.getSelectedItemPosition());

                if (currentMode == slideMode && rom.getProject().isEmeraldProject()) {
                    TileSet image = new TileSet(displayImage.getWidth(), displayImage.getHeight(), imageData, palette);
                    // Height counts two pixels per byte over a width of 16: 1536 bytes give 3072
                    // pixels, so 192 rows.
                    Bitmap bmp = Bitmap.createBitmap(16, imageData.length * 2 / 16, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    List<Bitmap> list = new ArrayList<>();

                    // Split each 32-pixel-wide row into its two 16x32 halves and stack them vertically
                    for (int i = 0; i < image.getHeight() / 32; i++) {
                        // For a 32x96 view, rows i = 0 to 2 each give a left then a right half,
                        // six 16x32 pieces drawn at y = 0, 32, up to 160.
                        for (int k = 0; k < 2; k++) {
                            list.add(Bitmap.createBitmap(image.getBitmap(), k * 16, i * 32, 16, 32));
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        canvas.drawBitmap(list.get(i), 0, i * 32, null);
                    }

                    BitmapUtils.recycleAll(list);
                    image.recycle();
                    TileSet newTileSet = new TileSet(bmp, palette, 16);
                    imageData = newTileSet.encode();
                    newTileSet.recycle();
                }

                // The chunk carries the entry's current pointer and dataSize, the byte length read
                // in loadFrame, for runRomEdit's placement.
                changes.put("frameImageData", new ByteChunk(selectedDoor.graphicsOffset, imageData, dataSize, true));
                return changes;
            }

            @Override
            public void onPostExecute(int result, LayerMap object) {
                // Placement is done by now; result is the address passed on as onSaveFrame's
                // param.
                onSaveFrame(result, object);
            }
        });
    }

    public final void refreshDisplayImage() {
        displayImage.setPalettes(getCurrentPalette());
        updateDisplay(displayImage);
    }

    /**
     * Sizes the view at three dp per pixel, so a 16x48 frame becomes 48x144 dp before conversion
     * to pixels, and shows the TileSet's palette in palettePreview.
     */
    public final void updateDisplay(TileSet tileSet) {
        Bitmap bitmap = tileSet.getBitmap();
        ViewGroup.LayoutParams params = gridImageView.getLayoutParams();
        params.width = DensityUtils.dpToPx(context, bitmap.getWidth() * 3);
        params.height = DensityUtils.dpToPx(context, bitmap.getHeight() * 3);
        palettePreview.setPalette(tileSet.getPalettes());
        gridImageView.setImageBitmap(bitmap);
    }

    /**
     * The dialog is built once, with the palettes list of that moment; later calls only show it
     * and mark the selected slot's current palette.
     */
    public final void showPaletteSelector() {
        if (paletteDialog == null) {
            paletteDialog = new CacheClearDialog(context);
            paletteDialog.setPaletteList(palettes);
            paletteDialog.setListener(paletteIndex -> applyPickedColor(paletteIndex));
        }

        paletteDialog.show();
        paletteDialog.setSelected(paletteIndices[selectedIndex]);
    }

    /**
     * Changes only the in-memory slot; nothing reaches the ROM until the save button.
     */
    private void applyPickedColor(int paletteIndex) {
        paletteIndices[selectedIndex] = paletteIndex;
        String indexText = HexFormat.toPaddedHex(paletteIndex, 2);
        indexLabel.setText(indexText);
        indexViews[selectedIndex].setText(indexText);
        refreshDisplayImage();
    }

    /**
     * The editor works on displayImage and returns through onImageSelected, which replaces both
     * the shown image and the switchMode source.
     */
    public final void openImageEditor() {
        IndexedImageProcessActivity.start(context, displayImage, false, -1, -1, -1, this::onImageSelected);
    }

    /**
     * Rebuilds all per-door state from one entry (palette slots, mode, selector, frame size and
     * image), then pushes it to the widgets.
     */
    public final void loadFrame(int doorIndex) {
        int candidateModeIndex;
        TileSet newTileSet;
        PageHeader door = doorAnimations.get(doorIndex);
        int oldIndex = selectedIndex;
        selectedIndex = 0;
        paletteIndices = new int[8];

        for (int i = 0; i < 8; i++) {
            // Each byte is capped at the last palette: with 13 palettes a byte of 0x0F becomes 12.
            paletteIndices[i] = Math.min(palettes.size() - 1, rom.readUnsignedByte(door.baseIndex + i));
        }

        // Out-of-range modes show as normal; only the entry object in memory is corrected here.
        if (door.mode > slideMode) {
            door.mode = normalMode;
        }

        // The selector is a position in modeNames, so one equal to its length has no name either.
        if (door.paletteIndex == modeNames.length) {
            door.paletteIndex = 0;
        }
        if (door.paletteIndex > modeNames.length) {
            door.paletteIndex = 0;
        }

        // Default for projects that are neither FireRed nor Emerald; at two pixels per byte over
        // width 16, 384 bytes give 48 rows, 768 give 96 and 1536 give 192.
        int imageDataSize = 768;

        switch (rom.getProject().getProjectName()) {
            case FIRE_RED:
                if (door.mode == slideMode) {
                    candidateModeIndex = 768;
                } else {
                    candidateModeIndex = 384;
                }
                // FireRed slide frames get a horizontal granularity of 32 and normal ones 16; the
                // other branches always use 32.
                gridImageView.setHorizontalGranularity(door.mode == slideMode ? 32 : 16);
                imageDataSize = candidateModeIndex;
                break;
            case EMERALD:
                if (door.mode == slideMode) {
                    candidateModeIndex = 1536;
                } else {
                    candidateModeIndex = 768;
                }
                gridImageView.setHorizontalGranularity(32);
                imageDataSize = candidateModeIndex;
                break;
            default:
                // Mode is forced to 0, the palette controls are hidden and the default 768 bytes
                // are read.
                door.mode = 0;
                paletteContainer.setVisibility(View.GONE);
                gridImageView.setHorizontalGranularity(32);
                break;
        }

        byte[] imageData = rom.readBytes(door.graphicsOffset, imageDataSize);
        dataSize = imageDataSize;
        // At 16 pixels wide and two pixels per byte, 768 bytes give 96 rows.
        int imageHeight = (imageData.length * 2) / 16;

        // Emerald slide frames are stored as a 16-wide column of 16x32 pieces and shown two pieces
        // per row: 1536 bytes give a 16x192 column, six pieces, then a 32x96 image.
        if (door.mode == slideMode && rom.getProject().isEmeraldProject()) {
            TileSet tempTileSet = new TileSet(16, imageHeight, imageData, palette);
            Bitmap bmp = Bitmap.createBitmap(32, imageHeight / 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            List<Bitmap> tiles = new ArrayList<>();

            for (int i = 0; i < (imageHeight / 32); i++) {
                tiles.add(Bitmap.createBitmap(tempTileSet.getBitmap(), 0, i * 32, 16, 32));
            }

            // Place consecutive 16x32 tiles side by side to form 32-pixel-wide rows
            for (int i = 0; i < tiles.size(); i += 2) {
                Bitmap first = tiles.get(i);
                // Pieces are taken in pairs, so the piece count must be even; for 192 rows it is
                // 6.
                Bitmap second = tiles.get(i + 1);
                float positionTop = (i / 2) * 32;
                canvas.drawBitmap(first, 0, positionTop, null);
                canvas.drawBitmap(second, 16, positionTop, null);
            }

            BitmapUtils.recycleAll(tiles);
            tempTileSet.recycle();
            newTileSet = new TileSet(bmp, palette, 16);
            // The rebuilt image is made with palette, then recolored with slot 0's palette unless
            // the fixed palette is on.
            if (!fixedPaletteCheck.isChecked()) {
                newTileSet.setPalettes(palettes.get(paletteIndices[0]));
            }
        } else {
            newTileSet = new TileSet(16, imageHeight, imageData, fixedPaletteCheck.isChecked() ? palette : palettes.get(paletteIndices[0]));
        }

        displayImage = newTileSet;
        // Both start as the loaded frame; switchMode later replaces only displayImage.
        currentTileSet = newTileSet;
        updateDisplay(newTileSet);
        valueEditText.setValue(door.value);
        currentMode = door.mode;
        // Spinner position 0 means normalMode, and any other mode shows as position 1.
        modeSpinner.setSelection(door.mode == normalMode ? 0 : 1);
        paletteIndexSpinner.setSelection(door.paletteIndex);

        for (int i = 0; i < 8; i++) {
            indexViews[i].setText(HexFormat.toPaddedHex(paletteIndices[i], 2));
        }

        // Passing the old selection clears its highlight before slot 0 is marked.
        updateIndexColors(oldIndex, selectedIndex);
    }

    @Override
    public RomAccessor createDataSource() {
        // Supplies the RomAccessor that launch stored under "rom".
        return (RomAccessor) sessionStore.get("rom");
    }

    private void onShowMapDialog(View view) {
        // Both stay -1 when no map is set.
        int group = -1;
        int index = -1;

        if (currentMap != null) {
            index = currentMap.getIndex();
            group = currentMap.getId();
        }

        searchDialog.showAt(group, index);
    }

    private void onPrevClick(View view) {
        int targetIndex = doorSpinner.getSelectedItemPosition();
        // Previous stops at the first entry, and Next below stops at the last.
        if (targetIndex > 0) {
            doorSpinner.setSelection(targetIndex - 1);
        }
    }

    private void onNextClick(View view) {
        int targetIndex = doorSpinner.getSelectedItemPosition();
        if (targetIndex < doorAnimations.size() - 1) {
            doorSpinner.setSelection(targetIndex + 1);
        }
    }

    private void onPaletteButtonClick(View view) {
        showPaletteSelector();
    }

    private void onExportClick(View view) {
        QualifiedName qualifiedName = rom.getQualifiedName();
        // The file name uses the spinner position in two hex digits, so the door listed as 01
        // exports as 00.
        qualifiedName.append("/门动画_" + HexFormat.toPaddedHex(doorSpinner.getSelectedItemPosition(), 2));
        qualifiedName.setName("png");
        String page = qualifiedName.toString();
        // Writes displayImage as shown, with its current palette and layout, on the UI thread.
        String path = FileUtils2.writeTileTo(ImageTile.fromBackground(displayImage), page);
        showToast("已保存到" + path);
    }

    private void onEditPaletteClick(View view) {
        openImageEditor();
    }

    /**
     * Position 0 selects normalMode, any other position slideMode.
     */
    private void onModeSpinnerSelected(AdapterView<?> parent, View view, int position, long id) {
        int targetMode = position == 0 ? normalMode : slideMode;
        switchMode(targetMode);
    }

    /**
     * Rebuilds the shown image at the size of the target mode from currentTileSet, filling with
     * palette color 0 where it grows and cutting off the right or bottom where it shrinks.
     */
    public final void switchMode(int mode) {
        if (currentMode == mode) return;

        currentMode = mode;
        // Drawing the source in the fixed palette puts its pixels in the same colors the new
        // TileSet below is built from.
        currentTileSet.setPalettes(palette);

        Bitmap originalBitmap = currentTileSet.getBitmap();
        Bitmap bmp;

        // FireRed uses 16x48 normal and 16x96 slide (384 and 768 bytes); other projects use 16x96
        // normal and 32x96 slide (768 and 1536 bytes), the sizes loadFrame reads for FireRed and
        // Emerald.
        if (rom.getProject().isFireRedProject()) {
            if (mode == slideMode) {
                bmp = Bitmap.createBitmap(16, 96, Bitmap.Config.ARGB_8888);
            } else {
                bmp = Bitmap.createBitmap(16, 48, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(palette[0].toAndroidARGB());
            canvas.drawBitmap(originalBitmap, 0, 0, null);
        } else {
            if (mode == slideMode) {
                bmp = Bitmap.createBitmap(32, 96, Bitmap.Config.ARGB_8888);
            } else {
                bmp = Bitmap.createBitmap(16, 96, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(palette[0].toAndroidARGB());
            canvas.drawBitmap(originalBitmap, 0, 0, null);
        }

        // currentTileSet is left unchanged, so another switch starts from the loaded or edited
        // frame, not from this result.
        displayImage = new TileSet(bmp, palette, 16);

        if (!fixedPaletteCheck.isChecked()) {
            displayImage.setPalettes(getCurrentPalette());
        }

        updateDisplay(displayImage);
    }

    /**
     * Palettes come from the current map's layout, combining its primary and secondary tilesets;
     * the palette slots index into this list.
     */
    public final void initPalettes() {
        MapLayout layout = currentMap.getLayout();
        TileFormat primaryTileset = new TileFormat(rom, layout.getPrimaryTileset());
        TileFormat secondaryTileset = new TileFormat(rom, layout.getSecondaryTileset());
        palettes = Tileset.buildPalettes(rom, primaryTileset, secondaryTileset);
    }

    /**
     * The picker's result names a map group and index; the dialog is closed before that map is
     * loaded.
     */
    private void setSearchResult(int frameIndex, int index) {
        searchDialog.dismiss();
        applyFrameEdit(frameIndex, index);
    }

    private void onSaveClick(View view) {
        saveFrameData();
    }

    private void onImageSelected(TileSet tileSet) {
        displayImage = tileSet;
        currentTileSet = tileSet;
        updateDisplay(tileSet);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onModeSpinnerSelected(parent, view, position, id);
    }

    public final void runTask(BackgroundTask task) {
        run(task);
    }

    public final void runSaveTask(SaveTask task) {
        saveActionList(task);
    }

    /**
     * The task's blocks are placed in free space (or where the user says), then handed back with
     * the address.
     */
    public final void runRomEdit(RomEditTask task) {
        calculateRequiredSpace(task);
    }

}
