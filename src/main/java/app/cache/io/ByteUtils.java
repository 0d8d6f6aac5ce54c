/*
 * Static helpers for reading and writing little-endian bytes in plain arrays, converting between
 * bytes, hex text and bit masks, gzip packing, and searching or replacing byte patterns. Most
 * readers check the bounds themselves and give 0 for bytes past the end, while the writers
 * silently skip a write that would not fit. Several helpers pass values through
 * RomAccessor.setFlag before formatting or encoding. countAlignedReplace combines
 * intToBytesBigEndian, indexOf and arraycopyAt to patch every aligned match in place.
 */
package app.cache.io;

import android.widget.CheckBox;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.gba.editor.core.rom.RomAccessor;
import app.util.HexFormat;
import app.util.fn.compare.TileFormat;

public class ByteUtils {

    public static byte toByte(int x) { return (byte) x; }
    /**
     * Writes the low byte first, so 0x1234 gives {0x34, 0x12}; bits above 16 are dropped.
     */
    public static byte[] toShortBytes(int v) {
        byte[] r = new byte[2];
        for (int i = 0; i < 2; i++) { r[i] = (byte)(v & 0xFF); v >>= 8; }
        return r;
    }
    public static int toUnsigned(byte x) { return x & 0xFF; }
    /**
     * Trims the copy to the room left in dst, so a 4-byte src at pos 8 of a 10-byte dst copies
     * only 2 bytes.
     */
    public static void arraycopyAt(byte[] dst, int pos, byte[] src) {
        int dstPos = pos;
        int len = src.length;
        if (dstPos + len > dst.length) len = dst.length - dstPos;
        System.arraycopy(src, 0, dst, dstPos, len);
    }
    /**
     * Index i holds bit i of b, so 5 gives true, false, true, then five false entries.
     */
    public static boolean[] toBits(int b) {
        boolean[] r = new boolean[8];
        for (int i = 0; i < r.length; i++) r[i] = (b & (1 << i)) != 0;
        return r;
    }
    /**
     * An index outside the array gives 0 instead of throwing.
     */
    public static int getUnsignedByte(byte[] d,int i){if(i<0||i>=d.length)return 0;return d[i]&0xFF;}
    /**
     * Returns 0 unless both bytes lie inside the array; the low byte comes first.
     */
    public static int readUnsignedShort(byte[] d,int o){if(o<0||o+1>=d.length)return 0;int a=(o<d.length)?toUnsigned(d[o]):0;int b=(o+1<d.length)?toUnsigned(d[o+1]):0;return a|(b<<8);}
    /**
     * Bytes past the end count as 0, so {0x34, 0x12} read from 0 with c = 3 gives 0x1234.
     */
    public static int readBytesLittleEndian(byte[] a,int o,int c){if(o<0)return 0;int r=0;for(int i=0;i<c;i++){int p=o+i;int v=(p<a.length)?toUnsigned(a[p]):0;r+=v<<(i*8);}return r;}
    /**
     * Reads four bytes low first, treating any byte past the end as 0, so a short tail still gives
     * a value.
     */
    public static int readIntAt(byte[] a,int o){if(o<0)return 0;int b0=(o<a.length?toUnsigned(a[o]):0);int b1=(o+1<a.length?toUnsigned(a[o+1]):0);int b2=(o+2<a.length?toUnsigned(a[o+2]):0);int b3=(o+3<a.length?toUnsigned(a[o+3]):0);return b0|(b1<<8)|(b2<<16)|(b3<<24);}
    // values above 0x2000000 are written unchanged, smaller ones are converted first
    public static void writeIntChecked(byte[] arr, int off, int value){if(value>0x2000000){writeInt(arr,off,value);}else{writeInt(arr,off,RomAccessor.setFlag(value));}}
    /**
     * Has no bounds check, so arrays shorter than 4 bytes throw; {0x78, 0x56, 0x34, 0x12} gives
     * 0x12345678.
     */
    public static int readIntFromStart(byte[] a){int v=0;for(int i=0;i<4;i++){v+=(a[i]&0xFF)*(1<<(8*i));}return v;}
    public static int readShortFromStart(byte[] a){int v=0;for(int i=0;i<2;i++){v+=(a[i]&0xFF)*(1<<(8*i));}return v;}

