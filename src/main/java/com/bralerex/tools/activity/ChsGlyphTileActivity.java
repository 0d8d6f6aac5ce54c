/*
 * Shows the glyphs of a ROM's Chinese font as a scrolling list and lets the user redraw one and
 * save the ROM. launch puts the glyph table addresses, widths and layout flags in the intent and
 * the RomAccessor in sessionStore; onCreate reads them back, and selectFontSize hands the chosen
 * table to GlyphAdapter.setData, which lists the valid character codes. GlyphAdapter decodes each
 * glyph lazily from the ROM into a GlyphDrawable cached by list position. An edited glyph comes
 * back through updateGlyph, which writes its bytes at the glyph's offset and swaps the cache
 * entry; the save menu item then persists the ROM.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.FastScrollRecyclerView;
import com.bralerex.tools.widget.MyActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.BeginFinishAction;
import app.util.BitmapUtils;
import app.util.HexFormat;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.PixelFormat;
import app.tiles.editor.util.image.ElementConsumer;
import app.core.util.codec.lz77.TileSet;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.CodeMapper;
import app.ui.dialog.CharCodeDialog;
import app.cache.OptionBuilder;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.settings.MenuAction;
import app.editor.shape.tool.drawable.EmptyStub;

/**
 * 中文字库数据的实际显示和编辑Activity
 */
public class ChsGlyphTileActivity extends RomBaseActivity {

