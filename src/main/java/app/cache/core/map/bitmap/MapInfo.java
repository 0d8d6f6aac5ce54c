/*
 * Wraps one map header record in the ROM, found at a fixed offset. It parses the record's
 * pointers, ids and display flags lazily, the first time load runs. It also holds three editable
 * bitmaps (map, overlay and battle) that the draw methods paint into. Most getters call load
 * first, so the first read of any parsed field fills all of them at once, while setters write
 * fields directly without loading. The draw methods update the terrain grid first and then paint a
 * 16-pixel tile at the same cell, returning null when the grid rejects the change.
 */
package app.cache.core.map.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.TerrainGrid;
import app.cache.bitmap.TileSet;
import app.cache.entries.EntryList;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;

public class MapInfo {
    /**
     * Each label's bracketed hex prefix equals its position, so a stored value indexes its list
     * directly. load clamps weather to 0..15 and battleType to 0..8, which matches the 16 weather
     * entries and the 9 battle-type entries. The double-brace form builds mutable anonymous
     * ArrayList subclasses.
     */
    public static final List<String> flashLabels = new ArrayList<String>() {{
        add("[00] 非洞穴");
        add("[01] 洞穴1：闪光可用");
        add("[02] 洞穴2：闪光不可用");
    }};
    public static final List<String> weatherLabels = new ArrayList<String>() {{
        add("[00] 无天气");
        add("[01] 多云");
        add("[02] 晴朗");
        add("[03] 小雨");
        add("[04] 下雪");
        add("[05] 雷雨");
        add("[06] 雾天（水平）");
        add("[07] 火山灰");
        add("[08] 沙尘暴");
        add("[09] 雾天（斜向）");
        add("[0A] 水下");
        add("[0B] 阴天");
        add("[0C] 干旱");
        add("[0D] 暴雨");
        add("[0E] 水下泡泡");
        add("[0F] 异常天气");
    }};
    public static final List<String> locationLabels = new ArrayList<String>() {{
        add("[00] 无");
        add("[01] 城镇");
        add("[02] 城市");
        add("[03] 路线");
        add("[04] 地下");
        add("[05] 水下");
        add("[06] 海路");
        add("[07] 未知");
        add("[08] 室内");
        add("[09] 秘密基地");
    }};
    public static final List<String> battleTypeLabels = new ArrayList<String>() {{
        add("[00] 普通");
        add("[01] 道馆");
        add("[02] 火岩队");
        add("[03] 水舰队");
        add("[04] 四天王花月");
        add("[05] 四天王芙蓉");
        add("[06] 四天王波妮");
        add("[07] 四天王源治");
        add("[08] 对战开拓区");
    }};
    public static final List<String> sceneLabels = new ArrayList<String>() {{
        add("[00] 普通");
        add("[01] 道馆");
        add("[02] 室内战斗场景1");
        add("[03] 室内战斗场景2");
        add("[04] 四天王科拿");
        add("[05] 四天王希巴");
        add("[06] 四天王菊子");
        add("[07] 四天王阿渡");
        add("[08] 联机");
    }};

    /**
     * Start of the header record in the ROM. load reads every field at a fixed byte distance from
     * it, and isEmpty and readElement read its first word.
     */
    public final int offset;
    public final RomAccessor reader;
    public TerrainGrid tileSet;
    public TileSet tiles;
    public EntryList entries;
    public final int x, y;
    public Bitmap mapBitmap, overlayBitmap, battleBitmap;
    public RichTextItem richText = null;
    public RichTextItem pendingText = null;
    public int savedMapNumber;
    /**
     * seed holds the word read at offset+0x0C and is also the address EntryList is built from.
     * counter and encounterRate are never set by load and only change through their setters.
     */
    public int seed = 0, counter = 0, encounterRate = 0;
    public int scrollMode, weather, musicIndex, battleType;
    public int flashLevel, ambient;
    public int mapId, scriptId, secondaryId;
    public boolean showGrid, animated, flashEnabled, wrapEnabled;
    // 是否完成字段解析
    public boolean loaded = false;

    /**
     * Parses nothing, so loaded stays false until a getter calls load. richText must be non-null,
     * because its index is read at once into savedMapNumber, which getNextText later compares
     * against.
     */
    public MapInfo(RomAccessor reader, int offset, RichTextItem richText, int x, int y) {
        this.reader = reader;
        this.offset = offset;
        this.x = x;
        this.y = y;
        this.richText = richText;
        savedMapNumber = richText.getIndex();
    }

    /**
     * Treats the record as empty when its first word is zero or negative as a signed int, so a
     * word with the top bit set also counts as empty. Any other value is passed to
     * TerrainGrid.isBlank as the address to check.
     */
    public static boolean isEmpty(RomAccessor reader, int offset) {
        int pointer = reader.readInt(offset);
        if (pointer <= 0)
            return true;
        return TerrainGrid.isBlank(reader, pointer);
    }

