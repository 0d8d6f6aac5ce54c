/*
 * Supplies autocompletion data for a markup editor: fixed lists of tag and attribute names, maps
 * from attribute and value tokens to display labels, and helpers that fill a caller's list of
 * CompletionItem objects for the text being typed. valueCompletions picks candidate values by
 * attribute name and passes them either to addItems, which delegates to addMatchingItems, or to
 * addUnitItems for sizes written as a number plus a unit. Each helper appends to the caller's
 * list, but clears it and stops once the typed text equals a candidate exactly, so a finished
 * value produces no suggestions. valueLabel and attributeLabel fall back to a fixed default string
 * when a key has no entry.
 */
package app.resources.colors.palette.ColorUtils.attributes;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.css.rule.CompletionItem;
import app.resources.colors.palette.util.StringMatcher;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyStub;
import app.layout.tree.ElementTags;

public class BaseListAdapter
{
    public static final List<String> baseTags = Arrays.asList(
      "br", "hr",
      "TextView", "Button", "ImageView",
      "EditText", "Spinner", "CheckBox"
    );
    /**
     * Built from baseTags, through tagNames(), plus ElementTags.containerTags. This depends on
     * baseTags being declared above it, because static fields initialize in textual order and
     * baseTags would otherwise still be null here.
     */
    public static final List<String> allTags = new ArrayList<String>(){
        {
            addAll(tagNames());
            addAll(ElementTags.containerTags);
        }
    };
    public static final List<String> attributeNames = Arrays.asList(
      "width", "height", "class", "id", "style",
      "data-", "onclick", "visibility", "background",
      "alpha",
      "margin", "marginTop", "marginBottom", "marginLeft", "marginRight",
      "padding", "paddingTop", "paddingBottom", "paddingLeft", "paddingRight"
    );
    public static final List<String> layoutAttributes = Arrays.asList(
      "orientation", "gravity"
    );
    public static final List<String> activity = Arrays.asList(
      "text", "textColor", "textSize", "gravity"
    );

