package app.permission.script;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import app.cache.index.TableNode;
import app.cache.io.RomAccessor;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;
import app.css.token.Token;

public class GbaColor {

    /**
     * Order 0 is the first sprite and anything above 6 is the last. Otherwise it is one-based, so
     * order 2 gives the third.
     */
    public static String rankName(int order) {

        return order == 0 ? "首位精灵" :
               order > 6 ? "最后一只精灵" : "第" + (order + 1) + "只精灵";
    }

    /**
     * Reads the type or number from token 1 and the value from token 2. Every failure is reported
     * to the cache and returns null.
     */
    public static TileFormat parseFormula(List<Token> source, EmptyHolder cache, boolean require) {

        TileFormat unit;
        Token token = activity(source, 1);
        if (token == null) {
            if (require) {
                cache.report("缺少数据类型参数");
            } else {
                cache.report("缺少数值参数");
            }
        } else {
            if (token.kind() == TokenKind.XSE_NUMBER) {
                // A bare number with no type keyword is treated as a byte.
                unit = new TileFormat(8, numberOf(token));
                if (unit.fits()) {
                    return unit;
                } else {
                    cache.report("数值有误");
                }
            } else if (token.kind() == TokenKind.XSE_ENUM) {
                String type = token.text().toLowerCase();
                Integer value = getInteger(source, 2);
                switch (type) {
                case "byte":
                    TileFormat byted = new TileFormat(8, value);
                    if (byted.fits()) {
                        return byted;
                    } else {
                        cache.report("数值有误");
                    }
                break; case "word":
                    TileFormat word = new TileFormat(16, value);
                    if (word.fits()) {
                        return word;
                    } else {
                        cache.report("数值有误");
                    }
                break; case "pointer":
                case "dword":
                    // only a missing value is reported for these types
                    if (value == null) {
                        cache.report("数值有误");
                    }
                break; default:
                    cache.report("数据类型有误");
                }
            } else {
                cache.report("数据类型有误");
            }
        }

        return null;
    }

    public static void reportBattle(
        RomAccessor rom,
        List<Token> source,
        EmptyHolder cache
    ) {

        Integer battle = getInteger(source, 1);
        if (battle == null) {
            cache.report("缺少战斗类型参数");
        } else {
            Integer mapHex = getInteger(source, 2);
            if (mapHex == null) {
                cache.report("缺少训练师编号");
            } else {
                TableNode coach = rom.loadTable(mapHex);
                String conf;
                switch (battle) {
                // Unlisted battle types fall back to the plain battle label.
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

                cache.report("与训练师[");
                cache.reportValue(mapHex);
                cache.report("]");
                // The trainer name is added only when a table loads for that number. The bracketed
                // number is always shown.
                if (coach != null) {
                    cache.report("(");
                    cache.report(coach.getSegment().display());
                    cache.report(")");
                }
                cache.report("进行");

                cache.report(conf);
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
            // Example: depth 8 gives max 256, so 255 fits and 256 does not; depth 16 gives 65536.
            int max = 1 << this.depth;

            return this.value < max;
        }
    }

    @NonNull
    public static List<Token> collectFormulas(TokenStore node) {

        List<Token> children = node.getTokens();
        List<Token> matches = new ArrayList<>();

        for (Token sample : children) {
            if (sample.kind() == TokenKind.XSE_STRING) {
                String text = sample.text();
                if (text.isEmpty() || text.charAt(0) != '=') {
                    continue;
                }

                // Strips every leading '=', so "== x " becomes "x" after trimming. A text of only
                // '=' and spaces is skipped.
                String formula = text.replaceFirst("^=*", "");

                formula = formula.trim();
                if (formula.isEmpty()) {
                    continue;
                }

                // The new text is set on a copy, not on the token taken from the store.
                Token token = sample.copy();
                token.setText(formula);

                matches.add(token);
            }
        }

        return matches;
    }
}
