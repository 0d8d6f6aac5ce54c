/*
 * Static register hook for an OpenCloseAction; its body is empty, so registering keeps nothing.
 */
package app.db.callback;

public final class TapCallbacks {
	

	public static void register( OpenCloseAction callback) { }


}
