package app.cache.codec.image.core;

import java.util.ArrayList;

import app.cache.codec.image.SpriteDataCache;
import app.firmware.patch.codegen.BinaryPatch;

/**
 * The machine-code templates of the ROM patches. ActionListAdapter fills each one with the ROM's
 * addresses before it is written. The templates are binary data the app ships as assets
 * (patch/NAME.bin), as it does its other ROM code (inner_cheater.bin); each call reads a fresh
 * copy, so filling one patch leaves the next one clean.
 */
public class PatchFactory {

    public static BinaryPatch getEmYsyPatch() {
        return load("em_ysy");
    }

    public static BinaryPatch getFrYsyPatch() {
        return load("fr_ysy");
    }

    public static BinaryPatch getEmBjbPatch() {
        return load("em_bjb");
    }

    public static BinaryPatch getFrBjbPatch() {
        return load("fr_bjb");
    }

    public static BinaryPatch getEmCjjPatch() {
        return load("em_cjj");
    }

    public static BinaryPatch getFrCjjPatch() {
        return load("fr_cjj");
    }

    public static BinaryPatch getZlcPatch() {
        return load("zlc");
    }

    public static BinaryPatch load(String name) {
        return new BinaryPatch(new ArrayList<>(), new ArrayList<>(), SpriteDataCache.readAsset("patch/" + name + ".bin"));
    }
}
