/*
 * Imports a chosen ROM, plain or zipped, into per-slot working files under the files directory:
 * test.gba, an unzip folder and a gbapath text file. importAsync runs buildResult on a background
 * thread and, only on success, writes three lines to the path file: entry name, original path,
 * then extracted ROM path. It then reports back on the main thread. The getters read those lines
 * back by line numbers 1 to 3. installRom later writes edited bytes into test.gba and pushes them
 * out, either to the display file or by re-zipping the unzip folder. Slot 0 is the main game;
 * other slots get a numeric suffix.
 */
package app.gba.core.assets.io;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.ui.base.MainThread;
import app.assets.io.FileUtils2;
import app.assets.io.RomAccessor;
import app.activity.AppContext;
import app.app.core.core.core.util.StringUtils;
import app.assets.io.ElementConsumer;
import app.assets.io.FileDeleter;
import app.assets.io.ZipUtils;
import app.cache.QualifiedName;
import app.core.tools.settings.AppPaths;
import app.editor.callback.FileEntry;

/**
 * ROM 导入、解压与测试文件（test.gba、unzip 目录、gbapath.txt）的路径管理。
 */
public class Layer {

    /* --------------------  入口  -------------------- */

    /** 保存输入流到test.gba */
    public static void saveTestRom(InputStream is, int index) {
        // The target name follows the slot, e.g. index 2 writes romDir/test2.gba and index 0
        // writes romDir/test.gba.
        FileUtils2.copyStream(is, new File(PathConfig.romDir, "test" + indexSuffix(index) + ".gba"));
    }

    /** 复制File到test.gba */
    public static void copyTestRom(String path, int index) {
        FileUtils2.copyFile(new File(path), new File(PathConfig.romDir, "test" + indexSuffix(index) + ".gba"));
    }

    /* --------------------  路径  -------------------- */

    /** 获取解压目录 */
    @NonNull
    public static File unzipDir(int index) {
        // Index 0 gives romDir/unzip, index 1 gives romDir/unzip1.
        return new File(PathConfig.romDir, "unzip" + indexSuffix(index));
    }

    /** 读取 gbapath.txt 中索引为1的行 */
    @NonNull
    public static String getRomPathLine(int index) {
        return RomAccessor.readLineAt(gbaPathFile(index), 1);
    }

    /** 获取测试ROM文件（index=0） */
    @NonNull
    public static File getTestRomFile() {
        return testRomFile(0);
    }

    /** 获取游戏原始GBA路径 */
    @NonNull
    public static String getGbaPathCache(int index) {
        return RomAccessor.readLineAt(gbaPathFile(index), 2);
    }

    /** 获取zip内部GBA文件名 */
    @NonNull
    public static String getZipEntryName(int index) {
        return RomAccessor.readLineAt(gbaPathFile(index), 3);
    }

    /** 在后台导入ROM，完成后在主线程回调 */
    public static void importAsync(FileEntry file, int index, ResultCallback callback) {
        // buildResult does file copying and unzipping, so it runs off the main thread; the
        // callback is posted back to main afterwards.
        MainThread.runInBackground(() -> {
            ImportResult result = buildResult(file, index);
            if (result.success) {
                // 保存路径文件：文件名、原始路径、ROM路径
                File pathFile = gbaPathFile(index);
                // writeText comes first and appendLine after, giving the line order the getters
                // expect; romPath stays empty for non-zip imports.
                RomAccessor.writeText(pathFile, result.entryName);
                RomAccessor.appendLine(pathFile, result.entryPath);
                RomAccessor.appendLine(pathFile, result.romPath);
                // Only the main slot records a load timestamp.
                if (index==0) {app.tools.core.settings.AppContext.getInstance().setGbaLoadTimestamp(System.currentTimeMillis());}
            }

            MainThread.runOnMain(() -> {
                // A null callback is allowed; the import still runs and the path file is still
                // written.
                if (callback != null) callback.onResult(result);
            });
        });
    }

