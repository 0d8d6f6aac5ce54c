package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;

import java.io.File;

import app.assets.io.FileUtils2;
import app.cache.OptionBuilder;
import app.cache.codec.gba.color.GbaColor;
import app.cache.codec.image.ImageTile;
import app.cache.rom.tools.io.ActionListAdapter;
import app.codec.lz77.Lz77Codec;
import app.core.util.codec.lz77.TileSet;
import app.db.callback.BeginFinishAction;
import app.db.callback.IntProvider;
import app.editor.callback.FileEntry;
import app.settings.MenuAction;
import app.tools.core.callbacks.PokePicCallback;
import app.tools.core.callbacks.PokePicIndexedCallback;
import app.util.BitmapUtils;
import app.util.HexFormat;

/**
 * 精灵图片：按编号显示精灵的正面图和背面图（普通或闪光调色板），可从图片文件导入替换其中一张，
 * 或把两张图并排导出为索引色 PNG。
 * Pictures are 4bpp, 64 pixels wide and LZ77 compressed. The picture and palette tables hold one
 * 8-byte entry per species, a pointer followed by size and tag.
 */
public class ActivityPokePic extends RomBaseActivity {

    /**
     * Slot indexes: 0 is the front picture, 1 the back picture.
     */
    public static final int SLOT_FRONT = 0;
    public static final int SLOT_BACK = 1;
    public static final int PIC_WIDTH = 64;

    public int speciesIndex = 1;
    public boolean shiny = false;
    public GbaColor[] palette;
    public final TileSet[] pictures = new TileSet[2];
    public ImageView[] slotViews;
    public TextView indexText;
    public CheckBox shinyCheck;

    @Override
    public String getTitleText() {
        return "精灵图片";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poke_pic);
        slotViews = new ImageView[]{findViewById(R.id.pic_front), findViewById(R.id.pic_back)};
        indexText = findViewById(R.id.pic_index);
        shinyCheck = findViewById(R.id.pic_shiny);