    public static final List<String> colorSpinner = Arrays.asList(
      "text", "textColor", "textSize",
      "inputType", "lines", "hint"
    );
    /**
     * The same list object as activity, not a copy.
     */
    public static final List<String> textAttrs = activity;
    public static final List<String> imageAttrs = Arrays.asList(
      "src"
    );
    public static final List<String> colorSizeAttrs = Arrays.asList(
      "textColor", "textSize"
    );
    public static final List<String> checkedAttrs = Arrays.asList(
      "text", "textColor", "textSize", "checked"
    );
    public static final List<String> stubTags = ElementTags.voidTags;
    /**
     * Keys are value tokens (units, visibility states, booleans, orientations, input types and
     * gravity options), each mapped to the display label that valueLabel returns.
     */
    public static final Map<String, String> imagePtrCheck = new HashMap<String, String>() {
        {
            put("px", "像素");
            put("%", "百分比");
            put("em", "字体倍数");
            put("pt", "磅");
            put("vw", "屏幕宽度百分比");
            put("vh", "屏幕高度百分比");
            put("ch", "数字0的宽度");
            put("cm", "厘米");
            put("mm", "毫米");
            put("in", "英寸");
            put("visible", "显示");
            put("gone", "隐藏");
            put("invisible", "不可见");
            put("true", "开");
            put("false", "关");
			put("vertical", "垂直方向");
			put("horizontal", "水平方向");
			put("text", "文本");
			put("number", "十进制数");
			put("hex", "十六进制数");
			put("multiline", "多行文本");
			put("top", "居上");
			put("right", "居右");
			put("bottom", "居下");
			put("left", "居左");
			put("center", "垂直且水平居中");
			put("center_vertical", "垂直居中");
			put("center_horizontal", "水平居中");
        }
    };
    public static final Map<String, String> attributeLabels = new HashMap<String, String>(){
        {
            put("width", "宽");
            put("height", "高");
            put("class", "类名");
            put("id", "id");
            put("style", "样式");
            put("data-", "数据");
            put("onclick", "点击事件");
            put("visibility", "可见性");
            put("background", "背景");
            put("alpha", "透明度");
            put("margin", "外边距");
            put("marginTop", "外边距-上");
            put("marginBottom", "外边距-下");
            put("marginLeft", "外边距-左");
            put("marginRight", "外边距-右");
            put("padding", "内边距");
            put("paddingTop", "内边距-上");
            put("paddingBottom", "内边距-下");
            put("paddingLeft", "内边距-左");
            put("paddingRight", "内边距-右");
            put("orientation", "布局方向");
            put("gravity", "对齐方式");
            put("text", "文本");
            put("textColor", "字体颜色");
            put("textSize", "字体大小");
            put("type", "类型");
            put("inputType", "输入类型");
            put("lines", "行数");
            put("hint", "提示");
            put("src", "源");
            put("href", "路径");
            put("checked", "选中");
        }
    };
    public static final List<String> tagNames = new ArrayList<>();
    static {
        // The fixed names come first, then baseTags, then the stub tags; the duplicate check
        // applies only to the stub tags.
        tagNames.addAll(Arrays.asList("div", "span", "iframe",
          "h1", "h2", "h3", "h4", "h5", "h6",
          "p", "a", "Container"
        ));
        tagNames.addAll(baseTags);
        for (String tag : stubTags) if (!tagNames.contains(tag)) tagNames.add(tag);
    }
    /**
     * @return the base tag names
     */
    public static List tagNames()
    {
        return baseTags;
    }
    public static final String[] visibilityValues = new String[]{
      "visible", "gone", "invisible"
    };
    public static final String[] boolValues = new String[]{
      "true", "false"
    };
    public static String attributeLabel(String attrib) {
        // A null or unknown attribute gets no map entry, so the generic default label is returned
        // instead.
        String label = attributeLabels.get(attrib);
        if (label == null) {
            return "参数";
        }
        return label;
    }

    public static boolean isTag(String item)
    {
        // Checks allTags, which holds baseTags plus ElementTags.containerTags rather than the
        // tagNames field.
        return allTags.contains(item);
    }
    public static int compareIgnoreCase(String packA, String packB)
    {
        // Lowercasing both sides makes the order case-insensitive; "Button" versus "br" compares
        // "button" with "br", and 'u' after 'r' gives a positive result.
        String la = packA.toLowerCase();
        String lb = packB.toLowerCase();

        return la.compareTo(lb);
    }

