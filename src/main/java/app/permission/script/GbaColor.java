/*
 * Checks script tokens and turns them into values and readable messages. parseFormula reads the
 * token at index 1, and for a typed value also index 2, into a TileFormat whose fits() checks the
 * value against a bit width. On failure it writes a message into the EmptyHolder it is given.
 * reportBattle writes a battle sentence into the same kind of holder, collectFormulas pulls out
 * '='-prefixed string tokens, and rankName labels a zero-based order; the methods keep no state of
 * their own.
 */
package app.permission.script;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import app.cache.index.TableNode;
import app.gba.editor.core.rom.RomAccessor;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;
import app.editor.core.common.script.GbaColor.EmptyHolder;
import static app.editor.core.common.script.GbaColor.getTileAt;
import static app.rom.script.util.command.GbaColor.getInteger;
import static app.rom.script.util.command.GbaColor.toInteger;

public class GbaColor {

    /**
     * Order 0 and any order above 6 have fixed labels, while the rest are shown one-based, so
     * order 2 yields "第3只精灵".
     */
    public static String rankName(int order) {

        return order == 0 ? "首位精灵" :
               order > 6 ? "最后一只精灵" : "第" + (order + 1) + "只精灵";
    }

    /**
     * Returns a checked unit only from the number-token branch or the byte and word cases; every
     * other path appends at most one message and returns null.
     */
    public static TileFormat parseFormula(List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> source, EmptyHolder cache, boolean require) {

        TileFormat unit;
        editor.lexer.lexer.lexer.editor.lexer.TileFormat token = getTileAt(source, 1);
        if (token == null) {
            // The require flag only picks which missing-argument message is written.
            if (require) {
                cache.append("缺少数据类型参数");
            } else {
                cache.append("缺少数值参数");
            }
        } else {
            if (token.getValue() == TokenKind.XSE_NUMBER) {
                // A bare number is always treated as 8 bits, so 255 fits because it is below 1 <<
                // 8 = 256, while 256 is reported.
                unit = new TileFormat(8, toInteger(token));
                if (unit.fits()) {
                    return unit;
                } else {
                    cache.append("数值有误");
                }
            } else if (token.getValue() == TokenKind.XSE_ENUM) {
                // Lowercasing makes the type name case-insensitive, so "WORD" matches "word".
                String type = token.getText().toLowerCase();
                Integer value = getInteger(source, 2);
                switch (type) {
                case "byte":
                    TileFormat byted = new TileFormat(8, value);
                    if (byted.fits()) {
                        return byted;
                    } else {
                        cache.append("数值有误");
                    }
                break; case "word":
                    TileFormat word = new TileFormat(16, value);
                    if (word.fits()) {
                        return word;
                    } else {
                        cache.append("数值有误");
                    }
                // Pointer and dword never return a unit, even when a value is present.
                break; case "pointer":
                case "dword":
                    // only a missing value is reported for these types
                    if (value == null) {
                        cache.append("数值有误");
                    }
                break; default:
                    cache.append("数据类型有误");
                }
            } else {
                cache.append("数据类型有误");
            }
        }

        return null;
    }

    public static void reportBattle(
        RomAccessor rom,
        List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> source,
        EmptyHolder cache
    ) {

        // The battle type comes from index 1 and the trainer number from index 2, and each missing
        // argument stops the method after one message.
        Integer battle = getInteger(source, 1);
        if (battle == null) {
            cache.append("缺少战斗类型参数");
        } else {
            Integer mapHex = getInteger(source, 2);
            if (mapHex == null) {
                cache.append("缺少训练师编号");
            } else {
                TableNode coach = rom.getTableNode(mapHex);
                String conf;
                switch (battle) {
                // Default covers every code not listed, such as 0 or 3, and also ensures that conf
                // is always assigned.
                default:
                    conf = "对战";
                break; case 4:
                case 6:
                case 8:
                    conf = "双精灵对战";
                break; case 5:
                    conf = "再战";
                break; case 7:
                    conf = "双精灵再战";
                break; case 9:
                    conf = "金字塔对战";
                break; case 12:
                    conf = "训练家之丘对战";
                }

                // The appends run in sentence order: trainer number in hex, the name in
                // parentheses only when the table lookup found a node, then the battle kind.
                cache.append("与训练师[");
                cache.appendHex(mapHex);
                cache.append("]");
                if (coach != null) {
                    cache.append("(");
                    cache.append(coach.getSegment().getText());
                    cache.append(")");
                }
                cache.append("进行");

                cache.append(conf);
            }
        }
    }

    public static class TileFormat {
        public int depth = 8;

        public Integer value = null;

        public TileFormat(int depth, Integer value) {
            this.depth = depth; this.value = value;
        }

        // true when the value is present and below 2^depth
        public boolean fits() {
            if (this.value == null) {
                return false;
            }
            // Only an upper bound is checked, so a value passes when it is below 2^depth.
            int max = 1 << this.depth;

            return this.value < max;
        }
    }

    @NonNull
    public static List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> collectFormulas(TokenStore node) {

        List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> children = node.getTokens();
        List<editor.lexer.lexer.lexer.editor.lexer.TileFormat> matches = new ArrayList<>();

        for (editor.lexer.lexer.lexer.editor.lexer.TileFormat sample : children) {
            if (sample.getValue() == TokenKind.XSE_STRING) {
                String text = sample.getText();
                if (text.isEmpty() || text.charAt(0) != '=') {
                    continue;
                }

                // Every leading '=' is removed before trimming, so "== 5 " becomes "5", while "="
                // or "= " ends up empty and is skipped.
                String formula = text.replaceFirst("^=*", "");

                formula = formula.trim();
                if (formula.isEmpty()) {
                    continue;
                }

                // The stripped formula is set on the copy returned by copy(), not on the token
                // from the store.
                editor.lexer.lexer.lexer.editor.lexer.TileFormat token = sample.copy();
                token.setText(formula);

                matches.add(token);
            }
        }

        // Returns an empty list, never null, when no token matches.
        return matches;
    }
}