    @Override
    @NonNull
    public String toString() {
        return richText.getText();
    }

    /**
     * The map's name, the text of its name item (MapHeader gives its own).
     */
    public String getName() {
        return richText.getText();
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setSecondaryId(int secondaryId) {
        this.secondaryId = secondaryId;
    }

    public boolean isShowGrid() {
        load();
        return showGrid;
    }

    /**
     * Builds a fresh unloaded record from the same reader, offset, name item and coordinates.
     * Parsed fields, values changed through setters and bitmaps are not carried over, and the copy
     * re-reads the ROM on first access.
     */
    public MapInfo copy() {
        return new MapInfo(reader, offset, richText, x, y);
    }

    public TerrainGrid getTileSet() {
        load();
        return tileSet;
    }

    public void setRichText(RichTextItem richText) {
        this.richText = richText;
    }

    public int getFlashLevel() {
        load();
        return flashLevel;
    }

    /**
     * Example: an empty name at (3,4) gives "<未定义>(3,4)", while a name "A" gives "A(3,4)".
     */
    public String describe() {
        String f = richText.getText();
        if (f.isEmpty()) f = "<未定义>";
        return f + "(" + x + "," + y + ")";
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getSecondaryId() {
        load();
        return secondaryId;
    }

    /**
     * The old bitmap is recycled before it is replaced, so this object owns the bitmap it holds
     * and callers must not use a bitmap after handing in a new one. setOverlayBitmap and
     * setBattleBitmap follow the same rule.
     */
    public void setMapBitmap(Bitmap bitmap) {
        if (mapBitmap != null)
            mapBitmap.recycle();
        mapBitmap = bitmap;
    }

    public int getMusic() {
        load();
        return musicIndex;
    }

    public Bitmap getBattleBitmap() {
        return battleBitmap;
    }

    public int getX() {
        return x;
    }

    public int getOffset() {
        return offset;
    }

    @Nullable
    public Integer drawTile(int x, int y, int height, Bitmap bitmap) {
        TerrainGrid element = getTileSet();
        Integer tileIndex = element.setTile(x, y, height);
        if (tileIndex == null) return null;
        Canvas canvas = new Canvas(mapBitmap);
        canvas.drawBitmap(bitmap, x * 16, y * 16, null);
        return tileIndex;
    }

    public void setPendingText(RichTextItem pendingText) {
        this.pendingText = pendingText;
    }

    public RichTextItem getRichText() {
        return richText;
    }

    public int getScrollMode() {
        load();
        return scrollMode;
    }

    public int getMapId() {
        load();
        return mapId;
    }

    /**
     * Uses the parsed grid when load has run. Otherwise it reads a separate TerrainGrid from the
     * first word without parsing the rest of the header or setting loaded.
     */
    public Size getTileSize() {
        TerrainGrid element = tileSet;
        if (tileSet == null) element = readElement();
        int width = element.getWidth();
        int height = element.getHeight();
        return new Size(width, height);
    }

    public void setBattleBitmap(Bitmap battleBitmap) {
        if (this.battleBitmap != null)
            this.battleBitmap.recycle();
        this.battleBitmap = battleBitmap;
    }

    public int getY() {
        return y;
    }

    public int getSeed() {
        load();
        return seed;
    }

    public boolean isFlashEnabled() {
        load();
        return flashEnabled;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        if (this.overlayBitmap != null)
            this.overlayBitmap.recycle();
        this.overlayBitmap = overlayBitmap;
    }

    public EntryList getEntries() {
        load();
        return entries;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public int getScriptId() {
        load();
        return scriptId;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isAnimated() {
        load();
        return animated;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    public boolean isWrap() {
        load();
        return wrapEnabled;
    }

    @Nullable
    public Integer drawOverlayTile(int x, int y, int height) {
        TerrainGrid element = getTileSet();
        Integer tileIndex = element.setAttribute(x, y, height);
        if (tileIndex == null) return null;
        Canvas canvas = new Canvas(overlayBitmap);
        Bitmap bitmap = TerrainGrid.getTileBitmap(height);
        canvas.drawBitmap(bitmap, x * 16, y * 16, null);
        return tileIndex;
    }

    /**
     * loaded is set before any read, so a second call returns at once. If a read throws partway,
     * later calls still return without retrying and the unread fields keep their defaults. Because
     * setters do not call load, a value set before the first loading getter is overwritten when
     * load runs.
     */
    public final void load() {
        if (loaded) return;
        loaded = true;
        int elePtr = reader.readIntPointer(offset + 0x00);
        tileSet = new TerrainGrid(reader, elePtr);

        int tilesPtr = reader.readInt(offset + 0x04);
        tiles = new TileSet(reader, tilesPtr);

        scriptId = reader.readInt(offset + 0x08);

        seed = reader.readInt(offset + 0x0C);
        entries = new EntryList(reader, seed);

        mapId = reader.readShort(offset + 0x10);
        secondaryId = reader.readShort(offset + 0x12);

        // Out-of-range bytes fall back to 0 rather than failing: scrollMode stays in 0..2, weather
        // in 0..15 and musicIndex in 0..9. Example: a weather byte of 0x12 (18) is stored as 0.
        scrollMode = reader.readUnsignedByte(offset + 0x15);
        if (scrollMode > 2) scrollMode = 0;

        weather = reader.readUnsignedByte(offset + 0x16);
        if (weather > 15) weather = 0;

        musicIndex = reader.readUnsignedByte(offset + 0x17);
        if (musicIndex > 9) musicIndex = 0;

        // The three layouts place the flags differently. In this first branch byte 0x19 is a bit
        // set: bit 0 is flash, bit 1 wrap and bit 2 grid, so 0x05 turns on flash and grid only.
        // animated and flashLevel come from bytes 0x18 and 0x1A, and ambient is left untouched.
        if (reader.getGameVersion().isFireRedProject()) {
            animated = reader.readUnsignedByte(offset + 0x18) != 0;
            byte flag0x19 = reader.readByte(offset + 0x19);
            flashEnabled = (flag0x19 & 0x01) != 0;
            wrapEnabled = (flag0x19 & 0x02) != 0;
            showGrid = (flag0x19 & 0x04) != 0;

            flashLevel = reader.readUnsignedByte(offset + 0x1A);
        } else if (reader.getGameVersion().isRubyProject()) {
            ambient = reader.readUnsignedByte(offset + 0x18);
            flashEnabled = reader.readUnsignedByte(offset + 0x19) != 0;
            showGrid = reader.readUnsignedByte(offset + 0x1A) != 0;
        } else {
            // In the remaining layout ambient is a two-byte value at 0x18. Byte 0x1A holds the
            // flags shifted up one bit from the first branch, with animated in bit 0, so the same
            // 0x05 here means animated and wrap. flashLevel is not read.
            ambient = reader.readShort(offset + 0x18);
            byte flag0x1A = reader.readByte(offset + 0x1A);
            animated = (flag0x1A & 0x01) != 0;
            flashEnabled = (flag0x1A & 0x02) != 0;
            wrapEnabled = (flag0x1A & 0x04) != 0;
            showGrid = (flag0x1A & 0x08) != 0;
        }

        // Read after the branch for every layout, and values above 8 become 0.
        battleType = reader.readUnsignedByte(offset + 0x1B);
        if (battleType > 8) battleType = 0;
    }

    @Nullable
    public Integer drawBattleTile(int x, int y, int height, Bitmap bitmap) {
        TerrainGrid element = getTileSet();
        Integer tileIndex = element.setImagePtr(x, y, height);
        if (tileIndex == null) return null;
        Canvas canvas = new Canvas(battleBitmap);
        canvas.drawBitmap(bitmap, x * 16, y * 16, null);
        return tileIndex;
    }

    public int getSavedMapNumber() {
        return savedMapNumber;
    }

    /**
     * Builds a new TerrainGrid on each call from the first word read with readInt. It is separate
     * from the grid that load caches in tileSet.
     */
    public TerrainGrid readElement() {
        int elementPointer = reader.readInt(offset);
        return new TerrainGrid(reader, elementPointer);
    }

    public void setEncounterRate(int encounterRate) {
        this.encounterRate = encounterRate;
    }

    public int getWeather() {
        load();
        return weather;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public int getBattleType() {
        load();
        return battleType;
    }

    public Bitmap getMapBitmap() {
        return mapBitmap;
    }

    public TileSet getTiles() {
        load();
        return tiles;
    }

    /**
     * The map's entries with their edit history, as the map-event panels name it: getTiles.
     */
    public TileSet getJournal() {
        return getTiles();
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    /**
     * Returns null when nothing is pending, or when the pending item has the same index as the one
     * recorded at construction. Otherwise it returns pendingText.prepared().
     */
    public RichTextItem getNextText() {
        if (pendingText == null) return null;
        if (savedMapNumber == pendingText.getIndex())
            return null;
        return pendingText.prepared();
    }

    public void setMusicIndex(int music) {
        this.musicIndex = music;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public int getEncounterRate() {
        return encounterRate;
    }

    /**
     * Returns the field without calling load, so it stays 0 until load has run. load fills it only
     * in the second and third layouts.
     */
    public int getAmbientRaw() {
        return ambient;
    }

    public void setBattleType(int battleType) {
        this.battleType = battleType;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
