/*
 * Holds the four CPSR condition flags as public mutable booleans that callers set directly, with a
 * reset that clears them all and a readable dump.
 */
package app.disasm.thumb;

import androidx.annotation.NonNull;

public class CpsrFlags {
    // 状态标识位
    public boolean negative = false;   // N: 负数标志
    public boolean zero = false;       // Z: 零标志
    public boolean carry = false;      // C: 进位标志
    public boolean overflow = false;   // V: 溢出标志

    @NonNull
    @Override
    public String toString() {
        return "CPSR {N:" + negative +
                ", Z:" + zero +
                ", C:" + carry +
                ", V:" + overflow + '}';
    }

    // 重置所有标志
    public void reset() {
        // Chained assignment sets all four flags to false in one statement.
        negative = zero = carry = overflow = false;
    }
}
