package app.cache.codec.image;

import android.graphics.Bitmap;

/**
 * One named layer of a 240x160 scene shown by GbaLayerImageView: a bitmap drawn at offsetX,
 * offsetY. index is the layer's place in the view's list; an invisible layer is not drawn and a
 * layer that is not clickable cannot be picked.
 */
public class LayerImage {
    public final String name;
    public Bitmap bitmap;
    public int offsetX;
    public int offsetY;
    public int index = -1;
    public boolean visible = true;
    public boolean clickable = true;

    public LayerImage(String name) {
        this(name, null, 0, 0);
    }

    public LayerImage(String name, Bitmap bitmap, int offsetX, int offsetY) {
        this.name = name;
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
