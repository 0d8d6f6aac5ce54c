package app.cache;

import app.util.PaletteData;

/**
 * Plain holder: every field stays null or zero until assigned.
 */
public class PairRecord {
    public BaseFragment fragment;
    public int extra;
    public int count;
    public PaletteData.FrameCursor firstPair;
    public PaletteData.FrameCursor secondPair;
    public PaletteData.FrameCursor thirdPair;
    public PaletteData.FrameCursor fourthPair;
    public PaletteData.FrameCursor fifthPair;
    public PaletteData.FrameCursor sixthPair;
    public PaletteData.FrameCursor seventhPair;
}
