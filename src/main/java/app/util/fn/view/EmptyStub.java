package app.util.fn.view;

import android.view.View;

/**
 * No-op handlers taking an {@link EmptyHolder} and its item view.
 */
public final class EmptyStub {

	/**
	 * Every handler here ignores its arguments, so null holders and views are accepted.
	 */
	public static void scrollView(EmptyHolder TaskEvent, View itemView, int index) {
	}

	public static void recycleView(EmptyHolder TaskEvent, View itemView) {

	}

	public static void bindView(EmptyHolder TaskEvent, View itemView) {

	}
}
