package app.editor.core.common.script;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.util.StringUtils;
import app.settings.Constants;
import app.util.HexFormat;
import app.gba.editor.core.rom.RomAccessor;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;

/**
 * Helpers that turn script command values into display labels, plus a few
 * small holder classes.
 */
public class GbaColor {

    public static class TextChangedDefaults {
        public int start;
        public int end;

        public TextChangedDefaults() {}
    }

    public static class MapInfo {
        public int group;
        public int number;
        public int width, height;
        public int flags;

        public MapInfo() {}
    }

    /**
     * Splits the tokens of the store into runs. Every newline token is put
     * into a list of its own; the tokens between newlines form the other lists.
     *
     * @param log the token store to split
     * @return the runs in their original order
     */
    public static List<List<editor.lexer.lexer.lexer.editor.lexer.TileFormat>> splitByNewline(TokenStore log) {
        var result = new ArrayList<List<editor.lexer.lexer.lexer.editor.lexer.TileFormat>>();

        var lastnonnewline = new ArrayList<editor.lexer.lexer.lexer.editor.lexer.TileFormat>();

        // Tokens keep their order. For A NL NL B the result is [A], [NL], [NL], [B]. Each newline
        // gets its own list and no empty list is ever added.
        for (var tf : log.getTokens()) {
            if (tf.getValue() == TokenKind.NEWLINE) {
                if (!lastnonnewline.isEmpty()) {
                    result.add(lastnonnewline);
                }

                var onlynewline = new ArrayList<editor.lexer.lexer.lexer.editor.lexer.TileFormat>();
                onlynewline.add(tf);
                result.add(onlynewline);

                // Start a new list because the previous one is already referenced from result and
                // must not grow.
                lastnonnewline = new ArrayList<>();
            } else {
                lastnonnewline.add(tf);
            }
        }

        // Tokens after the last newline would be lost without this flush. An empty store gives an
        // empty result.
        if (!lastnonnewline.isEmpty()) {
            result.add(lastnonnewline);
        }
        return result;
    }

    /**
     * Adds the offset of the berry entry for the configured berry item to the
     * given position.
     *
     * @param rom               the ROM accessor
     * @param berryTypePosition the position to add the offset to
     * @return the resulting position
     */
    public static int getBerryOffset(RomAccessor rom, int berryTypePosition) {
        var result = berryTypePosition;
        // The configured berry value is shifted by 58 before it is used as the lookup number.
        var binnumber = rom.getActionList().getMapping().ItemIdToBerryType() + 58;
        // The +1 here and the -1 below cancel, so the result is berryTypePosition plus the
        // looked-up offset.
        result += rom.readUnsignedByte(binnumber) + 1;
        result -= 1;

        return result;
    }

    /**
     * Retrieves the token at a specific index, counting only tokens whose
     * text is not blank.
     *
     * <p>Returns null when the list is null, empty, the index is outside the
     * list's size, or no such token exists.</p>
     *
     * @param ai the list of tokens to search
     * @param i  the target index (counting only tokens with non-blank text)
     * @return the token at the specified index, or null
     */
    @Nullable
    public static editor.lexer.lexer.lexer.editor.lexer.TileFormat getTileAt(List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> ai, int i) {
        // Null and empty lists are handled before the bounds check, so ai.size() is never called
        // on null.
        if (ai == null || ai.isEmpty()) {
            return null;
        } else {
            // The bound uses the full size, blank tokens included, so an index below size can
            // still find no match and return null at the end.
            if (i < 0 || i >= ai.size()) {
                return null;
            } else {
                var k = 0;
                // k counts only non-blank tokens. For texts "a", " ", "b", index 1 returns the
                // token "b".
                for (var tileFormat : ai) {
                    if (StringUtils.isBlank(tileFormat.getText())) {
                        continue;
                    }
                    if (k == i) {
                        return tileFormat;
                    }
                    k++;
                }

                return null;
            }
        }
    }

    /**
     * Returns the label of a message box type; types 8 to 10 depend on the
     * game version.
     *
     * @param trainerType the message box type
     * @param version     the game version of the project
     * @return the label, or null if the type is unknown for this version
     */
    @Nullable
    public static String getEventTypeName(int trainerType, Constants version) {
        switch (trainerType) {
            case 0:

                return "获得道具的";
            case 1:
                return "发现道具的";
            case 2:
                return "面向NPC的";
            case 3:
                return "路牌型";
            case 4:
                return "不关闭的";
            case 5:
                return "是否型";
            case 6:
                return "普通的";
            case 7:
                return "获得装饰品的";
            case 8:
                // Every branch returns, so cases 8 and 9 never fall through into the next case.
                if (version.isEmeraldProject()) {
                    return "对战寻呼机的";
                } else if (version.isFireRedProject()) {
                    return "将道具放入口袋的";
                } else {

                    return null;
                }

            case 9:
                if (version.isEmeraldProject()) {
                    return "获得战斗点数的";
                } else if (version.isFireRedProject()) {
                    return "将道具放入口袋并播放提示音的";
                } else {

                    return null;
                }

            // Type 10 has a label only for Emerald projects. Every other version, Fire Red
            // included, gets null.
            case 10:
                if (version.isEmeraldProject()) {
                    return "口袋领航员的";
                }

                return null;

            default: {
                return null;
            }
        }

    }

