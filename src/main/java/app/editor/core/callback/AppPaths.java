/*
 * Offers an attach hook that ignores the RomAccessor it receives.
 */
package app.editor.core.callback;

public final class AppPaths {
    public static void attach(final RomAccessor romAccessor) {}
}
