/*
 * Plain mutable record of start, end, style and id integers.
 */
package app.css.rule;

public class StyleRange {
    public int start,end,style,id;
}
