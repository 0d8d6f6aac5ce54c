/*
 * Wraps a click listener so rapid repeated taps reach it once, timing them with elapsed realtime
 * per wrapper instance.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/** Debounces view clicks: a click within 600 ms of the previous one is ignored. */
public final class EmptyStub {
    public final View.OnClickListener action;
    public long lastClickTime = 0L;

    public EmptyStub(View.OnClickListener action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.action = action;
    }

    public final void onDebouncedClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        long now = SystemClock.elapsedRealtime();
        boolean canClick = now - this.lastClickTime > 600L;
        // This is updated even on ignored clicks, so after the first tap, taps every 500 ms are
        // all dropped.
        this.lastClickTime = now;
        if (canClick) {
            this.action.onClick(view);
        }
    }
}
