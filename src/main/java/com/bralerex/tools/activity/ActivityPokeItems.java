package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.List;

import app.activity.callbacks.ItemsTaskListener;
import app.base.fetch.model.cache.ItemListReader;
import app.cache.codec.gba.color.GbaColor;
import app.cache.io.CoverSection;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.Lz77Codec;
import app.core.util.codec.lz77.TileSet;
import app.db.callback.BeginFinishAction;
import app.db.callback.IntProvider;
import app.db.callback.OpenCloseAction;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.input.codec.RichTextItem;
import app.util.HexFormat;

/**
 * 道具修改: edits one entry of the item table at a time. An entry is 44 bytes: name (14 bytes,
 * 0xFF-terminated), index at +14, price at +16, hold effect at +18 and its parameter at +19, the
 * description pointer at +20, importance at +24, pocket at +26 and type at +27. The icon table
 * holds two pointers per item, icon then palette, both LZ77-compressed.
 */
public class ActivityPokeItems extends RomBaseActivity {

    public PokeTextSpinner itemSpinner;
    public EditText nameEdit;
    public EditText descriptionEdit;
    public NumberEditText priceEdit;
    public NumberEditText holdEffectEdit;
    public NumberEditText holdParamEdit;
    public NumberEditText importanceEdit;
    public NumberEditText pocketEdit;
    public NumberEditText typeEdit;
    public ImageView iconView;

    public List<RichTextItem> itemList = new ArrayList<>();
    public int itemTable;
    public int iconTable;
    /**
     * An imported icon waits here until the next save writes it; null keeps the icon in the ROM.
     */
    public Bitmap importedIcon = null;
    public boolean saved = false;

