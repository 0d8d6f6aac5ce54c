/*
 * Writes a palette as a binary table with three bytes per color in list order. Lists under 256
 * colors are padded to 256 entries and followed by a four-byte trailer. The method returns false
 * for a null or empty list, for an existing file that can't be deleted, for a parent directory
 * that can't be created, or when writing throws.
 */
package app.io.file.palette;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import lib.io.IoUtils;
import app.cache.codec.gba.color.GbaColor;

public class ActWriter {

    public static boolean writeAct(List<GbaColor> colors, File file) {
        boolean success = false;
        if (colors != null && colors.size() != 0) {
            if (file.exists() && !file.delete()) {
                return success;
            } else {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return success;
                } else {
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(file);
                        int count = 0;
                        Iterator<GbaColor> iterator = colors.iterator();

                        while(iterator.hasNext()) {
                            GbaColor color = iterator.next();
                            // FileOutputStream.write(int) keeps only the low 8 bits of each
                            // channel.
                            fos.write(color.getRed());
                            fos.write(color.getGreen());
                            fos.write(color.getBlue());
                            ++count;
                        }

                        // Pad to 256 RGB entries, then append the color count and 0xFFFF
                        if (count < 256) {
                            while(count < 256) {
                                fos.write(0);
                                fos.write(0);
                                fos.write(0);
                                ++count;
                            }

                            // count equals colors.size() and is below 256 here, so this high byte
                            // is always 0.
                            fos.write(colors.size() >> 8);
                            fos.write(colors.size() & 255);
                            fos.write(255);
                            fos.write(255);
                        }

                        success = true;
                    } catch (Exception e) {
                    } finally {
                        IoUtils.closeQuietly(fos);
                    }

                    return success;
                }
            }
        } else {
            return success;
        }
    }
}