    /** 获取正式游戏（index=0）的缓存路径 */
    @NonNull
    public static String getGbaPathDefault() {
        return getGbaPathCache(0);
    }

    /** 移动文件并清空临时目录 */
    public static void copyAndCleanup(File toolsFile, File testRomFile) {
        FileUtils2.moveFile(toolsFile, testRomFile);
        // The whole temporary directory is removed, not just the source of the move.
        FileDeleter.deleteDirectory(PathConfig.tempDir);
    }

    /* --------------------  工具方法  -------------------- */

    /** 格式化索引支持，用于区分多个test.gba */
    public static String indexSuffix(int index) {
        // Index 0 maps to no suffix, so the main slot keeps plain names like test.gba; any other
        // index is appended as digits, e.g. -1 gives test-1.gba.
        return index == 0 ? "" : String.valueOf(index);
    }

    /** gbapath.txt 文件（按索引区分） */
    @NonNull
    public static File gbaPathFile(int index) {
        return new File(PathConfig.romDir, "gbapath" + indexSuffix(index) + ".txt");
    }

    /** 根据 gbapath.txt 重新导入正式游戏的ROM */
    public static void importFromStorage() {
        FileEntry entry = null;
        // 先查 gbapath.txt 是否存在
        if (getGbaPathFile().exists()) {
            String path = getGbaPathDefault(); // 缓存路径
            // 优先用文件路径
            java.io.File file = new java.io.File(path);
            if (file.exists()) {
                // A plain file path is preferred; a document lookup is tried only when
                // ElementConsumer.hasRoot accepts the path.
                entry = new FileEntry(file);
            } else if (ElementConsumer.hasRoot(path)) {
                // DocumentFile
                DocumentFile doc = ElementConsumer.getDocumentFile(path);
                if (doc != null && doc.exists()) {
                    // The parent and name come from the path string, even though no file exists at
                    // that path.
                    entry = new FileEntry(AppContext.getContext(), file.getParent(), doc, file.getName());
                }
            }
        }
        // Returns silently when there is no path file or the recorded source can no longer be
        // found.
        if (entry == null)
            return;
        // 构建结果
        buildResult(entry, 0);
    }

    /** 获取显示文件 */
    public static File getDisplayFile(boolean showSafDetails) {
        File rootDir = FileUtils2.getSavedDirectory(0);
        String name = getDisplayName(showSafDetails);
        return new File(rootDir, name);
    }

    /** 获取原始GBA路径文件对象 */
    @NonNull
    public static File getGbaPathFile() {
        return gbaPathFile(0);
    }

    /** 文件选择器回调：处理用户选择文件后的操作 */
    public static void importEntry(FileEntry entry, ResultCallback callback) {
        importAsync(entry, 0, callback);
    }

    /** 清理所有测试文件 */
    public static void clearTestFiles() {
        // Only slots 0 and 1 are cleared; files for higher indexes are left in place.
        for (int i = 0; i < 2; i++)
            resetTestFiles(i);
    }

