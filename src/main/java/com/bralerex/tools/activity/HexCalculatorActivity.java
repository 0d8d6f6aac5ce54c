/*
 * Runs a programmer's calculator screen that takes numbers in hex, decimal or binary, kept within
 * a fixed-width integer type chosen from U64 down to S8. Keys from the hex keyboard, and final
 * values from the bit keyboard, go to the inner Calculator. It keeps a list of CalcToken objects
 * whose last element is the token being edited, draws that token on the main display and the rest
 * on the expression line. On Enter the tokens are joined into a decimal infix string for
 * app.util.Calculator, whose callbacks append '=' and the result and store a HEX#, DEC# or BIN#
 * record that HistoryAdapter lists with copy and delete actions. CalcToken.type is static state
 * shared by every token, so setType changes the range and formatting of all of them, while radix,
 * type and history are kept through AppContext and panel sizes scale with the screen height.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.FixedWidthFontTextView;
import com.bralerex.tools.widget.keyboard.BinKeyBoardView;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView.KeyCode;
import com.bralerex.tools.widget.keyboard.HexCalculatorKeyBoardView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import lib.util.ClipboardHelper;
import app.app.core.core.core.widget.EmptyHolder;
import app.cache.IntegerType;
import app.ui.dialog.TextPickListener;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.FileUtils;
import app.drag.sort.ViewHolder;
import app.mapeditor.tileselect.ListPopup;
import app.tools.core.settings.AppContext;
import app.util.Calculator;
import app.util.HexFormat;
import app.util.ToastUtil;
import app.ui.base.BasePopupWindow;

/**
 * Every key of the hex keyboard arrives through onKeyInput and is handed to the inner calculator;
 * the view fields below are filled once in bindViews, so onCreate must call bindViews before any
 * method that reads them.
 */
public class HexCalculatorActivity extends BaseActivity implements CustomKeyBoardView.OnInputListener {

    /**
     * history record adapter
     */
    public static class HistoryAdapter extends LayoutAdapter<String> {

        /**
         * item menu popup
         */
        public ListPopup menuPopup;

        /**
         * target position to operate
         */
        public int selectedPosition = -1;

        /**
         * called after the history items change
         */
        public Runnable changeListener;

        /**
         * Each row is inflated from item_history; items are history records of the form
         * prefix#text, as written by saveHistory in the calculator below.
         */
        public HistoryAdapter() {
            super(R.layout.item_history);
        }

        public void setChangeListener(Runnable changeListener) {
            this.changeListener = changeListener;
        }

        @Override
        public void onBind(ViewHolder<String> holder, String s, int position, int rawPosition) {
            // The popup is created on the first bind and then shared by every row; only
            // selectedPosition tells it which record to act on.
            ensureMenu();

            // Every record must contain '#': the part before the first '#' (HEX, DEC or BIN from
            // saveHistory) goes to the result view and the rest to the number view; with no '#',
            // indexOf gives -1 and substring throws.
            String prefix = s.substring(0, s.indexOf('#'));
            String content = s.substring(prefix.length() + 1);

            TextView textResult = (TextView) holder.getView(R.id.text_history_result);
            TextView textNumber = (TextView) holder.getView(R.id.text_history_number);

            textResult.setText(prefix);
            textNumber.setText(content);
            // The lambda captures the position at bind time, and onItemTap stores it for the menu
            // callback.
            holder.itemView.setOnClickListener(v -> onItemTap(position, textNumber, v));
        }

        /**
         * build menu popup if needed
         */
        public final void ensureMenu() {
            if (menuPopup != null) {
                return;
            }
            menuPopup = new ListPopup(getContext(), R.layout.pop_history_menu);

            // The order here fixes the position numbers handled in onMenuItemClick: 0 copies the
            // formula, 1 copies the result, 2 deletes one record and 3 deletes all.
            List<String> items = new ArrayList<>();
            items.add("复制算式");
            items.add("复制结果");
            items.add("删除");
            items.add("全部删除");

            menuPopup.setItems(items);
            menuPopup.setSelectedItem(this::onMenuItemClick);
        }

        public void updateItems(List<String> items) {
            setItems(items);
        }

        private void onItemTap(int position, TextView textView, View itemView) {
            // Stored before the menu shows, because the menu callback receives only the menu row,
            // not the record it belongs to.
            selectedPosition = position;

            int offsetY = -DensityUtils.dp2px(20.0F);
            int screenWidth = DensityUtils.getDisplayWidth(getContext());
            // The menu starts at half the screen width, whatever the tapped row's own x position.
            int offsetX = screenWidth / 2;
            menuPopup.setWidth(DensityUtils.dp2px(100.0F));

            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            int textViewY = location[1];
            int screenHeight = DensityUtils.getDisplayHeight(getContext());
            int contentHeight = menuPopup.measureContentHeight();

            // If the menu would run past the bottom edge it is placed above the text: with
            // screenHeight 2000, textViewY 1800 and contentHeight 400, 2200 exceeds 2000, so it
            // shows at y = 1400 plus 20dp; otherwise it drops below the row, raised by 20dp.
            if (textViewY + contentHeight > screenHeight) {
                menuPopup.showAtLocation(itemView, Gravity.START | Gravity.TOP, offsetX, textViewY - contentHeight + DensityUtils.dp2px(20.0F));
            } else {
                menuPopup.showAsDropDown(itemView, offsetX, offsetY, Gravity.START);
            }
        }

        /**
         * popup item click
         */
        private void onMenuItemClick(Object item, int position) {
            // Read before the switch so cases 0 and 1 act on the tapped record; the two delete
            // cases do not use it.
            String record = getItem(selectedPosition);
            switch (position) {
                // Both deletions change only the adapter's list; changeListener, set to
                // refreshHistory by the activity, persists the new list and updates the empty
                // hint.
                case 3:
                    clear();
                    if (changeListener != null) {
                        changeListener.run();
                    }
                    break;
                case 2:
                    removeAt(selectedPosition);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                    break;
                case 1:
                    // Text after the last '=' is the result: for the record HEX#1 + 2 = 3 this
                    // copies 3.
                    String resultText = record.substring(record.lastIndexOf('=') + 1).trim();
                    if (ClipboardHelper.copyToClipboard(resultText)) {
                        ToastUtil.showToast("已复制结果");
                    }
                    break;
                case 0:
                    // Everything after the first '#', so the copied formula also carries the '='
                    // and the result, for example 1 + 2 = 3.
                    String formulaText = record.substring(record.indexOf('#') + 1);
                    if (ClipboardHelper.copyToClipboard(formulaText)) {
                        ToastUtil.showToast("已复制算式");
                    }
                    break;
            }
            // Runs for every menu position, including a failed copy, so the popup always closes
            // after a choice.
            menuPopup.dismiss();
        }
    }

