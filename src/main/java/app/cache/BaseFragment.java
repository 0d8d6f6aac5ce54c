/*
 * Holds a bitmap together with a set of integer ids, and reports a capacity that depends on how
 * many ids it holds.
 */
package app.cache;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

public class BaseFragment {

    public final Bitmap bitmap;
    public Set<Integer> ids = new HashSet<>();

    public BaseFragment(Bitmap bitmap, Set<Integer> ids) {
        this.bitmap = bitmap;
        this.ids = ids;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getCapacity() {
        // More than one id gives 256, and zero or one gives 16.
        return this.ids.size() > 1 ? 256 : 16;
    }
}
