/*
 * Reads and writes a bundle file: a header holding three section lengths, followed by an info
 * section (encoded plugin metadata), a content section (gzipped, encrypted JSON with html, css, js
 * and configsJs) and a files section (a zip archive). writeBundle builds all three sections and a
 * content hash, then writes the header and sections in that order. The readers seek straight to
 * the one section they need, using the lengths from the header. Before any section is read,
 * checkSection confirms that it lies inside the file. FILES_DIR is shared: writeBundle zips it and
 * extractFiles unzips into it.
 */
package app.bundle.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import app.cache.ExtensionFragment;
import app.core.tools.settings.AppPaths;
import app.util.TextCipher;
import app.assets.io.FileUtils2;
import app.assets.io.ZipUtils;
import app.cache.io.ByteUtils;
import app.activity.FileScanTask;
import lib.io.IoUtils;

public class BundleIO {
    /**
     * Working directory for bundled files: writeBundle packs everything under it, and extractFiles
     * unpacks into it.
     */
    public static final String FILES_DIR = AppPaths.toolsDir + "/files";

    public static String readContent(PluginInfo pluginInfo) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pluginInfo.getFile(), "r");
            raf.seek(4);//跳过Magic
            byte[] infoLen = new byte[4];
            raf.read(infoLen);//读取Info长度
            int infoLength = ByteUtils.readIntFromStart(infoLen);
            raf.read(infoLen);//读取Content长度
            int contentLength = ByteUtils.readIntFromStart(infoLen);
            // The header is 16 bytes: four bytes before the lengths, then the info, content and
            // files lengths. So with infoLength 100 and contentLength 50, content runs from byte
            // 116 up to 166.
            checkSection(raf, 4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/, infoLength);
            // The 4L makes the sum long, so a large infoLength added to the header size cannot
            // wrap around to a negative int.
            checkSection(raf, 4L /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/ + infoLength, contentLength);
            raf.seek(4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/ + infoLength);//跳过 info 数据
            byte[] contentBytes = new byte[contentLength];
            raf.read(contentBytes);
            // Undoes writeBundle in reverse order: decrypt first, then gunzip. On any failure the
            // stack trace is printed and an empty string is returned.
            contentBytes = TextCipher.decryptBytes(contentBytes);
            contentBytes = ByteUtils.gunzip(contentBytes);
            return new String(contentBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return "";
    }

    public static void extractFiles(PluginInfo pluginInfo) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pluginInfo.getFile(), "r");
            raf.seek(4);//跳过Magic
            byte[] infoLen = new byte[4];
            raf.read(infoLen);//读取Info长度
            int infoLength = ByteUtils.readIntFromStart(infoLen);
            raf.read(infoLen);//读取Content长度
            int contentLength = ByteUtils.readIntFromStart(infoLen);
            raf.read(infoLen);//读取Files长度
            int filesLength = ByteUtils.readIntFromStart(infoLen);
            checkSection(raf, 4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/, infoLength);
            checkSection(raf, 4L /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/ + infoLength, contentLength);
            // All three sections are checked before reading, so a bad length in the header fails
            // here instead of causing a huge allocation or a short read.
            checkSection(raf, 4L /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/ + infoLength + contentLength, filesLength);
            if (filesLength > 0) {
                int filesStart = 4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/+ 4 /*filesLen*/  + infoLength;
                // After this seek, the position is past the header, the info section and the
                // content section, which is where the zip bytes start.
                raf.seek(filesStart + contentLength);//跳过 content 数据
                byte[] filesBytes = new byte[filesLength];
                raf.read(filesBytes);
                File zipFile = FileUtils2.createTempFile();
                FileUtils2.writeBytes(zipFile, filesBytes);
                try {
                    ZipUtils.unzipTo(zipFile, FILES_DIR);
                } finally {
                    // The temporary zip is deleted even when unzipping throws.
                    zipFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    public static void writeBundle(File softPluginFile, PluginInfo pluginInfo, String html, String css, String js, String configsJs) {
        FileOutputStream fos = null;
        try {
            ExtensionFragment jsonMap = new ExtensionFragment();
            jsonMap.put("html", html);
            jsonMap.put("css", css);
            jsonMap.put("js", js);
            jsonMap.put("configsJs", configsJs);
            String jsonMapStr = jsonMap.toString();
            jsonMap = pluginInfo.toJson();
            // contentMd5 and time are dropped from the info JSON so the hash does not depend on
            // their old values. Both are set again below.
            jsonMap.remove("contentMd5");
            jsonMap.remove("time");
            String infoStr = jsonMap.toString();
            byte[] filesBytes;
            {
                File zipFile = FileUtils2.createTempFile();
                ZipUtils.zip(new File(FILES_DIR), zipFile, false);
                filesBytes = FileUtils2.readBytes(zipFile);
                zipFile.delete();
                String filesDataStr = FileScanTask.md5Hex(filesBytes);
                // The hash covers the content JSON, the trimmed info JSON and the MD5 hex of the
                // zip bytes, all joined as one UTF-8 string.
                pluginInfo.setContentMd5(FileScanTask.md5Hex((jsonMapStr + infoStr + filesDataStr).getBytes(StandardCharsets.UTF_8)));
            }

            byte[] infoBytes;
            byte[] contentBytes;
            {
                // The hash and time are set before the info is encoded, so the info section
                // written below carries both.
                pluginInfo.setTime((int) (System.currentTimeMillis() / 1000));
                infoBytes = TextCipher.encodeText(pluginInfo.toString());
                contentBytes = ByteUtils.gzip(jsonMapStr.getBytes(StandardCharsets.UTF_8));
                contentBytes = TextCipher.encryptBytes(contentBytes);
            }

            fos = new FileOutputStream(softPluginFile);
            fos.write(BundleFile.MAGIC);
            // A single byte with value 2 follows the magic in the header.
            fos.write(2);
            fos.write(ByteUtils.intToBytesLittleEndian(infoBytes.length));
            fos.write(ByteUtils.intToBytesLittleEndian(contentBytes.length));
            fos.write(ByteUtils.intToBytesLittleEndian(filesBytes.length));
            fos.write(infoBytes);
            fos.write(contentBytes);
            fos.write(filesBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted only if the output stream was opened. A failure while
            // building the sections leaves any existing file untouched.
            if (fos != null) {
                IoUtils.closeQuietly(fos);
                softPluginFile.delete();
            }
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public static PluginInfo readPluginInfo(File bundleFile) {
        // The returned object always has its file set. If reading fails, the remaining fields keep
        // whatever values they had before.
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.setFile(bundleFile);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(bundleFile, "r");
            raf.seek(4);//跳过Magic
            byte[] infoLen = new byte[4];
            raf.read(infoLen);//读取Info长度
            int infoLenInt = ByteUtils.readIntFromStart(infoLen);
            checkSection(raf, 4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/, infoLenInt);
            raf.seek(4 /*format*/ + 4 /*infoLen*/ + 4 /*contentLen*/ + 4 /*filesLen*/);//指向InfoData
            byte[] infoBytes = new byte[infoLenInt];
            raf.read(infoBytes);
            String infoStr = TextCipher.decodeText(infoBytes);
            ExtensionFragment jsonMap = new ExtensionFragment(infoStr);
            pluginInfo.setName(jsonMap.getString("name"));
            pluginInfo.setVersion(jsonMap.getString("ver"));
            pluginInfo.setAuthor(jsonMap.getString("author"));
            pluginInfo.setDescription(jsonMap.getString("abstract"));
            // sdkVersion defaults to 1 when the key is absent. The "abstract" key fills the
            // description.
            pluginInfo.setSdkVersion(jsonMap.getInt("sdkVersion", 1));
            pluginInfo.setPassword(jsonMap.getString("password"));
            pluginInfo.setContentMd5(jsonMap.getString("contentMd5"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return pluginInfo;
    }

    private static void checkSection(RandomAccessFile raf, long offset, int length) throws IOException {
        // Rejects negative lengths and negative offsets. Also rejects any section that runs past
        // the end of the file, for example offset 116 with length 50 in a 150-byte file.
        if (length < 0 || offset < 0 || offset + length > raf.length()) {
            throw new IOException("Invalid bundle section length: " + length);
        }
    }
}
