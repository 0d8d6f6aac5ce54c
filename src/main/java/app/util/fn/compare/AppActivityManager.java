/*
 * Static helpers that store and read an int in a Fragment's argument Bundle, creating the Bundle
 * when none exists; a null fragment or key makes putInt do nothing and getInt return def.
 */
package app.util.fn.compare;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AppActivityManager {
    public static void putInt(@Nullable Fragment frag, @Nullable String key, int data) {
        if (frag == null || key == null) return;
        Bundle args = frag.getArguments();
        if (args == null) args = new Bundle();
        args.putInt(key, data);
        frag.setArguments(args);
    }
    public static int getInt(@Nullable Fragment frag, @Nullable String key, int def) {
        if (frag == null || key == null) return def;
        final Bundle args = frag.getArguments();
        return args == null? def : args.getInt(key, def);
    }
}