        findViewById(R.id.pic_prev).setOnClickListener(v -> showSpecies(speciesIndex - 1));
        findViewById(R.id.pic_next).setOnClickListener(v -> showSpecies(speciesIndex + 1));
        findViewById(R.id.pic_import_front).setOnClickListener(v -> chooseImage(SLOT_FRONT));
        findViewById(R.id.pic_import_back).setOnClickListener(v -> chooseImage(SLOT_BACK));
        shinyCheck.setOnCheckedChangeListener((button, isChecked) -> onShinyChanged(isChecked));

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.addItems(new OptionBuilder(MenuAction.SAVE, "保存"),
                new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片"));
        actionBar.setOnMoreMenuClickListener((i, option) -> onMenuItemSelected(i, option));

        showSpecies(speciesIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePictures();
    }

    private void onShinyChanged(boolean isChecked) {
        shiny = isChecked;
        showSpecies(speciesIndex);
    }

    private void onMenuItemSelected(int i, OptionBuilder option) {
        switch (option.action) {
            case SAVE:
                saveRom();
                break;
            case EXPORT_PIC:
                chooseExportFile();
                break;
            default:
                break;
        }
    }

    public final void saveRom() {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                rom.save();
            }

            @Override
            public void finish() {
                showToast("保存成功");
            }
        });
    }

    public final void chooseImage(int slot) {
        FileBrowserActivity.startWithType(this, slot == SLOT_FRONT ? "导入正面图" : "导入背面图", 1,
                new PokePicIndexedCallback(this, slot));
    }

    public final void chooseExportFile() {
        File target = new File(FileUtils2.getSavedDirectory(4), "pokemon_" + speciesIndex + ".png");
        FileBrowserActivity.startSaveFile(this, "导出图片", target, "png", new PokePicCallback(this));
    }

    public final int getPicTable(int slot) {
        ActionListAdapter tables = rom.getActionList();
        return slot == SLOT_FRONT ? tables.frontPicTableOffset() : tables.monBackPicTableOffset();
    }

    public final int getPaletteTable() {
        ActionListAdapter tables = rom.getActionList();
        return shiny ? tables.monShinyPalOffset() : tables.monPalOffset();
    }

    /**
     * Reads both pictures of the species with the chosen palette. A species whose front picture
     * pointer is not a ROM pointer is past the end of the table and is not shown.
     */
    public final void showSpecies(int index) {
        if (index < 0) {
            return;
        }
        if (rom.readIntPointer(getPicTable(SLOT_FRONT) + index * 8) == 0) {
            showToast("没有更多精灵");
            return;
        }
        speciesIndex = index;
        indexText.setText(HexFormat.toPaddedHex(index, 3));
        int paletteOffset = rom.readIntPointer(getPaletteTable() + index * 8);
        palette = rom.readPalette(paletteOffset, 16, true);
        releasePictures();
        for (int slot = 0; slot < pictures.length; slot++) {
            pictures[slot] = readPicture(slot);
            slotViews[slot].setImageBitmap(pictures[slot].getBitmap(false));
        }
    }

    public final TileSet readPicture(int slot) {
        int offset = rom.readIntPointer(getPicTable(slot) + speciesIndex * 8);
        byte[] data = offset == 0 ? new byte[0] : Lz77Codec.decompress(rom, offset);
        if (data.length == 0) {
            return TileSet.createBlank(PIC_WIDTH, PIC_WIDTH);
        }
        // Two pixels a byte: 2048 bytes are one 64x64 frame, more bytes are further frames below.
        int height = data.length * 2 / PIC_WIDTH;
        return new TileSet(PIC_WIDTH, height, data, palette);
    }

    public final void releasePictures() {
        for (TileSet picture : pictures) {
            if (picture != null) {
                picture.recycleBitmap();
            }
        }
    }

    /**
     * Replaces the picture in slot index with the image in entry. The image keeps the size of the
     * picture it replaces; its colours are matched to the species' palette. The compressed data
     * goes into free space and the table entry is pointed at it.
     */
    public void setPicture(int index, FileEntry entry) {
        if (entry == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeEntryBitmap(entry, false);
        if (bitmap == null) {
            showToast("图片读取失败");
            return;
        }
        TileSet current = pictures[index];
        if (bitmap.getWidth() != current.getWidth() || bitmap.getHeight() != current.getHeight()) {
            showToast("图片尺寸必须为" + current.getWidth() + "x" + current.getHeight());
            bitmap.recycle();
            return;
        }
        TileSet picture = new TileSet(bitmap, palette, 16);
        final byte[] data = Lz77Codec.compress(picture.getActivityData(), true);
        picture.recycleBitmap();
        final int tableEntry = getPicTable(index) + speciesIndex * 8;
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                return data.length;
            }

            @Override
            public void set(int address, int size) {
                rom.write(address, data);
                rom.writePointer(tableEntry, address);
                showSpecies(speciesIndex);
                showToast("已导入到" + HexFormat.toPaddedHex(address, 6));
            }
        });
    }

    /**
     * Writes the front and back pictures side by side, with the species' palette, as an indexed
     * PNG to entry.
     */
    public static void handleEntry(ActivityPokePic activity, FileEntry entry) {
        if (entry == null) {
            return;
        }
        TileSet front = activity.pictures[SLOT_FRONT];
        TileSet back = activity.pictures[SLOT_BACK];
        int width = front.getWidth() + back.getWidth();
        int height = Math.max(front.getHeight(), back.getHeight());
        Bitmap sheet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(activity.palette[0].toAndroidARGB());
        canvas.drawBitmap(front.getBitmap(false), 0, 0, null);
        canvas.drawBitmap(back.getBitmap(false), front.getWidth(), 0, null);
        TileSet sheetSet = new TileSet(sheet, activity.palette, 16);
        String path = FileUtils2.writeTile(ImageTile.fromBackground(sheetSet), entry);
        sheet.recycle();
        sheetSet.recycleBitmap();
        activity.showToast("已导出到" + path);
    }
}
