package app.editor.core.callback;

/**
 * Tap listener of WorldMapImageView: gets the tapped tile (already clamped to the region) and the
 * cursor tile it held before the tap.
 */
public interface MapInfo {
    void onCoordClick(int x, int y, int lastX, int lastY);
}
