/*
 * Maps an Android-style gravity keyword to the two CSS flexbox alignment properties and returns
 * them as an InlineStyle.
 */
package app.ui.flex;

import html.attr.InlineStyle;

public class FlexGravity {

    /**
     * Creates a css style for the proposed gravity.
     */
    public static InlineStyle forGravity(String gravity, boolean row) {

        String justifyContent = "justify-content";
        String alignContent = "align-items";

        // Row mode swaps the property names; for row true, "left" yields align-items: flex-start
        // with justify-content empty.
        if (row) {
            String tmp = justifyContent;
            justifyContent = alignContent;
            alignContent = tmp;
        }

        String justContentValue = "";
        String alignContentValue = "";

        // An unknown keyword leaves both values empty, and a null gravity throws
        // NullPointerException from the string switch.
        switch (gravity) {
            case "center":
                justContentValue = "center";
                alignContentValue = "center";
                break;
            case "left":
                justContentValue = "flex-start";
                break;
            case "right":
                justContentValue = "flex-end";
                break;
            case "top":
                alignContentValue = "flex-start";
                break;
            case "bottom":
                alignContentValue = "flex-end";
                break;
            case "center_vertical":
                alignContentValue = "center";
                break;
            case "center_horizontal":
                justContentValue = "center";
                break;
        }

        InlineStyle style = new InlineStyle();
        // Both properties are always put, even when a value is empty.
        style.put(justifyContent, justContentValue);
        style.put(alignContent, alignContentValue);

        return style;
    }


}