    public static void addTextItems(List<CompletionItem> list, String ptrLast)
    {
        // Offers each EmptyStub.activity entry that StringMatcher matches against the typed text,
        // using EmptyStub.getHex for the item's second argument and the match result as its third.
        for( String s: EmptyStub.activity )
        {
            // Exact input means the value is already complete, so the list is emptied, including
            // items the caller passed in, and the loop stops.
            if( s.equals(ptrLast) )
            {
                list.clear();
                break;
            }
            int matched = StringMatcher.match(ptrLast, s);
            if( matched != -1 )
            {
                list.add(new CompletionItem(
                  s,
                  EmptyStub.getHex(s),
                  matched
                ));
            }
        }
    }
    public static void addMatchingItems(String[]sa, List<CompletionItem> list, String ptrLast, boolean add)
    {
        for( String s: sa )
        {
            if( s.equals(ptrLast) )
            {
                list.clear();
                break;
            }
            int matched = StringMatcher.match(ptrLast, s);
            // an empty input lists every value when requested
            if(
              ((ptrLast.isEmpty() && add) ||
                matched != -1)
            ){
                // When an item is added only because the input is empty, matched can still be -1
                // and is passed on unchanged.
                list.add(new CompletionItem(
                    s, valueLabel(s), matched
                ));
            }
        }
    }
    public static void addUnitItems(String[]sa, List<CompletionItem> list, String ptrLast)
    {
        boolean isActualFloat = false;
        // Captures the leading run of digits and dots; for "12p" the value is "12" and the rest,
        // "p", becomes the unit prefix.
        Matcher pattern = Pattern.compile("^[0-9.]+").matcher(ptrLast);
        String value, unit;
        if( isActualFloat = pattern.find() )
            value = pattern.group();
        else value = "";
        isActualFloat = !TextUtils.isEmpty(value);


        // Input that does not start with a digit or dot adds nothing, so the list keeps whatever
        // it held before the call.
        if( isActualFloat )
        {

            if(value.length()< ptrLast.length())
                unit = ptrLast.substring(value.length());
            else
                unit = "";
            // A trailing dot is completed to a number, so "3." becomes "3.0" with an empty unit
            // and every unit is offered, such as "3.0px".
            if( value.charAt(value.length()-1) == '.' )
                value += "0";
            String value2try;
            for( String s: sa )
            {
                value2try = value + s;
                // A fully typed size such as "12px" with "px" among the units clears the list and
                // ends the loop.
                if( value2try.equals(ptrLast) )
                {
                    list.clear();
                    break;
                }
                if( unit.length() == 0 )
                {
                    list.add(new CompletionItem(
                      value2try, valueLabel(s)
                    ));
                }
                else if(s.startsWith(unit))
                {
                    // Only units starting with the typed suffix are kept: unit "p" with px, em and
                    // pt yields "12px" and "12pt".
                    list.add(new CompletionItem(
                      value2try, valueLabel(s)
                    ));
                }
            }
        }
    }
    public static List<CompletionItem> valueCompletions(String attribute, String ptrLast) {
        List<CompletionItem> list = new ArrayList<>();
        // Returning early keeps a null attribute out of the string switch, which would throw on
        // null.
        if (TextUtils.isEmpty(attribute)) return list;
        switch (attribute) {
            case "orientation":
                addItems(new String[]{"vertical", "horizontal"}, list, ptrLast);
                break;
            case "inputType":
                addItems(new String[]{"text", "number", "hex", "multiline"}, list, ptrLast);
                break;
            case "visibility":
                addItems(visibilityValues, list, ptrLast);
                break;
            case "checked":
                addItems(boolValues, list, ptrLast);
                break;
            case "gravity": {
                String[] aligns = new String[]{"top", "bottom", "left", "right", "center", "center_vertical", "center_horizontal"};
                addItems(aligns, list, ptrLast);
                break;
            }
            case "width":
            case "height":
            case "margin":
            case "marginTop":
            case "marginBottom":
            case "marginLeft":
            case "marginRight":
            case "padding":
            case "paddingTop":
            case "paddingBottom":
            case "paddingLeft":
            case "paddingRight": {
                // Box sizes accept pixels, percentages, font multiples and viewport width or
                // height percentages.
                String[] units = new String[]{"px", "%", "em", "vw", "vh"};
                addUnitItems(units, list, ptrLast);
                break;
            }
            case "textSize": {
                // Text size takes pixels, font multiples or points, but no percentages.
                String[] units = new String[]{"px", "em", "pt"};
                addUnitItems(units, list, ptrLast);
                break;
            }
            case "alpha": {
                // Alpha takes only a percentage, so "50" suggests "50%".
                String[] units = new String[]{"%"};
                addUnitItems(units, list, ptrLast);
                break;
            }
        }
        // Attributes not listed in the switch fall through and return an empty list.
        return list;
    }
    public static String valueLabel(String attribute) {
        // Looks up the value token in imagePtrCheck, so "gone" and "px" get their own labels and
        // anything else gets the generic value label.
        String label = imagePtrCheck.get(attribute);
        if (label == null) {
            return "参数值";
        } else {
            return label;
        }
    }

    public static void addItems(String[] values, List<CompletionItem> list, String ptrLast)
    {
        // Passing true means an empty input lists every value rather than only matches.
        addMatchingItems(values, list, ptrLast,true);
    }
}
