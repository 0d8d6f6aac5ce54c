package app.disasm.thumb;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one decoded Thumb instruction into human-readable lines, in the same Chinese wording the
 * UI shows. The first line names the operation and the following lines spell out its effect.
 */
public class SymbolResolver {

    /**
     * Never returns null. A null instruction, or a pattern no case matches, yields an empty list.
     * Each case reads operands by fixed index, so the decoder must supply at least that many
     * operands for the pattern, or get() throws.
     */
    @NonNull
    public static List<String> resolve(ThumbDecoder.Instruction instruction) {
        List<String> operationDescriptions = new ArrayList<>();
        if (instruction == null) {
            return operationDescriptions;
        }
        List<ThumbDecoder.Operand> operands = instruction.getOperands();
        // Cases match the decoder's pattern strings exactly, spacing and placeholder letters
        // included. A pattern that differs by one character falls to default and gets no
        // description.
        switch (instruction.getFormat()) {
            case "mov %r8, %O":
                operationDescriptions.add("赋值运算（Move）。");
                operationDescriptions.add(formatBinary(operands, "="));
                break;
            case "add %r8, %O":
                operationDescriptions.add("加法运算（Addition）。");
                operationDescriptions.add(formatBinary(operands, "+"));
                break;
            case "sub %r8, %O":
                operationDescriptions.add("减法运算（Subtraction）。");
                operationDescriptions.add(formatBinary(operands, "-"));
                break;
            case "mul %r0, %r3":
                operationDescriptions.add("乘法运算（Multiply）。");
                operationDescriptions.add(formatBinary(operands, "*"));
                break;
            case "lsl %r0, %r3, %o":
                operationDescriptions.add("左移（Logical Shift Left）。左移不分算术还是逻辑，低位直接补0。");
                operationDescriptions.add(formatBinary(operands, "<<"));
                break;
            case "asr %r0, %r3, %o":
                operationDescriptions.add("算术右移（Arithmetic Shift Right）。高位补0。");
                operationDescriptions.add(formatBinary(operands, ">>"));
                break;
            case "lsr %r0, %r3, %o":
                operationDescriptions.add("逻辑右移（Logical Shft Right）。高位用符号位填补。");
                operationDescriptions.add(formatBinary(operands, ">>"));
                break;
            case "mov %h07, %h36":
                operationDescriptions.add("赋值运算（Move）。");
                operationDescriptions.add(formatBinary(operands, "="));
                break;
            case "add %h07, %h36":
                operationDescriptions.add("加法运算（Addition）。");
                operationDescriptions.add(formatBinary(operands, "+"));
                break;
            case "cmp %h07, %h36":
                operationDescriptions.add("比较（Compare）。");
                // Operand 0 is the minuend and operand 1 the subtrahend, so "r0, r1" reads
                // "(r0-r1)与0作比较".
                operationDescriptions.add("(" + operands.get(0).getText() + "-" + operands.get(1).getText() + ")与0作比较");
                break;
            case "lsl %r0, %r3":
                operationDescriptions.add("左移（Logical Shift Left）。左移不分算术还是逻辑，低位直接补0。");
                operationDescriptions.add(formatBinary(operands, "<<"));
                break;
            case "lsr %r0, %r3":
                operationDescriptions.add("逻辑右移（Logical Shft Right）。高位用符号位填补。");
                operationDescriptions.add(formatBinary(operands, ">>"));
                break;
            case "asr %r0, %r3":
                operationDescriptions.add("算术右移（Arithmetic Shift Right）。高位补0。");
                operationDescriptions.add(formatBinary(operands, ">>"));
                break;
            case "add %r0, %r3, %i":
                operationDescriptions.add("加法运算（Addition）。");
                operationDescriptions.add(formatBinary(operands, "+"));
                break;
            case "sub %r0, %r3, %i":
                operationDescriptions.add("减法运算（Subtraction）。");
                operationDescriptions.add(formatBinary(operands, "-"));
                break;
            case "add %r0, %r3, %r6":
                operationDescriptions.add("加法运算（Addition）。");
                operationDescriptions.add(formatBinary(operands, "+"));
                break;
            case "sub %r0, %r3, %r6":
                operationDescriptions.add("减法运算（Subtraction）。");
                operationDescriptions.add(formatBinary(operands, "-"));
                break;
            case "cmp %r8, %O":
                operationDescriptions.add("比较（Compare）。");
                operationDescriptions.add("(" + operands.get(0).getText() + "-" + operands.get(1).getText() + ")与0作比较");
                break;
            case "neg %r0, %r3":
                operationDescriptions.add("取负（Negate）。");
                operationDescriptions.add(operands.get(0).getText() + " = -(" + operands.get(1).getText() + ")");
                break;
            case "add sp, %s":
                operationDescriptions.add("加法运算（Addition）。其中sp是堆栈指针");
                // Operand 0 is expected to be sp itself, so only operand 1, the offset, is
                // printed.
                operationDescriptions.add("sp = sp + " + operands.get(1).getText());
                break;
            case "ldr %r8, [sp, %w]":
                operationDescriptions.add("加载字（Load Register）。读取4字节数据。其中sp是堆栈指针");
                // Operand 1 is the base and operand 2 the offset. Both are printed as text, and no
                // address is computed here.
                operationDescriptions.add("从(" + operands.get(1).getText() + "+" + operands.get(2).getText() + ")地址读取4字节数据到" + operands
                        .get(0).getText() + "寄存器");
                break;
            case "add %r8, pc, %w (=%K)":
                operationDescriptions.add("加法运算（Addition）。其中pc是程序计数器");
                // Operand 1 is skipped, so the line relies on operand 0 being the destination and
                // operand 2 the offset.
                operationDescriptions.add(operands.get(0).getText() + " = (当前地址 + " + operands.get(2).getText() + ")");
                break;
            case "add %r8, sp, %w":
                operationDescriptions.add("加法运算（Addition）。其中sp是堆栈指针");
                operationDescriptions.add(operands.get(0).getText() + " = (sp + " + operands.get(2).getText() + ")");
                break;
            case "ldr %r8, [%I] (=%J)":
                operationDescriptions.add("加载寄存器（Load Register）。读取4字节数据。");
                operationDescriptions.add("从" + operands.get(1).getText() + "地址读取4字节数据到" + operands.get(0).getText() + "寄存器");
                break;
            case "str %r8, [sp, %w]":
                operationDescriptions.add("存储字（Store Register）。写入4字节数据。其中sp是堆栈指针");
                operationDescriptions.add("写入" + operands.get(0).getText() + "到(" + operands.get(1).getText() + "+" + operands.get(2)
                        .getText() + ")地址");
                break;
            case "ror %r0, %r3":
                operationDescriptions.add("循环右移（Rotate Right）。被移出的位会重新插入到最高位，而不是丢弃。");
                operationDescriptions.add(formatBinary(operands, ">>"));
                break;
            case "mvn %r0, %r3":
                operationDescriptions.add("取反（Move Not）。即：非运算。");
                operationDescriptions.add(formatBinary(operands, "~"));
                break;
            case "and %r0, %r3":
                operationDescriptions.add("与运算（AND）。");
                operationDescriptions.add(formatBinary(operands, "&"));
                break;
            case "bic %r0, %r3":
                operationDescriptions.add("按位清除（Bit Clear）。");
                operationDescriptions.add(operands.get(0).getText() + " = " + operands.get(0).getText() + " & ~(" + operands.get(1)
                        .getText() + ")");
                break;
            case "orr %r0, %r3":
                operationDescriptions.add("或运算（OR）。");
                operationDescriptions.add(formatBinary(operands, "|"));
                break;
            case "eor %r0, %r3":
                operationDescriptions.add("异或运算（Exclusive OR）。");
                operationDescriptions.add(formatBinary(operands, "^"));
                break;
            case "ldrh %r0, [%r3, %r6]":
                operationDescriptions.add("加载半字（Load Halfword）。读取2字节数据。");
                operationDescriptions.add(
                        "从(" + operands.get(1).getText() + "+" + operands.get(2).getText() + ")地址读取2字节数据到" + operands
                                .get(0).getText() + "寄存器");
                break;
            case "swi %m":
                // The raw value field is the lookup key, not the displayed text. If no name is
                // registered for it, nothing at all is added, not even the header line, so the
                // list stays empty.
                int i = operands.get(0).value;
                String name = AppActivityManager.BIOS_NAMES.get(i);
                if (name != null) {
                    operationDescriptions.add("BIOS函数（Software Interrupt）。");
                    operationDescriptions.add("调用" + name + "函数");
                    operationDescriptions.add(AppActivityManager.BIOS_DOCS.get(i));
                }
                break;
            // The byte and word forms share one pattern, so the mnemonic decides. Only the exact
            // "ldrb" takes the 1-byte wording, and every other mnemonic is described as a 4-byte
            // word load.
            case "ldr%B %r0, [%r3, %p]":
            case "ldr%b %r0, [%r3, %r6]":
                if (instruction.getMnemonic().equals("ldrb")) {
                    operationDescriptions.add("加载字节（Load Register Byte）。读取1字节数据。");
                    operationDescriptions.add(
                            "从(" + operands.get(1).getText() + "+" + operands.get(2).getText() + ")地址读取1字节数据到" + operands
                                    .get(0).getText() + "寄存器");
                } else {
                    operationDescriptions.add("加载字（Load Register）。读取4字节数据。");
                    operationDescriptions.add("从(" + operands.get(1).getText() + "+" + operands.get(2).getText() + ")地址读取4字节数据到" + operands
                            .get(0).getText() + "寄存器");
                }
                break;
            case "ldsh %r0, [%r3, %r6]":
                operationDescriptions.add("加载有符号半字（Load Signed Halfword）。读取2字节数据。");
                operationDescriptions.add("从(" + operands.get(1).getText() + "+" + operands.get(2)
                        .getText() + ")地址读取有符号2字节数据到" + operands.get(0).getText() + "寄存器");
                break;
            case "ldrh %r0, [%r3, %e]":
                operationDescriptions.add("加载半字（Load Halfword）。读取2字节数据。");
                operationDescriptions.add(
                        "从(" + operands.get(1).getText() + "+" + operands.get(2).getText() + ")地址读取2字节数据到" + operands
                                .get(0).getText() + "寄存器");
                break;
            case "ldsb %r0, [%r3, %r6]":
                operationDescriptions.add("加载有符号字节（Load Signed Byte）。读取1字节数据。");
                operationDescriptions.add("从(" + operands.get(1).getText() + "+" + operands.get(2)
                        .getText() + ")地址读取有符号1字节数据到" + operands.get(0).getText() + "寄存器");
                break;
            case "sbc %r0, %r3":
                operationDescriptions.add("带借位减法（Subtract with Borrow）。如果有借位，还会减去借位标识的反码。");
                operationDescriptions.add(
                        formatBinary(operands, "-") + " - (borrow ? 1 : 0)");
                break;
            // Same split as the loads: only the exact "strb" is described as a 1-byte store, and
            // anything else as a 4-byte word.
            case "str%b %r0, [%r3, %r6]":
            case "str%B %r0, [%r3, %p]":
                if (instruction.getMnemonic().equals("strb")) {
                    operationDescriptions.add("存储字节（Store Register Byte）。写入1字节数据。");
                    operationDescriptions.add(
                            "写入" + operands.get(0).getText() + "的1字节数据到(" + operands.get(1)
                                    .getText() + "+" + operands.get(2).getText() + ")地址");
                } else {
                    operationDescriptions.add("存储字（Store Register）。写入4字节数据。");
                    operationDescriptions.add(
                            "写入" + operands.get(0).getText() + "到(" + operands.get(1)
                                    .getText() + "+" + operands.get(2).getText() + ")地址");
                }
                break;
            case "strh %r0, [%r3, %e]":
                operationDescriptions.add("存储半字（Store Halfword）。写入2字节数据。");
                operationDescriptions.add("写入" + operands.get(0)
                        .getText() + "的2字节数据到(" + operands.get(1).getText() + "+" + operands.get(2)
                        .getText() + ")地址");
                break;
            case "strh %r0, [%r3, %r6]":
                operationDescriptions.add("存储半字（Store Halfword）。写入2字节数据。");
                operationDescriptions.add("写入" + operands.get(0)
                        .getText() + "的2字节数据到(" + operands.get(1).getText() + "+" + operands.get(2)
                        .getText() + ")地址");
                break;
            case "b%c %W":
                operationDescriptions.add("分支（Branch）。");
                // The full mnemonic such as "beq" is passed, not the bare condition suffix,
                // because describeCondition keys on whole mnemonics.
                operationDescriptions.add("如果" + lookup(instruction.getMnemonic()) + "则跳转到" + operands
                        .get(0).getText() + "地址");
                break;
            case "push {%l}":
            case "push {%l,lr}":
                operationDescriptions.add("压栈（Push）。");
                StringBuilder ops = new StringBuilder();
                ops.append("将寄存器");
                // Every operand is listed in decoder order, separated by ", ". The list is only as
                // complete as the operands the decoder produced.
                for (int j = 0; j < operands.size(); j++) {
                    if (j != 0) {
                        ops.append(", ");
                    }
                    ops.append(operands.get(j).getText());
                }
                ops.append("的值压入栈中");
                operationDescriptions.add(ops.toString());
                break;
            case "push {lr}":
                operationDescriptions.add("压栈（Push）。");
                operationDescriptions.add("将链接寄存器lr的值压入栈中");
                break;
            case "pop {pc}":
                operationDescriptions.add("出栈（Pop）。");
                operationDescriptions.add("从堆栈中弹出值到程序计数器pc");
                break;
            case "pop {%l,pc}":
            case "pop {%l}":
                operationDescriptions.add("出栈（Pop）。");
                StringBuilder pops = new StringBuilder();
                pops.append("从堆栈中依次弹出值到寄存器");
                // Registers are listed in operand order, matching the "依次" wording of the prefix.
                for (int j = 0; j < operands.size(); j++) {
                    if (j != 0) {
                        pops.append(", ");
                    }
                    pops.append(operands.get(j).getText());
                }
                operationDescriptions.add(pops.toString());
                break;
            case "blh %Z":
                operationDescriptions.add("分支（Branch with Link and Halfword）。bl指令的变体，用于跳转到半字地址。");
                operationDescriptions.add("调用" + operands.get(0).getText() + "地址的函数");
                break;
            case "bx %h36":
                operationDescriptions.add("分支切换（Branch and Exchange）。如果目标地址的最低位为1，则切换到Thumb指令模式，否则切换到ARM指令模式。");
                operationDescriptions.add("跳转到" + operands.get(0).getText() + "地址");
                break;
            case "cmp %r0, %r3":
                operationDescriptions.add("比较（Compare）。");
                operationDescriptions.add("(" + operands.get(0).getText() + "-" + operands.get(1).getText() + ")与0作比较");
                break;
            case "cmn %r0, %r3":
                operationDescriptions.add("比较负值（Compare Negative）。");
                operationDescriptions.add("(" + operands.get(0).getText() + "+" + operands.get(1).getText() + ")与0作比较");
                break;
            case "tst %r0, %r3":
                operationDescriptions.add("测试位（Test Bits）。将两个操作数进行与运算，并根据结果更新条件标志位。");
                operationDescriptions.add(
                        operands.get(0).getText() + " & " + operands.get(1).getText() + "\n根据结果更新条件标志位（如零标志位Z和负标志位N），不保存运算结果，只更新条件标志位。");
                break;
            case "bkpt %O":
                operationDescriptions.add("断点（Breakpoint）。产生一个断点中断，供调试程序使用。");
                operationDescriptions.add("将" + operands.get(0).getText() + "传递给调试程序");
                break;
            case "stmia %r8!, {%l}":
                operationDescriptions.add(
                        "存储多个寄存器（Store Multiple Increment After）。将多个寄存器的内容存储到内存中，并在每次存储后递增基址寄存器的值。");
                // Operand 0 is the base register and operands 1 onward are the register list. Each
                // register adds two lines, the store and a 0x4 increment, so three registers
                // produce 1 + 6 = 7 lines.
                String ai = operands.get(0).getText();
                // The loop starts at 1 so the base register is not listed as a stored register.
                for (int j = 1; j < operands.size(); j++) {
                    operationDescriptions.add("写入" + operands.get(j).getText() + "到" + ai + "地址");
                    operationDescriptions.add(ai + " = " + ai + " + 0x4");
                }
                break;
            case "ldmia %r8!, {%l}":
                operationDescriptions.add(
                        "加载多个寄存器（Load Multiple Increment After）。将多个寄存器的内容从内存中加载到寄存器中，并在每次加载后递增基址寄存器的值。");
                // Same layout as stmia. Operand 0 is the base, and each listed register adds a
                // load line and a 0x4 increment line, so two registers give 1 + 4 = 5 lines.
                String ldr = operands.get(0).getText();
                for (int j = 1; j < operands.size(); j++) {
                    operationDescriptions.add("从" + ldr + "地址读取4字节数据到" + operands.get(j).getText());
                    operationDescriptions.add(ldr + " = " + ldr + " + 0x4");
                }
                break;
            case "adc %r0, %r3":
                operationDescriptions.add("带进位加法（Add with Carry）。如果有进位，还会加上进位标识的值。");
                operationDescriptions.add(formatBinary(operands, "+") + " + (carry ? 1 : 0)");
                break;
            case "b %a":
                operationDescriptions.add("分支（Branch）。");
                operationDescriptions.add("无条件跳转到" + operands.get(0).getText() + "地址");
                break;
            case "bl %A":
                operationDescriptions.add("分支（Branch with Link）。带回调的跳转，在跳转时会将下一条指令的地址保存到链接寄存器lr中。");
                operationDescriptions.add("调用" + operands.get(0).getText() + "地址的函数");
                break;
            // Unknown patterns add nothing, which leaves the list empty.
            default:
                break;
        }
        return operationDescriptions;
    }

