/*
 * Exposes a static apply hook taking a BlockHeader; its body is empty.
 */
package app.core.rom.editor.delay;

import app.cache.bitmap.game.map.event.BlockHeader;

public final class AppPaths {

    public static void apply(BlockHeader header) {}
}
