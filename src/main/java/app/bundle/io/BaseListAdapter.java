/*
 * Reads and writes a bundle file laid out as an 8-byte header, an encrypted JSON metadata block,
 * then encrypted content. The header's int at offset 4 holds 8 plus the JSON block length, so it
 * is also the offset where content begins. write produces this layout, readPlugin decodes the
 * metadata into a PluginInfo and readDescription decrypts everything after it. Both readers print
 * and swallow exceptions, returning defaults.
 */
package app.bundle.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import app.cache.ExtensionFragment;
import app.util.TextCipher;
import app.cache.io.ByteUtils;
import lib.io.IoUtils;

public class BaseListAdapter {
    /**
     * Returns the decrypted content section, not the metadata: a stored value of 108 seeks past
     * the 8-byte header and a 100-byte JSON block, then reads to end of file; any failure yields
     * the empty string.
     */
    public static String readDescription(PluginInfo pluginInfo) {
        String result = "";
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(pluginInfo.getFile(), "r");
            randomAccessFile.seek(4);

            byte[] pisize = new byte[4];
            randomAccessFile.read(pisize);
            long starPos = ByteUtils.readIntFromStart(pisize);

            randomAccessFile.seek(starPos);
            byte[] jsonByte = new byte[(int) (randomAccessFile.length() - starPos)];
            randomAccessFile.read(jsonByte);

            byte[] decryptLua = TextCipher.decrypt(jsonByte);
            result = new String(decryptLua, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            IoUtils.closeQuietly(randomAccessFile);
        }
        return result;
    }

    /**
     * On failure the returned PluginInfo has only the file set before the read.
     */
    public static PluginInfo readPlugin(File file) {
        PluginInfo result = new PluginInfo();
        result.setFile(file);
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            randomAccessFile.seek(4);

            byte[] sizes = new byte[4];
            randomAccessFile.read(sizes);
            // Subtracting the 8 header bytes gives the JSON block length; the file pointer already
            // sits at offset 8, where the block starts.
            int jsonSize = ByteUtils.readIntFromStart(sizes) - 8;

            byte[] jsonByte = new byte[jsonSize];
            randomAccessFile.read(jsonByte);
            String jsonData = TextCipher.decryptToString(jsonByte);

            ExtensionFragment json = new ExtensionFragment(jsonData);
            result.setName(json.getString("name"));
            result.setVersion(json.getString("ver"));
            result.setAuthor(json.getString("author"));
            result.setDescription(json.getString("abstract"));
            // Passes 1 as the default for sdkVersion.
            result.setSdkVersion(json.getInt("sdkVersion",1));
            result.setPassword(json.getString("password"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(randomAccessFile);
        }
        return result;
    }

    public static void write(File file,PluginInfo pluginInfo, String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] encryptedJson = TextCipher.encryptToBytes(pluginInfo.toString());
            outputStream.write(BundleFile.MAGIC);
            outputStream.write(1);
            // The size counts the header so readers can seek straight to the content.
            outputStream.write(ByteUtils.intToBytesLittleEndian(8 + encryptedJson.length));
            outputStream.write(encryptedJson);
            byte[] encryptedText = TextCipher.encryptToBytes(content);
            outputStream.write(encryptedText);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }
}
