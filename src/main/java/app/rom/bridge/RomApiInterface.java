/*
 * Exposes RomAccessor reads to WebView JavaScript through @JavascriptInterface methods, one for
 * each width and signedness, plus pointer reads and the game version. getInitScript returns
 * JavaScript that defines global wrappers calling window.RomApi. For those wrappers to work, this
 * object must be registered under the name RomApi.
 */
package app.rom.bridge;

import android.webkit.JavascriptInterface;

import app.gba.editor.core.rom.RomAccessor;

import java.util.Locale;

/**
 * ROM API 接口
 */
public class RomApiInterface {

    public final RomAccessor reader;

    public RomApiInterface(RomAccessor reader) {
        this.reader = reader;
    }

    @JavascriptInterface
    public int u32(int idx) {
        return reader.readInt(idx);
    }

    @JavascriptInterface
    public int s32(int idx) {
        return reader.readInt(idx);
    }

    @JavascriptInterface
    public int u16(int idx) {
        return reader.readShortValue(idx);
    }

    @JavascriptInterface
    public int s16(int idx) {
        return reader.readShort(idx);
    }

    @JavascriptInterface
    public int u8(int idx) {
        return reader.readUnsignedByte(idx);
    }

    @JavascriptInterface
    public int s8(int idx) {
        return reader.readByte(idx);
    }

    @JavascriptInterface
    public int ptr(int idx) {
        return reader.readIntPointer(idx);
    }

    @JavascriptInterface
    public String ver() {
        // Locale.ROOT keeps the lowercase enum name the same on every device locale, including
        // those with special casing rules such as Turkish.
        return reader.getGameVersion().name().toLowerCase(Locale.ROOT);
    }

    public static String getInitScript() {
        // The romApiInitialized flag makes a repeated injection of this script a no-op, so the
        // wrappers are defined once per page.
        return "(function(){\n" +
                "if(window.romApiInitialized == true) return;\n" +
                "window.romApiInitialized = true;\n" +
                "window.u8 = function(o){ return window.RomApi.u8(o); }\n" +
                "window.s8 = function(o){ return window.RomApi.s8(o); }\n" +
                "window.u16 = function(o){ return window.RomApi.u16(o); }\n" +
                "window.s16 = function(o){ return window.RomApi.s16(o); }\n" +
                "window.u32 = function(o){ return window.RomApi.u32(o); }\n" +
                "window.s32 = function(o){ return window.RomApi.s32(o); }\n" +
                "window.ptr = function(o){ return window.RomApi.ptr(o); }\n" +
                "window.ver = function(){ return window.RomApi.ver(); }\n" +
                "})();";
    }
}
