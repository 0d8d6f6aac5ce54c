/*
 * Writes a palette either as JASC-PAL text or as a RIFF palette binary. Both writers first call
 * prepareFile, which deletes any old file and creates missing parent directories. Each writer
 * returns false for a null or empty color source, for a failed preparation, or for an exception
 * while writing. putShort and putInt fill the binary header in little-endian order.
 */
package app.io.file.palette;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import lib.io.IoUtils;
import app.app.core.core.core.util.FileUtils;
import app.cache.codec.gba.color.GbaColor;

public class PaletteWriter {

    /**
     * True means the target is gone and its parent exists or isn't needed. A null file or an
     * undeletable existing file gives false.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        } else if (file.exists() && !file.delete()) {
            return false;
        } else {
            File parent = file.getParentFile();
            return parent == null || parent.exists() || parent.mkdirs();
        }
    }

    /**
     * colors is read only through isEmpty, size and get(i), in index order.
     */
    public static boolean writeJasc(FileUtils<GbaColor> colors, File file) {
        boolean success = false;
        if (colors != null && !colors.isEmpty()) {
            if (!prepareFile(file)) {
                return false;
            } else {
                PrintWriter out = null;

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // Append mode still starts from an empty file, because prepareFile has just
                    // deleted any earlier one.
                    FileWriter writer = new FileWriter(file, true);
                    BufferedWriter bw = new BufferedWriter(writer);
                    out = new PrintWriter(bw);
                    // PrintWriter reports write errors through checkError, not exceptions, so the
                    // catch sees only errors from creating or opening the file. Lines end with the
                    // platform separator from println and %n.
                    out.println("JASC-PAL");
                    out.println("0100");
                    out.println(colors.size());

                    for(int i = 0; i < colors.size(); ++i) {
                        GbaColor color = colors.get(i);
                        int r = color.getRed();
                        int g = color.getGreen();
                        int b = color.getBlue();
                        out.printf("%d %d %d%n", r, g, b);
                    }

                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        out.close();
                    }

                }

                return success;
            }
        } else {
            return success;
        }
    }

    // Little-endian 16-bit write
    public static void putShort(int value, byte[] buf, int offset) {
        buf[offset + 1] = (byte)((value & '\uff00') >> 8);
        buf[offset] = (byte)(value & 255);
    }

    // Little-endian 32-bit write
    public static void putInt(int value, byte[] buf, int offset) {
        // Example: riffSize 80 is written as 0x50, 0x00, 0x00, 0x00.
        buf[offset + 3] = (byte)((int)((long)(value & -16777216) >> 24));
        buf[offset + 2] = (byte)((value & 16711680) >> 16);
        buf[offset + 1] = (byte)((value & '\uff00') >> 8);
        buf[offset] = (byte)(value & 255);
    }

    public static boolean writeRiff(List<GbaColor> colors, File file) {
        boolean success = false;
        if (colors != null && colors.size() != 0) {
            if (!prepareFile(file)) {
                return false;
            } else {
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(file);
                    int count = colors.size();
                    // Each entry takes 4 bytes, and the version and count add 4 more. riffSize
                    // adds the 12 bytes from the form type through the chunk size field. fullSize
                    // adds the 8-byte RIFF header. Example: 16 colors give 68, 80 and 88, with
                    // entries at offsets 24 to 87.
                    int chunkDataSize = count * 4 + 4;
                    int riffSize = chunkDataSize + 12;
                    int fullSize = riffSize + 8;
                    byte[] buf = new byte[fullSize];
                    // "RIFF" <size> "PAL " "data" <chunk size>, version 0x0300, entry count, 4-byte entries
                    buf[0] = 82;
                    buf[1] = 73;
                    buf[2] = 70;
                    buf[3] = 70;
                    putInt(riffSize, buf, 4);
                    buf[8] = 80;
                    buf[9] = 65;
                    buf[10] = 76;
                    buf[11] = 32;
                    buf[12] = 100;
                    buf[13] = 97;
                    buf[14] = 116;
                    buf[15] = 97;
                    putInt(chunkDataSize, buf, 16);
                    buf[20] = 0;
                    buf[21] = 3;
                    // Only the low 16 bits are stored, so counts above 65535 are truncated.
                    putShort(count, buf, 22);

                    for(int i = 0; i < count; ++i) {
                        GbaColor color = colors.get(i);
                        int offset = 24 + i * 4;
                        // Each entry holds red, green, blue, and a fourth byte left at the array
                        // default of 0. Each channel keeps only its low 8 bits.
                        buf[offset] = (byte)color.getRed();
                        buf[offset + 1] = (byte)color.getGreen();
                        buf[offset + 2] = (byte)color.getBlue();
                    }

                    fos.write(buf, 0, buf.length);
                    success = true;
                } catch (Exception e) {
                } finally {
                    IoUtils.closeQuietly(fos);
                }

                return success;
            }
        } else {
            return success;
        }
    }
}