    /**
     * The file browser hands the picked icon back through this listener to onFileSelected.
     */
    public final ActivityDelegate iconListener = new ItemsTaskListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poke_items);
        itemSpinner = findViewById(R.id.spinner_item);
        nameEdit = findViewById(R.id.et_item_name);
        descriptionEdit = findViewById(R.id.et_item_description);
        priceEdit = findViewById(R.id.et_item_price);
        holdEffectEdit = findViewById(R.id.et_item_hold_effect);
        holdParamEdit = findViewById(R.id.et_item_hold_param);
        importanceEdit = findViewById(R.id.et_item_importance);
        pocketEdit = findViewById(R.id.et_item_pocket);
        typeEdit = findViewById(R.id.et_item_type);
        iconView = findViewById(R.id.iv_item_icon);
        Button saveButton = findViewById(R.id.btn_item_save);

        itemSpinner.setOnItemSelectedListener((position, selected) -> showItem(position));
        iconView.setOnClickListener(v -> FileBrowserActivity.startWithType(this, "导入道具图标", 1, iconListener));
        saveButton.setOnClickListener(v -> saveItem());
        loadItems();
    }

    public final void loadItems() {
        run("读取道具", new OpenCloseAction() {
            @Override
            public void open() {
                itemTable = rom.getActionList().itemDataOffset();
                iconTable = rom.getActionList().itemIconTableOffset();
                itemList = new ItemListReader(rom).read();
            }

            @Override
            public void close() {
                itemSpinner.setDataList(itemList);
                if (!itemList.isEmpty()) {
                    itemSpinner.setSelection(0);
                    showItem(0);
                }
            }
        });
    }

    // The list starts at item 1, so position 0 is the entry at table + 44.
    public final int entryOffset(int position) {
        return itemTable + (position + 1) * ItemListReader.ENTRY_SIZE;
    }

    public final void showItem(int position) {
        if (position < 0 || position >= itemList.size()) {
            return;
        }
        importedIcon = null;
        int entry = entryOffset(position);
        RichTextItem name = itemList.get(position);
        name.ensureText();
        nameEdit.setText(name.getText());
        priceEdit.setValue(rom.readShortValue(entry + 16));
        holdEffectEdit.setValue(rom.readUnsignedByte(entry + 18));
        holdParamEdit.setValue(rom.readUnsignedByte(entry + 19));
        importanceEdit.setValue(rom.readUnsignedByte(entry + 24));
        pocketEdit.setValue(rom.readUnsignedByte(entry + 26));
        typeEdit.setValue(rom.readUnsignedByte(entry + 27));
        int description = rom.readIntPointer(entry + 20);
        if (description > 0) {
            RichTextItem text = new RichTextItem(rom, description);
            text.ensureText();
            descriptionEdit.setText(text.getText());
        } else {
            descriptionEdit.setText("");
        }
        iconView.setImageBitmap(readIcon(position + 1));
    }

    // Icons are 24*24, 4 bits per pixel, with a 16-colour palette.
    public final Bitmap readIcon(int index) {
        if (iconTable <= 0) {
            return null;
        }
        int icon = rom.readIntPointer(iconTable + index * 8);
        int palette = rom.readIntPointer(iconTable + index * 8 + 4);
        if (icon <= 0 || palette <= 0) {
            return null;
        }
        byte[] tiles = Lz77Codec.decompress(rom, icon);
        GbaColor[] colors = TileCodec.unpackColors(Lz77Codec.decompress(rom, palette));
        return TileCodec.decodeBitmap(tiles, colors, 24, 24);
    }

    public void onFileSelected(FileEntry file) {
        Bitmap bitmap = BitmapFactory.decodeStream(file.openStream());
        if (bitmap != null && bitmap.getWidth() == 24 && bitmap.getHeight() == 24) {
            importedIcon = bitmap;
            iconView.setImageBitmap(bitmap);
            showToast("导入成功");
            return;
        }
        showToast("只能导入24*24大小的图片");
    }

    public final void saveItem() {
        final int position = itemSpinner.getSelectedItemPosition();
        if (position < 0 || position >= itemList.size()) {
            return;
        }
        final int entry = entryOffset(position);
        final String description = descriptionEdit.getText().toString();
        final byte[] descriptionBytes = new RichTextItem(description).getBytes();
        final int oldDescription = rom.readIntPointer(entry + 20);
        // A description that no longer fits in its old place moves to free space.
        final boolean moveDescription = !TextUtils.isEmpty(description) && (oldDescription <= 0
                || descriptionBytes.length + 1 > rom.terminatedLength(oldDescription));
        final byte[] iconBytes;
        final byte[] paletteBytes;
        if (importedIcon != null) {
            TileSet icon = new TileSet(importedIcon, 16);
            iconBytes = Lz77Codec.compress(icon.getActivityData());
            paletteBytes = TileCodec.serializeColorArray(icon.getColors(), true);
        } else {
            iconBytes = null;
            paletteBytes = null;
        }
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                int size = 0;
                if (moveDescription) {
                    size += HexFormat.alignTo4(descriptionBytes.length + 1);
                }
                if (iconBytes != null) {
                    size += HexFormat.alignTo4(iconBytes.length) + HexFormat.alignTo4(paletteBytes.length);
                }
                return size;
            }

            @Override
            public void set(int offset, int size) {
                writeItem(position, entry, offset, description, descriptionBytes, moveDescription,
                        iconBytes, paletteBytes);
            }
        });
    }

    public final void writeItem(final int position, final int entry, final int offset,
                                final String description, final byte[] descriptionBytes,
                                final boolean moveDescription, final byte[] iconBytes,
                                final byte[] paletteBytes) {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                saved = false;
                rom.beginLog();
                String name = nameEdit.getText().toString();
                // The name field is 14 bytes; a name that fills it loses its last byte to 0xFF.
                byte[] nameBytes = new RichTextItem(name).getBytes();
                byte[] nameField = new byte[ItemListReader.NAME_LENGTH];
                int nameLength = Math.min(nameBytes.length, ItemListReader.NAME_LENGTH - 1);
                System.arraycopy(nameBytes, 0, nameField, 0, nameLength);
                nameField[nameLength] = (byte) 0xFF;
                rom.writeAt(entry, nameField);
                rom.writeShortLE(entry + 16, priceEdit.getIntValue());
                rom.writeByte(entry + 18, holdEffectEdit.getIntValue());
                rom.writeByte(entry + 19, holdParamEdit.getIntValue());
                rom.writeByte(entry + 24, importanceEdit.getIntValue());
                rom.writeByte(entry + 26, pocketEdit.getIntValue());
                rom.writeByte(entry + 27, typeEdit.getIntValue());
                int next = offset;
                if (moveDescription) {
                    rom.writeAt(next, descriptionBytes);
                    rom.writeByte(next + descriptionBytes.length, 0xFF);
                    rom.writePointer(entry + 20, next);
                    next += HexFormat.alignTo4(descriptionBytes.length + 1);
                } else if (!TextUtils.isEmpty(description)) {
                    int old = rom.readIntPointer(entry + 20);
                    rom.writeAt(old, descriptionBytes);
                    rom.writeByte(old + descriptionBytes.length, 0xFF);
                }
                if (iconBytes != null && iconTable > 0) {
                    int index = position + 1;
                    rom.writeAt(next, iconBytes);
                    rom.writePointer(iconTable + index * 8, next);
                    next += HexFormat.alignTo4(iconBytes.length);
                    rom.writeAt(next, paletteBytes);
                    rom.writePointer(iconTable + index * 8 + 4, next);
                }
                RichTextItem item = new RichTextItem(position + 1, name);
                itemList.set(position, item);
                rom.logEntry(CoverSection.ITEM, "修改道具【" + name + "】", HexFormat.toHex8(entry));
                saved = rom.save();
            }

            @Override
            public void finish() {
                importedIcon = null;
                itemSpinner.setDataList(itemList);
                itemSpinner.setSelection(position);
                showToast(saved ? "保存成功" : "保存失败");
            }
        });
    }
}
