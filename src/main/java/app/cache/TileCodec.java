/*
 * Describes an editor shortcut as a label, an EditAction and text content, and converts it to and
 * from an ExtensionFragment map. The action is stored by its numeric code under the key funcCode.
 */
package app.cache;

public class TileCodec {

    public String label = "";

    public EditAction action = EditAction.INSERT_TEXT;

    public String content = "";

    public TileCodec(String label, EditAction action) {
        // Content defaults to an empty string.
        this(label, action, "");
    }

    public String getLabel() {
        return this.label;
    }

    public String getContent() {
        return this.content;
    }

    public EditAction getAction() {
        return action;
    }

    public ExtensionFragment toJson() {
        ExtensionFragment map = new ExtensionFragment();
        map.put("label", this.label);
        map.put("funcCode", this.action.code);
        // The numeric code is saved rather than the constant name, and fromJson reads it back
        // through parse.
        map.put("content", this.content);
        return map;
    }

    public static TileCodec fromJson(ExtensionFragment map) {
        // A missing funcCode falls back to 1, which parse maps to INSERT_TEXT.
        return new TileCodec(
                map.getString("label"),
                EditAction.parse(map.getInt("funcCode", 1)),
                map.getString("content")
        );
    }

    public TileCodec(String label, EditAction action, String content) {
        this.label = label;
        this.action = action;
        this.content = content;
    }

    /**
     * Each action pairs the numeric code used in saved maps with a display name, and the codes run
     * from 1 to 16 with no gaps.
     */
    public enum EditAction {

        INSERT_TEXT(1, "插入文本"),

        INCREASE_INDENT(2, "增加缩进"),

        DECREASE_INDENT(3, "减小缩进"),

        TO_UPPER_CASE(4, "转为大写"),

        TO_LOWER_CASE(5, "转为小写"),

        COPY_LINE(6, "复制行"),

        CUT_LINE(7, "剪切行"),

        DELETE_LINE(8, "删除行"),

        CLEAR_LINE(9, "清空行"),

        TOGGLE_COMMENT(10, "切换注释"),

        SEARCH(11, "搜索"),

        SETTING(12, "设置"),

        UNDO(13, "撤销"),

        REDO(14, "重做"),

        REPEAT_LINE(15, "重复行"),

        TOGGLE_CASE(16, "切换大小写");

        public final String name;

        public final int code;

        EditAction(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Scans the constants for a matching code, so an unknown code such as 0 or 17 yields
         * INSERT_TEXT instead of an error.
         */
        public static EditAction parse(int code) {
            for (EditAction action : EditAction.values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return INSERT_TEXT;
        }
    }
}
