/*
 * Maps integer keys to short two-instruction Thumb sequences loaded from a bundled asset. get
 * fills the static CACHE through init on first use, and each entry holds value1, value2 and an
 * operator name. encode writes four bytes: first a move of value1 into the given register, then a
 * second halfword chosen by operator.
 */
package app.cache.codec.image;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.cache.ExtensionFragment;
import app.base.fetch.model.Logger;
import app.assets.io.TileFormat;
import app.assets.io.RomAccessor;
import app.cache.io.ByteUtils;
import app.disasm.thumb.Register;
import app.disasm.thumb.EmptyHolder;

public class OpCode {
    // Loaded lazily from the bundled asset on first lookup
    public static Map<Integer, OpCode> CACHE;

    public final int value1;
    public final int value2;
    public final String operator;

    public OpCode(int value1, int value2, String operator) {
        this.value1 = value1;
        this.value2 = value2;
        this.operator = operator;
    }

    @Nullable
    public static OpCode get(int opcode) {
        if (CACHE == null) {
            init();
        }
        return CACHE.get(opcode);
    }

    public static void init() {
        CACHE = new HashMap<>();
        Logger.start("initValueMap");
        ExtensionFragment json = new ExtensionFragment(RomAccessor.readStream(TileFormat.openAsset("short_u16_beans.bin")));
        // Keys are decimal strings turned into map keys by Integer.parseInt, which throws on a
        // non-numeric key; a missing value1 or value2 defaults to 0.
        for (int i = 0; i < json.length(); i++) {
            Iterator<String> opcodes = json.keys();
            while (opcodes.hasNext()) {
                String opcode = opcodes.next();
                ExtensionFragment entry = json.getSafeJSONObject(opcode);
                CACHE.put(Integer.parseInt(opcode), new OpCode(entry.getInt("value1", 0),
                        entry.getInt("value2", 0),
                        entry.getString("operator")));
            }
        }
        Logger.stop("initValueMap");
    }

    public byte[] encode(int reg) {
        // Only the low registers r0 to r7 are accepted here.
        if (reg > 7) {
            throw new IllegalArgumentException("register must be 0~7");
        }
        byte[] output = new byte[4];
        Register register = Register.of(reg);
        // Offset 0 holds the move of value1, and offset 2 holds the operation that follows it.
        ByteUtils.writeShort(output, 0, EmptyHolder.encodeMovImm(register, value1));
        // With "add", value2 is added as an immediate; "mul" passes the register as both operands,
        // so value2 is unused. Any other operator falls through to a shift by value2; for example,
        // value1 = 3, "add", value2 = 5 and reg 2 load 3 into r2 and then add 5.
        switch (operator) {
            case "add":
                ByteUtils.writeShort(output, 2, EmptyHolder.encodeAddImm(register, value2));
                break;

            case "mul":
                ByteUtils.writeShort(output, 2, EmptyHolder.encodeAlu2Reg(register, register));
                break;

            default:
                ByteUtils.writeShort(output, 2, EmptyHolder.encodeShiftImm(register, register, value2));
        }
        return output;
    }
}
