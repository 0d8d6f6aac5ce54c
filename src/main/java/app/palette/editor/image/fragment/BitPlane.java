/*
 * Concrete page over a SizeComparator source that builds no views and has nothing to release, so
 * both lifecycle hooks are empty.
 */
package app.palette.editor.image.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.codec.lz77.PackableSource;
import app.palette.core.support.color.SizeComparator;

public class BitPlane extends StringUtils<SizeComparator> {

    public BitPlane(PackableSource source) {
        super(source);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onRelease() {
    }
}
