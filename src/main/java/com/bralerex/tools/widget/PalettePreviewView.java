package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.app.core.core.core.util.FileUtils;
import app.cache.codec.gba.color.GbaColor;

/**
 * Visual preview of a palette: a horizontal strip of color swatches.
 *
 * Accepts any of the palette representations used across the app.
 */
public class PalettePreviewView extends View {

    /**
     * Only one of these three sources is set at a time; onDraw checks paletteColors, then
     * intColors, then rawColors.
     */
    public Paint paint;
    public FileUtils<GbaColor> paletteColors = null;
    public List<Integer> intColors = null;
    public int[] rawColors = null;
    public boolean roundToTiles = true;

    public PalettePreviewView(Context context) {
        super(context);
        initPaint();
    }

    public PalettePreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PalettePreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A background given by attributes or style is kept; a transparent one is installed only
        // when none exists.
        if (getBackground() == null) {
            setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    /**
     * Sets the palette from a list of {@link GbaColor}.
     *
     * @param colors palette colors
     */
    public void setPalette(List<GbaColor> colors) {
        // Each setter clears the other two sources, because onDraw would otherwise keep drawing
        // paletteColors, which it checks first.
        intColors = null;
        rawColors = null;
        paletteColors = FileUtils.ofList(colors);
        refresh();
    }

    /**
     * Sets the palette from an array of {@link GbaColor}.
     *
     * @param colors palette colors
     */
    public void setPalette(GbaColor[] colors) {
        intColors = null;
        rawColors = null;
        paletteColors = FileUtils.ofArray(colors);
        refresh();
    }

    /**
     * Sets the palette from a list of Android-format ARGB colors.
     *
     * @param colors palette colors in Android ARGB format
     */
    public void setAndroidPalette(List<Integer> colors) {
        intColors = colors;
        rawColors = null;
        paletteColors = null;
        refresh();
    }

    /**
     * Sets the palette from a raw array of Android-format ARGB colors.
     *
     * @param colors palette colors in Android ARGB format
     */
    public void setAndroidPalette(int[] colors) {
        intColors = null;
        rawColors = colors;
        paletteColors = null;
        refresh();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth  = getWidth();
        int viewHeight = getHeight();

        // Local copies: a setter on another thread (see refresh) may swap the sources while this
        // draws, so the checks and reads below must all see one set.
        FileUtils<GbaColor> paletteColors = this.paletteColors;
        List<Integer> intColors = this.intColors;
        int[] rawColors = this.rawColors;

        if (paletteColors != null) {
            // Example: with a width of 320 and 20 colors, rounding gives 32 slots of 10px each, so
            // 20 swatches fill 200px and the rest shows the background. An empty palette draws
            // nothing.
            float slotWidth = (float) viewWidth / alignToTile(paletteColors.size());
            for (int i = 0; i < paletteColors.size(); i++) {
                GbaColor color = paletteColors.get(i);
                paint.setColor(color.toAndroidARGB());
                canvas.drawRect(i * slotWidth, 0, (i + 1) * slotWidth, viewHeight, paint);
            }
        } else if (intColors != null) {
            float slotWidth = (float) viewWidth / alignToTile(intColors.size());
            for (int i = 0; i < intColors.size(); i++) {
                int color = intColors.get(i);
                paint.setColor(color);
                canvas.drawRect(i * slotWidth, 0, (i + 1) * slotWidth, viewHeight, paint);
            }
        } else if (rawColors != null) {
            float slotWidth = (float) viewWidth / alignToTile(rawColors.length);
            for (int i = 0; i < rawColors.length; i++) {
                int color = rawColors[i];
                paint.setColor(color);
                canvas.drawRect(i * slotWidth, 0, (i + 1) * slotWidth, viewHeight, paint);
            }
        }
    }

    // Rounds the number of slots up to a multiple of 16 when enabled.
    public final float alignToTile(int count) {
        if (!roundToTiles) return count;
        int tileSize = 16;
        int remainder = count % tileSize;
        if (remainder == 0) return count;
        return count + (tileSize - remainder);
    }

    /**
     * invalidate() must run on the UI thread, so other threads use postInvalidate(). This lets the
     * setters be called from any thread.
     */
    public final void refresh() {
        if (TileFormat.isMainThread())
            invalidate();
        else
            postInvalidate();
    }
}
