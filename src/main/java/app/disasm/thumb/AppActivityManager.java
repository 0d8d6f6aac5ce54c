/*
 * Emulates a small set of GBA BIOS software-interrupt calls for a Thumb CPU model, and holds
 * lookup tables that give each interrupt code a name and a description of its register inputs and
 * outputs. The callBios method reads its arguments from the CPU's registers, does the work in
 * Java, and writes results back into registers or into CPU memory. The two maps are built once in
 * the static initializer and are keyed by the same codes that callBios switches on.
 */
package app.disasm.thumb;

import java.util.HashMap;
import java.util.Map;

import app.codec.lz77.Lz77Codec;

/**
 * Stateless holder: every member is static, so no instance is needed to call into it.
 */
public class AppActivityManager {

    /**
     * Maps an interrupt code (0x00–0x29) to its BIOS routine name; codes 0x26 and 0x27 have no
     * entry, so lookups for them return null.
     */
    public static final Map<Integer, String> BIOS_NAMES;
    /**
     * Maps the same interrupt codes as BIOS_NAMES to a human-readable description that lists the
     * input and output registers, with lines separated by newlines.
     */
    public static final Map<Integer, String> BIOS_DOCS;

    static {

        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // runs the put calls.
        BIOS_NAMES = new HashMap<Integer, String>() {{
            put(0x00, "SoftReset");
            put(0x01, "RegisterRamReset");
            put(0x02, "Halt");
            put(0x03, "Stop/Sleep");
            put(0x04, "IntrWait");
            put(0x05, "VBlankIntrWait");
            put(0x06, "Div");
            put(0x07, "DivArm");
            put(0x08, "Sqrt");
            put(0x09, "ArcTan");
            put(0x0A, "ArcTan2");
            put(0x0B, "CpuSet");
            put(0x0C, "CpuFastSet");
            put(0x0D, "BiosChecksum");
            put(0x0E, "BgAffineSet");
            put(0x0F, "ObjAffineSet");
            put(0x10, "BitUnPack");
            put(0x11, "LZ77UnCompWram");
            put(0x12, "LZ77UnCompVram");
            put(0x13, "HuffUnComp");
            put(0x14, "RLUnCompWram");
            put(0x15, "RLUnCompVram");
            put(0x16, "Diff8bitUnFilterWram");
            put(0x17, "Diff8bitUnFilterVram");
            put(0x18, "Diff16bitUnFilter");
            put(0x19, "SoundBiasChange");
            put(0x1A, "SoundDriverInit");
            put(0x1B, "SoundDriverMode");
            put(0x1C, "SoundDriverMain");
            put(0x1D, "SoundDriverVSync");
            put(0x1E, "SoundChannelClear");
            put(0x1F, "MidiKey2Freq");
            put(0x20, "MusicPlayerOpen");
            put(0x21, "MusicPlayerStart");
            put(0x22, "MusicPlayerStop");
            put(0x23, "MusicPlayerContinue");
            put(0x24, "MusicPlayerFadeOut");
            put(0x25, "MultiBoot");
            put(0x28, "SoundDriverVSyncOff");
            put(0x29, "SoundDriverVSyncOn");
        }};

        BIOS_DOCS = new HashMap<Integer, String>() {{
            put(0x00, "重置GBA，然后如果0x03007FFA处的值为0则跳转到0x08000000运行，否则跳转到0x02000000运行。");
            put(0x01, "重置RAM内存或I/O寄存器。\n输入：\nr0: 重置标识");
            put(0x02, "停止CPU运行，直到发生中断。");
            put(0x03, "停止CPU和LCD运行，直到发生启用的中断。");
            put(0x04, "等待中断发生。\n输入：\nr0: 0表示等待指定中断信号，非0表示等待任意中断信号\nr1: 指定的中断标识");
            put(0x05, "等待VBlank中断发生。");
            put(0x06, "除法运算。\n输入：\nr0: 被除数\nr1: 除数\n输出：\nr0: 商\nr1: 余数");
            put(0x07, "使用ARM CPU加速执行的有符号数除法运算。\n输入：\nr0: 被除数\nr1: 除数\n输出：\nr0: 商\nr1: 余数");
            put(0x08, "计算平方根。\n输入：\nr0: 要计算的数\n输出：\nr0: 平方根");
            put(0x09, "计算反正切。\n输入：\nr0: 正切值\n输出：\nr0: 角度（单位是1/256度）");
            put(0x0A, "计算反正切。\n输入：\nr0: x坐标\nr1: y坐标\n输出：\nr0: 角度（单位是1/256度）");
            put(0x0B, "内存数据复制。支持16位和32位数据的快速复制。\n输入：\nr0: 源地址\nr1: 目标地址\nr2: 复制的数量和模式。其中低16位表示数量，当第26位是0时表示16位（2字节）模式，否则是32位（4字节）模式。");
            put(0x0C, "快速内存数据复制。只支持32位数据的快速复制。\n输入：\nr0: 源地址\nr1: 目标地址\nr2: 复制的数量");
            put(0x0D, "获取BIOS校验和。\n输出：\nr0: 32位校验和");
            put(0x0E, "计算bg的仿射变换参数，用于旋转和平移。\n输入：\nr0: 源地址\nr1: 目标地址\nr2: 计算的次数\nr3: 每次计算的偏移量（字节）");
            put(0x0F, "计算obj的仿射变换参数，用于旋转、缩放等变换。\n输入：\nr0: 源地址\nr1: 目标地址\nr2: 计算的次数\nr3: 每次计算的偏移量（字节）");
            put(0x10, "解压位压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址\nr2: 解压参数");
            put(0x11, "以8位数据块解压LZ77压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x12, "以16位数据块解压LZ77压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x13, "解压哈夫曼压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x14, "以8位数据块解压RLE压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x15, "以16位数据块解压RLE压缩数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x16, "以8位数据块解压8位差分编码数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x17, "以16位数据块解压8位差分编码数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x18, "以16位数据块解压16位差分编码数据。\n输入：\nr0: 源地址\nr1: 目标地址");
            put(0x19, "设置声偏。\n输入：\nr0: 偏移量（0x0~0x200）");
            put(0x1A, "初始化内置声音驱动程序。\n输入：\nr0: 声音区域内存地址");
            put(0x1B, "设置内置声音驱动程序的操作模式。\n输入：\nr0: 模式");
            put(0x1C, "声音驱动程序的主函数，每次VBlank期间调用它来渲染声音。");
            put(0x1D, "用于与VBlank同步的声音驱动函数。确保声音输出与屏幕的刷新率同步。");
            put(0x1E, "清除所有声音通道。");
            put(0x1F, "将MIDI键值转换为频率值。\n输入：\nr0: MIDI键值\nr1: 音高\n输出：\nr0: 频率值");
            put(0x20, "打开并初始化音乐播放器。\n输入：\nr0: 音乐播放器内部使用的内存区域");
            put(0x21, "开始播放音乐。\n输入：\nr0: 音乐数据地址\nr1: 播放模式");
            put(0x22, "停止音乐播放。");
            put(0x23, "继续播放音乐。");
            put(0x24, "使音乐淡出并停止。\n输入：\nr0: 淡出速度");
            put(0x25, "用于通过GBA的多台设备之间的连接线来启动程序（通常用于多机联机游戏）。\n输入：\nr0: MultiBoot参数地址");
            put(0x28, "禁用声音驱动程序的VSync同步。");
            put(0x29, "启用声音驱动程序的 VSync 同步。");
        }};
    }

    /**
     * Dispatches on the interrupt code; codes without a case, such as 0x04, 0x05 and 0x0D, fall
     * through to default and leave the CPU unchanged.
     */
    public static void callBios(ThumbCpu cpu, int code) {
        switch (code) {
            // Reset, RAM reset, Halt and Stop are not emulated; they are only reported to the CPU.
            case 0x00:
                cpu.reportUnknown();
                break;
            case 0x01:
                cpu.reportUnknown();
                break;
            case 0x02:
                cpu.reportUnknown();
                break;
            case 0x03:
                cpu.reportUnknown();
                break;
            // Div: r0 is divided by r1, giving quotient in r0, remainder in r1 and absolute
            // quotient in r3; e.g. r0=-7, r1=2 gives r0=-3, r1=-1, r3=3.
            case 0x06: {
                int numerator = cpu.readRegister(0);
                int denominator = cpu.readRegister(1);
                // A zero divisor skips the whole block, so r0, r1 and r3 keep their old values and
                // no exception is thrown.
                if (denominator != 0) {
                    int quotient = numerator / denominator;
                    cpu.setRegisterChained(0, quotient);
                    cpu.setRegisterChained(1, numerator % denominator);
                    // Math.abs(Integer.MIN_VALUE) stays negative, so r3 is negative when the
                    // quotient is MIN_VALUE (e.g. MIN_VALUE / 1).
                    cpu.setRegisterChained(3, Math.abs(quotient));
                }
            }
            break;
            case 0x07: {
                // DivArm uses the same arithmetic as Div with the registers swapped: the numerator
                // is taken from r1 and the denominator from r0, and the quotient is written to r1
                // and the remainder to r0.
                int numerator = cpu.readRegister(1);
                int denominator = cpu.readRegister(0);
                if (denominator != 0) {
                    int quotient = numerator / denominator;
                    cpu.setRegisterChained(1, quotient);
                    cpu.setRegisterChained(0, numerator % denominator);
                    cpu.setRegisterChained(3, Math.abs(quotient));
                }
            }
            break;
            case 0x08:
                // The register is read as a signed int, so a value with bit 31 set makes Math.sqrt
                // return NaN, which the cast turns into 0.
                cpu.setRegisterChained(0, (int) Math.sqrt(cpu.readRegister(0)));
                break;
            case 0x09: {
                int angleRadians = cpu.readRegister(0);
                // The atan result is truncated to an int before π is added, so only -1, 0 or 1
                // reach the scaling; r0=1 gives atan≈0.785→0, then (0+π)·32768/π = 32768.
                cpu.setRegisterChained(0, (int) (
                        ((int) Math.atan(angleRadians) + Math.PI) * 32768 / Math.PI
                ));
            }
            break;
            case 0x0A: {
                int x = cpu.readRegister(0);
                int y = cpu.readRegister(1);
                // Same scaling with atan2(y, x), whose truncated result lies between -3 and 3;
                // e.g. x=-1, y=0 gives atan2=π→3, so (3+π)·32768/π ≈ 64058.
                cpu.setRegisterChained(0, (int) (((int) Math.atan2(y, x) + Math.PI) * 32768 / Math.PI));
            }
            break;
            case 0x0B: {
                int src = cpu.readRegister(0);
                int dst = cpu.readRegister(1);
                int ctrl = cpu.readRegister(2);
                // The low 21 bits of r2 are the unit count, bit 24 keeps the source address fixed
                // (fill mode), and bit 26 selects 32-bit units instead of 16-bit ones.
                int count = ctrl & 0x1FFFFF;
                boolean srcFixed = (ctrl & (1 << 24)) != 0;
                boolean is32 = (ctrl & (1 << 26)) != 0;
                if (is32) {
                    // A misaligned source or destination returns from callBios at once, and
                    // nothing is copied.
                    if ((src & 3) != 0 || (dst & 3) != 0) {
                        return;
                    }
                    // A count of 0 copies nothing; a fixed source repeats the same word into every
                    // destination slot.
                    for (int i = 0; i < count; i++) {
                        cpu.writeWord(dst, cpu.readWord(src));
                        if (!srcFixed) src += 4;
                        dst += 4;
                    }
                } else {
                    if ((src & 1) != 0 || (dst & 1) != 0) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        cpu.writeHalfWord(dst, cpu.readHalfWord(src));
                        if (!srcFixed) src += 2;
                        dst += 2;
                    }
                }
            }
            break;
            case 0x0C: {
                int src = cpu.readRegister(0);
                int dst = cpu.readRegister(1);
                int ctrl = cpu.readRegister(2);
                int count = (ctrl & 0x1FFFFF);
                boolean srcFixed = (ctrl & (1 << 24)) != 0;
                // CpuFastSet always copies words, so both addresses must be 4-byte aligned or the
                // call returns without copying.
                if ((src & 3) != 0 || (dst & 3) != 0) {
                    return;
                }
                // copy in blocks of 8 words
                count = (count + 7) & ~7;
                for (int i = 0; i < count; i++) {
                    cpu.writeWord(dst, cpu.readWord(src));
                    if (!srcFixed) src += 4;
                    dst += 4;
                }
            }
            break;
            case 0x11: {
                int src = cpu.readRegister(0);
                int dst = cpu.readRegister(1);
                // Lz77Codec decodes the stream found in CPU memory at src, and the whole result is
                // written at dst; the Wram (0x11) and Vram (0x12) cases follow this same path.
                byte[] dstArray = Lz77Codec.decompress(cpu.getMemory(), src);
                cpu.writeBytes(dst, dstArray);
            }
            break;
            case 0x12: {
                int src = cpu.readRegister(0);
                int dst = cpu.readRegister(1);
                byte[] dstArray = Lz77Codec.decompress(cpu.getMemory(), src);
                cpu.writeBytes(dst, dstArray);
            }
            break;
            default:
                break;
        }
    }
}