    /**
     * Returns the label of an event target: all events, the player, the
     * screen, or a person event given by its hex id.
     *
     * @param objectId the target id
     * @return the label
     */
    public static String getEventSourceName(int objectId) {
        switch (objectId) {
            case 0:
                return "所有事件";
            // 0xFF and 0x7F are reserved targets. Any other nonzero id, such as 0x05, becomes a
            // person event label with its hex id.
            case 0xFF:
                return "玩家";
            case 0x7F:
                return "屏幕";

            default: {
                return "人物事件[0x" + HexFormat.toHex(objectId)+"]";
            }
        }
    }

    /**
     * Unknown change types give an empty string rather than null, unlike getComparisonLabel.
     */
    public static String getColorChangeLabel(int change) {
        var colorChangeType = change;
        return switch (colorChangeType) {
            case 0 -> "从黑中恢复";
            case 1 -> "变黑";
            case 2 -> "从白恢复";
            case 3 -> "变白";
            default -> "";
        };
    }

    /**
     * Returns the label of a comparison operator.
     *
     * @param sign the operator id
     * @return the label, or null if the id is unknown
     */
    @Nullable
    public static String getComparisonLabel(int sign) {
        return switch (sign) {
            case 0 -> "小于";
            case 1 -> "等于";
            case 2 -> "大于";
            case 3 -> "小于等于";
            case 4 -> "大于等于";
            case 5 -> "不等于";
            default -> null;
        };
    }

    /**
     * Returns the label of a berry growth stage.
     *
     * @param berryGrowthLevel the growth stage
     * @return the label
     */
    public static String getBerryStageLabel(int berryGrowthLevel) {
        return switch (berryGrowthLevel) {
            case 1 -> "已种植";
            case 2 -> "已发芽";
            case 3 -> "已长高";
            case 4 -> "已开花";
            case 5 -> "已结果";
            case 0xFF -> "闪光";
            // Stage 0 and any value not listed show as "无".
            default -> "无";
        };
    }

    /**
     * Returns the label of a weather id.
     *
     * @param weatherId the weather id
     * @return the label, or an empty string if the id is unknown
     */
    public static String getWeatherLabel(int weatherId) {
        return switch (weatherId) {
            case 0 -> "屋内天气";
            case 1 -> "水中有云影的晴天";
            case 2 -> "正常天气";
            case 3 -> "下雨";
            case 4 -> "下雪";
            case 5 -> "小雷雨";
            case 6 -> "持续横向的雾";
            case 7 -> "火山灰";
            case 8 -> "沙暴";
            case 9 -> "右上角的薄雾";
            case 10 -> "光亮的浓雾";
            case 11 -> "阴天";
            case 12 -> "阳光强";
            case 13 -> "强雷雨";
            case 14 -> "水下冒气泡的雾";
            default -> "";
        };
    }

    /**
     * Always returns null.
     */
    @Nullable
    public static String getUnusedLabel(RomAccessor rom, int param0) {

        return null;
    }

    /**
     * Only 2, 3 and 4 have their own labels. Every other value, including 0 and 1, maps to "下".
     */
    public static String getDirectionLabel(int sign) {
        switch (sign) {
            case 2: {
                return "上";
            }
            case 3: {
                return "左";
            }
            case 4: {
                return "右";
            }
            default: {
                return "下";
            }
        }
    }

    /**
     * Chainable wrapper around a {@link StringBuilder}.
     */
    public static class EmptyHolder {

        public StringBuilder builder = new StringBuilder();
        public boolean first = true;

        public EmptyHolder() {}

        @Override
        public @NonNull String toString() {
            return builder.toString();
        }

        public EmptyHolder appendHex(int x) {
            builder.append(HexFormat.toHexString(x));
            return this;
        }

        public EmptyHolder appendPaddedHex(int x, int digits) {
            builder.append(HexFormat.toPaddedHexPrefixed(x, digits));
            return this;
        }

        /**
         * Only the builder's length is checked. The first flag has no effect on the result.
         */
        public boolean isEmpty() {
            return builder.length() == 0;
        }

        public EmptyHolder append(String s) {
            builder.append(s);
            return this;
        }

        public EmptyHolder appendInt(int x) {
            builder.append(x);
            return this;
        }
    }

    /**
     * A value together with a bit width; the value is below the limit when it
     * is smaller than {@code 1 << type}.
     */
    public static class TileFormat {

        public int type = 8;
        public Integer text = null;

        public TileFormat(int type, Integer text) {
            this.type = type;
            this.text = text;
        }

        public boolean isBelowLimit() {

            // A missing value never counts as below the limit.
            if (this.text == null) {
                return false;
            }
            // Shift binds tighter than comparison, so this is text < (1 << type). With the default
            // type 8 the limit is 256, so 255 is below it and 256 is not.
            return this.text < 1 << this.type;
        }
    }
}
