/*
 * Holds four rectangle edges read as consecutive shorts from ROM and tracks whether any edge has
 * changed since it was loaded.
 */
package app.tools.core.data.geometry;

import app.gba.editor.core.rom.RomAccessor;

public class EmptyHolder {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean dirty = false;

    /**
     * Edges sit two bytes apart in left, top, right, bottom order starting at address, and a new
     * holder starts out clean.
     */
    public EmptyHolder(RomAccessor accessor, int address) {
        this.left = accessor.readShort(address);
        this.top = accessor.readShort(address + 2);
        this.right = accessor.readShort(address + 4);
        this.bottom = accessor.readShort(address + 6);
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getLeft() {
        return this.left;
    }

    /**
     * Each setter marks the holder dirty only when the value actually changes. Nothing here clears
     * the flag except an explicit setDirty(false).
     */
    public void setRight(int right) {
        if (this.right == right) {
            return;
        }
        this.right = right;
        setDirty(true);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setTop(int top) {
        if (this.top == top) {
            return;
        }
        this.top = top;
        setDirty(true);
    }

    public int getRight() {
        return this.right;
    }

    public int getTop() {
        return this.top;
    }

    public void setLeft(int left) {
        if (this.left == left) {
            return;
        }
        this.left = left;
        setDirty(true);
    }
}