    // Builds "dst = a op b" for three operands, or "dst = dst op src" for two ("dst = src" for "=").
    @NonNull
    public static String formatBinary(List<ThumbDecoder.Operand> operands, String symbol) {
        // Operand 0 is always the destination, and the list must not be empty.
        String target = operands.get(0).getText();
        StringBuilder r = new StringBuilder();
        r.append(target).append(' ').append('=').append(' ');
        // Only sizes 2 and 3 append anything. Any other size returns just "dst = ", for example
        // "r0 = ".
        switch (operands.size()) {
            case 2:
                // Move with two operands copies rather than combines. "r0, r1" with "=" gives "r0
                // = r1", not "r0 = r0 = r1".
                if (symbol.equals("=")) {
                    r.append(operands.get(1).getText());
                } else {
                    // Two operands fold the destination back in. "r0, r1" with "+" gives "r0 = r0
                    // + r1".
                    r.append(target).append(' ').append(symbol).append(' ').append(operands.get(1).getText());
                }
                break;
            case 3:
                // Three operands use operands 1 and 2 as sources. "r0, r1, r2" with "-" gives "r0
                // = r1 - r2".
                r.append(operands.get(1).getText()).append(' ').append(symbol).append(' ').append(operands.get(2).getText());
                break;
        }
        return r.toString();
    }

