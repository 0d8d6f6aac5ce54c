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
    /** Species shown beside the professor (its front-pic index, counted from 1). */
    public int speciesId;
    /** Song the intro plays. */
    public int songId;
    /** Species and sprite slot of the last save, so an unchanged value is not written again. */
    public int lastSpecies;
    public int lastSlot;
    /** Sprites read from the ROM for the intro scene. */
    public FrameCursor professorSprite;
    public FrameCursor platformSprite;
    public FrameCursor backgroundTiles;
    public FrameCursor backgroundMap;
    /** Player (male, female) and rival previews. */
    public FrameCursor firstPreview;
    public FrameCursor secondPreview;
    public FrameCursor thirdPreview;
    /** Cursors of the last saved male and female player sprites. */
    public FrameCursor maleHeroPair;
    public FrameCursor femaleHeroPair;
    /** Intro background drawn from its tiles and tilemap. */
    public BitmapTiles background;
}
