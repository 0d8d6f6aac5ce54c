/*
 * Typed getters and setters for the app's settings, grouped by screen, with each value kept under
 * a fixed string key. Almost every value lives in one private SharedPreferences file named
 * "AppSettings", reached through getPrefs(). Each getter supplies its own default when the key is
 * absent, and each setter writes with apply(). Lists of tiles and colours, and the text search
 * options, are stored as JSON strings and rebuilt on every read. The "Fugai" flag is the one value
 * that goes through PrefsHelper instead of this file.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activity.AppContext;
import app.cache.JsonList;
import app.cache.SearchOptions;
import app.cache.TileCodec;
import app.cache.TileCodec.EditAction;
import app.cache.codec.image.PlotData;
import app.util.AppHelper;
import app.util.PrefsHelper;

/**
 * Holds no state of its own: every call reads or writes the preferences file again, so a value
 * written by a setter is seen by the next getter at once.
 */
public class AppPreferences {



    // =================== Map Block Settings ===================

    public static boolean isMapBlockSaveConfirm() {
        // Defaults to true, so the confirmation stays on until it is switched off.
        return getPrefs().getBoolean("MapBlockSaveConfirm", true);
    }

    public static void setMapBlockSaveConfirm(boolean enable) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        getPrefs().edit().putBoolean("MapBlockSaveConfirm", enable).apply();
    }

    // Names the map block editor (MapBlockEditorActivity) uses.

    /** Whether saving a map block asks first (isMapBlockSaveConfirm). */
    public static boolean isAutoSave() {
        return isMapBlockSaveConfirm();
    }

    /** Sets whether saving a map block asks first (setMapBlockSaveConfirm). */
    public static void setDialogShown(boolean shown) {
        setMapBlockSaveConfirm(shown);
    }

    /** Whether the map editors draw the grid (isPokeMapGridEnable). */
    public static boolean isGridEnabled() {
        // Reads and writes the same "PokeMapGridEnable" key as isPokeMapGridEnable, so both pairs
        // of methods always agree.
        return isPokeMapGridEnable();
    }

    public static void setGridEnabled(boolean enable) {
        setPokeMapGridEnable(enable);
    }


    // =================== PokeEditor Settings ===================

    public static int getStartSearchOffset() {
        // Defaults to 0 when no offset has been saved.
        return getPrefs().getInt("StartSearchOffset", 0);
    }

    public static void setStartSearchOffset(int offset) {
        getPrefs().edit().putInt("StartSearchOffset", offset).apply();
    }

    public static boolean isPokeMapGridEnable() {
        return getPrefs().getBoolean("PokeMapGridEnable", false);
    }

    public static void setPokeMapGridEnable(boolean enable) {
        getPrefs().edit().putBoolean("PokeMapGridEnable", enable).apply();
    }

    public static boolean isAutoOffsetEnable() {
        return getPrefs().getBoolean("AutoOffsetEnable", true);
    }

    public static void setAutoOffsetEnable(boolean enable) {
        getPrefs().edit().putBoolean("AutoOffsetEnable", enable).apply();
    }

    public static SearchOptions getPokeTextSearchSettings() {
        // A missing key yields the empty JSON object "{}", which SearchOptions.fromJson turns into
        // its own defaults.
        String text = getPrefs().getString("PokeTextSearchSettings", "{}");
        return SearchOptions.fromJson(text);
    }

    public static void setPokeTextSearchSettings(SearchOptions options) {
        // The whole option object is stored as one JSON string, so each save replaces every search
        // setting together.
        getPrefs().edit().putString("PokeTextSearchSettings", options.toJson()).apply();
    }


    // =================== Hex Editor Settings ===================

    public static String getHexEditorInfoClickSwitch() {
        // Stores the option text itself rather than an index; with no saved value, the default is
        // whatever PlotData.MODE_OPTIONS holds first at read time.
        return getPrefs().getString("HexEditorInfoClickSwitch", PlotData.MODE_OPTIONS[0]);
    }

    public static void setHexEditorInfoClickSwitch(String clickSwitch) {
        getPrefs().edit().putString("HexEditorInfoClickSwitch", clickSwitch).apply();
    }

    public static String getHexEditorInfoLongPressCopy() {
        // As with the other hex-info settings, the default is the first entry of the matching
        // PlotData array.
        return getPrefs().getString("HexEditorInfoLongPressCopy", PlotData.TITLES[0]);
    }

    public static void setHexEditorInfoLongPressCopy(String longPressCopy) {
        getPrefs().edit().putString("HexEditorInfoLongPressCopy", longPressCopy).apply();
    }

    public static String getHexEditorInfoBitType() {
        return getPrefs().getString("HexEditorInfoBitType", PlotData.DATA_TYPES[0]);
    }

    public static void setHexEditorInfoBitType(String bitType) {
        getPrefs().edit().putString("HexEditorInfoBitType", bitType).apply();
    }

    public static String getHexEditorInfoByteOrder() {
        return getPrefs().getString("HexEditorInfoByteOrder", PlotData.ENDIAN_OPTIONS[0]);
    }

    public static void setHexEditorInfoByteOrder(String byteOrder) {
        getPrefs().edit().putString("HexEditorInfoByteOrder", byteOrder).apply();
    }

    public static String getHexEditorInfoRadix() {
        return getPrefs().getString("HexEditorInfoRadix", PlotData.RADIX_OPTIONS[0]);
    }

    public static void setHexEditorInfoRadix(String radix) {
        getPrefs().edit().putString("HexEditorInfoRadix", radix).apply();
    }

    public static boolean isClipboardFloatBallEnable() {
        // Defaults to false, so the floating ball stays off until it is enabled.
        return getPrefs().getBoolean("ClipboardFloatBallEnable", false);
    }

    public static void setClipboardFloatBallEnable(boolean enable) {
        // Turning the ball off puts both coordinates back to -1, the same value the getters return
        // when nothing is saved. The next time it is enabled, it therefore starts from no
        // remembered position.
        if (!enable) {
            setClipboardFloatBallPosX(-1);
            setClipboardFloatBallPosY(-1);
        }
        // Written after the coordinates, so once the flag reads false, the position has already
        // been cleared.
        getPrefs().edit().putBoolean("ClipboardFloatBallEnable", enable).apply();
    }

    public static int getClipboardFloatBallPosX() {
        // -1 is returned when no position has been stored or after the ball was disabled.
        return getPrefs().getInt("ClipboardFloatBallPosX", -1);
    }

    public static void setClipboardFloatBallPosX(int x) {
        getPrefs().edit().putInt("ClipboardFloatBallPosX", x).apply();
    }

    public static int getClipboardFloatBallPosY() {
        return getPrefs().getInt("ClipboardFloatBallPosY", -1);
    }

    public static void setClipboardFloatBallPosY(int y) {
        getPrefs().edit().putInt("ClipboardFloatBallPosY", y).apply();
    }


    // =================== Home Page Settings ===================

    public static boolean isHomeLoadRomTipsOpen() {
        return getPrefs().getBoolean("HomeLoadRomTipsOpen", true);
    }

    public static void setHomeLoadRomTipsOpen(boolean open) {
        getPrefs().edit().putBoolean("HomeLoadRomTipsOpen", open).apply();
    }

    public static boolean isHomeRomReloadConfirm() {
        return getPrefs().getBoolean("HomeRomReloadConfirm", true);
    }

    public static void setHomeRomReloadConfirm(boolean enable) {
        getPrefs().edit().putBoolean("HomeRomReloadConfirm", enable).apply();
    }


    public static boolean isErrorLogEnable() {
        // With no saved choice, logging follows AppConfig.IS_DEBUG, so it starts on only in debug
        // builds.
        return getPrefs().getBoolean("ErrorLogEnable", AppConfig.IS_DEBUG);
    }

    public static void setErrorLogEnable(boolean enable) {
        getPrefs().edit().putBoolean("ErrorLogEnable", enable).apply();
    }

    public static boolean isNumberKeyboardEnable() {
        // Uses the context held by AppContext, which must already be set.
        return isNumberKeyboardEnable(AppContext.getContext());
    }

    public static boolean isNumberKeyboardEnable(Context context) {
        // 默认情况：没有物理键盘则使用自定义数字键盘
        // 有物理键盘则使用系统键盘
        return getPrefs(context).getBoolean("NumberKeyboardEnable", !AppHelper.isPhysicalKeyboard(context));
    }

    public static void setNumberKeyboardEnable(boolean enable) {
        getPrefs().edit().putBoolean("NumberKeyboardEnable", enable).apply();
    }

    public static boolean isFugai() {
        // Kept through PrefsHelper rather than the "AppSettings" file, so getPrefs() never sees
        // this key.
        return PrefsHelper.getInstance().getBoolean("Fugai");
    }

    public static void setFugai(boolean b) {
        // Written with commitBoolean, unlike the apply() calls used by the other setters here.
        PrefsHelper.getInstance().commitBoolean("Fugai", b);
    }

    public static boolean isParamTipsEnable() {
        return getPrefs().getBoolean("ParamTipsEnable", true);
    }

    public static void setParamTipsEnable(boolean enable) {
        getPrefs().edit().putBoolean("ParamTipsEnable", enable).apply();
    }

    public static boolean isKeywordTipsEnable() {
        return getPrefs().getBoolean("KeywordTipsEnable", true);
    }

    public static void setKeywordTipsEnable(boolean enable) {
        getPrefs().edit().putBoolean("KeywordTipsEnable", enable).apply();
    }

    public static boolean isEditorSearcherUseRegex() {
        return getPrefs().getBoolean("EditorSearcherUseRegex", false);
    }

    public static void setEditorSearcherUseRegex(boolean enable) {
        getPrefs().edit().putBoolean("EditorSearcherUseRegex", enable).apply();
    }

    public static boolean isEditorSearcherIgnoreCase() {
        return getPrefs().getBoolean("EditorSearcherIgnoreCase", true);
    }

    public static void setEditorSearcherIgnoreCase(boolean enable) {
        getPrefs().edit().putBoolean("EditorSearcherIgnoreCase", enable).apply();
    }

    public static void setXseDefFreeSpace(int space) {
        getPrefs().edit().putInt("XseDefFreeSpace", space).apply();
    }

    public static int getXseDefFreeSpace() {
        // -1 is the value returned when no free-space amount has been saved.
        return getPrefs().getInt("XseDefFreeSpace", -1);
    }

    /**
     * Each toolbar row is saved under its own key, the prefix plus the index; for example, index 1
     * is stored as "CodeEditorToolsBarItem1".
     */
    public static void setCodeEditorToolsBarItems(List<TileCodec> items, int index) {
        JsonList array = new JsonList();
        for (TileCodec item : items) {
            // Each tile is turned into JSON and the list keeps the tiles in order, so the toolbar
            // order survives a save and reload.
            array.put(item.toJson());
        }
        String text = array.toString();
        getPrefs().edit().putString("CodeEditorToolsBarItem" + index, text).apply();
    }

    public static List<TileCodec> getCodeEditorToolsBarItems(int index) {
        String json = getPrefs().getString("CodeEditorToolsBarItem" + index, null);
        // Defaults apply only while nothing has been saved for this index. Once a list is saved,
        // even an empty one, the stored list is returned instead.
        if (json == null) {
            switch (index) {
                case 0: {
                    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                    // that callers can add to or remove from. Row 0 gets the symbol set and row 1
                    // the code set.
                    return new ArrayList<>(defaultSymbolItems());
                }
                case 1: {
                    return new ArrayList<>(defaultCodeItems());
                }
                default: {
                    // Any index other than 0 or 1 with nothing saved starts as an empty,
                    // modifiable list.
                    return new ArrayList<>();
                }
            }
        }
        List<TileCodec> items = new ArrayList<>();
        JsonList array = new JsonList(json);
        for (int i = 0; i < array.length(); i++) {
            // Tiles are rebuilt in stored order, one per array element, through
            // TileCodec.fromJson.
            items.add(TileCodec.fromJson(array.optWrapper(i)));
        }
        return items;
    }

    public static List<TileCodec> defaultSymbolItems() {
        // Returns a new fixed-size list of new tiles on each call; callers that need to change it
        // must copy it first, as getCodeEditorToolsBarItems does.
        return Arrays.asList(new TileCodec("#", EditAction.INSERT_TEXT, "#"),
                new TileCodec("=", EditAction.INSERT_TEXT, "="),
                new TileCodec("@", EditAction.INSERT_TEXT, "@"),
                new TileCodec("0x", EditAction.INSERT_TEXT, "0x"),
                new TileCodec("/", EditAction.INSERT_TEXT, "/"));
    }

    public static List<TileCodec> defaultCodeItems() {
        // The first tile runs an indent action with no text. Most paired tiles insert their two
        // characters with a "§" between them, while single-symbol tiles insert just the symbol.
        return Arrays.asList(new TileCodec("Tab", EditAction.INCREASE_INDENT),
                new TileCodec("<>", EditAction.INSERT_TEXT, "<§>"),
                new TileCodec("()", EditAction.INSERT_TEXT, "(§)"),
                new TileCodec("{}", EditAction.INSERT_TEXT, "{§}"),
                new TileCodec("\"\"", EditAction.INSERT_TEXT, "\"§\""),
                new TileCodec("''", EditAction.INSERT_TEXT, "'§'"),
                new TileCodec("#", EditAction.INSERT_TEXT, "#"),
                new TileCodec("_", EditAction.INSERT_TEXT, "_"),
                new TileCodec(":", EditAction.INSERT_TEXT, ":"),
                new TileCodec(",", EditAction.INSERT_TEXT, ","),
                new TileCodec(".", EditAction.INSERT_TEXT, "."),
                new TileCodec(";", EditAction.INSERT_TEXT, ";"),
                new TileCodec("!", EditAction.INSERT_TEXT, "!"),
                new TileCodec("=", EditAction.INSERT_TEXT, "="),
                new TileCodec("\\", EditAction.INSERT_TEXT, "\\"),
                new TileCodec("+", EditAction.INSERT_TEXT, "+"),
                new TileCodec("-", EditAction.INSERT_TEXT, "-"),
                new TileCodec("*", EditAction.INSERT_TEXT, "*"),
                new TileCodec("/", EditAction.INSERT_TEXT, "/"));
    }

    public static void setPicEditorForceColors(List<Integer> colors) {
        // The colour list is saved as one JSON array of ints, so each call replaces the whole
        // saved list.
        JsonList json = JsonList.ofInt(colors);
        getPrefs().edit().putString("PicEditorForceColors", json.toString()).apply();
    }

    @NonNull
    public static List<Integer> getPicEditorForceColors() {
        String json = getPrefs().getString("PicEditorForceColors", null);
        // With nothing saved, a new empty list is returned, which keeps the @NonNull promise.
        if (json == null) {
            return new ArrayList<>();
        }
        // Parses the stored array again on every call, so each caller gets its own list.
        return new JsonList(json).streamInt();
    }

    // =================== Options dialog ===================

    /**
     * -1 means automatic; 0 and 255 are the fixed values 00 and FF.
     */
    public static int getAlphaMode() {
        // Defaults to -1 when no mode has been chosen.
        return getPrefs().getInt("AlphaMode", -1);
    }

    public static void setAlphaMode(int mode) {
        getPrefs().edit().putInt("AlphaMode", mode).apply();
    }

    public static boolean getFirstOption() {
        // Both options default to false and are stored as separate keys.
        return getPrefs().getBoolean("FirstOption", false);
    }

    public static void setFirstOption(boolean enable) {
        getPrefs().edit().putBoolean("FirstOption", enable).apply();
    }

    public static boolean getSecondOption() {
        return getPrefs().getBoolean("SecondOption", false);
    }

    public static void setSecondOption(boolean enable) {
        getPrefs().edit().putBoolean("SecondOption", enable).apply();
    }

    // =================== Default Directory Settings ===================

    public static boolean isDefaultEnabled() {
        return getPrefs().getBoolean("DefaultDirEnable", false);
    }

    public static void setDefaultEnabled(boolean enable) {
        getPrefs().edit().putBoolean("DefaultDirEnable", enable).apply();
    }

    public static boolean isAutoSet() {
        // The default comes from AppConfig.defaultAuto. The matching setter is setAutoEnabled,
        // which writes the same "AutoSetEnable" key.
        return getPrefs().getBoolean("AutoSetEnable", AppConfig.defaultAuto);
    }

    public static void setAutoEnabled(boolean enable) {
        getPrefs().edit().putBoolean("AutoSetEnable", enable).apply();
    }

    public static boolean isCustomEnabled() {
        // Both the custom-address and recent-directory choices default to true.
        return getPrefs().getBoolean("CustomAddressEnable", true);
    }

    public static void setCustomEnabled(boolean enable) {
        getPrefs().edit().putBoolean("CustomAddressEnable", enable).apply();
    }

    public static boolean isRecentEnabled() {
        return getPrefs().getBoolean("RecentDirEnable", true);
    }

    public static void setRecentEnabled(boolean enable) {
        getPrefs().edit().putBoolean("RecentDirEnable", enable).apply();
    }

    public static int getCustomAddress() {
        // Defaults to 0 when no address has been saved.
        return getPrefs().getInt("CustomAddress", 0);
    }

    public static void setCustomAddress(int address) {
        getPrefs().edit().putInt("CustomAddress", address).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        // Every setting in this class except "Fugai" goes through this one named file.
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /**
     * Requires AppContext to hold a context before any setting is read or written.
     */
    public static SharedPreferences getPrefs() {
        return getPrefs(AppContext.getContext());
    }

}
