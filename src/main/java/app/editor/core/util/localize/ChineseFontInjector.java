/*
 * Adds Chinese glyph fonts and the Thumb hook code that draws them to English Emerald, FireRed and
 * non-rebuild Ruby ROMs, and detects when such a font is already present. scanBlocks runs a ROM
 * routine on the ROM's Thumb CPU stub with a prepared argument block and passes every executed
 * instruction to a callback, which stops the run once it has what it needs; searchFont,
 * hasRubyFont and both rebuild injectors find addresses this way. injectAll picks the injector for
 * the game. Each injector checks findExisting, loads data from createHolder, places it at the ROM
 * end or in space from safeFindFree, sets the hook symbols, then writes fonts and hooks and
 * redirects the original routine into its hook. Symbols are always set on a BitPlane before its
 * getData bytes are written.
 */
package app.editor.core.util.localize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;

import com.bralerex.tools.utils.rom.RomMapping;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.codec.image.ByteBuilder;
import app.settings.Constants;
import app.editor.core.util.BitPlane;
import app.util.HexFormat;
import static app.assets.io.TileFormat.readAssetBytes;
import static app.assets.io.TileFormat.readZipEntry;
import app.codec.lz77.BitmapGrid;
import app.cache.rom.tools.io.ActionListAdapter;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;
import app.disasm.thumb.ElementConsumer;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.disasm.thumb.Register;
import app.tools.core.rom.asm.CodeScanner;
import app.tools.core.rom.asm.Disassembly;

/**
 * Injector used to add Chinese bitmap fonts to a supported ROM.
 */
public class ChineseFontInjector {
    /**
     * ROM that every instance method reads and patches in place; the static helpers take it as a
     * parameter instead.
     */
    public final RomAccessor rom;

    /**
     * Result kinds of findExisting: NONE when the hook site is untouched, OPTIMIZE_1BPP by default
     * for a patched site, and GAIN or OPTIMIZE when the found font has one of the two lengths it
     * checks. The injectors reinstall over an existing font only for GAIN, or for OPTIMIZE when
     * compact is requested; any other kind stops them.
     */
    public enum TextChangedDefaults {
        NONE(""),
        GAIN(""),
        OPTIMIZE(""),
        OPTIMIZE_1BPP("");

        public final String des;

        TextChangedDefaults(String description) {
            this.des = description;
        }
    }


    /**
     * Only stores the ROM; nothing is read or written until an inject method runs.
     */
    public ChineseFontInjector(RomAccessor rom) {
        this.rom = rom;
    }

    /**
     * 判断 ROM 是否支持中文字库替换
     */
    public static boolean isSupported(RomAccessor rom) {
        Constants version = rom.getGameVersion();
        if (!version.isEnglish()) {
            return false;
        }
        // The cases here match those injectAll dispatches on, so any ROM that passes this check
        // has an injector: Emerald and FireRed in every build, Ruby only when it is not a rebuild.
        switch (version.getProjectName()) {
            case EMERALD:
                return true;
            case FIRE_RED:
                return true;
            case RUBY:
                return !version.isReBuild();
            default:
                return false;
        }
    }

    /**
     * 添加日志回调接口
     */
    public interface TileFormat {
        /**
         * Injection methods return nothing; every outcome, including each failure and the "already
         * present" case, is reported only through this callback.
         */
        void log(String message);
    }

    /**
     * 注入所需的字库数据与钩子代码
     */
    public static class EmptyHolder {
        /**
         * createHolder fills only some fields, depending on the game: textHook for Emerald and
         * FireRed, helpHook only for FireRed, drawHook, glyphWidthHook and strWidthHook only for
         * Ruby; the fields it does not set stay null, so each injector reads just the ones its
         * game gets.
         */
        public BitPlane textHook;
        public BitPlane helpHook;
        public BitPlane strWidthHook;
        public BitPlane glyphWidthHook;
        public byte[] activity;      // 中文大字体字库数据
        public byte[] colorSpinner;  // 中文小字体字库数据
        public BitPlane drawHook;
    }

    /**
     * 模拟执行时每条指令的回调
     */
    public interface MapInfo {
        /**
         * As scanBlocks calls it, name receives the address where the text bytes were written and
         * library the address of the argument block whose address is in r0.
         */
        void action(ThumbCpu cpu, Instruction inst, int name, int library);
    }

    /**
     * 查找字库时每条指令的回调：CPU、到达的指令（及之前执行的指令）与 scanBlocks 的两个参数地址
     */
    public interface GlyphCallback {
        void onInstruction(CodeScanner scanner, Disassembly.Match match, int text, int args);
    }

    /**
     * Runs the text routine at function on the given text in the given font, as scanBlocks does,
     * and hands every instruction it reaches to the callback with the instructions run before it.
     */
    public static void readGlyphs(RomAccessor rom, int function, String text, int font, int blockLength,
            GlyphCallback callback) {
        // One tracker per call, so the instruction history handed to the callback starts empty for
        // each run and grows with every instruction reached.
        Disassembly.Tracker tracker = new Disassembly.Tracker();
        scanBlocks(rom, function, text, font, blockLength,
                (cpu, inst, arg, args) -> callback.onInstruction(new CodeScanner(cpu), tracker.next(inst), arg, args));
    }

    /**
     * True when the text routine at function carries a Chinese font (see isSlotFree).
     */
    public static boolean hasFunction(RomAccessor rom, int function) {
        return isSlotFree(rom, function);
    }

