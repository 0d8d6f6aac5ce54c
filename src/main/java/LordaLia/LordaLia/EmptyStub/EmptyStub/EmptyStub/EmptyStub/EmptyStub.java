/*
 * Holds a colour as red, green and blue channels plus a fractional alpha, and converts it to and
 * from names, hex strings, packed ints and CSS text. Input goes through the name table first and
 * then through parseHex, which falls back to opaque black for anything it cannot read. Output
 * packs the channels into ARGB or RGBA ints, which the hex writers pad and shorten. Channels are
 * public and mutable, so a shared instance can be changed by any holder.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyStub {

    /**
     * Keys are lowercase names matched exactly and case-sensitively. A name like "Red" misses here
     * and falls through to hex parsing, which rejects it.
     * Three misspelled names stay beside the right ones, since colour completion offered them and
     * saved text may hold them.
     */
    public static final Map<String,String> COLOR_HEX =  new HashMap<String, String>(){{
        put("maroon"             , "#800000");
        put("darkred"            , "#8B0000");
        put("brown"              , "#A52A2A");
        put("firebrick"          , "#B22222");
        put("crimson"            , "#DC143C");
        put("red"                , "#FF0000");
        put("mediumvioletred"    , "#C71585");
        put("palevioletred"      , "#D87093");
        put("deeppink"           , "#FF1493");
        put("fuchsia"            , "#FF00FF");
        put("magenta"            , "#FF00FF");
        put("hotpink"            , "#FF69B4");
        put("pink"              ,  "#FFC0CB");
        put("lightpink"         ,  "#FFB6C1");
        put("mistyrose",           "#FFE4E1");
        put("lavenderblush",       "#FFF0F5");
        put("indigo",              "#4B0082");
        put("purple",              "#800080");
        put("darkmagenta",         "#8B008B");
        put("darkorchid",          "#9932CC");
        put("blueviolet",          "#8A2BE2");
        put("darkviolet",          "#9400D3");
        put("slateblue",           "#6A5ACD");
        put("mediumpurple",        "#9370DB");
        put("mediumslateblue",     "#7B68EE");
        put("mediumorchid",        "#BA55D3");
        put("violet",              "#EE82EE");
        put("plum",                "#DDA0DD");
        put("thistle",             "#D8BFD8");
        put("lavender",            "#E6E6FA");
        put("saddlebrown",         "#8B4513");
        put("sienna",              "#A0522D");
        put("chocolate",           "#D2691E");
        put("indianred",           "#CD5C5C");
        put("rosybrown",           "#BC8F8F");
        put("lightcorol",          "#F08080");
        put("lightcoral",          "#F08080");
        put("salmon",              "#FA8072");
        put("lightsalmon",         "#FFA07A");
        put("orangered",           "#FF4500");
        put("tomato",              "#FF6347");
        put("coral",               "#FF7F50");
        put("darkorange",          "#FF8C00");
        put("sandybrown",          "#F4A460");
        put("peru",                "#CD853F");
        put("tan",                 "#D2B48C");
        put("burlywood",           "#DEB887");
        put("wheat",               "#F5DEB3");
        put("moccasin",            "#FFE4B5");
        put("navajowhite",         "#FFDEAD");
        put("peachpuff",           "#FFDAB9");
        put("bisque",              "#FFE4C4");
        put("antuquewhite",        "#FAEBD7");
        put("antiquewhite",        "#FAEBD7");
        put("papayawhip",          "#FFEFD5");
        put("cornsilk",            "#FFF8DC");
        put("oldlace",             "#FDF5E6");
        put("linen",               "#FAF0E6");
        put("seashell",            "#FFF5EE");
        put("snow",                "#FFFAFA");
        put("floralwhite",         "#FFFAF0");
        put("ivory",               "#FFFFF0");
        put("mintcream",           "#F5FFFA");
        put("darkgoldenrod",       "#B8860B");
        put("goldenrod",           "#DAA520");
        put("gold",                "#FFD700");
        put("yellow",              "#FFFF00");
        put("darkkhaki",           "#BDB76B");
        put("khaki",               "#F0E68C");
        put("palegoldenrod",       "#EEE8AA");
        put("beige",               "#F5F5DC");
        put("lemonchiffon",        "#FFFACD");
        put("lightgoldenrodyellow","#FAFAD2");
        put("lightyellow",         "#FFFFE0");
        put("darkslategray",       "#2F4F4F");
        put("darkolivegreen",      "#556B2F");
        put("olive",               "#808000");
        put("darkgreen",           "#006400");
        put("forestgreen",         "#228B22");
        put("seagreen",            "#2E8B57");
        put("green",               "#008000");
        put("teal",                "#008080");
        put("lightseagreen",       "#20B2AA");
        put("madiumaquamarine",    "#66CDAA");
        put("mediumaquamarine",    "#66CDAA");
        put("mediumseagreen",      "#3CB371");
        put("darkseagreen",        "#8FBC8F");
        put("yellowgreen",         "#9ACD32");
        put("limegreen",           "#32CD32");
        put("lime",                "#00FF00");
        put("chartreuse",          "#7FFF00");
        put("lawngreen",           "#7CFC00");
        put("greenyellow",         "#ADFF2F");
        put("mediumspringgreen",   "#00FA9A");
        put("springgreen",         "#00FF7F");
        put("lightgreen",          "#90EE90");
        put("palegreen",           "#98FB98");
        put("aquamarine",          "#7FFFD4");
        put("honeydew",            "#F0FFF0");
        put("blue",                "#0000FF");
        put("midnightblue",        "#191970");
        put("navy",                "#000080");
        put("darkblue",            "#00008B");
        put("darkslateblue",       "#483D8B");
        put("mediumblue",          "#0000CD");
        put("royalblue",           "#4169E1");
        put("dodgerblue",          "#1E90FF");
        put("cornflowerblue",      "#6495ED");
        put("deepskyblue",         "#00BFFF");
        put("lightskyblue",        "#87CEFA");
        put("lightsteelblue",      "#B0C4DE");
        put("lightblue",           "#ADD8E6");
        put("steelblue",           "#4682B4");
        put("darkcyan",            "#008B8B");
        put("cadetblue",           "#5F9EA0");
        put("darkturquoise",       "#00CED1");
        put("mediumturquoise",     "#48D1CC");
        put("turquoise",           "#40E0D0");
        put("skyblue",             "#87CEEB");
        put("powderblue",          "#B0E0E6");
        put("paleturquoise",       "#AFEEEE");
        put("lightcyan",           "#E0FFFF");
        put("azure",               "#F0FFFF");
        put("aliceblue",           "#F0F8FF");
        put("aqua",                "#00FFFF");
        put("cyan",                "#00FFFF");
        put("black",               "#000000");
        put("dimgray",             "#696969");
        put("gray",                "#808080");
        put("slategray",           "#708090");
        put("lightslategray",      "#778899");
        put("darkgray",            "#A9A9A9");
        put("silver",              "#C0C0C0");
        put("lightgray",           "#D3D3D3");
        put("gainsboro",           "#DCDCDC");
        put("whitesmoke",          "#F5F5F5");
        put("ghostwhite",          "#F8F8FF");
        put("white",               "#FFFFFF");
    }};

    /**
     * A copy of the table's keys in HashMap iteration order, which is not the order they are
     * listed in; later changes to the map do not reach it.
     */
    public static final List<String> activity = new ArrayList<>(COLOR_HEX.keySet());

    /**
     * Opaque black: 0xFF000000 unpacks to channels 0, 0, 0 and alpha 255/255 = 1.0. parseHex
     * returns this one shared instance for every rejected input, so writing to its public fields
     * changes the fallback for all later callers.
     */
    public static final EmptyStub colorSpinner = fromArgb(0xFF000000);

    public int red;
    public int green;
    public int blue;
    public float alpha;

    /**
     * No range check is made; the packing methods rely on channels staying in 0..255 and alpha in
     * 0..1.
     */
    public EmptyStub(int red, int green, int blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest step, so alpha 0.5 gives 127.5 + 0.5 =
     * 128.
     */
    public int getAlphaInt() {
        return (int) (alpha * 255 + 0.5f);
    }

    /**
     * The & 0xFF after each shift drops the sign bits that >> copies in for a negative int. For
     * example, 0x80FF8000 gives red 255, green 128, blue 0 and alpha 128/255 ≈ 0.502.
     */
    public static EmptyStub fromArgb(int argb) {
        return new EmptyStub(
                ((argb >> 16) & 0xFF),
                ((argb >> 8) & 0xFF),
                (argb & 0xFF),
                (((argb >> 24) & 0xFF) / 255f));
    }



    /**
     * parseAlpha only matters for 8 digits: true reads them as AARRGGBB, false as RRGGBBAA.
     */
    public static EmptyStub parseHex(String rgba, boolean parseAlpha) {
        if (rgba == null) {
            return colorSpinner;
        }

        // Every '#' is removed, not just a leading one, so the length check counts hex digits
        // only.
        String hex = rgba.replace("#", "");
        int len = hex.length();

        // Null, a wrong length and non-hex text all give the shared opaque black, never an
        // exception.
        if (len < 3 || len > 8) {
            return colorSpinner;
        }

        // Upper-casing first lets lowercase digits pass; Integer.parseInt with radix 16 accepts
        // both cases later.
        if (!hex.toUpperCase().matches("^[A-F0-9]+$")) {
            return colorSpinner;
        }

        char[] chars = new char[len];
        // Defaults to black with alpha FF, so any form that sets no alpha comes out opaque.
        String[] rgb = new String[]{"00", "00", "00", "FF"};
        hex.getChars(0, len, chars, 0);

        switch (len) {
            // Each digit is doubled, so "F0A" becomes FF, 00, AA.
            case 3:
                rgb[0] = new String(new char[]{chars[0], chars[0]});
                rgb[1] = new String(new char[]{chars[1], chars[1]});
                rgb[2] = new String(new char[]{chars[2], chars[2]});
                break;

            case 4:
                rgb[3] = new String(new char[]{ chars[0], chars[1] });
                rgb[0] = new String(new char[]{ chars[0], chars[1] });
                rgb[1] = new String(new char[]{ chars[2], chars[3] });
                rgb[2] = new String(new char[]{ chars[2], chars[3] });
                break;

            case 5:
                rgb[0] = new String(new char[]{chars[0], chars[1]});
                rgb[1] = new String(new char[]{chars[2], chars[3]});
                rgb[2] = new String(new char[]{chars[4], chars[4]});
                break;

            case 6:
            case 7:
                rgb[0] = new String(new char[]{chars[0], chars[1]});
                rgb[1] = new String(new char[]{chars[2], chars[3]});
                rgb[2] = new String(new char[]{chars[4], chars[5]});
                break;

            // With "80FF0000", true gives alpha 80 and red FF, while false gives red 80, green FF
            // and alpha 00.
            case 8:
                if (parseAlpha) {
                    rgb[3] = new String(new char[]{chars[0], chars[1]});
                    rgb[0] = new String(new char[]{chars[2], chars[3]});
                    rgb[1] = new String(new char[]{chars[4], chars[5]});
                    rgb[2] = new String(new char[]{chars[6], chars[7]});
                } else {
                    rgb[0] = new String(new char[]{chars[0], chars[1]});
                    rgb[1] = new String(new char[]{chars[2], chars[3]});
                    rgb[2] = new String(new char[]{chars[4], chars[5]});
                    rgb[3] = new String(new char[]{chars[6], chars[7]});
                }
                break;
        }

        // Each slot holds exactly two hex digits here, so the values fit in 0..255 and parseInt
        // cannot fail.
        int r = Integer.parseInt(rgb[0], 16);
        int g = Integer.parseInt(rgb[1], 16);
        int b = Integer.parseInt(rgb[2], 16);
        float alpha = Integer.parseInt(rgb[3], 16) / 255.f;
        return new EmptyStub(r, g, b, alpha);
    }

    /**
     * Table hits pass parseAlpha true, but the table's values carry six digits, so the flag has no
     * effect for them. Unknown text with eight digits is read as RRGGBBAA, the same order
     * toHexRgba writes.
     */
    public static EmptyStub parseColor(String color) {
        String rgba = COLOR_HEX.get(color);

        if (rgba == null) {
            return parseHex(color, false);
        } else {
            return parseHex(rgba, true);
        }
    }



    /**
     * Unlike parseColor, unknown eight-digit text is read as AARRGGBB, the same order toHexArgb
     * writes, so "#80FF0000" is half-transparent red here.
     */
    public static EmptyStub fromName(String name) {
        String rgba = COLOR_HEX.get(name);

        if (rgba == null) {
            return parseHex(name, true);
        } else {
            return parseHex(rgba, true);
        }
    }

    /**
     * Returns the table value with its '#', or an empty string when the exact lowercase name is
     * not a key.
     */
    public static String getHex(String color) {
        String rgba = COLOR_HEX.get(color);
        return rgba != null ? rgba : "";
    }




    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public float getAlpha() {
        return alpha;
    }




    /**
     * Alpha takes the top byte, so for alpha of 128 or more the int is negative, in the form
     * Android colour ints use.
     */
    public int toArgb() {
        return (getAlphaInt() << 24)
                | (getRed() << 16)
                | (getGreen() << 8)
                | getBlue();
    }

    public int getArgb() {
        return toArgb();
    }

    /**
     * Red takes the top byte and alpha the bottom, matching the RRGGBBAA order of toHexRgba.
     */
    public int toRgbaInt() {
        return (getRed() << 24)
                | (getGreen() << 16)
                | (getBlue() << 8)
                | getAlphaInt();
    }

    public String toHexRgba() {
        // Integer.toHexString prints a negative int as all eight digits, so padding only matters
        // when red is below 0x10.
        StringBuilder hex = new StringBuilder(Integer.toHexString(toRgbaInt()).toUpperCase());
        // restore the leading zeros dropped by toHexString
        while (hex.length() < 8) {
            hex.insert(0, "0");
        }
        // After padding, the last two digits are always the alpha byte, so only full opacity is
        // dropped: opaque red gives "#FF0000", half alpha gives "#FF000080".
        return "#" + hex.toString().replaceFirst("FF$", "");
    }

    public String toHexArgb() {
        // The packed int is negative whenever alpha is 128 or more, and toHexString then already
        // gives eight digits.
        StringBuilder hex = new StringBuilder(Integer.toHexString(toArgb()).toUpperCase());
        // restore the leading zeros dropped by toHexString
        while (hex.length() < 8) {
            hex.insert(0, "0");
        }
        // The first two digits are always alpha, so opaque red gives "#FF0000" while alpha 0x80
        // keeps "#80FF0000".
        return "#" + hex.toString().replaceFirst("^FF", "");
    }

    /**
     * @return 'rgba(r,g,b,a)' style css string
     */
    public String toRgbaString() {
        // Alpha is rounded to hundredths: 128/255 ≈ 0.502 gives Math.round(50.2) = 50, times 0.01.
        float alpha = ((float) Math.round(getAlpha() * 100)) * 0.01f;
        return "rgba(" + getRed() + "," + getGreen() + "," + getBlue() + "," + alpha + ")";
    }

    @Override
    public String toString() {
        return toRgbaString();
    }
}
