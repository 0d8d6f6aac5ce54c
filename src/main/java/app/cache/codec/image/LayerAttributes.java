package app.cache.codec.image;

/**
 * What the palette image editor writes back to the ROM: where the image and palette go, how long
 * the new data is (plain and compressed), how long the old data was, and the write switches.
 * The fields are public and set one by one by the editor and by the save dialog.
 */
public class LayerAttributes {
    public int romSize;

    public int imageAddress;
    public int paletteAddress;

    public int imageLength;
    public int paletteLength;
    public int compressedImageLength;
    public int compressedPaletteLength;

    /**
     * Lengths of the data last read from the ROM at the two addresses.
     */
    public int oldImageLength;
    public int oldPaletteLength;

    public boolean writeImage;
    public boolean writePalette;
    public boolean imageCompressed;
    public boolean paletteCompressed;
    public boolean replacePointers;

    /**
     * Byte written over the old data that the new data no longer covers; -1 leaves it as it is.
     */
    public int fillByte = -1;
}