    /**
     * Lists the integer type names and reports the tapped one through listener; each name must
     * match an IntegerType constant, because onTypeSelected passes it to IntegerType.valueOf,
     * which throws on any other text.
     */
    public static class DataTypePopup extends BasePopupWindow {

        /**
         * Unsigned then signed for each width; TYPE_NAMES[position] maps a tapped list row back to
         * its name.
         */
        public final static String[] TYPE_NAMES = {
            "U64", "S64",
            "U32", "S32",
            "U16", "S16",
            "U8", "S8"
        };
        public TextPickListener listener;

        public DataTypePopup(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pop_type_list);
            initList();
        }

        public void setListener(TextPickListener listener) {
            this.listener = listener;
        }

        public void initList() {
            ListView listView = (ListView) findViewById(R.id.list_template);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_text_3, TYPE_NAMES);
            listView.setAdapter(adapter);

            // Dismissal is posted 200 ms later while the listener runs at once, so the type change
            // is applied before the list closes.
            listView.setOnItemClickListener((parent, v, position, id) -> {
                v.postDelayed(this::dismiss, 200L);
                if (listener != null) {
                    listener.onPick(TYPE_NAMES[position]);
                }
            });
        }
    }

    /**
     * One element of the expression: a number (kind WORD, or NOT or SIGN marking a pending unary
     * on that number) carries a value, while operators, parentheses and the '=' marker carry null;
     * hasValue() is how the calculator tells the two apart.
     */
    public static class CalcToken {
        // token types
        public static final int WORD        = 0;
        public static final int ADD         = 1;
        public static final int SUB         = 2;
        public static final int MUL         = 3;
        public static final int DIV         = 4;
        public static final int AND         = 5;
        public static final int OR          = 6;
        public static final int NOT         = 7;
        public static final int XOR         = 8;
        public static final int MOD         = 9;
        public static final int LSH         = 10;
        public static final int RSH         = 11;
        public static final int SIGN        = 12;
        public static final int EQUAL       = 13;
        public static final int LEFT_BRACE  = 14;
        public static final int RIGHT_BRACE = 15;

        /**
         * Static and shared by every token, so a change in Calculator.setType alters the range
         * check and formatting of all tokens at once, including ones already in the list.
         */
        public static @NonNull IntegerType type = IntegerType.S32;

        /**
         * Null for operator and paren tokens; for numbers, format and appendDigit rewrite it
         * through type.validValue before using it.
         */
        public BigDecimal value;
        public int kind;

        public CalcToken(int kind, BigDecimal value) {
            this.kind = kind;
            setValue(value);
        }

        public static CalcToken ofValue(int value) {
            return new CalcToken(WORD, BigDecimal.valueOf(value));
        }

        public static CalcToken ofKind(int kind) {
            return new CalcToken(kind, null);
        }

        /**
         * A key that toKind does not list yields kind 0, the same as WORD.
         */
        public static CalcToken ofKey(KeyCode key) {
            return new CalcToken(toKind(key), null);
        }

        /**
         * Reads text from the screen back into a number: the spaces and commas added by
         * formatValue are removed, and the two error messages set by onError read as 0, so going
         * on after an error starts from zero.
         */
        public static CalcToken parse(CharSequence charSequence, int radix) {
            String expression = charSequence.toString();
            expression = expression.replaceAll("[ ,]", "");
            expression = expression.replace("错误", "0");
            expression = expression.replace("除数不能为零", "0");
            BigDecimal value = parseValue(expression, radix);
            return new CalcToken(WORD, value);
        }

        /**
         * Parsing is left to HexFormat and the result passes through type.validValue, so the
         * number follows the active type.
         */
        public static BigDecimal parseValue(String word, int radix) {
            BigDecimal value = HexFormat.parseBigInteger(word, radix);
            value = type.validValue(value, radix);
            return value;
        }

        @Override
        public @NonNull String toString() {
            // Formats in base 10 through format, so operators print as their spaced symbols and
            // numbers with comma groups.
            return format(10);
        }

        /**
         * Adds one digit to the right of the number as typed; a zero or empty number is replaced
         * by the digit, so typing 0 then 5 gives 5 rather than 05.
         */
        public void appendDigit(int radix, String digit) {
            BigDecimal oldValue = value = type.validValue(value, radix);
            // intValue() keeps only the low 32 bits, which are all zero in a 64-bit value such as
            // hex 1 0000 0000, so the test below is made on the sign of the value alone.
            if (oldValue != null) {
                oldValue = BigDecimal.valueOf(oldValue.signum());
            }
            if (oldValue == null || oldValue.intValue() == 0) {
                setValue(HexFormat.parseBigInteger(digit, radix));
            } else {
                String numberText = HexFormat.toRadixString(value, radix);
                // For hex 1A and digit 3, the text 1A3 is parsed to 419, which is kept only if it
                // lies inside the range chosen below.
                String result = numberText + digit;

                BigDecimal newValue = HexFormat.parseBigInteger(result, radix);
                BigDecimal maxValue;
                BigDecimal minValue;
                // Decimal input is checked against the range of type itself; other radixes use the
                // range of type.toUnsigned(), so in hex or binary a signed type accepts bit
                // patterns above its signed maximum, which formatValue later shows as negative in
                // decimal.
                if (radix == 10) {
                    maxValue = type.getMaxValue();
                    minValue = type.getMinValue();
                } else {
                    maxValue = type.toUnsigned().getMaxValue();
                    minValue = type.toUnsigned().getMinValue();
                }

                // check valid range
                if (newValue.compareTo(minValue) >= 0 && newValue.compareTo(maxValue) <= 0) {
                    // A digit that would leave the range is dropped without notice and the
                    // previous value stays.
                    setValue(newValue);
                }
            }
        }

        /**
         * Text for the expression line: numbers get grouped by formatValue, unary tokens are
         * wrapped around their raw value, and operators become spaced symbols.
         */
        public @NonNull String format(int radix) {
            // The normalized value is written back to the field before any text is made.
            value = type.validValue(value, radix);

            if (kind == NOT) {
                String numberText = HexFormat.toRadixString(value, radix).toUpperCase();
                // Decimal shows ~5 or -5; other radixes show Not(5) or Neg(5), the prefixes that
                // plainNumber looks for.
                return radix == 10 ? "~" + numberText : "Not(" + numberText + ")";
            }
            if (kind == SIGN) {
                String numberText = HexFormat.toRadixString(value, radix).toUpperCase();
                return radix == 10 ? "-" + numberText : "Neg(" + numberText + ")";
            }

            // Computed for every kind but returned only by the default case; for operators value
            // is null and this is empty.
            String result = formatValue(radix, false);
            switch (kind) {
                default:
                    return result;

                case XOR:
                    return " Xor ";
                case OR:
                    return " Or ";
                case AND:
                    return " And ";

                case LSH:
                    return " Lsh ";
                case RSH:
                    return " Rsh ";

                case ADD:
                    return " + ";
                case SUB:
                    return " - ";
                case MUL:
                    return " × ";
                case DIV:
                    return " ÷ ";
                case MOD:
                    return " Mod ";

                case EQUAL:
                    return " = ";
                case LEFT_BRACE:
                    return "(";
                case RIGHT_BRACE:
                    return ")";
            }
        }

        /**
         * delete last digit, return false if the value is empty or zero
         */
        public boolean deleteLastDigit(int radix) {
            // Returning false tells handleDelete() to remove the token itself instead of a digit.
            // In hex, "1A3" becomes "1A", and a single digit such as "7" becomes 0.
            // intValue() keeps only the low 32 bits, which are all zero in a 64-bit value such as
            // hex 1 0000 0000. That value is not zero, and it has more than one digit to lose.
            if (value != null && value.signum() != 0 && value.intValue() == 0) {
                String numberText = HexFormat.toRadixString(value, radix);
                setValue(HexFormat.parseBigInteger(numberText.substring(0, numberText.length() - 1), radix));
                return true;
            }
            if (value == null || value.intValue() == 0) {
                return false;
            }

            String numberText = HexFormat.toRadixString(value, radix);
            if (numberText.length() == 1) {
                setValue(BigDecimal.ZERO);
            } else {
                String reduced = numberText.substring(0, numberText.length() - 1);
                setValue(HexFormat.parseBigInteger(reduced, radix));
            }
            return true;
        }

        public boolean hasValue() {
            return value != null;
        }

        public boolean isParen() {
            return kind == LEFT_BRACE || kind == RIGHT_BRACE;
        }

        public boolean isZero() {
            // intValue() keeps only the low 32 bits, which are all zero in a 64-bit value such as
            // hex 1 0000 0000.
            if (value != null && value.signum() != 0) {
                return false;
            }
            // Here the value is null or has signum zero, so a non-null value is exactly zero,
            // while a null value does not count as zero.
            return value != null && value.intValue() == 0;
        }

        /**
         * set operation kind
         */
        public void setKind(KeyCode key) {
            kind = toKind(key);
        }

        /**
         * return text to draw on UI
         */
        public @NonNull String formatValue(int radix, boolean isExpression) {
            // Operators and parens have no value and format as empty text, which formatOr and
            // toFormulaString then replace.
            if (value == null) {
                return "";
            }
            // Any fraction in the BigDecimal is dropped; the steps below work on the integer.
            BigInteger bits = value.toBigInteger();

            // apply Not or Neg to the value when formatting as expression
            if (kind == SIGN || kind == NOT) {
                // Outside an expression, Not and Neg keep the wrapped text from format; with
                // isExpression the operation is applied, so Neg of 5 gives -5 and Not of 5 gives
                // -6 before the type adjustment below.
                if (!isExpression) {
                    return format(radix);
                }
                bits = kind == SIGN ? bits.negate() : bits.not();
            }
            int bitSize = type.getBitSize();

            if (radix == 10) {
                BigDecimal maxValue = type.getMaxValue();
                // For a signed type, a value above the maximum is read as two's complement, bits
                // minus 2^bitSize: with bitSize 8 and 200 above the maximum, it shows as 200 - 256
                // = -56.
                if (type.isSigned() && maxValue.compareTo(new BigDecimal(bits)) < 0) {
                    bits = BigInteger.ONE.shiftLeft(bitSize).subtract(bits).multiply(BigInteger.valueOf(-1));
                }
                String decimalText = bits.toString(radix);

                StringBuilder formatText = new StringBuilder();
                // The sign is taken out first so commas are counted on digits only.
                if (decimalText.charAt(0) == '-') {
                    formatText.append('-');
                    decimalText = decimalText.substring(1);
                }

                int len = decimalText.length();
                // A comma follows each digit whose count of digits left, itself included, is one
                // more than a multiple of 3: 1234567 becomes 1,234,567.
                for (int i = 0; i < len; i++) {
                    formatText.append(decimalText.charAt(i));
                    int left = len - i;
                    if (left % 3 == 1 && i != len - 1) {
                        formatText.append(",");
                    }
                }

                return formatText.toString();
            } else {
                // A negative value, such as a Not or Neg result, becomes its two's complement in
                // bitSize bits: -1 with bitSize 8 becomes 255, shown as FF in hex.
                if (bits.compareTo(BigInteger.ZERO) < 0) {
                    bits = bits.add(BigInteger.ONE.shiftLeft(bitSize));
                }

                String numberText = bits.toString(radix);

                // pad with leading zeros to whole groups of four unless radix is HEX
                if (radix == 16) {
                    numberText = numberText.toUpperCase();
                } else if (!"0".equals(numberText)) {
                    // Binary 110011 has 6 digits, so 2 zeros are added to make 00110011; a bare 0
                    // is left as it is.
                    int mod = numberText.length() % 4;
                    if (mod != 0) {
                        int diff = 4 - mod;
                        StringBuilder temp = new StringBuilder();
                        for (int i = 0; i < diff; i++) {
                            temp.append("0");
                        }
                        numberText = temp.append(numberText).toString();
                    }
                }

                StringBuilder formatText = new StringBuilder();
                int len = numberText.length();
                // Digits are split with spaces into groups of four from the right: hex 1A2B3
                // becomes 1 A2B3 and 00110011 becomes 0011 0011.
                for (int i = 0; i < len; i++) {
                    formatText.append(numberText.charAt(i));
                    int left = len - i;
                    if (left % 4 == 1 && i != len - 1) {
                        formatText.append(" ");
                    }
                }
                return formatText.toString();
            }
        }

        /**
         * set value
         */
        public final void setValue(BigDecimal value) {
            this.value = value;
        }

        /**
         * formatted value, or defaultText if that is empty
         */
        @NonNull
        public String formatOr(int radix, String defaultText) {
            // formatValue with false keeps Not and Neg wrapped, so the main display shows them as
            // typed; only an empty result, from a null value, falls back to defaultText.
            String result = formatValue(radix, false).trim();
            return !TextUtils.isEmpty(result) ? result : defaultText;
        }

        /**
         * format as expression, empty is zero
         */
        @NonNull
        public String toFormulaString(int radix) {
            // Unlike formatOr, this applies Not and Neg, so the three radix rows show the
            // resulting number; a token with no value shows 0.
            String result = formatValue(radix, true).trim();
            return TextUtils.isEmpty(result) ? "0" : result;
        }

        /**
         * convert key code to operation kind
         */
        public static int toKind(KeyCode key) {
            // Maps only operator and unary keys; digits, parens, clear and enter fall through to
            // 0, which equals WORD.
            switch (key) {
                case KEY_ADD:
                    return ADD;
                case KEY_SUB:
                    return SUB;
                case KEY_MUL:
                    return MUL;
                case KEY_DIV:
                    return DIV;
                case KEY_MOD:
                    return MOD;

                case KEY_AND:
                    return AND;
                case KEY_OR:
                    return OR;
                case KEY_NOT:
                    return NOT;
                case KEY_XOR:
                    return XOR;

                case KEY_LSH:
                    return LSH;
                case KEY_RSH:
                    return RSH;

                case KEY_SIGN:
                    return SIGN;
            }
            return 0;
        }

        /**
         * return expression formula symbol
         */
        public @NonNull String toSymbol() {
            switch (kind) {
                default:
                    // Numbers go to the engine in plain decimal with the unary applied and commas
                    // removed; a negative one is put in parentheses, so 3 minus -56 is sent as
                    // 3-(-56).
                    String result = formatValue(10, true).replace(",", "");
                    if (result.charAt(0) == '-') {
                        result = "(" + result + ")";
                    }
                    return result;
                case ADD:
                    return "+";
                case SUB:
                    return "-";
                case MUL:
                    return "*";
                case DIV:
                    return "/";
                case AND:
                    return "&";
                case OR:
                    return "|";
                case MOD:
                    return "%";
                case XOR:
                    return "^";
                case LSH:
                    return "<<";
                case RSH:
                    return ">>";
                case LEFT_BRACE:
                    return "(";
                case RIGHT_BRACE:
                    return ")";
            }
        }
    }

    /**
     * bin mode
     */
    public View binModeTab;

    /**
     * decimal tab
     */
    public View decimalTab;

    /**
     * hex tab
     */
    public View hexTab;

    /**
     * bin tab
     */
    public View binTab;

    /**
     * type button
     */
    public View typeButton;

    /**
     * keyboard mode
     */
    public View keyboardTab;

    /**
     * history mode
     */
    public View historyTab;

    /**
     * hex keyboard
     */
    public HexCalculatorKeyBoardView keyBoard;

    /**
     * bin keyboard
     */
    public BinKeyBoardView binKeyBoard;

    /**
     * history layout
     */
    public LinearLayout historyLayout;

    /**
     * keyboard and history area
     */
    public View panelContainer;

    /**
     * display text
     */
    public FixedWidthFontTextView displayText;

    /**
     * formula text
     */
    public TextView expressionText;

    /**
     * expression scroll view
     */
    public HorizontalScrollView expressionScroll;

    /**
     * type popup
     */
    public DataTypePopup typePopup;

    /**
     * calculate engine
     */
    public Calculator calculator;

    /**
     * history records
     */
    public RecyclerView historyList;

    /**
     * decimal result
     */
    public TextView decimalText;

    /**
     * hex calc result
     */
    public TextView hexText;

    /**
     * bin result
     */
    public TextView binText;

    /**
     * type text
     */
    public TextView typeText;

    /**
     * no history hint
     */
    public TextView emptyHistoryText;

    /**
     * history adapter
     */
    public HistoryAdapter historyAdapter;

    /**
     * screen height of the last applied layout
     */
    public int lastRadix = 0;

    /**
     * calculate engine for hex calculator
     */
    public class Calculator {
        /**
         * current input radix
         */
        public int radix = 0;

        /**
         * type is set flag
         */
        public boolean typeSet = false;

        /**
         * current token
         */
        public CalcToken current;

        /**
         * all current tokens
         */
        public final List<CalcToken> tokens = new ArrayList<>();

        /**
         * result display state
         */
        public boolean resultShown = false;

        /**
         * current brace depth
         */
        public int bracketDepth = 0;

        /**
         * reset() writes to expressionText, keyBoard and displayText, so the views must be bound
         * before a Calculator is built; each method of this class leaves current as the last
         * element of tokens.
         */
        public Calculator() {
            reset();
        }

        /**
         * push a numeric value into the current token
         */
        public final void pushValue(BigDecimal value) {
            // After a shown result, a value from the bit keyboard starts a new expression at zero
            // instead of extending the old one.
            if (consumeResult(true)) {
                refreshExpression();
            }

            // A number token is overwritten whole; after an operator or paren a new WORD token is
            // appended.
            if (current.hasValue()) {
                current.setValue(value);
            } else {
                current = new CalcToken(0, value);
                tokens.add(current);
            }
            updateDisplay();
        }

        /**
         * handle key actions
         */
        public final void handleKey(KeyCode key) {
            switch (key) {
                // digit keys
                case KEY_0:
                case KEY_1:
                case KEY_2:
                case KEY_3:
                case KEY_4:
                case KEY_5:
                case KEY_6:
                case KEY_7:
                case KEY_8:
                case KEY_9:
                case KEY_A:
                case KEY_B:
                case KEY_C:
                case KEY_D:
                case KEY_E:
                case KEY_F:
                    handleDigit(key);
                    break;

                // delete key
                case KEY_DELETE:
                    handleDelete();
                    break;

                // operator keys
                case KEY_ADD:
                case KEY_SUB:
                case KEY_MUL:
                case KEY_DIV:

                case KEY_AND:
                case KEY_OR:
                case KEY_XOR:

                case KEY_MOD:
                case KEY_LSH:
                case KEY_RSH:
                    handleOperator(key);
                    break;

                // unary keys
                case KEY_NOT:
                case KEY_SIGN:
                    onUnary(key);
                    break;
                // brace keys
                case KEY_LEFT_BRACKET: {
                    // A bracket after a shown result starts a fresh expression at zero.
                    consumeResult(true);
                    bracketDepth++;
                    keyBoard.setBracketClosed(false);

                    // special when empty display
                    if (tokens.size() == 1 && current.isZero()) {
                        CalcToken brace = CalcToken.ofKind(CalcToken.LEFT_BRACE);
                        tokens.add(0, brace);
                        refreshExpression();
                    } else {
                        // new operator if currently a word
                        if (current.hasValue() || current.kind == CalcToken.RIGHT_BRACE) {
                            current = CalcToken.ofKind(CalcToken.MUL);
                            tokens.add(current);
                        }
                        current = CalcToken.ofKind(CalcToken.LEFT_BRACE);
                        tokens.add(current);
                        refreshExpression();
                    }
                    break;
                }

                case KEY_RIGHT_BRACKET: {
                    // With no '(' open, the key does nothing.
                    if (bracketDepth > 0) {
                        bracketDepth--;
                        keyBoard.setBracketClosed(bracketDepth == 0);

                        CalcToken brace = CalcToken.ofKind(CalcToken.RIGHT_BRACE);
                        // When ')' follows an operator or '(', the number still on the display is
                        // parsed into the expression first: display 3 with the keys + and ) gives
                        // 3 + 3).
                        if (!current.hasValue()) {
                            String text = displayText.getText().toString();
                            text = plainNumber(text).toString();
                            CalcToken word = CalcToken.parse(text, radix);
                            tokens.add(word);
                        }
                        tokens.add(brace);
                        // The ')' becomes current, so the next digit starts a new WORD and the
                        // next '(' adds a multiply.
                        current = brace;
                        refreshExpression();
                    }
                    break;
                }

                // clear key
                case KEY_CLEAR:
                    reset();
                    break;

                // enter key
                case KEY_ENTRY:
                    saveToHistory();
                    break;
            }
        }

        /**
         * evaluate expression and save result to history
         */
        public void saveToHistory() {
            // Enter while a result is shown is ignored until input resumes.
            if (resultShown) {
                return;
            }
            // A trailing operator is dropped, so 3 + followed by Enter evaluates 3; a trailing
            // paren is kept.
            if (!current.hasValue() && !current.isParen()) {
                tokens.remove(current);
                current = tokens.get(tokens.size() - 1);
            }

            // Built by toSymbol from every token, including the last number still being typed.
            String expression = getExpression();
            String formula = "计算: " + expression;
            // The inner Calculator class shadows the imported name, so the engine is named in
            // full; it gets the infix text, the shared type and the radix.
            app.util.Calculator.calculate(expression, CalcToken.type, radix, new app.util.Calculator.ResultCallback() {
                private void saveHistory() {
                    // save result to history
                    String prefix;
                    // Only radix 10 and 2 get their own prefix; every other radix is stored as
                    // HEX.
                    switch (radix) {
                        case 16:
                            prefix = "HEX";
                            break;
                        case 10:
                            prefix = "DEC";
                            break;
                        case 2:
                            prefix = "BIN";
                            break;
                        default:
                            prefix = "HEX";
                            break;
                    }
                    String formulaText = expressionText.getText().toString();
                    String resultText = displayText.getText().toString();
                    // Stored as prefix#, then the expression line, which ends with the ' = ' added
                    // in setBusy, then the display, so a record reads like HEX#1 + 2 = 3 and
                    // HistoryAdapter splits it on '#' and '='.
                    AppContext.getInstance().addCalculatorHistory(prefix + "#" + formulaText + resultText);
                }

                @Override
                public void onResult(@NonNull BigDecimal value) {
                    // The result becomes a new WORD token after '=' and is shown in every radix
                    // through updateDisplay.
                    current = new CalcToken(0, value);
                    tokens.add(current);
                    updateDisplay();
                }

                @Override
                public void onError(@NonNull Exception e) {
                    e.printStackTrace();
                    // Appending an empty string turns a null message into the text null, since a
                    // switch on a null String would throw.
                    String key = e.getMessage() + "";
                    String message;
                    switch (key) {
                        // This is the message BigInteger gives for division by zero; the two texts
                        // set here are the ones parse() turns back into 0.
                        case "BigInteger divide by zero": {
                            message = "除数不能为零";
                            break;
                        }
                        default: {
                            message = "错误";
                            break;
                        }
                    }
                    displayText.setText(message);
                }

                @Override
                public void setBusy(boolean busy) {
                    // The busy flag is not read: every call marks the result as shown and appends
                    // '=' to the expression.
                    resultShown = true;
                    CalcToken equal = CalcToken.ofKind(CalcToken.EQUAL);
                    current = equal;
                    tokens.add(equal);
                    refreshExpression();

                    // delay saveHistory
                    displayText.post(this::saveHistory);
                }
            });
        }

        /**
         * return expression formula
         */
        public String getExpression() {
            // Joins toSymbol of each token with no separators, giving text such as 12+(-3)*4.
            StringBuilder expression = new StringBuilder();
            int size = tokens.size();
            for (int i = 0; i < size; i++) {
                CalcToken token = tokens.get(i);
                expression.append(token.toSymbol());
            }
            return expression.toString();
        }

        /**
         * display radix result
         */
        public final void showToken(@Nullable CalcToken token) {
            String result;
            // With no token every display shows 0, and a number shows its formatted value in the
            // current radix.
            if (token == null) {
                result = "0";
            } else if (token.hasValue()) {
                result = token.formatOr(radix, "0");
            } else if (token.kind == CalcToken.NOT || token.kind == CalcToken.SIGN) {
                result = token.format(radix);
            } else {
                result = null;
            }

            // An operator or paren token returns here, so the display keeps the last number while
            // the next one is awaited.
            if (result == null) {
                return;
            }
            displayText.setText(result);
            // A shown result gets the active result colour; any other number uses the normal one.
            displayText.setTextColor(ContextCompat.getColor(context, resultShown ? R.color.colorResultActive : R.color.colorResult));

            // all radix result
            hexText.setText(token == null ? "0" : token.toFormulaString(16));
            decimalText.setText(token == null ? "0" : token.toFormulaString(10));
            binText.setText(token == null ? "0" : token.toFormulaString(2));

            expressionScroll.scrollTo(0, 0);
        }

        /**
         * refresh expression formula
         */
        public final void refreshExpression() {
            StringBuilder expression = new StringBuilder();
            int size = tokens.size();
            for (int i = 0; i < size; i++) {
                CalcToken token = tokens.get(i);
                // The last token, when it is a number, is left out because it is the one on the
                // main display: tokens 12, +, 5 give 12 + .
                boolean isLast = i == size - 1;
                // skip current
                if (isLast && token.hasValue()) {
                    continue;
                }
                expression.append(token.format(radix));
            }
            expressionText.setText(expression.toString());
        }

        /**
         * reset calculator
         */
        public void reset() {
            resultShown = false;
            expressionText.setText("");
            keyBoard.setBracketClosed(true);
            bracketDepth = 0;

            showToken(null);
            // The list restarts as a single zero WORD that is both first and current.
            current = CalcToken.ofValue(0);
            tokens.clear();
            tokens.add(current);
        }

        /**
         * handle unary operator
         */
        public final void onUnary(KeyCode key) {
            // After a result, the displayed result is parsed and becomes the operand.
            consumeResult(false);
            // Unary keys act only on a number; after an operator or paren they do nothing.
            if (!current.hasValue()) {
                return;
            }

            // Any unary key on a token already marked Not or Neg clears the mark, so Not twice, or
            // Not then Neg, gives back the plain number.
            if (current.kind == CalcToken.NOT || current.kind == CalcToken.SIGN) {
                current.kind = CalcToken.WORD;
            } else {
                current.kind = CalcToken.toKind(key);
            }

            updateDisplay();
        }

        /**
         * handle operator key
         */
        public final void handleOperator(KeyCode key) {
            // After a result, the shown result becomes the left operand: result 7 with the key +
            // gives 7 +.
            consumeResult(false);

            // An operator after an operator replaces it, so 3 + then × gives 3 ×; after a number
            // or paren a new operator token is appended.
            if (!current.hasValue() && !current.isParen()) {
                current.setKind(key);
            } else {
                current = CalcToken.ofKey(key);
                tokens.add(current);
            }
            refreshExpression();
        }

        /**
         * handle backspace
         */
        public final void handleDelete() {
            // Backspace is ignored while a result is shown.
            if (resultShown) {
                return;
            }
            int removeNum = 0;
            if (current.hasValue()) {
                if (current.deleteLastDigit(radix)) {
                    updateDisplay();
                } else {
                    // When the number has no digit left to drop, being zero or empty, both it and
                    // the token before it are removed: 12 + 0 becomes 12.
                    removeNum = 2;
                }
            } else {
                removeNum = 1;
            }

            for (int i = 0; i < removeNum; i++) {
                // Stops early if the list ran out; the refill below normally keeps it non-empty.
                if (tokens.isEmpty()) {
                    return;
                }
                // bracketDepth is adjusted for the paren about to be removed, and the keyboard's
                // bracket state follows it.
                if (current.kind == CalcToken.LEFT_BRACE) {
                    bracketDepth--;
                } else if (current.kind == CalcToken.RIGHT_BRACE) {
                    bracketDepth++;
                }
                keyBoard.setBracketClosed(bracketDepth == 0);
                tokens.remove(current);
                // An empty list is refilled with a zero WORD so there is always a current token.
                if (tokens.isEmpty()) {
                    current = CalcToken.ofValue(0);
                    tokens.add(current);
                } else {
                    current = tokens.get(tokens.size() - 1);
                }
                updateDisplay();
                refreshExpression();
            }
        }

        /**
         * display current result
         */
        public final void updateDisplay() {
            showToken(current);
        }

        /**
         * handle digit input
         */
        public final void handleDigit(KeyCode key) {
            // After a result, a digit starts a new expression at zero and the expression line is
            // redrawn empty.
            if (consumeResult(true)) {
                refreshExpression();
            }

            // key.value is turned into a digit character in the current radix before it is
            // appended; after an operator or paren the same value starts a new WORD directly.
            int code = key.value;
            if (current.hasValue()) {
                String digit = Integer.toString(code, radix).toUpperCase();
                current.appendDigit(radix, digit);
            } else {
                current = CalcToken.ofValue(code);
                tokens.add(current);
            }

            updateDisplay();
        }

        /**
         * start a new input when result is shown
         */
        public final boolean consumeResult(boolean newWord) {
            // Returns true only when it ended a shown result, so callers know to redraw the
            // expression line.
            if (!resultShown) {
                return false;
            }

            resultShown = false;
            keyBoard.setBracketClosed(true);
            bracketDepth = 0;
            tokens.clear();
            // newWord discards the old result; otherwise the displayed result is parsed back under
            // the current radix as the first token, an error message reading as 0.
            if (newWord) {
                current = CalcToken.ofValue(0);
            } else {
                current = CalcToken.parse(displayText.getText(), radix);
            }
            tokens.add(current);
            return true;
        }

        /**
         * the shown number as plain text in the current radix; Not and Neg wrap it, which parse()
         * cannot read, and the number they give is in the radix results
         */
        private CharSequence plainNumber(CharSequence text) {
            String shown = text.toString();
            if (shown.startsWith("~") || shown.startsWith("Not(") || shown.startsWith("Neg(")) {
                return radix == 16 ? hexText.getText() : radix == 2 ? binText.getText() : decimalText.getText();
            }
            return text;
        }

        /**
         * change radix
         */
        public void setRadix(int radix) {
            // The same radix is a no-op; otherwise the expression and display are redrawn in the
            // new radix.
            if (this.radix == radix) {
                return;
            }
            this.radix = radix;
            refreshExpression();
            updateDisplay();
        }

        /**
         * change type
         */
        public void setType(IntegerType newType) {
            // typeSet lets the first call apply even when the new type equals the static default
            // S32.
            if (typeSet && CalcToken.type == newType) {
                return;
            }
            typeSet = true;

            CalcToken.type = newType;
            typeText.setText(newType.toString());
            keyBoard.setUseSign(newType.isSigned());
            binKeyBoard.setBitSize(newType.getBitSize());

            // A type change restarts the expression from the number on display, parsed under the
            // new type, so pending operators and open brackets are dropped.
            if (!tokens.isEmpty()) {
                resultShown = false;
                keyBoard.setBracketClosed(true);
                bracketDepth = 0;
                tokens.clear();
                // Not and Neg wrap the shown number, which parse() cannot read; the number they
                // give is shown in its place until updateDisplay() below.
                displayText.setText(plainNumber(displayText.getText()));
                current = CalcToken.parse(displayText.getText(), radix);
                tokens.add(current);
            }
            refreshExpression();
            updateDisplay();
        }
    }

    /**
     * set active radix
     */
    public final void setRadix(int radix) {
        // save
        AppContext.getInstance().setCalculatorRadix(radix);

        // Saved before it is applied, so initCalculator restores this radix on the next start.
        calculator.setRadix(radix);
        keyBoard.setRadix(radix);
        hexTab.setSelected(radix == 16);
        decimalTab.setSelected(radix == 10);
        binTab.setSelected(radix == 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hex_calculator);
        bindViews();

        keyBoard.setOnInputListener(this);
        // The bit keyboard reports values through onValueChanged, which passes on only final ones.
        binKeyBoard.setOnValueChangedListener((value, isFinal) -> onValueChanged(value, isFinal));
        // Runs after bindViews because the Calculator constructor writes to the bound views.
        initCalculator();

        typePopup.setListener(template -> updateTypeText(template));

        typeButton.setOnClickListener(this::showTypePopup);
        hexTab.setOnClickListener(this::onHexClick);
        decimalTab.setOnClickListener(this::onDecimalTabClick);
        binTab.setOnClickListener(this::onBinTabClick);
        binText.setOnClickListener(this::onBinTextClick);

        // setListener keeps one listener, so picks from the popup reach onTypeSelected, which
        // persists the type and applies it to the calculator.
        typePopup.setListener(this::onTypeSelected);
        keyboardTab.setOnClickListener(this::onKeyboardModeClick);
        binModeTab.setOnClickListener(this::onBinModeClick);
        historyTab.setOnClickListener(this::onHistoryTabClick);

        // setup history list
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(new SectionAdapter(historyAdapter, FileUtils.withHeight(DensityUtils.dp2px(20.0F))));
        // Deletions made from the row menu call refreshHistory, which saves the list.
        historyAdapter.setChangeListener(this::refreshHistory);

        ViewTreeObserver observer = getOrCreateActionBar().getViewTreeObserver();
        // The listener runs after each layout pass of the action bar's tree, so a new display
        // height resizes the panel.
        observer.addOnGlobalLayoutListener(this::checkLayoutMode);
        // Posted so the expression scroll has been measured before its width is copied.
        binTab.post(this::syncBinWidth);
    }

    /**
     * setup radix and type
     */
    @SuppressLint("SetTextI18n")
    public final void initCalculator() {
        calculator = new Calculator();
        keyboardTab.setSelected(true);

        // radix
        int radix = AppContext.getInstance().getCalculatorRadix();
        calculator.setRadix(radix);
        keyBoard.setRadix(radix);
        // Only 16, 10 and 2 select a tab; any other stored value leaves all three unselected.
        switch (radix) {
            case 16:
                hexTab.setSelected(true);
                break;
            case 10:
                decimalTab.setSelected(true);
                break;
            case 2:
                binTab.setSelected(true);
                break;
        }

        // type
        IntegerType type = AppContext.getInstance().getCalculatorBitType();
        // The first setType always runs because typeSet is still false.
        calculator.setType(type);
    }

    @Override
    public void onKeyInput(KeyCode key) {
        calculator.handleKey(key);
    }

    private void onBinTabClick(View view) {
        setRadix(2);
    }

    /**
     * re-apply layout when the screen height changes
     */
    private void checkLayoutMode() {
        int screenHeight = DensityUtils.getDisplayHeight(context);
        // lastRadix holds the height last passed to applyLayoutRatio, so layout passes with an
        // unchanged height do nothing.
        if (screenHeight != lastRadix) {
            applyLayoutRatio(screenHeight);
        }
    }

    /**
     * bind all views
     */
    public final void bindViews() {
        keyBoard = findViewById(R.id.hex_keyboard);
        binKeyBoard = findViewById(R.id.keyboard_bin);
        historyLayout = findViewById(R.id.layout_history);
        panelContainer = findViewById(R.id.board_and_history);

        displayText = findViewById(R.id.text_calc_result);
        expressionText = findViewById(R.id.text_expression);
        hexTab = findViewById(R.id.tab_hex);
        decimalTab = findViewById(R.id.tab_dec);
        binTab = findViewById(R.id.tab_bin);
        expressionScroll = findViewById(R.id.scroll_expression);
        hexText = findViewById(R.id.text_hex_result);
        decimalText = findViewById(R.id.text_dec_result);
        binText = findViewById(R.id.text_bin_result);
        typeText = findViewById(R.id.text_type);
        typeButton = findViewById(R.id.button_type);
        keyboardTab = findViewById(R.id.tab_keyboard);
        binModeTab = findViewById(R.id.tab_bin_mode);
        historyTab = findViewById(R.id.tab_history);
        historyList = findViewById(R.id.list_history);
        emptyHistoryText = findViewById(R.id.text_history_hint);

        typePopup = new DataTypePopup(this);
        // Sizes are applied once here with the current height; later changes go through
        // checkLayoutMode.
        applyLayoutRatio(DensityUtils.getDisplayHeight(this));
    }

    /**
     * apply layout ratio for different screen heights
     */
    public final void applyLayoutRatio(int screenHeight) {
        float ratio = getLayoutRatio(screenHeight);
        lastRadix = screenHeight;

        int maxPanelHeight = DensityUtils.dpToPx(this, 334.0F);
        int resultMax = DensityUtils.getAppDimenPixelSize(R.dimen.result_max);
        int resultMin = DensityUtils.getAppDimenPixelSize(R.dimen.result_min);
        int keyMin = DensityUtils.getAppDimenPixelSize(R.dimen.key_min);
        int tabSize = DensityUtils.getAppDimenPixelSize(R.dimen.tab_key_size);
        int iconKeySize = DensityUtils.getAppDimenPixelSize(R.dimen.icon_key_size);
        int txtMin = DensityUtils.getAppDimenPixelSize(R.dimen.tab_text_min);

        // The keyboard and history area gets ratio times 334dp, reaching full height only when 40%
        // of the screen is at least 334dp.
        EmptyHolder.setHeight(panelContainer, (int) (maxPanelHeight * ratio));

        // apply keyboard key sizes
        float keyRatio = (ratio == 1) ? ratio : ratio * 0.6f;
        int keySize = (int) (iconKeySize * keyRatio);
        EmptyHolder.setSize(findViewById(R.id.key_0), keySize);
        EmptyHolder.setSize(findViewById(R.id.key_g), keySize);
        EmptyHolder.setSize(findViewById(R.id.key_n), keySize);
        EmptyHolder.setSize(findViewById(R.id.key_s), keySize);

        keySize = (int) (tabSize * keyRatio);
        // A tab is never narrower than its label (键盘, 历史), which would then show one character.
        TextView tabLabel = (TextView) keyboardTab;
        keySize = Math.max(keySize, (int) Math.ceil(tabLabel.getPaint().measureText(tabLabel.getText().toString())));
        // The width measured from the keyboard tab's label is used for all four tab-sized views.
        EmptyHolder.setSize(keyboardTab, keySize);
        EmptyHolder.setSize(binModeTab, keySize);
        EmptyHolder.setSize(historyTab, keySize);
        EmptyHolder.setSize(typeButton, keySize);

        // The same scaled value serves as the padding of the three radix tabs and, below, as the
        // display's text size.
        int textPadding = (int) (txtMin * keyRatio);
        EmptyHolder.setPadding(findViewById(R.id.tab_hex), textPadding);
        EmptyHolder.setPadding(findViewById(R.id.tab_dec), textPadding);
        EmptyHolder.setPadding(findViewById(R.id.tab_bin), textPadding);

        // result display size
        EmptyHolder.setTextSize(displayText, textPadding);

        // auto size range
        resultMax = (int) (resultMax * ratio);
        resultMin = (int) (resultMin * ratio);
        // The scaled bounds are clamped so the minimum is never below key_min and the maximum
        // never below the minimum.
        if (resultMin < keyMin) {
            resultMin = keyMin;
        }
        if (resultMax < resultMin) {
            resultMax = resultMin;
        }
        displayText.setTextSizeRange(resultMin, resultMax);
        // Posted so the hex keyboard has its new measured height when the other panels copy it.
        keyBoard.post(this::syncPanelSize);
    }

    /**
     * sync popup and keyboard size
     */
    private void syncPanelSize() {
        // The popup is 10dp wider than the type button.
        typePopup.setWidth(typeButton.getMeasuredWidth() + DensityUtils.dp2px(10.0F));

        // The bit keyboard and history take the hex keyboard's height, so switching input mode
        // leaves the panel size unchanged.
        int height = keyBoard.getMeasuredHeight();
        binKeyBoard.getLayoutParams().height = height;
        binKeyBoard.requestLayout();

        historyLayout.getLayoutParams().height = height;
        historyLayout.requestLayout();
    }

    private void onKeyboardModeClick(View view) {
        setInputMode(0);
    }

    private void onBinTextClick(View view) {
        // Tapping the binary result row acts as a tap on the BIN tab.
        binTab.performClick();
    }

    private void onBinModeClick(View view) {
        setInputMode(1);
    }

    private void onHistoryTabClick(View view) {
        setInputMode(2);
    }

    /**
     * push the bin keyboard value into the calculator
     */
    private void onValueChanged(BigDecimal value, boolean isFinal) {
        // Intermediate values from the bit keyboard are ignored; only a final one reaches the
        // calculator.
        if (isFinal) {
            calculator.pushValue(value);
        }
    }

    /**
     * change active input mode
     */
    public final void setInputMode(int index) {
        // Index 0 is the hex keyboard, 1 the bit keyboard and 2 the history.
        keyboardTab.setSelected(index == 0);
        binModeTab.setSelected(index == 1);
        historyTab.setSelected(index == 2);

        // The hex keyboard is only made INVISIBLE, so it keeps its layout space and measured
        // height, which syncPanelSize copies; the other two become GONE.
        keyBoard.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        binKeyBoard.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        historyLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        if (index == 1) {
            // The bit keyboard is loaded from the binary row with its group spaces removed, so
            // 0011 0011 becomes 00110011.
            String binValue = binText.getText().toString().replaceAll(" ", "");
            binKeyBoard.setBinValue(binValue);
        }
        if (index == 2) {
            // History is reloaded from storage each time the tab opens.
            List<String> items = AppContext.getInstance().getCalculatorHistory();
            historyAdapter.updateItems(items);
            emptyHistoryText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * update selected type
     */
    private void updateTypeText(String template) {
        if (!typeText.getText().toString().equals(template)) {
            typeText.setText(template);
        }
    }

    private void onTypeSelected(String template) {
        // valueOf throws on a name that is not an IntegerType constant; the names come from
        // TYPE_NAMES.
        IntegerType type = IntegerType.valueOf(template);
        // Persisted first, then applied, which restarts the expression from the shown number.
        AppContext.getInstance().setCalculatorBitType(type);
        calculator.setType(type);
    }

    /**
     * return ratio value for screen height
     */
    public final float getLayoutRatio(int height) {
        int maxPanelHeight = DensityUtils.dpToPx(this, 334.0F);
        // The panel aims at 40% of the screen height against a 334dp maximum: on a screen where
        // 334dp is 1002px, a 2000px height gives 800 / 1002, about 0.80, and 40% above 1002px
        // gives 1.
        float boardHeight = height * 0.4f;
        if (boardHeight > maxPanelHeight) {
            return 1.0f;
        }
        return boardHeight / maxPanelHeight;
    }

    private void showTypePopup(View view) {
        int dp5 = DensityUtils.dp2px(5.0F);
        // Shown 5dp left of and 10dp above the button's lower left corner.
        typePopup.showAsDropDown(typeButton, -dp5, -dp5 * 2);
    }

    private void onHexClick(View view) {
        setRadix(16);
    }

    private void onDecimalTabClick(View view) {
        setRadix(10);
    }

    /**
     * match bin text width to the expression scroll
     */
    private void syncBinWidth() {
        // The binary row is made at least as wide as the expression scroll.
        binText.setMinWidth(expressionScroll.getMeasuredWidth());
    }

    /**
     * save history after changes
     */
    private void refreshHistory() {
        // Saves the adapter's list as it stands after a deletion; an empty list brings back the
        // hint.
        List<String> items = historyAdapter.getItems();
        AppContext.getInstance().saveCalculatorHistory(items);
        emptyHistoryText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
