/*
 * Holds one token's numeric kind and optional text. The lexer creates these through listener and
 * leaves the text empty, and typeName turns the kind into a display label.
 */
package app.markup.html.lexer;

import androidx.annotation.NonNull;

public class TileFormat {

    /**
     * Kinds produced by the lexer: -1 end, 1 comment, 2 text, 3 '=', 4 tag start, 5 tag end, 6
     * attribute name, 7 attribute value, -3 newline, -4 whitespace. -2 is the default and is also
     * used for an unrecognized character after '<'.
     */
    public Integer type = -2;
    public String text = "";

    public static TileFormat listener(int type) {
        return new TileFormat(type);
    }

    public TileFormat() {
    }

    @NonNull
    @Override
    public String toString() {
        return "Token{" +
                "value='" + typeName() + '\'' +
                "text='" + text + "'}";
    }

    /**
     * Codes without a case, including -2, map to the default label.
     */
    public String typeName() {
        String name;
        switch (type) {
            case -1:
                name = "终止符";
                break;
            case 1:
                name = "注释";
                break;
            case 2:
                name = "普通文本";
                break;
            case 3:
                name = "等号";
                break;
            case 4:
                name = "标签开始";
                break;
            case 5:
                name = "标签结束";
                break;
            case 6:
                name = "属性名";
                break;
            case 7:
                name = "属性值";
                break;
            case 8:
                name = "css标签";
                break;
            case 9:
                name = "js标签";
                break;
            case -3:
                name = "换行符";
                break;
            case -4:
                name = "空白";
                break;
            case -5:
                name = "错误";
                break;
            default:
                name = "未知";
                break;
        }
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * True for whitespace runs and newline tokens.
     */
    public boolean isSpace() {
        return type == -4 || type == -3;
    }

    public int getType() {
        return type;
    }

    public TileFormat(int type) {
        this.type = type;
    }
}
