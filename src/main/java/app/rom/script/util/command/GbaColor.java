/*
 * Reads typed arguments out of a script command's token list by position and turns some values
 * into display text. Each argument goes through toInteger, which reads number tokens as decimal or
 * 0X-prefixed hex and looks other tokens up by name in a constant table. The two parse methods
 * check arguments in a fixed order, append a message to the given holder at the first missing one,
 * and return null. getMoveLabel picks a move name table by game version, and getHexValue formats
 * an argument as prefixed, padded hex.
 */
package app.rom.script.util.command;

import androidx.annotation.Nullable;
import java.util.List;
import app.settings.Constants;
import app.util.HexFormat;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.codec.image.ActionLabelTables;
import editor.lexer.lexer.lexer.editor.lexer.TileFormat;
import app.editor.core.common.script.GbaColor.EmptyHolder;
import app.permission.script.TileSet;
import static app.editor.core.common.script.GbaColor.getTileAt;
import app.css.rule.TokenKind;

public class GbaColor {

    /**
     * Result of parseIntPair: first is argument 1 and second is argument 2.
     */
    public static class IntPair {
        public int first;
        public int second;

        public IntPair() {}
    }

    /**
     * Result of parseMoveTarget, filled from arguments 1 to 5.
     */
    public static class MoveTarget {
        public int mapId;
        public int layer;
        public int y;
        public int x;
        public int entranceId;

        public MoveTarget() {}
    }

    /** 提取 2 个整数参数（道具/数量）。 */
    @Nullable
    public static IntPair parseIntPair(List<TileFormat> lo, EmptyHolder rp) {
        // Checking stops at the first missing argument, so the holder gets at most one message per
        // call.
        Integer a = getInteger(lo, 1);
        if (a == null) {
            rp.append("缺少道具编号");
            return null;
        }
        Integer b = getInteger(lo, 2);
        if (b == null) {
            rp.append("缺少数量参数");
            return null;
        }
        IntPair p = new IntPair();
        p.first = a;
        p.second = b;
        return p;
    }

    /** 取第 2 个参数的原文，空时返回 null。 */
    @Nullable
    public static String getStringArgument(List<TileFormat> lo) {
        // A missing token, null text and empty text all give the same null.
        TileFormat token = getTileAt(lo, 2);
        if (token == null) {
            return null;
        }
        String s = token.getText();
        if (s == null) {
            return null;
        }
        if (s.isEmpty()) {
            return null;
        }
        return s;
    }

    public static boolean getBoolean(List<TileFormat> lo, int index) {
        Integer v = getInteger(lo, index);
        // A missing argument counts as false, the same as 0; any other value is true.
        return v != null && v != 0;
    }

    @Nullable
    public static MoveTarget parseMoveTarget(List<TileFormat> lo, EmptyHolder rp) {
        Integer mapId = getInteger(lo, 1);
        Integer layer = getInteger(lo, 2);
        // A missing map id and a missing layer give the same message.
        if (mapId == null || layer == null) {
            rp.append("缺少地图编号");
            return null;
        }
        // Argument order: 1 map, 2 layer, 3 entrance, 4 x, 5 y.
        Integer entrance = getInteger(lo, 3);
        if (entrance == null) {
            rp.append("缺少出入口编号");
            return null;
        }
        Integer x = getInteger(lo, 4);
        Integer y = getInteger(lo, 5);
        if (x == null || y == null) {
            rp.append("缺少坐标参数");
            return null;
        }

        MoveTarget t = new MoveTarget();
        t.mapId = mapId;
        t.layer = layer;
        t.entranceId = entrance;
        t.x = x;
        t.y = y;
        return t;
    }

    @Nullable
    public static Integer getInteger(List<TileFormat> lo, int index) {
        return toInteger(getTileAt(lo, index));
    }

    public static String getMoveLabel(int value, Constants version) {
        // 0xFE is checked before the table, so it gets its label whatever the table length.
        if (value == 0xFE) {
            return "结束移动";
        }

        // 按游戏版本选择动作名称表
        String[] table = switch (version.getProjectName()) {
            case RUBY -> ActionLabelTables.RS_MOVE_TOKEN_IMAGE;
            case FIRE_RED -> ActionLabelTables.FR_MOVE_TOKEN_IMAGE;
            default -> ActionLabelTables.E_MOVE_TOKEN_IMAGE;
        };

        // A value at or past the table's end gives an empty string, not null.
        if (value >= table.length) {
            return "";
        }
        return table[value];
    }

    @Nullable
    public static String getHexValue(List<TileFormat> lo, int index) {
        TileFormat token = getTileAt(lo, index);
        if (token == null) {
            return null;
        }
        // Annotation tokens are returned as their raw text, with no number conversion.
        if (token.getValue() == TokenKind.XSE_ANNOTATION) {
            return token.getText();
        }
        Integer value = toInteger(token);
        if (value == null) {
            return null;
        }
        // The value passes through RomAccessor.setFlag first, then is written as prefixed hex
        // padded to 6 digits.
        return HexFormat.toPaddedHexPrefixed(
                RomAccessor.setFlag(value),
                6
        );
    }

    /**
     * 尝试转换为整数。
     */
    @Nullable
    public static Integer toInteger(TileFormat t) {
        if (t == null) {
            return null;
        }
        // Upper-casing lets the "0X" check match a lowercase "0x" prefix. The name lookup also
        // uses the upper-cased text.
        String v = t.getText().toUpperCase();
        if (t.getValue() == TokenKind.XSE_NUMBER) {
            int parsed = 0;
            try {
                // For example, "0x1F" becomes "0X1F", and "1F" read in base 16 gives 31. A number
                // token that fails to parse leaves parsed at 0, so it returns 0 rather than null.
                parsed = v.startsWith("0X") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
            } catch (Exception ignored) { }
            return parsed;
        }
        // 非数字时按名称查常量表
        Integer map = TileSet.VALUES.get(v);
        if (map != null) {
            return map;
        }
        return null;
    }

}