    /**
     * Maps a full conditional-branch mnemonic to the Chinese wording of its condition, for use
     * inside "如果…则跳转". Matching is exact, so case or a suffix difference falls to default.
     */
    @NonNull
    public static String lookup(String condition) {
        return switch (condition) {
            case "beq" -> // Branch if Equal
                    "相等";
            case "bne" -> // Branch if Not Equal
                    "不相等";
            case "bcs" -> // Branch if Carry Set
                    "无符号大于等于";
            case "bcc" -> // Branch if Carry Clear
                    "无符号小于";
            case "bmi" -> // Branch if Minus
                    "是负数";
            case "bpl" -> // Branch if Positive or Zero
                    "是正数或零";
            case "bvs" -> // Branch if Overflow Set
                    "溢出";
            case "bvc" -> // Branch if Overflow Clear
                    "未溢出";
            case "bhi" -> // Branch if Higher
                    "无符号大于";
            case "bls" -> // Branch if Lower or Same
                    "无符号小于等于";
            case "bge" -> // Branch if Greater than or Equal
                    "大于等于";
            case "blt" -> // Branch if Less than
                    "小于";
            case "bgt" -> // Branch if Greater than
                    "大于";
            case "ble" -> // Branch if Less than or Equal
                    "小于等于";
            default -> // Any other mnemonic has no condition text
                    "";
        };
    }
}
