package app.cache.codec.image;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.activity.AppContext;

/**
 * Data blocks the editors write into the ROM.
 *
 * getRawData is the tile map of a full-screen picture whose tiles are stored one after another
 * in reading order, as the title screen editor encodes a 256-colour background: the map is 32
 * entries wide (the GBA's 256-pixel background row) and 20 rows high, entry (row, column) names
 * tile row * 30 + column, and the two columns past the 240-pixel screen name tile 0.
 */
public class SpriteDataCache {

    public static final int SCREEN_TILES_X = 30;
    public static final int SCREEN_TILES_Y = 20;
    public static final int MAP_TILES_X = 32;

    public static byte[] getRawData() {
        byte[] map = new byte[MAP_TILES_X * SCREEN_TILES_Y * 2];
        for (int row = 0; row < SCREEN_TILES_Y; row++) {
            for (int col = 0; col < SCREEN_TILES_X; col++) {
                int tile = row * SCREEN_TILES_X + col;
                int pos = (row * MAP_TILES_X + col) * 2;
                // Little-endian halfword; palette and flip bits stay 0.
                map[pos] = (byte) (tile & 0xFF);
                map[pos + 1] = (byte) ((tile >> 8) & 0x03);
            }
        }
        return map;
    }

    /** The level-cap patch ActivityGMaxLv writes (asset patch/gmax_lv.bin). */
    public static byte[] getData() {
        return readAsset("patch/gmax_lv.bin");
    }

    /** The hook on DrawLevelUpWindowPg2 (asset patch/hook_draw_level_up_window_pg2.bin). */
    public static byte[] getHookDrawLevelUpWindowPg2Data() {
        return readAsset("patch/hook_draw_level_up_window_pg2.bin");
    }

    /** The hook on the party menu's HP display (asset patch/hook_display_party_pokemon_hp.bin). */
    public static byte[] getHookDisplayPartyPokemonHPData() {
        return readAsset("patch/hook_display_party_pokemon_hp.bin");
    }

    /**
     * The main routine of the lottery-machine item (ActivityAddSpecialItem), written before its
     * cjj patch, for the game romInfo describes (asset patch/fr_cjj_main.bin or
     * patch/em_cjj_main.bin).
     */
    public static byte[] buildSpriteData(app.cache.rom.tools.io.ActionListAdapter romInfo) {
        return readAsset(romInfo.version.isFireRedProject() ? "patch/fr_cjj_main.bin" : "patch/em_cjj_main.bin");
    }

    /**
     * The bytes of an asset the app ships; empty when it is missing or can't be read.
     */
    public static byte[] readAsset(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = AppContext.getContext().getAssets().open(name)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
