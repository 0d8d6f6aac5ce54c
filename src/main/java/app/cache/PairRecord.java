package app.cache;

import app.codec.lz77.FrameCursor;

/**
 * Plain holder: every field stays null or zero until assigned.
 */
public class PairRecord {
    public BaseFragment fragment;
    public int extra;
    public int count;
    public FrameCursor firstPair;
    public FrameCursor secondPair;
    public FrameCursor thirdPair;
    public FrameCursor fourthPair;
    public FrameCursor fifthPair;
    public FrameCursor sixthPair;
    public FrameCursor seventhPair;
}