    public GlyphAdapter adapter;
    public FastScrollRecyclerView glyphList;
    public Spinner fontSpinner;
    public CharCodeDialog charDialog;
    /**
     * -1 matches no spinner position, so the first selectFontSize(0) always loads a table.
     */
    public int selectedPage = -1;
    /**
     * ROM addresses of the large and small glyph tables; zero for either makes onCreate finish.
     */
    public int normalGlyph;
    public int smallGlyph;
    /**
     * Pixel format shared by both tables; it picks the palette, the byte size per glyph and
     * whether glyphs use the split left/right layout.
     */
    public PixelFormat bpp;
    /**
     * Glyph side length in pixels for each table; glyphs are square.
     */
    public int normalWidth;
    public int smallWidth;
    /**
     * Layout flags passed to GlyphAdapter.setData, which decides from them which codes exist.
     */
    public boolean isCompact;
    public boolean isCompleteTail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gba_glyph_tile);
        readIntentExtras();
        // Both table addresses must be set; finishing here returns before the adapter is created.
        if (normalGlyph == 0 || smallGlyph == 0) {
            finish();
            return;
        }
        glyphList = findViewById(R.id.glyph_list);
        fontSpinner = findViewById(R.id.comp_spinner);
        charDialog = new CharCodeDialog(this);

        adapter = new GlyphAdapter(this, rom);
        glyphList.setAdapter(adapter);

        // Position 0 is the large font and 1 the small one, matching the branches in
        // selectFontSize.
        fontSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                new String[]{"大字体", "小字体"}));
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                selectFontSize(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        charDialog.setSelectListener((code) -> onGlyphSelected(code));
        findViewById(R.id.select_glyph).setOnClickListener((v) -> onCharButtonClick(v));
        adapter.setOnItemClickListener((charCode, position) -> onGlyphClicked(charCode, position));

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.addItems(new OptionBuilder(MenuAction.SAVE, "保存"));
        actionBar.setOnMoreMenuClickListener((type, item) -> onMenuItemClick(type, item));
        // Loads the large table explicitly; if the spinner later reports position 0 again, the
        // selectedPage guard makes that a no-op.
        selectFontSize(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate may have finished early without creating the adapter
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Switches the list to one table: position 0 takes normalGlyph and normalWidth, any other
     * position smallGlyph and smallWidth. setData rebuilds the code list and empties the drawable
     * cache, so the list is scrolled back to the top.
     */
    public final void selectFontSize(int position) {
        if (selectedPage == position) {
            return;
        }
        selectedPage = position;
        int addr;
        int width;
        if (position == 0) {
            addr = normalGlyph;
            width = normalWidth;
        } else {
            addr = smallGlyph;
            width = smallWidth;
        }
        GlyphAdapter.update(adapter, addr, bpp, width, isCompact, isCompleteTail);
        glyphList.scrollToTop();
    }

    public static void selectFontSizeOf(ChsGlyphTileActivity activity, int position) {
        activity.selectFontSize(position);
    }

    public static void showToastOnActivity(ChsGlyphTileActivity activity, String message) {
        activity.showToast(message);
    }

    /**
     * Jumps the list to the glyph of a code picked in the dialog. codeToPosition returns 0 for
     * codes outside the table, so those land on the first item; the clamp keeps the target inside
     * the list.
     */
    private void onGlyphSelected(int code) {
        int glyphPosition = adapter.codeToPosition(code);
        if (glyphPosition >= adapter.getItemCount()) {
            glyphPosition = adapter.getItemCount() - 1;
        }
        String glyphIndex = "位置：" + HexFormat.toPaddedHex(glyphPosition, 4);
        String achar = "字符：" + CodeMapper.toChar(code);
        String charCode = "字符编码：" + HexFormat.toPaddedHex(code, 4);
        glyphList.scrollToPositionWithOffset(glyphPosition, 0);
    }

    private void onCharButtonClick(View view) {
        charDialog.show();
    }

    /**
     * Opens the editor for the tapped glyph; getDrawable decodes it first if it is not cached.
     */
    private void onGlyphClicked(Integer code, int position) {
        GlyphDrawable drawable = adapter.getDrawable(position);
        String glyphIndex = "位置：" + HexFormat.toPaddedHex(position, 4);
        String addr = "地址：" + HexFormat.toPaddedHex(drawable.offset, 4);
        String achar = "字符：" + CodeMapper.toChar(code);
        String charCode = "字符编码：" + HexFormat.toPaddedHex(code, 4);
        openImageEditor(position, drawable);
    }

    /**
     * Any action bar menu callback saves: begin writes the ROM and finish shows the success toast.
     */
    private void onMenuItemClick(int type, OptionBuilder item) {
        saveActionList(new BeginFinishAction() {
            @Override
            public void finish() {
                ChsGlyphTileActivity.showToastOnActivity(ChsGlyphTileActivity.this, "保存成功");
            }

            @Override
            public void begin() {
                rom.save();
            }
        });
    }

    /**
     * The editor works on a square of the adapter's current width with bpp.colorCount colors; its
     * result goes to updateGlyph together with the list position.
     */
    public final void openImageEditor(int position, GlyphDrawable drawable) {
        int size = GlyphAdapter.getWidth(adapter);
        IndexedImageProcessActivity.start(context, drawable.tileSet, false, bpp.colorCount,
                size, size, (tileSet) -> updateGlyph(drawable, size, position, tileSet));
    }

    /**
     * Writes an edited glyph back to the ROM at the offset it was read from and refreshes its row.
     */
    private void updateGlyph(GlyphDrawable drawable, int width, int position, TileSet tileSet) {
        // 4bpp glyphs are stored as two half-width blocks, left then right, the layout getDrawable
        // reads; the edited image is cut at width/2 and each half is encoded on its own. Example:
        // for a 16-pixel glyph, columns 0-7 go at offset and columns 8-15 directly after the left
        // half's bytes.
        if (bpp == PixelFormat.GBA_4BPP) {
            Bitmap leftBmp = BitmapUtils.cropRegion(tileSet.getBitmap(false), 0, 0,
                    tileSet.getWidth() / 2, tileSet.getHeight());
            Bitmap rightBmp = BitmapUtils.cropRegion(tileSet.getBitmap(false), tileSet.getWidth() / 2, 0,
                    tileSet.getWidth() / 2, tileSet.getHeight());
            TileSet leftSet =
                    new TileSet(leftBmp, tileSet.getColors(), 16);
            TileSet rightSet =
                    new TileSet(rightBmp, tileSet.getColors(), 16);
            byte[] left = leftSet.getActivityData();
            byte[] right = rightSet.getActivityData();
            rom.write(drawable.offset, left);
            // The right half starts right after however many bytes the left half encoded to.
            rom.write(drawable.offset + left.length, right);
            // The cropped bitmaps and helper tile sets are needed only for encoding and are
            // released here.
            leftBmp.recycle();
            rightBmp.recycle();
            leftSet.recycleBitmap();
            rightSet.recycleBitmap();
        } else {
            ElementConsumer.writeBitmapData(rom, drawable.offset, width, tileSet, bpp);
        }
        // The cache entry is replaced with a drawable built from the edited TileSet, so the row
        // shows the new pixels without re-reading the ROM; drawable.index is the position it was
        // cached under, and the old bitmap is recycled only after the replacement exists.
        GlyphDrawable newDrawable = new GlyphDrawable(getResources(), drawable.offset, drawable.index,
                tileSet, width, width);
        GlyphAdapter.getDrawableCache(adapter).put(drawable.index, newDrawable);
        drawable.recycleBitmap();
        adapter.notifyItemChanged(position);
    }

    /**
     * Missing extras read as 0 or false; a zero address makes onCreate finish.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        normalGlyph = intent.getIntExtra("normalGlyph", 0);
        smallGlyph = intent.getIntExtra("smallGlyph", 0);
        bpp = (PixelFormat) intent.getSerializableExtra("bpp");
        normalWidth = intent.getIntExtra("normalWidth", 0);
        smallWidth = intent.getIntExtra("smallWidth", 0);
        isCompact = intent.getBooleanExtra("isCompact", false);
        isCompleteTail = intent.getBooleanExtra("isCompleteTail", false);
    }

    /**
     * Entry point: table settings travel in the intent, while the RomAccessor goes into
     * sessionStore under "rom", where createDataSource reads it back.
     */
    public static void launch(Context context, RomAccessor ds, int normalGlyph,
                              int smallGlyph, PixelFormat bpp, int normalWidth,
                              int smallWidth, boolean isCompact, boolean completeTail) {
        Intent intent = new Intent(context, ChsGlyphTileActivity.class);
        intent.putExtra("normalGlyph", normalGlyph);
        intent.putExtra("smallGlyph", smallGlyph);
        intent.putExtra("bpp", bpp);
        intent.putExtra("normalWidth", normalWidth);
        intent.putExtra("smallWidth", smallWidth);
        intent.putExtra("isCompact", isCompact);
        intent.putExtra("isCompleteTail", completeTail);
        sessionStore.put("rom", ds);
        context.startActivity(intent);
    }

    /**
     * Returns the accessor that launch stored under "rom".
     */
    @Override
    public RomAccessor createDataSource() {
        return (RomAccessor) sessionStore.get("rom");
    }

    /**
     * List of character codes; each item's glyph is decoded on demand from baseOffset plus
     * position times the per-glyph byte size.
     */
    public static class GlyphAdapter extends BaseListAdapter<Integer> {
        public GbaColor[] palette;
        public PixelFormat format;
        public int baseOffset;
        public int width;
        public RomAccessor rom;
        /**
         * Decoded glyphs keyed by list position, not by code; clear recycles and drops all of
         * them, and updateGlyph replaces single entries.
         */
        public Map<Integer, GlyphDrawable> drawableCache = new HashMap<>();
        public boolean isCompact;
        public boolean isTail;

        public GlyphAdapter(Context context, RomAccessor accessor) {
            super(context, R.layout.gba_glyph_tile_item);
            this.rom = accessor;
        }

        public static int getWidth(GlyphAdapter adapter) {
            return adapter.width;
        }

        public static Map getDrawableCache(GlyphAdapter adapter) {
            return adapter.drawableCache;
        }

        @Override
        public void bindItem(SparseViewHolder holder, Integer value,
                             int position) {
            ImageView image = (ImageView) holder.findView(R.id.glyph);
            TextView title = (TextView) holder.findView(R.id.glyph_index);
            title.setText(HexFormat.toPaddedHex(value, 4));
            applyDrawable(position, image);
        }

        /**
         * Sizes the image at ten times the glyph width in dp, so a 16-pixel glyph shows as a 160
         * dp square.
         */
        public final void applyDrawable(int position, ImageView image) {
            GlyphDrawable drawable = getDrawable(position);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = params.width = DensityUtils.dpToPx(context, width * 10);
            image.setLayoutParams(params);
            image.setImageDrawable(drawable);
        }

        public static void update(GlyphAdapter adapter, int i, PixelFormat bpp, int i1,
                                  boolean isCompact, boolean completeTail) {
            adapter.setData(i, bpp, i1, isCompact, completeTail);
        }

        /**
         * Rebuilds the item list for one table. Codes run from 0x100 up to but not including
         * 0x1EF7 when the tail is complete, or 0x1E5E otherwise; high bytes 0x06 and 0x1B are
         * skipped, and compact tables also drop low bytes 0xF7-0xFF, leaving 247 codes per high
         * byte instead of 256.
         */
        public final void setData(int i, PixelFormat bpp, int width, boolean isCompact,
                                  boolean tailComplete) {
            this.baseOffset = i;
            this.width = width;
            // The palette is rebuilt only when the pixel format changes; format starts null, so
            // the first call always builds one.
            if (this.format != bpp) {
                this.palette = ChsGlyphTileActivity.getPaletteFor(bpp);
            }
            this.format = bpp;
            this.isCompact = isCompact;
            this.isTail = tailComplete;
            List<Integer> items = new ArrayList<>();
            int lastCode = tailComplete ? 0x1EF7 : 0x1E5E;
            for (int i2 = 0x100; i2 < lastCode; i2++) {
                int area = (i2 >> 8) & 0xFF;
                if (area != 0x06 && area != 0x1B) {
                    if (!isCompact || (i2 & 0xff) < 0xf7) {
                        items.add(i2);
                    }
                }
            }
            // clear runs before setItems so drawables cached for the previous table are recycled;
            // their positions would otherwise map to the wrong ROM offsets.
            clear();
            setItems(items);
        }

        /**
         * 将字符代码映射为字库位图序号
         *
         * @param code 字符代码
         * @return 字库位图序号
         * @see CodeMapper#toChar(int) 字节码转字符的方法
         */
        public int codeToPosition(int code) {
            int lastCode = isTail ? 0x1EF7 : 0x1E5E;
            if (code < 0x100 || code >= lastCode) {
                return 0;
            }
            int area = (code >> 8) & 0xFF;
            int point = code & 0xFF;
            if (area == 0x06 || area == 0x1B) {
                return 0;
            }
            if (isCompact && point >= 0xf7) {
                return 0;
            }
            // Computes the position directly instead of searching the list: start from code -
            // 0x100, then subtract 256 for each skipped high byte (0x06, 0x1B) below the code.
            // Example: 0x0705 gives 0x605 = 1541, minus 256 = 1285, which is five full areas
            // (1280) plus 5.
            int idx = code - 256;
            if (code >= 0x600) {
                idx -= 256;
            }
            if (code >= 0x1B00) {
                idx -= 256;
            }
            // Compact tables hold 9 fewer codes (256 - 247) per earlier area. foreCount counts the
            // included areas before this one: area - 1, less one past 0x06 and one more past 0x1B.
            // For 0x0705 it is 5, so 1285 - 45 = 1240 = 5 * 247 + 5.
            if (isCompact) {
                int foreCount = area > 6 ? area - 1 - 1 : area - 1;
                foreCount = area > 27 ? foreCount - 1 : foreCount;
                idx -= 9 * foreCount;
            }
            return idx;
        }

        /**
         * Extends the base clear to recycle every cached bitmap; onDestroy and setData rely on
         * this.
         */
        @Override
        public void clear() {
            super.clear();
            for (GlyphDrawable drawable : drawableCache.values()) {
                drawable.recycleBitmap();
            }
            drawableCache.clear();
        }

        /**
         * Returns the cached drawable or decodes it. unit is the byte size of one width x width
         * glyph in the current format, so glyph n starts at baseOffset + n * unit; with a unit of
         * 32, position 3 starts at baseOffset + 96.
         */
        public GlyphDrawable getDrawable(int position) {
            GlyphDrawable drawable = drawableCache.get(position);
            if (drawable == null) {
                int unit = format.byteSize(width, width);
                int offset = baseOffset + position * unit;
                TileSet tileSet;
                // 4bpp data holds a glyph as a left block then a right block, each width/2 wide,
                // so both are read and drawn side by side into one bitmap before it is wrapped in
                // a TileSet with the palette.
                if (format == PixelFormat.GBA_4BPP) {
                    TileSet leftSet =
                            ElementConsumer.readTileSet(rom, offset, width / 2,
                                    width, palette, format);
                    TileSet rightSet =
                            ElementConsumer.readTileSet(rom, offset + unit / 2,
                                    width / 2, width, palette, format);
                    Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(leftSet.getBitmap(false), 0, 0, null);
                    canvas.drawBitmap(rightSet.getBitmap(false), width / 2.f, 0f, null);
                    tileSet = new TileSet(bitmap, palette, 16);
                    // The temporary halves and the combined bitmap are recycled once the TileSet
                    // is built.
                    leftSet.recycleBitmap();
                    rightSet.recycleBitmap();
                    bitmap.recycle();
                } else {
                    tileSet = ElementConsumer.readTileSet(rom, offset, width, width,
                            palette, format);
                }
                drawable = new GlyphDrawable(context.getResources(), offset,
                        position, tileSet, width, width);
                // Cached under position, which is also stored as the drawable's index for
                // updateGlyph.
                drawableCache.put(position, drawable);
            }
            return drawable;
        }
    }

    /**
     * Shows a glyph's TileSet bitmap and remembers where the glyph lives: offset is its ROM
     * address and index its list position.
     */
    public static class GlyphDrawable extends EmptyStub {
        public int offset, index;
        public TileSet tileSet;

        public GlyphDrawable(Resources resources, int offset, int index, TileSet tileSet,
                             int intrinsicWidth, int intrinsicHeight) {
            super(resources, tileSet.getBitmap(false), intrinsicWidth, intrinsicHeight);
            this.offset = offset;
            this.index = index;
            this.tileSet = tileSet;
        }
    }

    /**
     * Builds a 256-entry display palette for a format. Each case fills the whole array first, so
     * indexes beyond those set explicitly still hold a color.
     */
    public static GbaColor[] createPalette(PixelFormat pixelFormat) {
        GbaColor[] palette = new GbaColor[256];
        switch (pixelFormat) {
            // 1bpp: index 0 stays WHITE from the fill and index 1 is BLACK.
            case SINGLE_1BPP:
                Arrays.fill(palette, GbaColor.WHITE);
                palette[1] = GbaColor.BLACK;
                break;
            // 2bpp: index 0 keeps the fill color and indexes 1-3 are set; other formats, 4bpp
            // included, take the default case, which sets all 16 entries a 4-bit pixel can index.
            case NGP_2BPP:
                Arrays.fill(palette, GbaColor.valueOfAndroid(0xffc8c8a8));
                palette[1] = GbaColor.BLACK;
                palette[2] = GbaColor.LTGRAY;
                palette[3] = GbaColor.WHITE;
                break;
            default:
                Arrays.fill(palette, GbaColor.valueOfAndroid(0xffc8c8a8));
                palette[0] = GbaColor.valueOfAndroid(0xfff8f8f8);
                palette[1] = GbaColor.valueOfAndroid(0xff2080f8);
                palette[2] = GbaColor.valueOfAndroid(0xfff80000);
                palette[3] = GbaColor.valueOfAndroid(0xff00f800);
                palette[4] = GbaColor.valueOfAndroid(0xff0000f8);
                palette[5] = GbaColor.valueOfAndroid(0xfff8f800);
                palette[6] = GbaColor.valueOfAndroid(0xff00f8f8);
                palette[7] = GbaColor.valueOfAndroid(0xfff800f8);
                palette[8] = GbaColor.valueOfAndroid(0xffd0d0c8);
                palette[9] = GbaColor.valueOfAndroid(0xff303850);
                palette[10] = GbaColor.valueOfAndroid(0xff586070);
                palette[11] = GbaColor.valueOfAndroid(0xffe0e0e8);
                palette[12] = GbaColor.valueOfAndroid(0xffc8c8a8);
                palette[13] = GbaColor.valueOfAndroid(0xff98c8f8);
                palette[14] = GbaColor.valueOfAndroid(0xffcccccc);
                palette[15] = GbaColor.valueOfAndroid(0xff000000);
        }

        return palette;
    }

    /**
     * Used by setData whenever the format changes; each call returns a new array.
     */
    public static GbaColor[] getPaletteFor(PixelFormat pixelFormat) {
        return createPalette(pixelFormat);
    }
}
