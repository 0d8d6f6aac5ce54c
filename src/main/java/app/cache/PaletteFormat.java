/*
 * Palette file formats with their suffixes; both PAL kinds share .pal.
 */
package app.cache;

public enum PaletteFormat {

    MICROSOFT_PAL(".pal"),
    JASC_PAL(".pal"),
    ACT(".act");

    public final String suffix;

    PaletteFormat(String suffix) {
        this.suffix = suffix;
    }

}