    /** 解析导入的文件：zip 则解压出 gba 再复制，否则直接保存为 test.gba */
    @NonNull
    public static ImportResult buildResult(FileEntry entry, int index) {
        String gbaPath = entry.getPath();
        String selectedFileName = entry.getName();

        ImportResult result = new ImportResult();
        result.entryName = entry.getName();
        result.entryPath = entry.getPath();

        // Zip detection compares only the entry name's extension with "zip".
        boolean isZip = "zip".equals(StringUtils.fileExtension(entry.getName()));
        boolean needUnzip = false;
        String tempZipPath = null;

        if (isZip) {
            // ---------------- 处理 SAF Document ----------------
            if (entry.hasDocument() && (entry.getParentDir() != null)) {
                tempZipPath = PathConfig.tempDir + "/" + selectedFileName;
                // The name comes from the entry and could contain separators such as ../, so a
                // name that resolves outside tempDir is rejected before anything is written.
                if (!isInsideDir(new File(PathConfig.tempDir), new File(tempZipPath))) {
                    result.message = "zip文件损坏！";
                    return result;
                }
                InputStream inputStream = entry.openStream();
                FileUtils2.copyStream(inputStream, tempZipPath);
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            try {
                File unzipDir = unzipDir(index);
                // findGbaEntry returns either a sentinel (NotGBA, MoreGBA) or the name of the GBA
                // entry, which is then resolved under the unzip folder.
                String target = ZipUtils.findGbaEntry(tempZipPath != null ? tempZipPath : entry.getPath());
                switch (target) {
                    case "NotGBA":
                        result.message = "zip中未找到gba文件！";
                        FileDeleter.deleteDirectory(PathConfig.tempDir);
                        return result;
                    case "MoreGBA":
                        result.message = "zip中有多个gba文件！";
                        FileDeleter.deleteDirectory(PathConfig.tempDir);
                        return result;
                    default:
                        gbaPath = unzipDir.getAbsolutePath() + "/" + target;
                        // An entry such as ../x.gba would land outside unzipDir; the exception is
                        // caught below and reported as a damaged zip.
                        if (!isInsideDir(unzipDir, new File(gbaPath)))
                            throw new IOException("Invalid zip entry: " + target);
                        needUnzip = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result.message = "zip文件损坏！";
                return result;
            }
        }

        if (needUnzip) {
            File unzipDir = unzipDir(index);
            // Old extracted files are removed first, so the folder holds only this zip's contents.
            // installRom later zips that folder back up whole.
            FileDeleter.deleteDirectory(unzipDir);

            // A mkdirs failure only counts when the directory still does not exist afterwards.
            if (!unzipDir.exists() && !unzipDir.mkdirs()) {
                result.message = "文件解压失败！";
                return result;
            }

            try {
                ZipUtils.unzipPath(tempZipPath != null ? tempZipPath : entry.getPath(), unzipDir.getAbsolutePath());
                // The extracted GBA is copied, not moved, into test.gba. The extracted file stays
                // in place as the write-back target for installRom.
                copyTestRom(gbaPath, index);
            } catch (Exception ex) {
                ex.printStackTrace();
                FileDeleter.deleteDirectory(PathConfig.tempDir);
                result.message = "文件解压失败！";
                return result;
            }
            // tempDir is cleared on success as well, so a copied document zip does not linger.
            FileDeleter.deleteDirectory(PathConfig.tempDir);
            // romPath is set only on this branch, which is why a non-zip import leaves the third
            // path line empty.
            result.romPath = gbaPath;
        } else {
            saveTestRom(entry.openStream(), index);
        }

        result.success = true;
        return result;
    }

    /** 清理 test.gba + test-temp.gba + unzip 目录 */
    public static void resetTestFiles(int index) {
        // The gbapath file is not deleted, so the getters still return the last import's lines.
        FileDeleter.deleteDirectory(unzipDir(index));
        String suffix = indexSuffix(index);
        FileDeleter.deleteFile(new File(PathConfig.romDir, "test" + suffix + ".gba"));
        FileDeleter.deleteFile(new File(PathConfig.romDir, "test-temp" + suffix + ".gba"));
    }

    /**
     * 由ROM路径生成显示名称，路径为空时返回空字符串
     */
    @NonNull
    public static String getDisplayName(boolean showSafDetails) {
        String romPath = getTestRomPath();
        // An empty first line means nothing has been imported yet.
        if (romPath.isEmpty())
            return "";
        // With SAF details on, QualifiedName builds the name from the path; otherwise
        // FileUtils2.patchedEntry derives it.
        return (showSafDetails ? new QualifiedName(getTestRomPath()) : FileUtils2.patchedEntry(romPath)).toString();
    }

    /** 当前ROM的文件名（含扩展名），即 gbapath.txt 的第1行 */
    @NonNull
    public static String defaultLayer() {
        return getRomPathLine(0);
    }

    /** 当前ROM的文件名（不含扩展名） */
    @NonNull
    public static String getLayerName() {
        return FileUtils2.nameOf(defaultLayer());
    }

    /** 编辑器读写的ROM数据文件 test.gba（index=0）的路径 */
    @NonNull
    public static String getBytesPath() {
        return getTestRomFile().getAbsolutePath();
    }

    /** 获取测试ROM路径 */
    @NonNull
    public static String getTestRomPath() {
        return getRomPathLine(0);
    }

    /** 获取对应 index 的 test.gba 文件句柄 */
    @NonNull
    public static File testRomFile(int index) {
        return new File(PathConfig.romDir, "test" + indexSuffix(index) + ".gba");
    }

    /** 获取 index=0 的解压目录 */
    @NonNull
    public static File unzipDir() {
        return unzipDir(0);
    }

    /**
     * 将ROM数据写入 test.gba，并同步到显示文件或原始路径
     */
    public static String installRom(byte[] fileData, boolean forceZipId) {
        String originalPath = getZipEntryName();
        // An empty third line means the last import was not a zip and the ROM stands alone.
        // Otherwise the line holds the extracted ROM's path inside the unzip folder.
        boolean isSingleRom = TextUtils.isEmpty(originalPath);

        File displayPath = getDisplayFile(forceZipId);
        File writeTempRomPath = testRomFile(0);
        // Null data skips the write and syncs whatever test.gba already holds.
        if (fileData != null)
            FileUtils2.writeBytes(writeTempRomPath, fileData);
        // The zip check looks at the display file's extension, not at how the ROM was imported.
        boolean romIsZip = "zip".equals(StringUtils.fileExtension(displayPath.getAbsolutePath()));

        if (isSingleRom) {
            if (romIsZip)
                copyAndCleanup(displayPath, writeTempRomPath);
            else
                FileUtils2.copyFile(writeTempRomPath, displayPath);
        } else
        {
            // The edited bytes replace the extracted GBA inside the unzip folder, so the re-zip
            // below picks them up.
            FileUtils2.copyFile(writeTempRomPath, new File(originalPath));
            try {
                File unzipDir = unzipDir();
                if (romIsZip) {
                    // For a zip display file, the archive is built in a cleared tempDir and then
                    // moved over the display file.
                    File targetFile = new File(PathConfig.tempDir, displayPath.getName());
                    FileDeleter.deleteDirectory(PathConfig.tempDir);
                    ZipUtils.zip(unzipDir, targetFile, false);
                    copyAndCleanup(targetFile, displayPath);
                } else
                    ZipUtils.zip(unzipDir, displayPath, false);
            } catch (Exception e) {
                // Zip failures are only logged; the display path is still returned.
                e.printStackTrace();
            }
        }

        return displayPath.getAbsolutePath();
    }

    /** 获取zip内部GBA文件名（index=0） */
    @NonNull
    public static String getZipEntryName() {
        return getZipEntryName(0);
    }

    /** 判断文件是否位于指定目录之内 */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling such as /data/dirX from matching the base
            // /data/dir. Canonical paths resolve .. first.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /** ROM 工作文件（test.gba、unzip 目录、gbapath.txt）与临时文件的目录 */
    static final class PathConfig {
        /**
         * romDir holds the per-slot test ROMs, unzip folders and path files; tempDir only holds
         * transient zip copies and is deleted wholesale.
         */
        static final String romDir = AppPaths.filesDir;
        static final String tempDir = AppPaths.fileTempDir;
    }

    /** 导入结果 */
    public static class ImportResult {
        /**
         * success stays false, and message explains why, on every early return in buildResult; the
         * string fields start empty.
         */
        public boolean success = false;
        public String entryName = "";
        public String entryPath = "";
        public String romPath = "";
        public String message = "";
    }

    /** 回调接口 */
    public interface ResultCallback {
        void onResult(ImportResult result);
    }
}
