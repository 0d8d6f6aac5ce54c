/*
 * A mutable width-and-height pair with value equality, a matching hash code and a "WxH" text form.
 */
package app.cache;

import androidx.annotation.NonNull;

public class BitPlane {

    public int width = 0;

    public int height = 0;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || BitPlane.class != obj.getClass()) {
            return false;
        } else {
            BitPlane bs = (BitPlane) obj;
            return (this.width == bs.width && this.height == bs.height);
        }
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR, so swapped sizes usually hash differently;
        // for 2x3 the hash is 0x20000 ^ 3 = 0x20003.
        return this.height ^ ((this.width >>> 16) | (this.width << 16));
    }

    @Override
    @NonNull
    public String toString() {
        return this.width + "x" + this.height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
