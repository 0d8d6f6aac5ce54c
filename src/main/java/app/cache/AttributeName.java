/*
 * Holds an operation or attribute key with an int kind and an optional, mutable extra, and maps
 * keys to display labels through the shared labels table. Equality and hashing rest on the key
 * alone, so two instances with the same name but a different kind or extra are equal. The static
 * helpers work on bare key strings: prefixOf takes the three-letter group, nameOf strips att_ and
 * converts the case, and labelOf looks up the table.
 */
package app.cache;

import app.app.core.core.core.util.StringUtils;
import app.util.CaseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 属性/操作键（lvl_ add_ del_ att_）与中文名称的映射
 */
public class AttributeName {

    /**
     * 类型
     */
    public final int kind;
    /**
     * 键名，如 att_width
     */
    public final String name;
    /**
     * 可选参数
     */
    public String extra;

    public AttributeName(final String name, final int kind) {
        this(name, kind, null);
    }

    public AttributeName(final String name, final int kind, final String extra) {
        this.name = name;
        this.kind = kind;
        this.extra = extra;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getPrefix() {
        return prefixOf(name);
    }

    /**
     * 键名转中文
     *
     * @return 中文名
     */
    public String lookupDescription() {
        // Returns null when the name has no entry in labels, for example a key outside the listed
        // lvl_, add_, del_ and att_ entries.
        return labels.get(name);
    }

    /**
     * Shared, static and writable table from key to Chinese label; the instance and static lookups
     * both read it, so an entry added at runtime is seen by both.
     */
    public static final Map<String, String> labels = new HashMap<String, String>() {{
        put("lvl_parent", "上一级");
        put("add_before", "添加元素到前面");
        put("add_after", "添加元素到后面");
        put("add_inner", "添加元素到内部");
        put("del_delete", "删除");
        put("att_width", "宽");
        put("att_height", "高");
        put("att_id", "id");
        put("att_class", "类名");
        put("att_orientation", "方向");
        put("att_input_type", "输入类型");
        put("att_text", "文本");
        put("att_hint", "提示");
        put("att_text_color", "字体颜色");
        put("att_text_size", "字体大小");
        put("att_gravity", "对齐方式");
        put("att_lines", "行数");
        put("att_visibility", "可见性");
        put("att_checked", "选中");
        put("att_background", "背景色");
        put("att_alpha", "透明度");
        put("att_padding", "内边距");
        put("att_padding_top", "内边距-上");
        put("att_padding_right", "内边距-右");
        put("att_padding_bottom", "内边距-下");
        put("att_padding_left", "内边距-左");
        put("att_margin", "外边距");
        put("att_margin_top", "外边距-上");
        put("att_margin_right", "外边距-右");
        put("att_margin_bottom", "外边距-下");
        put("att_margin_left", "外边距-左");
    }};

    /**
     * 去掉 att_ 前缀后转为驼峰形式
     *
     * @param name 键名
     * @return 转换后的名称，空输入返回空串
     */
    public static String nameOf(final String name) {
        // Blank input returns an empty string at once. Otherwise every occurrence of att_ is
        // removed, not only a leading one, before the case conversion; for example att_text_color
        // first becomes text_color.
        if (StringUtils.isBlank(name)) return "";
        return CaseUtils.toCamelCase(name.replace("att_", ""));
    }

    /**
     * 键名转中文
     *
     * @param name 键名
     * @return 中文
     */
    public static String labelOf(final String name) {
        return labels.get(name);
    }

    /**
     * 取前三个字符作为前缀
     */
    public static String prefixOf(String name) {
        // The name must have at least three characters, or substring throws; att_width gives att
        // and del_delete gives del.
        return name.substring(0, 3);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || AttributeName.class != o.getClass()) return false;
        AttributeName that = (AttributeName) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
