/*
 * Reads app assets through the app context's asset manager: it copies one to a file, reads one
 * into bytes, unpacks a zipped asset through a temporary copy, or pulls one entry out of a zipped
 * asset. Errors are swallowed and reported as false, null or an empty array.
 */
package app.assets.io;

import app.activity.AppContext;
import lib.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TileFormat {

    /**
     * 读取asset中的文件到 dest文件中
     * @param assetName asset模块中的文件名
     * @param dest      目标文件
     * @return 是否执行成功
     */
    public static boolean copyAssetToFile(String assetName, File dest){
        InputStream in = null;
        try {
            in = AppContext.getContext().getAssets().open(assetName);
        } catch (Exception e) {

        }
        if (in==null){
            return  false;
        }

        FileOutputStream dataOut = null;
        try {
            // The buffer is sized by available() and filled by one read, then written to dest,
            // replacing any earlier content.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            dataOut = new FileOutputStream(dest);
            dataOut.write(buffer);
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }finally {
            IoUtils.closeQuietly(in,dataOut);
        }
        return  true;
    }

    public static byte[] readAssetBytes(String assetName){
        byte[] buffer=new byte[]{};
        try {
            InputStream in = AppContext.getContext().getAssets().open(assetName);
            buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
        }catch (Exception e){
            // Any failure, a missing asset included, yields an empty array, which is the same
            // result as an empty asset.
            buffer = new byte[0];
        }
        return buffer;
    }

    /**
     * 解压 asset中的zip文件到 destDir
     * @param zipName zip文件asset
     * @param destDir 目标文件
     * @return 是否解压成功
     */
    public static boolean extractAsset(String zipName,File destDir){
        // Unzipping works from a file, so the asset is first copied to a temporary file, which is
        // deleted after the unzip whether it succeeded or not.
        File tmpFile = FileUtils2.createTempFile();
        boolean isSuc = copyAssetToFile(zipName,tmpFile);
        if (!isSuc) return false;

        boolean b = true;
        try {
            app.assets.io.ZipUtils.unzip(tmpFile, destDir);
        } catch (Exception e) {
            b=false;
        }

        tmpFile.delete();
        return b;
    }

    public static byte[] readZipEntry(String assetZipName,String filePath){
        InputStream fileInputStream = openAsset(assetZipName);
        if (fileInputStream == null) {
            return new byte[0];
        }
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        ZipEntry entry;
        byte[] buffer = new byte[]{};

        try {
            // Entry names are matched exactly, path included, such as data/a.bin. The scan runs
            // over every entry, so a later duplicate overwrites an earlier match, and no match
            // returns the empty array.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (entry.getName().equals(filePath)) {
                    byte[] temp = new byte[1024];
                    int len;


                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while ((len = zipInputStream.read(temp)) != -1) {

                        out.write(temp, 0, len);
                    }
                    buffer = out.toByteArray();

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            IoUtils.closeQuietly(zipInputStream,fileInputStream);
        }
        return buffer;
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened; the caller must close the
     * returned stream.
     */
    public static InputStream openAsset(String assetName){
        InputStream in = null;
        try {
            in = AppContext.getContext().getAssets().open(assetName);
        } catch (Exception e) {

        }
        return in;
    }

}