    /**
     * Checkbox i sets bit i, so boxes 0 and 2 checked give 5.
     */
    public static int checkedMask(CheckBox[] checks) {
        int b = 0;
        for (int i = 0; i < checks.length; i++)
            if (checks[i].isChecked()) { b |= (1 << i); }
        return b;
    }

    /**
     * On an IOException the trace is printed and an empty array is returned. The GZIP stream is
     * closed before toByteArray so the trailer is flushed into the output.
     */
    public static byte[] gzip(byte[] bytes) {
        ByteArrayOutputStream out = null;
        GZIPOutputStream vgzip = null;
        byte[] zipped = new byte[0];
        try {
            out = new ByteArrayOutputStream();
            vgzip = new GZIPOutputStream(out);
            vgzip.write(bytes);
            vgzip.close();
            zipped = out.toByteArray();
            out.close();
        } catch (IOException e) { e.printStackTrace(); }
        return zipped;
    }

    /**
     * Inflates in 256-byte chunks until read returns -1. Any IOException, such as input that is
     * not gzip data, yields an empty array.
     */
    public static byte[] gunzip(byte[] bytes) {
        GZIPInputStream vgzip = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        byte[] buffer = new byte[0];
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(bytes);
            vgzip = new GZIPInputStream(in);
            byte[] bf = new byte[256];
            int i=-1;
            while((i = vgzip.read(bf)) >= 0) { out.write(bf, 0, i); }
            vgzip.close();
            buffer = out.toByteArray();
            out.close();
            in.close();
        } catch (IOException e) { e.printStackTrace(); }
        return buffer;
    }

    @NonNull
    public static byte[] hexToBytes(String str) {
        // An odd length is padded with "0", so "ABC" becomes {0xAB, 0xC0}; a non-hex pair makes
        // Integer.parseInt throw.
        if (str.length() % 2 != 0) str += "0";
        byte[] t = new byte[str.length() / 2];
        for (int si = 0, ti = 0; si < str.length(); si += 2, ti++) t[ti] = (byte) Integer.parseInt(str.substring(si, si + 2), 16);
        return t;
    }

    /**
     * Stores the low byte first and writes nothing when fewer than four bytes remain from i.
     */
    public static void writeInt(byte[] a, int i, int v) {
        if (i + 3 < a.length) {
            a[i++] = (byte)(v & 0xFF); a[i++] = (byte)((v>>8) & 0xFF);
            a[i++] = (byte)((v>>16) & 0xFF); a[i] = (byte)(v >> 24);
        }
    }

    /**
     * Writes nothing when i + 1 falls past the end; the high byte keeps bits 8 to 15 of v.
     */
    public static void writeShort(byte[] a, int i, int v) {
        if (i + 1 < a.length) {
            a[i++] = (byte)(v & 0xFF); a[i] = (byte)(v >> 8);
        }
    }

    public static void setByte(byte[] a, int i, int v) {
        if (i < a.length) a[i++] = (byte)(v & 0xFF);
    }

    public static void addShort(List<Byte> list, int v) { list.add((byte)(v & 0xFF)); list.add((byte)(v >> 8)); }

    public static void addByte(List<Byte> list, int v) { list.add((byte)(v & 0xFF)); }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        StringBuilder h = new StringBuilder();
        for (byte b : bytes) h.append(HexFormat.toHex2(toUnsigned(b)));
        return h.toString();
    }

    /**
     * Converts bytes from last to first, so the order of the array is reversed in the text.
     */
    public static String bytesToHexReversed(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; i--) { out.append(HexFormat.toHex2(toUnsigned(bytes[i]))); }
        return out.toString();
    }
    
	/**
	 * Reorders the two-character groups of the toHex8 text from last to first, turning "12345678"
	 * into "78563412"; the text must have at least eight characters.
	 */
	public static String toHexReversed(int value) {
        StringBuilder buffer = new StringBuilder();
        String s = HexFormat.toHex8(RomAccessor.setFlag(value));
        buffer.append(s.substring(6, 8)); buffer.append(s.substring(4, 6));
        buffer.append(s.substring(2, 4)); buffer.append(s.substring(0, 2));
        return buffer.toString();
    }

    public static byte[] intToBytesLittleEndian(int v) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) { bytes[i] = (byte)(v & 0xFF); v >>= 8; }
        return bytes;
    }

    /**
     * The value from RomAccessor.setFlag is stored low byte first, the same order
     * intToBytesLittleEndian uses.
     */
    public static byte[] intToBytesBigEndian(int v) {
        byte[] bytes = new byte[4]; int x = RomAccessor.setFlag(v);
        for (int i = 0; i < 4; i++) { bytes[i] = (byte)(x & 0xFF); x >>= 8; }
        return bytes;
    }

    // replaces every 4-byte aligned occurrence of oldVal with newVal and returns how many were replaced
    public static int countAlignedReplace(byte[] arr, int oldVal, int newVal) {
        // A value below 1 for either argument returns 0 without touching the array.
        if (oldVal < 1 || newVal < 1) return 0;
        byte[] old = intToBytesBigEndian(oldVal);
        byte[] rep = intToBytesBigEndian(newVal);
        int index = 0;
        int count = 0;
        while ((index = ByteUtils.indexOf(arr, old, index)) != -1) {
            if (index % 4 == 0) { ByteUtils.arraycopyAt(arr, index, rep); count++; }
            // The search resumes 4 bytes past every hit, whether it was aligned or not.
            index += 4;
        }
        return count;
    }

    public static byte[] bytesToHexRange(byte[] arr, int i1, int i2) {
        return TileFormat.copyRange(arr, i1, i2);
    }

    public static int indexOf(byte[] arr, byte[] t, int start) {
        return ByteUtils.indexOfRange(arr, t, start, arr.length);
    }

    /**
     * Returns the first start position in [start, end) where the whole pattern fits before end;
     * end is clamped to the array length, and null or empty inputs give -1.
     */
    public static int indexOfRange(byte[] a, byte[] t, int start, int end) {
        if (a == null || t == null) return -1;
        if (a.length == 0 || t.length == 0) return -1;
        if (end > a.length) end = a.length;
        for (int i = start; i < end; i++) {
            if (a[i] == t[0] && i + t.length <= end) {
                int j = 1;
                while (j < t.length && a[i + j] == t[j]) { j++; }
                if (j == t.length) return i;
            }
        }
        return -1;
    }

	@NonNull
    public static int[] hexToInts(String str) {
        // Like hexToBytes, but each value stays in 0 to 255 instead of becoming a signed byte.
        if (str.length() % 2 != 0) str += "0";
        int[] t = new int[str.length() / 2];
        for (int si = 0, ti = 0; si < str.length(); si += 2, ti++) t[ti] = Integer.parseInt(str.substring(si, si + 2), 16);
        return t;
    }

    @NonNull
    public static List<Byte> hexToByteList(String str) {
        if (str.length() % 2 != 0) str += "0";
        List<Byte> t = new ArrayList<Byte>();
        for (int i = 0; i < str.length(); i += 2) {
            String s = str.substring(i, i + 2);
            // A pair that is not two hex digits adds null instead of throwing, so the list keeps
            // one entry per pair.
            if (s.matches("[0-9A-Fa-f]{2}"))
                t.add((byte)Integer.parseInt(s, 16));
            else t.add(null);
        }
        return t;
    }
}
