/*
 * Wraps one byte with a position index and a boolean flag, converts raw byte arrays into such
 * wrappers, and renders them as hex text.
 */
package app.cache;

import androidx.annotation.NonNull;
import app.util.HexFormat;

public class HexByte {

    public int index;
    public byte value;
    public boolean flag;

    public HexByte(byte value){
        this(0, value, false);
    }

    public HexByte(int index, byte value, boolean flag){
        this.index = index;
        this.value = value;
        this.flag = flag;
    }

    public static boolean sameValue(HexByte a, HexByte b){
        // Null is mapped to 256, which is outside the byte range, so two nulls compare equal but
        // null never equals a real byte.
        return (a == null ? 256 : a.value) == (b == null ? 256 : b.value);
    }

    public static HexByte[] fromBytes(byte[] bytes){
        HexByte[] hexBytes = new HexByte[bytes.length];
        for(int i = 0; i < bytes.length; i++){
            hexBytes[i] = new HexByte(bytes[i]);
        }
        return hexBytes;
    }

    @NonNull
    @Override
    public String toString(){
        return HexFormat.toHexUpper(this.index) + " | " + this.toHexString();
    }

    public String toHexString(){
        // Masking turns a negative byte such as -1 into 255 before formatting.
        return HexFormat.toHex2(this.value & 0xFF);
    }

}