    /**
     * Finds the smallest x and the smallest y of any pixel that differs from the top-left pixel,
     * taken as the background, and draws the source shifted by those amounts onto a new 16x16
     * RGB_565 bitmap. Example: glyph pixels spanning x 3..12 and y 5..14 end up at x 0..9, y 0..9;
     * anything farther than 16 pixels past the corner is cut off. The two minima are found
     * separately, so the corner need not itself be a glyph pixel. If every pixel matches the
     * background, both offsets stay at the width and height and nothing of the source lands on the
     * canvas.
     */
    public static Bitmap trimBitmap(Bitmap source) {
        BitmapGrid.Reader grid = BitmapGrid.reader(source);
        int backgroundColor = grid.getPixel(0, 0);

        int right = grid.getWidth();
        int bottom = grid.getHeight();

        // 找出非背景色像素的最小横、纵坐标
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                int color = grid.getPixel(x, y);
                if (color != backgroundColor) {
                    if (x < right) {
                        right = x;
                    }
                    if (y < bottom) {
                        bottom = y;
                    }
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // Negative offsets move the found corner to (0, 0) of the 16x16 canvas.
        canvas.drawBitmap(source, -right, -bottom, null);

        return bitmap;
    }

    /**
     * A glyph moved to the top left corner of a 16x16 picture (see trimBitmap).
     */
    public static Bitmap toBitmap(Bitmap glyph) {
        return trimBitmap(glyph);
    }

    /**
     * 判断 Emerald 的 RenderText 是否已被修改
     *
     * 比较 RenderText 偏移 198 处的 6 个字节
     */
    public static boolean isEmeraldFree(RomAccessor rom, int renderEntry) {
        // A zero or negative address is rejected before any read. Otherwise the 6 bytes at offset
        // 198 are compared with the bytes injectEmerald writes at that same offset.
        if (renderEntry <= 0) {
            return false;
        }
        byte[] string = new byte[0];
        return !Arrays.equals(string, rom.readBytes(renderEntry + 198, 6));
    }

    /**
     * 查找已存在的中文字库替换
     * - 匹配指定的 ROM 是否已存在中文字库
     */
    public static Pair<TextChangedDefaults, Integer> findExisting(RomAccessor rom, int renderEntry, int target) {
        // An unpatched site short-circuits with NONE and address 0; the caller then installs
        // fresh.
        if (!isSlotFree(rom, renderEntry)) {
            return new Pair<TextChangedDefaults, Integer>(TextChangedDefaults.NONE, 0);
        }

        TextChangedDefaults match = TextChangedDefaults.OPTIMIZE_1BPP;

        // searchFont runs the routine until it reaches the instruction at target and reads the
        // font pointer there; a result is used only when it is positive and falls inside
        // 0x08000000..0x0A000000 inclusive.
        int fontPtr = searchFont(rom, "", renderEntry, target);
        if (fontPtr > 0 && fontPtr >= 0x08000000 && fontPtr <= 0x0A000000) {
            int fontLen = searchFont(rom, "", renderEntry, target) - fontPtr;

            boolean isRuby = rom.getGameVersion().isRubyProject();
            // The lengths are game-dependent: on Ruby a length of 32768 selects GAIN and 31616
            // selects OPTIMIZE, on the other games 16384 and 15808; any other length keeps
            // OPTIMIZE_1BPP.
            int threshold = isRuby ? 31616 : 15808;

            if (fontLen == (isRuby ? 32768 : 16384)) {
                match = TextChangedDefaults.GAIN;
            } else if (fontLen == threshold) {
                match = TextChangedDefaults.OPTIMIZE;
            }
        }

        String desc = match.des;

        return new Pair<TextChangedDefaults, Integer>(match, fontPtr);
    }

    /**
     * Uses blockLength 2 and the normal font id. When the emulated CPU first reaches the
     * instruction whose flag-cleared address equals index, r0 is taken as the font pointer and the
     * run is stopped; on Ruby 4 is added and setFlag applied first. The result always has bit 31
     * cleared, so r0 = 0x88123400 on a non-Ruby game gives 0x08123400. If index is never reached
     * the result stays 0, which findExisting rejects.
     */
    public static int searchFont(RomAccessor rom, String str, int pc, int index) {
        AtomicInteger fontAddr = new AtomicInteger(0);
        // The AtomicInteger only carries the value out of the lambda; the run happens on this
        // thread.
        scanBlocks(rom, pc, str, ActionListAdapter.fontNormal, 2, (cpu, inst, arg, output) -> {
            if (RomAccessor.clearFlag(inst.getAddress()) != index) {
                return;
            }

            int font = cpu.readRegister(0);
            if (rom.getGameVersion().isRubyProject()) {
                font += 4;
                font = RomAccessor.setFlag(font);
            }
            fontAddr.set(font & 0x7fffffff);
            cpu.stop();
        });

        return fontAddr.get();
    }

    /**
     * Resets the stub CPU before anything is allocated, lays out the text and argument block in
     * its memory, points r0 at the block and runs from pc with 20000 as the run limit. The block
     * layout differs by game, so the routine finds the text, byteOffset and blockLength where each
     * game's code reads them. Each instruction goes to mapInfo with the text address and the block
     * address; callers end the run with cpu.stop() once they have their result.
     */
    public static void scanBlocks(RomAccessor rom, int pc, String pg, int byteOffset, int blockLength, MapInfo mapInfo) {
        ThumbCpu cpu = rom.getStub();
        cpu.reset();
        boolean isRuby = rom.getGameVersion().isRubyProject();
        if (isRuby) {
            // Ruby takes the text as hex decoded into ints; the first value is also passed
            // directly in r1, with 4 in r2.
            int[] byteArray = ByteUtils.hexToInts(pg);

            int arg0 = cpu.allocate(0x100);
            int arg1 = cpu.allocate(0x100);
            cpu.writeInts(arg1, byteArray);

            // Ruby block: pointer to the text at +32, byteOffset and blockLength as halfwords at
            // +1 and +2, byte 1 at +26 and +30, and the two words 0x6000000 and 0x600F800 at +36
            // and +40.
            cpu.writeWord(arg0 + 32, arg1);
            cpu.writeHalfWord(arg0 + 1, byteOffset);
            cpu.writeHalfWord(arg0 + 2, blockLength);
            cpu.writeByte(arg0 + 26, 1);
            cpu.writeByte(arg0 + 30, 1);
            cpu.writeWord(arg0 + 36, 0x6000000);
            cpu.writeWord(arg0 + 40, 0x600F800);

            cpu.setRegisterChained(0, arg0);
            cpu.setRegisterChained(1, byteArray[0]);
            cpu.setRegisterChained(2, 4);

            cpu.start(pc, 20000, false, (c, i) -> mapInfo.action(c, i, arg1, arg0));
        } else {
            // Other games: the text goes into its own buffer, its address is the block's first
            // word, byteOffset is stored at +5 and +20, and +33 holds 1 only when blockLength is
            // 1, otherwise 0.
            int str = cpu.allocate(0x100);
            int arg0 = cpu.allocate(0x100);
            cpu.writeHex(str, pg);
            cpu.writeWord(arg0, str);
            cpu.writeHalfWord(arg0 + 5, byteOffset);
            cpu.writeHalfWord(arg0 + 20, byteOffset);
            cpu.writeHalfWord(arg0 + 33, blockLength == 1 ? 1 : 0);
            cpu.setRegisterChained(0, arg0);
            cpu.start(pc, 20000, false, (c, i) -> mapInfo.action(c, i, str, arg0));
        }
    }

    /**
     * Reports whether a game's hook site differs from what the injectors write there; findExisting
     * treats false as no font. Ruby rebuilds and unknown games always give false, and the Ruby
     * check reads DrawGlyphTiles from the mapping, ignoring renderEntry.
     */
    public static boolean isSlotFree(RomAccessor rom, int renderEntry) {
        green:
        switch (rom.getGameVersion().getProjectName()) {
            case EMERALD:
                return isEmeraldFree(rom, renderEntry);
            case FIRE_RED:
                return isFireRedFree(rom, renderEntry);
            case RUBY:
                if (rom.getGameVersion().isReBuild()) {
                    break green;
                }
                return isRubyFree(rom);
            default:
                break green;
        }
        return false;
    }

    /**
     * Same scheme as isEmeraldFree but with 8 bytes at offset 176, the spot injectFireRed patches.
     */
    public static boolean isFireRedFree(RomAccessor rom, int renderEntry) {
        if (renderEntry <= 0) {
            return false;
        }
        byte[] string = new byte[0];
        return !Arrays.equals(string, rom.readBytes(renderEntry + 176, 8));
    }

    /**
     * Runs the routine at anchor with blockLength 1 and inspects the state on first reaching
     * target, then stops, so only that first arrival counts. On Ruby the answer is whether r2
     * holds 1. Elsewhere the DecompressGlyphTile address is pushed once onto the emulated stack
     * (sp lowered by 4, word written), and the answer is whether setFlag(r0) is exactly one past
     * the text address. A missing DecompressGlyphTile entry (zero or less) returns true without
     * running; if target is never reached the result is false.
     */
    public static boolean hasRubyFont(RomAccessor rom, int anchor, int target) {
        int decompressGlyphTile;
        if (rom.getGameVersion().isRubyProject()) {
            decompressGlyphTile = 0;
        } else {
            decompressGlyphTile = rom.getActionList().getMapping().DecompressGlyphTile();
            if (decompressGlyphTile <= 0) {
                return true;
            }
        }
        AtomicBoolean result = new AtomicBoolean(false);
        AtomicBoolean done = new AtomicBoolean(false);
        scanBlocks(rom, anchor, "", ActionListAdapter.fontNormal, 1, (cpu, inst, textAddress, output) -> {
            if (RomAccessor.clearFlag(inst.getAddress()) != target) {
                return;
            }
            if (rom.getGameVersion().isRubyProject()) {
                if (cpu.readRegister(2) == 1) {
                    result.set(true);
                }
            } else {
                if (!done.getAndSet(true)) {
                    cpu.regs.setSp(cpu.regs.getSp() - 4);
                    cpu.writeWord(cpu.regs.getSp(), decompressGlyphTile);
                }
                if (RomAccessor.setFlag(cpu.readRegister(0)) - textAddress == 1) {
                    result.set(true);
                }
            }
            cpu.stop();
        });
        return result.get();
    }

    public static boolean isRubyFree(RomAccessor rom) {
        int drawGlyphTiles = rom.getActionList().getMapping().DrawGlyphTiles();
        // Guards against a DrawGlyphTiles address at or past the ROM end before the 6 bytes at the
        // routine start, where injectRuby writes its redirect, are compared.
        if (rom.size() <= drawGlyphTiles) {
            return false;
        }
        byte[] string = new byte[0];
        return !Arrays.equals(string, rom.readBytes(drawGlyphTiles, 6));
    }

    /**
     * Rebuild ROMs go to the tracing injector, because this path uses fixed offsets from
     * RenderText. Order: validate addresses, classify any existing font, choose the location, set
     * hook symbols, write the redirect and hook, add the Pokedex hook on a fresh install, then
     * write both fonts.
     */
    public final void injectEmerald(TileFormat out, boolean compact) {
        if (rom.getGameVersion().isReBuild()) {
            injectEmeraldRebuild(out, compact);
            return;
        }
        RomMapping mapping = rom.getActionList().getMapping();
        int target = mapping.RenderText();
        int start = mapping.DecompressGlyphTile();

        // Both addresses are checked before anything is written, so this failure leaves the ROM
        // unchanged.
        if (!rom.areValid(target, start)) {
            out.log("中文字库添加失败");
            return;
        }

        Pair<TextChangedDefaults, Integer> pair = findExisting(rom, target, start);
        boolean hasFont = false;
        if (pair.first != TextChangedDefaults.NONE) {
            // Continue only for GAIN, or for OPTIMIZE with compact; e.g. OPTIMIZE without compact
            // or OPTIMIZE_1BPP in either mode logs "already present" and returns.
            if (pair.first != TextChangedDefaults.GAIN && (!compact || pair.first != TextChangedDefaults.OPTIMIZE)) {
                out.log("已存在中文字库，不需要重复添加");
                return;
            }
            hasFont = true;
        }

        // compact must be the same here as for the rest of the call, since it picks both the font
        // bit depth and the hook blob whose symbol offsets match it.
        EmptyHolder holder = createHolder(compact);
        int index = 0;
        BitPlane textHookData = holder.textHook;
        byte[] chsNormal = holder.activity;
        byte[] chsSmall = holder.colorSpinner;
        // Reinstalling over an existing font writes the new data at the old font pointer and
        // refreshes the Latin glyphs 64 bytes past gFontNormalLatinGlyphs; no new space is taken.
        if (hasFont) {
            int font = pair.second;
            int glyphs = mapping.gFontNormalLatinGlyphs() + 64;
            byte[] data = readZipEntry("font_01_1a.bin", "emerald_font_01_1a.bin");
            rom.write(glyphs, data);
            index = font;
        } else {
            // Fresh installs need room for both fonts and the hook. Below 0x2000000 bytes (32 MiB)
            // the data is appended at the 4-aligned ROM end when the gap fits: a 0x1800000-byte
            // ROM leaves 0x800000, enough for size 0x40000. Otherwise free space is searched with
            // allocateAt from 0, and a full-size ROM uses allocateFree. A result of -1 aborts
            // before any write.
            int size = chsNormal.length + chsSmall.length + textHookData.size;
            if (rom.size() < 0x2000000) {
                out.log("");
                int romSize = rom.size();
                if ((0x2000000 - rom.size()) >= size) {
                    index = HexFormat.alignTo4(romSize);
                } else {
                    index = allocateAt(size, 0);
                    if (index == -1) {
                        out.log("空间不足，无法添加中文字库");
                        return;
                    }
                }
            } else {
                index = allocateFree(size);
                if (index == -1) {
                    out.log("空间不足，无法添加中文字库");
                    return;
                }
            }
        }
        rom.writeAt(target + 198, new byte[0]);
        // Contiguous layout: normal font at index, small font right after it, hook after both.
        // With index 0x1000000, a 0x8000-byte normal font and a 0x4000-byte small font, the small
        // font starts at 0x1008000 and the hook at 0x100C000.
        int fontSmall = chsNormal.length + index;
        textHookData.setSymbol("FontChsNormal", index);
        textHookData.setSymbol("FontChsSmall", fontSmall);
        // The return address and the callback are fixed offsets into RenderText;
        // DecompressGlyphTile is ORed with 1 to set the Thumb bit, and target + 1075 is odd for
        // the same reason.
        textHookData.setSymbol("renderTextHookBackOriginal", target + 208);
        textHookData.setSymbol("gCurGlyph", 50343824);
        textHookData.setSymbol("DecompressGlyphTile", start | 1);
        textHookData.setSymbol("DecompressGlyph_NormalCallback", target + 1075);

        int offset = chsSmall.length + fontSmall;
        rom.write(offset, textHookData.getData());

        // The word at RenderText + 204 holds the hook address; it follows the 6 bytes written at +
        // 198 and is where the redirect takes its target.
        rom.writeIntLE(target + 204, offset);
        // Done only on a fresh install; a reinstall keeps the earlier Pokedex changes.
        if (!hasFont) {
            int intro = mapping.CreateInterfaceSprites();
            if (intro > 0) {
                intro += 92;
                // Written only when the byte still has its expected value, so any other value at
                // that spot is left alone.
                if (rom.readUnsignedByte(intro) == 230) {
                    rom.writeByte(intro, 232);
                }
                int name = mapping.PrintMonDexNumAndName();
                byte[] bytes = readAssetBytes("PrintMonDexNumAndNameHook.bin");
                // Only the first 108 bytes are hook code; words at 100 and 104 get
                // PrintMonDexNumAndName + 16 and AddTextPrinterParameterized4 with the Thumb bit,
                // and the rest of the asset is graphics used below.
                byte[] hook = Arrays.copyOfRange(bytes, 0, 108);
                int paramAdr = mapping.AddTextPrinterParameterized4();
                ByteUtils.writeInt(hook, 100, name + 16);
                ByteUtils.writeInt(hook, 104, paramAdr + 1);

                // The Pokedex hook goes straight after the text hook, and the word at name + 12
                // points to it with the Thumb bit set.
                int hooks = offset + textHookData.size;
                rom.write(hooks, hook);
                /*
                 * 修改函数指针
                 */

                int num = new byte[0].length;
                rom.write(name + 8, new byte[num]);
                rom.writeIntLE(name + 12, hooks + 1);

                int gPokedexLg = mapping.gPokedexMenu_Gfx();
                if (gPokedexLg > 0) {
                    int gPokedexLg2 = mapping.gPokedexListUnderlay_Tilemap();
                    if (gPokedexLg2 > 0) {
                        byte[] old = rom.readBytes(gPokedexLg, 32);
                        byte[] key = Arrays.copyOfRange(bytes, 108, 140);
                        // The graphics are replaced only when the first 32 bytes at
                        // gPokedexMenu_Gfx equal asset bytes 108..140. Then asset bytes 108..2692
                        // go to the graphics and bytes 2692 to the end go to the tilemap;
                        // gPokedexLg is reused here as the split offset.
                        if (Arrays.equals(old, key)) {
                            byte[] gPokedexLgData = Arrays.copyOfRange(bytes, 108, 2692);
                            rom.write(gPokedexLg, gPokedexLgData);
                            gPokedexLg = 2692;
                            byte[] gPokedexLg2Data = Arrays.copyOfRange(bytes, gPokedexLg, bytes.length);
                            rom.write(gPokedexLg2, gPokedexLg2Data);
                        }
                    }
                }
            }
        }
        // Fonts are written last; on a reinstall they overwrite the previous font at its own
        // pointer.
        rom.write(index, chsNormal);
        rom.write(fontSmall, chsSmall);

        // Set only on paths that got through every write; each early return leaves it untouched.
        ActionListAdapter.flag = true;

        if (hasFont) {
            out.log("中文字库优化成功");
        } else {
            out.log("中文大字体，中文小字体添加成功");
            out.log("中文标点符号添加成功");
            out.log("中文字库添加完毕");
        }
    }

    /**
     * For rebuilt Emerald ROMs whose layout differs, the needed addresses are found by tracing
     * RenderText. The callback works in strict phases gated by sentinel values: the instruction
     * whose source register holds the text address (crAdr), then the str storing text + 1 (its
     * base register), then the call made while r0 holds 200 (DecompressGlyph_Normal, callback five
     * bytes on), then gCurGlyph, then the call made while r1 holds gCurGlyph. Each phase starts
     * only after the one before has matched.
     */
    public final void injectEmeraldRebuild(TileFormat out, boolean compact) {
        // 逆向注入
        RomMapping mapping = rom.getActionList().getMapping();
        int target = mapping.RenderText();

        if (!rom.areValid(target)) {
            out.log("中文字库添加失败");
            return;
        }

        AtomicInteger crAdr = new AtomicInteger(0);
        AtomicInteger initAdr = new AtomicInteger(0);
        AtomicInteger decompressGlyphAdr = new AtomicInteger(0);
        AtomicInteger curGlyphAdr = new AtomicInteger(0);
        AtomicInteger decompressGlyphTileAdr = new AtomicInteger(0);
        AtomicInteger gGlyphAdr = new AtomicInteger(-1);
        // Keyed by flag-cleared address in first-seen order; an instruction run again keeps its
        // place, so the copy loop below walks instructions in the order first executed.
        Map<Integer, Instruction> records = new LinkedHashMap<>();
        scanBlocks(rom, target, "", ActionListAdapter.fontNormal, 2, (cpu, inst, crAddress, window) -> {
            int romAdr = RomAccessor.clearFlag(inst.getAddress());
            records.put(romAdr, inst);
            String loadByteCode = inst.getMnemonic();
            if (crAdr.get() == 0) {
                if (("").equals(loadByteCode) && cpu.readRegister(inst.getValue(1)) == crAddress) {
                    crAdr.set(romAdr);
                    HexFormat.toHex(romAdr);
                    // A crAdr more than 512 bytes from RenderText counts as an existing redirect.
                    // Stopping here leaves the later addresses at zero, so the check after the
                    // scan also logs the failure and returns.
                    if (Math.abs(romAdr - target) > 512) {
                        out.log("已存在中文字库，不需要重复添加");
                        cpu.stop();
                    }
                }
            } else if (gGlyphAdr.get() == -1) {
                if (("str").equals(loadByteCode) && cpu.readRegister(inst.getValue(0)) == crAddress + 1) {
                    // Keeps the register number, not an address, and -1 marks "not yet found"
                    // because r0 is a valid result.
                    gGlyphAdr.set(inst.getValue(1));
                    gGlyphAdr.get();
                }
            } else if (decompressGlyphAdr.get() == 0) {
                if (("").equals(loadByteCode)) {
                    if (cpu.readRegister(0) == 200) {
                        int initAddress = RomAccessor.clearFlag(inst.getFirstValue());
                        int callback = romAdr + 5;
                        decompressGlyphAdr.set(initAddress);
                        initAdr.set(callback);
                        out.log("DecompressGlyph_Normal:" + HexFormat.toHex(decompressGlyphAdr.get()));
                        HexFormat.toHex(initAdr.get());
                    }
                }
            } else {
                int font;
                if (curGlyphAdr.get() == 0) {
                    if (("").equals(loadByteCode)) {
                        font = cpu.readRegister(inst.getValue(1));
                        // Only a base value in 0x3000000..0x4000000 counts; the offset operand is
                        // added from a register or as an immediate, then 128 is subtracted.
                        // Example: base 0x3000100 plus offset 0x80 gives 0x3000180, stored as
                        // 0x3000100.
                        if (font >= 0x3000000 && font < 0x4000000) {
                            ThumbDecoder.Operand offsetOperand = inst.getOperands().get(2);
                            if (offsetOperand.isRegisterOperand()) {
                                font += cpu.readRegister(offsetOperand.value);
                            } else {
                                font += offsetOperand.value;
                            }
                            curGlyphAdr.set(font - 128);
                            out.log("gCurGlyph:" + HexFormat.toHex(curGlyphAdr.get()));
                        }
                    }
                }
                if (decompressGlyphTileAdr.get() == 0) {
                    if (("").equals(loadByteCode)) {
                        if (cpu.readRegister(1) == curGlyphAdr.get()) {
                            int initAddress = RomAccessor.clearFlag(inst.getFirstValue());
                            decompressGlyphTileAdr.set(initAddress);
                            out.log("DecompressGlyphTile:" + HexFormat.toHex(decompressGlyphTileAdr.get()));
                            cpu.stop();
                        }
                    }
                }
            }
        });

        // Only these four are checked; a scan stopped early or ended by the run limit leaves at
        // least one at zero and nothing is written.
        if (!HexFormat.allNonZero(crAdr, decompressGlyphAdr, initAdr, decompressGlyphTileAdr)) {
            out.log("中文字库添加失败");
            return;
        }
        // 获取注入数据
        EmptyHolder holder = createHolder(compact);
        BitPlane textHookData = holder.textHook;
        byte[] chsNormal = holder.activity;
        byte[] chsSmall = holder.colorSpinner;

        int size = chsNormal.length + chsSmall.length + textHookData.size;
        int target2;
        if (rom.size() < 0x2000000) {
            out.log("");
            int romSize = rom.size();
            if ((0x2000000 - rom.size()) >= size) {
                target2 = HexFormat.alignTo4(romSize);
            } else {
                target2 = allocateAt(size, 0);
                if (target2 == -1) {
                    out.log("空间不足，无法添加中文字库");
                    return;
                }
            }
        } else {
            target2 = allocateFree(size);
            if (target2 == -1) {
                out.log("空间不足，无法添加中文字库");
                return;
            }
        }
        // The redirect is ldr reg, [pc, #imm] then mov pc, reg, then the hook address. Thumb reads
        // the literal at (pc + 4) & ~3, so at crAdr 0x1234 offset 0 reaches the word at 0x1238 and
        // the return is at 0x123C. At 0x1236 the 0x46c0 halfword at 0x123A pads, offset 4 reaches
        // 0x123C and the return is at 0x1240.
        boolean rom4byte = crAdr.get() % 4 == 0;
        int oldChecksum = rom4byte ? 1 : 0;
        textHookData.setSymbol("FontChsNormal", target2);
        textHookData.setSymbol("FontChsSmall", chsNormal.length + target2);
        textHookData.setSymbol("renderTextHookBackOriginal", crAdr.get() + (rom4byte ? 8 : 10));
        textHookData.setSymbol("gCurGlyph", curGlyphAdr.get());
        textHookData.setSymbol("DecompressGlyphTile", decompressGlyphTileAdr.get() | 1);
        textHookData.setSymbol("DecompressGlyph_NormalCallback", initAdr.get());

        Instruction inst1 = records.get(crAdr.get());
        Register ld1 = Register.of(inst1.getValue(0));
        Register ld2 = Register.of(gGlyphAdr.get());
        // textPrinterRegister receives an encoded register move between R5 and the register found
        // by the str phase.
        textHookData.setBytes("textPrinterRegister", ElementConsumer.encodeMovReg(ld1.R5, ld2));
        // The instructions replaced by the 8- or 10-byte redirect are copied into the hook's
        // originalFunc slot, starting at crAdr. Aligned case: the 0xC0 0x46 pad plus 4 two-byte
        // instructions; otherwise 5 instructions, so the slot is 10 bytes either way when each
        // instruction is 2 bytes long.
        int r = oldChecksum != 0 ? 4 : 5;
        boolean start = false;

        ByteBuilder func = new ByteBuilder();

        if (r == 4) {
            func.writeByte((byte) 0xc0);
            func.writeByte((byte) 0x46);
        }

        for (Map.Entry<Integer, Instruction> next : records.entrySet()) {
            if (r == 0) {
                break;
            }
            if (!start) {
                start = next.getKey().equals(crAdr.get());
            }
            if (start) {
                func.append(next.getValue().getBytes());
                r--;
            }
        }
        byte[] bytes = func.toByteArray();

        textHookData.setBytes("originalFunc", bytes);

        /*
         * 修改 ROM 数据
         */
        rom.write(target2, chsNormal);
        // The fonts and the hook go to new space before the redirect is written over crAdr; the
        // order of the writes to separate regions does not change the result.
        rom.write(target2 + chsNormal.length, chsSmall);

        int offset2 = target2 + (chsNormal.length + chsSmall.length);

        rom.write(crAdr.get(), ElementConsumer.encodeLdrLiteral(ld1, oldChecksum != 0 ? 0 : 4));
        rom.write(crAdr.get() + 2, ElementConsumer.encodeMovReg(ld2.PC, ld1));

        if (oldChecksum != 0) {
            rom.writeIntLE(crAdr.get() + 4, offset2);
        } else {
            rom.writeShortLE(crAdr.get() + 4, 0x46c0);
            rom.writeIntLE(crAdr.get() + 6, offset2);
        }

        rom.write(offset2, textHookData.getData());

        ActionListAdapter.flag = true;
        out.log("中文大字体，中文小字体添加成功");
        out.log("中文标点符号添加成功");
        out.log("中文字库添加完毕");
    }

    /**
     * compact picks the shared 1bpp fonts; otherwise the fonts are per game, 2bpp for Emerald and
     * FireRed and 4bpp for Ruby. Each hook BitPlane lists its symbols as name, byte offset and
     * width; width -1 marks the variable-length slots filled with setBytes. The default case
     * covers Emerald and any other project: with compact it takes the 1bpp hook and breaks,
     * otherwise it loads 2bpp fonts and falls through to the 2bpp hook.
     */
    public final EmptyHolder createHolder(boolean compact) {
        EmptyHolder holder = new EmptyHolder();
        if (compact) {
            holder.activity = readZipEntry("chinese_font_data.bin", "chs_font_normal_1bpp.bin");
            holder.colorSpinner = readZipEntry("chinese_font_data.bin", "chs_font_small_1bpp.bin");
        }
        green:
        switch (rom.getActionList().version.getProjectName()) {
            default:
                if (compact) {
                    holder.textHook = new BitPlane(readZipEntry("chinese_font_data.bin", "emerald_hookRenderText_1bpp.bin"),
                            new BitPlane.EventFlag("DecompressGlyph_NormalCallback", 0xFC, 4), new BitPlane.EventFlag("gCurGlyph", 0xF4, 4), new BitPlane.EventFlag("DecompressGlyphTile", 0xF8, 4), new BitPlane.EventFlag("renderTextHookBackOriginal", 0xE8, 4), new BitPlane.EventFlag("FontChsNormal", 0xEC, 4), new BitPlane.EventFlag("FontChsSmall", 0xF0, 4),
                            new BitPlane.EventFlag("textPrinterRegister", 0x02, -1),
                            new BitPlane.EventFlag("originalFunc", 0x56, -1));
                    break;
                } else {
                    holder.activity = readZipEntry("chinese_font_data.bin", "chs_font_normal_2bpp_em.bin");
                    holder.colorSpinner = readZipEntry("chinese_font_data.bin", "chs_font_small_2bpp_em.bin");
                }
                holder.textHook = new BitPlane(readZipEntry("chinese_font_data.bin", "emerald_hookRenderText_2bpp.bin"),
                        new BitPlane.EventFlag("DecompressGlyph_NormalCallback", 0xE0, 4), new BitPlane.EventFlag("gCurGlyph", 0xD8, 4), new BitPlane.EventFlag("DecompressGlyphTile", 0xDC, 4), new BitPlane.EventFlag("renderTextHookBackOriginal", 0xCC, 4), new BitPlane.EventFlag("FontChsNormal", 0xD0, 4), new BitPlane.EventFlag("FontChsSmall", 0xD4, 4),
                        new BitPlane.EventFlag("textPrinterRegister", 0x02, -1),
                        new BitPlane.EventFlag("originalFunc", 0x56, -1));
                break;
            case FIRE_RED:
                if (compact) {
                    holder.textHook = new BitPlane(readZipEntry("chinese_font_data.bin", "firered_hookRenderText_1bpp.bin"),
                            new BitPlane.EventFlag("renderTextHookBackOriginal", 0xFC, 4), new BitPlane.EventFlag("gGlyphInfo", 0x10C, 4), new BitPlane.EventFlag("DecompressGlyphTile", 0x110, 4), new BitPlane.EventFlag("DecompressGlyph_NormalCallback", 0x100, 4), new BitPlane.EventFlag("FontChsNormal", 0x104, 4), new BitPlane.EventFlag("FontChsSmall", 0x108, 4),
                            new BitPlane.EventFlag("textPrinterRegister", 0x02, -1),
                            new BitPlane.EventFlag("originalFunc", 0x60, -1));
                } else {
                    holder.activity = readZipEntry("chinese_font_data.bin", "chs_font_normal_2bpp_fr.bin");
                    holder.colorSpinner = readZipEntry("chinese_font_data.bin", "chs_font_small_2bpp_fr.bin");
                    holder.textHook = new BitPlane(readZipEntry("chinese_font_data.bin", "firered_hookRenderText_2bpp.bin"),
                            new BitPlane.EventFlag("renderTextHookBackOriginal", 0xE8, 4), new BitPlane.EventFlag("gGlyphInfo", 0xF8, 4), new BitPlane.EventFlag("DecompressGlyphTile", 0xFC, 4), new BitPlane.EventFlag("DecompressGlyph_NormalCallback", 0xEC, 4), new BitPlane.EventFlag("FontChsNormal", 0xF0, 4), new BitPlane.EventFlag("FontChsSmall", 0xF4, 4),
                            new BitPlane.EventFlag("textPrinterRegister", 0x02, -1),
                            new BitPlane.EventFlag("originalFunc", 0x60, -1));
                }
                // FireRed adds the help-system hook in both modes; its offsets do not depend on
                // bit depth.
                holder.helpHook = new BitPlane(readZipEntry("chinese_font_data.bin", "firered_hookHelpSystemRenderPlayerName.bin"),
                        new BitPlane.EventFlag("helpSystemRenderPlayerNameHookBackOriginal", 0x78, 4), new BitPlane.EventFlag("helpSystemRenderBillHookBackOriginal", 0x98, 4), new BitPlane.EventFlag("helpSystemRenderSomeoneHookBackOriginal", 0xB8, 4), new BitPlane.EventFlag("helpSystemRenderDefHookBackOriginal", 0xDC, 4), new BitPlane.EventFlag("decompressAndRenderGlyphHookBackOriginal", 0x104, 4), new BitPlane.EventFlag("decompressAndRenderGlyphHookBackOriginal2", 0x108, 4),
                        new BitPlane.EventFlag("call_chs_DecompressGlyph_Normal", 0xF8, 2));
                break;
            case RUBY:
                if (compact) {
                    holder.drawHook = new BitPlane(readZipEntry("chinese_font_data.bin", "ruby_hookDrawGlyphTiles_1bpp.bin"),
                            new BitPlane.EventFlag("drawGlyphTilesHookBackOriginal", 0x170, 4), new BitPlane.EventFlag("GetCursorTileNum", 0x17C, 4), new BitPlane.EventFlag("DrawGlyphTile_ShadowedFont", 0x184, 4), new BitPlane.EventFlag("UpdateTilemap", 0x188, 4), new BitPlane.EventFlag("FontChsNormal", 0x174, 4), new BitPlane.EventFlag("FontChsSmall", 0x178, 4));
                } else {
                    holder.activity = readZipEntry("chinese_font_data.bin", "chs_font_normal_4bpp.bin");
                    holder.colorSpinner = readZipEntry("chinese_font_data.bin", "chs_font_small_4bpp.bin");
                    holder.drawHook = new BitPlane(readZipEntry("chinese_font_data.bin", "ruby_hookDrawGlyphTiles_4bpp.bin"),
                            new BitPlane.EventFlag("drawGlyphTilesHookBackOriginal", 0x154, 4), new BitPlane.EventFlag("GetCursorTileNum", 0x160, 4), new BitPlane.EventFlag("DrawGlyphTile_ShadowedFont", 0x168, 4), new BitPlane.EventFlag("UpdateTilemap", 0x16C, 4), new BitPlane.EventFlag("FontChsNormal", 0x158, 4), new BitPlane.EventFlag("FontChsSmall", 0x15C, 4));
                }
                // Ruby adds the glyph-width and string-width hooks in both modes.
                holder.glyphWidthHook = new BitPlane(readZipEntry("chinese_font_data.bin", "ruby_hookGetGlyphWidth.bin"), new BitPlane.EventFlag("getGlyphWidthHookBackOriginal", 0x5C, 4));
                holder.strWidthHook = new BitPlane(readZipEntry("chinese_font_data.bin", "ruby_hookGetStringWidth.bin"), new BitPlane.EventFlag("getStringWidthHookBackOriginal", 0x60, 4), new BitPlane.EventFlag("getStringWidthHookBackOriginal2", 0x64, 4));
                break green;
        }
        return holder;
    }

    /**
     * Non-English ROMs are rejected first. A Ruby rebuild falls through to default and gets the
     * unsupported-version message, in line with isSupported.
     */
    public void injectAll(TileFormat out, boolean compact) {
        Constants version = rom.getGameVersion();
        if (!version.isEnglish()) {
            out.log("只支持英文版ROM");
            out.log("中文字库添加失败");
            return;
        }
        green:
        switch (version.getProjectName()) {
            case EMERALD:
                injectEmerald(out, compact);
                return;
            case FIRE_RED:
                injectFireRed(out, compact);
                return;
            case RUBY:
                if (!version.isReBuild()) {
                    injectRuby(out, compact);
                    return;
                }
                // fallthrough
            default:
                break green;
        }
        out.log("不支持的游戏版本");
        out.log("中文字库添加失败");
    }

    /**
     * FireRed counterpart of injectEmeraldRebuild. The first three phases match; the last phase
     * instead finds sFontNormalLatinGlyphs, then the DecompressGlyphTile call, taking gGlyphInfo
     * from r1 at that call. The patching afterwards follows the same aligned or padded redirect
     * and originalFunc copy, and ends with the FireRed-only SaveStatToString and window-info
     * edits.
     */
    public final void injectFireRedRebuild(TileFormat out, boolean compact) {
        // 逆向注入
        RomMapping mapping = rom.getActionList().getMapping();
        int target = mapping.RenderText();
        if (!rom.areValid(target)) {
            out.log("中文字库添加失败");
            return;
        }

        AtomicInteger crAdr = new AtomicInteger(0);
        AtomicInteger decompressGlyphAdr = new AtomicInteger(0);
        AtomicInteger initAdr = new AtomicInteger(0);
        AtomicInteger decompressGlyphTileAdr = new AtomicInteger(0);
        AtomicInteger glyphInfoAdr = new AtomicInteger(0);
        AtomicInteger curGlyphAdr = new AtomicInteger(0);
        AtomicInteger vskipAdr = new AtomicInteger(0);
        AtomicBoolean state = new AtomicBoolean(false);
        AtomicInteger gGlyphAdr = new AtomicInteger(-1);
        Map<Integer, Instruction> records = new LinkedHashMap<>();
        scanBlocks(rom, target, "", ActionListAdapter.fontNormal, 2, (cpu, inst, crAddress, window) -> {
            int romAdr = RomAccessor.clearFlag(inst.getAddress());
            records.put(romAdr, inst);
            String instruction = inst.getMnemonic();
            if (crAdr.get() == 0) {
                if (("").equals(instruction)) {
                    if (cpu.readRegister(inst.getValue(1)) == crAddress) {
                        crAdr.set(romAdr);
                        HexFormat.toHex(romAdr);
                        if (Math.abs(romAdr - target) > 512) {
                            out.log("已存在中文字库，不需要重复添加");
                            cpu.stop();
                        }
                    }
                }
            } else if (gGlyphAdr.get() == -1) {
                if (("str").equals(instruction)) {
                    if (cpu.readRegister(inst.getValue(0)) == crAddress + 1) {
                        gGlyphAdr.set(inst.getValue(1));
                        gGlyphAdr.get();
                    }
                }
            } else if (decompressGlyphAdr.get() == 0) {
                if (("").equals(instruction)) {
                    if (cpu.readRegister(0) == 200) {
                        int initAddress = RomAccessor.clearFlag(inst.getFirstValue());
                        int callback = romAdr + 5;
                        decompressGlyphAdr.set(initAddress);
                        initAdr.set(callback);
                        out.log("DecompressGlyph_Normal:" + HexFormat.toHex(decompressGlyphAdr.get()));
                        HexFormat.toHex(initAdr.get());
                    }
                }
            } else {
                if (state.get()) {
                    state.set(false);
                    if (cpu.readRegister(0) == vskipAdr.get() + 12800) {
                        curGlyphAdr.set(RomAccessor.clearFlag(vskipAdr.get()));
                        out.log("sFontNormalLatinGlyphs:" + HexFormat.toHex(curGlyphAdr.get()));
                    }
                }
                if (curGlyphAdr.get() == 0) {
                    if ("".equals(instruction)) {
                        int arg1 = inst.getValue(1);
                        int arg2 = inst.getValue(2);
                        if (rom.areValid(arg1, arg2)) {
                            // An instruction whose operands 1 and 2 are both valid ROM addresses
                            // makes operand 2 the glyph-table candidate, replacing any earlier
                            // one.
                            vskipAdr.set(arg2);
                        }
                    } else {
                        if (vskipAdr.get() != 0) {
                            ThumbDecoder.Operand cpuValue = inst.lastOperand();
                            if (cpuValue != null) {
                                if (cpuValue.isRegisterOperand()) {
                                    // A later instruction whose last operand is register 0 arms a
                                    // one-step check: on the next instruction the candidate is
                                    // kept only if r0 is 12800 (0x3200) past it, e.g. candidate
                                    // 0x08200000 with r0 0x08203200.
                                    if (cpuValue.value == 0) {
                                        state.set(true);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (("").equals(instruction)) {
                        // With the table known, the call made while r0 is 12800 past the table
                        // supplies DecompressGlyphTile from its target and gGlyphInfo from r1,
                        // then ends the run.
                        if (RomAccessor.clearFlag(cpu.readRegister(0)) == curGlyphAdr.get() + 12800) {
                            int initAddress = RomAccessor.clearFlag(inst.getFirstValue());
                            glyphInfoAdr.set(cpu.readRegister(1));
                            decompressGlyphTileAdr.set(initAddress);
                            out.log("gGlyphInfo:" + HexFormat.toHex(glyphInfoAdr.get()));
                            out.log("DecompressGlyphTile:" + HexFormat.toHex(decompressGlyphTileAdr.get()));
                            cpu.stop();
                        }
                    }
                }
            }
        });

        if (!HexFormat.allNonZero(crAdr, decompressGlyphAdr, initAdr, decompressGlyphTileAdr)) {
            out.log("中文字库添加失败");
            return;
        }

        EmptyHolder holder = createHolder(compact);
        BitPlane textHookData = holder.textHook;
        byte[] chsNormal = holder.activity;
        byte[] chsSmall = holder.colorSpinner;

        int size = chsNormal.length + chsSmall.length + textHookData.size;
        int target2;
        if (rom.size() < 0x2000000) {
            out.log("");
            int romSize = rom.size();
            if ((0x2000000 - rom.size()) >= size) {
                target2 = HexFormat.alignTo4(romSize);
            } else {
                target2 = allocateAt(size, 0);
                if (target2 == -1) {
                    out.log("空间不足，无法添加中文字库");
                    return;
                }
            }
        } else {
            target2 = allocateFree(size);
            if (target2 == -1) {
                out.log("空间不足，无法添加中文字库");
                return;
            }
        }
        boolean rom4byte = crAdr.get() % 4 == 0;
        int oldChecksum = rom4byte ? 1 : 0;

        int fontSmall = chsNormal.length + target2;
        textHookData.setSymbol("FontChsNormal", target2);
        textHookData.setSymbol("FontChsSmall", fontSmall);
        // Return address and redirect layout follow the same alignment rule as the Emerald
        // rebuild: return at crAdr + 8 when aligned, + 10 otherwise.
        textHookData.setSymbol("renderTextHookBackOriginal", crAdr.get() + (rom4byte ? 8 : 10));
        textHookData.setSymbol("gGlyphInfo", glyphInfoAdr.get());
        textHookData.setSymbol("DecompressGlyphTile", decompressGlyphTileAdr.get() | 1);
        textHookData.setSymbol("DecompressGlyph_NormalCallback", initAdr.get());

        Instruction inst1 = records.get(crAdr.get());
        Register ld1 = Register.of(inst1.getValue(0));
        Register ld2 = Register.of(gGlyphAdr.get());

        textHookData.setBytes("textPrinterRegister", ElementConsumer.encodeMovReg(ld1.R5, ld2));
        int r = oldChecksum != 0 ? 4 : 5;
        boolean start = false;

        ByteBuilder func = new ByteBuilder();
        if (r == 4) {
            func.writeByte((byte) 0xc0);
            func.writeByte((byte) 0x46);
        }

        for (Map.Entry<Integer, Instruction> next : records.entrySet()) {
            if (r == 0) {
                break;
            }
            if (!start) {
                start = next.getKey().equals(crAdr.get());
            }
            if (start) {
                func.append(next.getValue().getBytes());
                r--;
            }
        }
        byte[] bytes = func.toByteArray();

        textHookData.setBytes("originalFunc", bytes);
        rom.write(target2, chsNormal);
        rom.write(fontSmall, chsSmall);

        int offset2 = target2 + (chsNormal.length + chsSmall.length);

        rom.write(crAdr.get(), ElementConsumer.encodeLdrLiteral(ld1, oldChecksum != 0 ? 0 : 4));
        rom.write(crAdr.get() + 2, ElementConsumer.encodeMovReg(ld2.PC, ld1));
        if (oldChecksum != 0) {
            rom.writeIntLE(crAdr.get() + 4, offset2);
        } else {
            rom.writeShortLE(crAdr.get() + 4, 0x46c0);
            rom.writeIntLE(crAdr.get() + 6, offset2);
        }

        rom.write(offset2, textHookData.getData());

        int offsetX = textHookData.size;
        int saveStat = mapping.SaveStatToString();
        if (saveStat > 0) {
            // Rewritten only when the halfword still reads 0x200a; writeShortLE of 0x2000 puts
            // 0x00 at +260 and 0x20 at +261, the same zero byte the non-rebuild path writes at
            // +260.
            if (rom.readShort(saveStat + 260) == 0x200a) {
                rom.writeShortLE(saveStat + 260, 0x2000);
            }
        }
        int sTextOnWindowsInfoNormal = mapping.sTextOnWindowsInfo_Normal();
        if (sTextOnWindowsInfoNormal > 0) {
            // Six bytes 12 apart, from +37 to +97, are set to 1, as the non-rebuild path does.
            rom.writeByte(sTextOnWindowsInfoNormal + 37, 1);
            rom.writeByte(sTextOnWindowsInfoNormal + 49, 1);
            rom.writeByte(sTextOnWindowsInfoNormal + 61, 1);
            rom.writeByte(sTextOnWindowsInfoNormal + 73, 1);
            rom.writeByte(sTextOnWindowsInfoNormal + 85, 1);
            rom.writeByte(sTextOnWindowsInfoNormal + 97, 1);
        }

        out.log("中文大字体，中文小字体添加成功");
        out.log("中文标点符号添加成功");
        out.log("中文字库添加完毕");
    }

    /**
     * Rebuild ROMs go to the tracing injector. Otherwise fixed offsets from RenderText,
     * HelpSystemRenderText and DecompressAndRenderGlyph are used. The layout is normal font, small
     * font, text hook, help hook, back to back, and each hooked site gets a patch followed by a
     * pointer into one of the hooks.
     */
    public final void injectFireRed(TileFormat out, boolean compact) {
        if (rom.getGameVersion().isReBuild()) {
            injectFireRedRebuild(out, compact);
            return;
        }
        RomMapping mapping = rom.getActionList().getMapping();
        int target = mapping.RenderText();
        int start = mapping.DecompressGlyphTile();

        Pair<TextChangedDefaults, Integer> pair = findExisting(rom, target, start);
        boolean hasFont = false;
        if (pair.first != TextChangedDefaults.NONE) {
            if (pair.first != TextChangedDefaults.GAIN && (!compact || pair.first != TextChangedDefaults.OPTIMIZE)) {
                out.log("已存在中文字库，不需要重复添加");
                return;
            }
            hasFont = true;
        }

        EmptyHolder holder = createHolder(compact);
        int index = 0;
        BitPlane textHookData = holder.textHook;
        BitPlane helpHookData = holder.helpHook;
        byte[] chsNormal = holder.activity;
        byte[] chsSmall = holder.colorSpinner;
        if (hasFont) {
            int font = pair.second;
            // Missing mapping entries come back as 0 and are dropped; insertion order makes the
            // first present table, normal font first, the one that gets the refreshed glyphs 64
            // bytes in.
            Set<Integer> set = new LinkedHashSet<>();
            set.add(mapping.sFontNormalLatinGlyphs());
            set.add(mapping.sFontNormalCopy1LatinGlyphs());
            set.add(mapping.sFontMaleLatinGlyphs());
            set.add(mapping.sFontFemaleLatinGlyphs());
            set.remove(0);
            if (!set.isEmpty()) {
                int glyphs = set.iterator().next() + 64;
                byte[] data = readZipEntry("font_01_1a.bin", "firered_font_01_1a.bin");
                rom.write(glyphs, data);
            }
            index = font;
        } else {
            // Unlike Emerald, the fresh-install size also counts the help hook, which is written
            // after the text hook.
            int size = chsNormal.length + chsSmall.length + textHookData.size + helpHookData.size;
            if (rom.size() < 0x2000000) {
                out.log("");
                int romSize = rom.size();
                if ((0x2000000 - rom.size()) >= size) {
                    index = HexFormat.alignTo4(romSize);
                } else {
                    index = allocateAt(size, 0);
                    if (index == -1) {
                        out.log("空间不足，无法添加中文字库");
                        return;
                    }
                }
            } else {
                index = allocateFree(size);
                if (index == -1) {
                    out.log("空间不足，无法添加中文字库");
                    return;
                }
            }
        }
        int num = 0;
        rom.writeAt(target + 176, new byte[num]);

        int fontSmall = chsNormal.length + index;
        textHookData.setSymbol("FontChsNormal", index);
        textHookData.setSymbol("FontChsSmall", fontSmall);
        textHookData.setSymbol("renderTextHookBackOriginal", target + 188);
        textHookData.setSymbol("gGlyphInfo", 50347424);
        textHookData.setSymbol("DecompressGlyphTile", start | 1);
        textHookData.setSymbol("DecompressGlyph_NormalCallback", target + 1105);

        rom.write(index, chsNormal);
        rom.write(fontSmall, chsSmall);

        // offset is the running length from index and offset2 the absolute address: the text hook
        // sits at index + both font lengths, and offset then grows by the hook size so the help
        // hook follows it.
        int offset = chsNormal.length + chsSmall.length;
        int offset2 = index + offset;
        rom.write(offset2, textHookData.getData());
        offset += textHookData.size;
        rom.writeIntLE(target + 184, offset2);

        int render = mapping.HelpSystemRenderText();
        int decompress = mapping.DecompressAndRenderGlyph();
        if (hasFont) {
            rom.write(render + 54, new byte[num]);
            rom.write(render + 880, new byte[num]);
        } else {
            int save = mapping.SaveStatToString();
            int text = mapping.sTextOnWindowsInfo_Normal();
            rom.writeByte(save + 260, 0);
            rom.writeByte(text + 37, 1);
            rom.writeByte(text + 49, 1);
            rom.writeByte(text + 61, 1);
            rom.writeByte(text + 73, 1);
            rom.writeByte(text + 85, 1);
            rom.writeByte(text + 97, 1);
        }
        // Each help-system return address is a fixed offset past the spot whose redirect jumps
        // into the help hook.
        helpHookData.setSymbol("helpSystemRenderPlayerNameHookBackOriginal", render + 156);
        helpHookData.setSymbol("helpSystemRenderBillHookBackOriginal", render + 244);
        helpHookData.setSymbol("helpSystemRenderSomeoneHookBackOriginal", render + 288);
        helpHookData.setSymbol("helpSystemRenderDefHookBackOriginal", render + 764);
        helpHookData.setSymbol("decompressAndRenderGlyphHookBackOriginal", decompress + 56);
        helpHookData.setSymbol("decompressAndRenderGlyphHookBackOriginal2", decompress + 64);

        // Only the 1bpp help hook has this symbol filled; in the other mode it keeps whatever the
        // asset holds.
        if (compact) {
            helpHookData.setSymbol("call_chs_DecompressGlyph_Normal", 65222);
        }

        offset2 = index + offset;
        offset += helpHookData.size;
        rom.write(offset2, helpHookData.getData());
        rom.writeAt(render + 146, new byte[num]);
        // Each redirect is a patch followed by a word pointing at a fixed entry inside the help
        // hook: +92, +124, +156 and +188 for the four HelpSystemRenderText sites, +224 for
        // DecompressAndRenderGlyph.
        rom.writeIntLE(render + 152, offset2 + 92);
        rom.writeAt(render + 236, new byte[num]);
        rom.writeIntLE(render + 240, offset2 + 124);
        rom.writeAt(render + 278, new byte[num]);
        rom.writeIntLE(render + 284, offset2 + 156);
        rom.writeAt(render + 754, new byte[num]);
        rom.writeIntLE(render + 760, offset2 + 188);
        rom.writeAt(decompress + 46, new byte[num]);
        rom.writeIntLE(decompress + 52, offset2 + 224);

        ActionListAdapter.flag = true;

        if (hasFont) {
            out.log("中文字库优化成功");
        } else {
            out.log("中文大字体，中文小字体添加成功");
            out.log("中文标点符号添加成功");
            out.log("中文字库添加完毕");
        }
    }

    /**
     * Ruby hooks DrawGlyphTiles and two width routines at fixed addresses; findExisting is given
     * DrawGlyphTile_ShadowedFont as the instruction to stop at. A reinstall only reuses the old
     * font address, with no Latin glyph refresh. Layout: normal font, small font, draw hook,
     * glyph-width hook, string-width hook, back to back.
     */
    public final void injectRuby(TileFormat out, boolean compact) {
        RomMapping mapping = rom.getActionList().getMapping();
        int target = mapping.DrawGlyphTiles();
        int start = mapping.DrawGlyphTile_ShadowedFont();

        Pair<TextChangedDefaults, Integer> pair = findExisting(rom, target, start);
        boolean hasFont = false;
        if (pair.first != TextChangedDefaults.NONE) {
            if (pair.first != TextChangedDefaults.GAIN && (!compact || pair.first != TextChangedDefaults.OPTIMIZE)) {
                out.log("已存在中文字库，不需要重复添加");
                return;
            }
            hasFont = true;
        }

        EmptyHolder holder = createHolder(compact);
        BitPlane drawHookData = holder.drawHook;
        BitPlane glyphWidthHookData = holder.glyphWidthHook;
        BitPlane strWidthHookData = holder.strWidthHook;
        byte[] chsNormal = holder.activity;
        byte[] chsSmall = holder.colorSpinner;
        int index = 0;
        if (hasFont) {
            index = pair.second;
        } else {
            int size = chsNormal.length + chsSmall.length + drawHookData.size + glyphWidthHookData.size
                    + strWidthHookData.size;
            if (rom.size() < 0x2000000) {
                out.log("");
                int romSize = rom.size();
                if ((0x2000000 - rom.size()) >= size) {
                    index = HexFormat.alignTo4(romSize);
                } else {
                    index = allocateAt(size, 0);
                    if (index == -1) {
                        out.log("空间不足，无法添加中文字库");
                        return;
                    }
                }
            } else {
                index = allocateFree(size);
                if (index == -1) {
                    out.log("空间不足，无法添加中文字库");
                    return;
                }
            }
        }
        int cursor = mapping.sub_80451A0();

        rom.writeAt(index, chsNormal);
        rom.writeAt(index + chsNormal.length, chsSmall);

        // Return addresses sit past each patched span: DrawGlyphTiles + 8, 18664 + 8 = 18672 for
        // glyph width, and 19660 + 10 = 19670 and 19660 + 18 = 19678 for string width. The other
        // fixed values set here are odd, like start + 1, so they keep the Thumb bit.
        drawHookData.setSymbol("drawGlyphTilesHookBackOriginal", target + 8);
        drawHookData.setSymbol("GetCursorTileNum", 27097);
        drawHookData.setSymbol("DrawGlyphTile_ShadowedFont", start + 1);
        drawHookData.setSymbol("UpdateTilemap", 26965);
        drawHookData.setSymbol("FontChsNormal", index);
        drawHookData.setSymbol("FontChsSmall", index + chsNormal.length);
        glyphWidthHookData.setSymbol("getGlyphWidthHookBackOriginal", 18672);
        strWidthHookData.setSymbol("getStringWidthHookBackOriginal", 19670);
        strWidthHookData.setSymbol("getStringWidthHookBackOriginal2", 19678);

        int offset = index + (chsNormal.length + chsSmall.length);
        rom.writeAt(target, new byte[0]);
        // Each redirect stores its hook address plus 1 four bytes after the patched spot, and
        // offset then moves past that hook so the next one follows directly.
        rom.writeIntLE(target + 4, offset + 1);
        rom.writeAt(offset, drawHookData.getData());
        offset += drawHookData.size;

        int width = 18664;
        rom.writeAt(width, new byte[0]);
        rom.writeIntLE(width + 4, offset + 1);
        rom.writeAt(offset, glyphWidthHookData.getData());
        offset += glyphWidthHookData.size;

        width = 19660;
        rom.writeAt(width, new byte[0]);
        rom.writeIntLE(width + 4, offset + 1);
        rom.writeAt(offset, strWidthHookData.getData());

        // Two bytes at fixed offsets from sub_80451A0 are set on every run, fresh or reinstall.
        rom.writeByte(cursor + 490, 50);
        rom.writeByte(cursor + 552, 6);

        ActionListAdapter.flag = true;

        if (hasFont) {
            out.log("中文字库优化成功");
        } else {
            out.log("中文标点符号添加成功");
            out.log("中文大字体，中文小字体添加成功");
            out.log("中文字库添加完毕");
        }
    }

    /**
     * Used once the ROM already fills 0x2000000 bytes; passes 0x1000000 where allocateAt passes
     * its count, and callers treat -1 as no room.
     */
    public final int allocateFree(int size) {
        return rom.safeFindFree(size, 0x1000000, 0xFF, -1);
    }

    /**
     * The injectors always pass 0 for count and abort when -1 comes back.
     */
    public final int allocateAt(int size, int count) {
        return rom.safeFindFree(size, count, 0xFF, -1);
    }
}
