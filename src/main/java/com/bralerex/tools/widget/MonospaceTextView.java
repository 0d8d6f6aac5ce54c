/*
 * Text view that switches its typeface to the platform monospace face in every constructor.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MonospaceTextView extends AppCompatTextView {
    public MonospaceTextView(@NonNull Context context) {
        super(context);
        applyMonospace();
    }

    public MonospaceTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyMonospace();
    }

    public MonospaceTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMonospace();
    }

    /**
     * Runs after the super constructor, so it replaces any typeface applied there from XML
     * attributes or styles.
     */
    public final void applyMonospace() {
        setTypeface(Typeface.MONOSPACE);
    }
}
