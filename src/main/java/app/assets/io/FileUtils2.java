/*
 * Static helpers for file work: names, extensions and MIME types, scratch files, copying and
 * moving local files and streams, and writing bytes, text, bitmaps, tiles and patches. A FileEntry
 * that has a document takes a fixed path: the content is first written to a file from
 * createTempFile, then pushed with copyEntryTo, then that file is deleted. Entries without a
 * document are written straight to toFile(). The saved-file helpers first choose a free name in a
 * directory from getSavedDirectory through uniqueFile, then hand it to one of these writers. Most
 * helpers report failure with false, null, an empty string or an empty array rather than an
 * exception.
 */
package app.assets.io;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.activity.AppContext;
import app.app.core.core.core.util.AppActivityManager;
import lib.io.IoUtils;
import app.tiles.editor.util.image.ElementConsumer;
import codec.ups.EmptyHolder;
import codec.ups.TextChangedDefaults;
import app.cache.QualifiedName;
import app.cache.RelationType;
import app.editor.callback.FileEntry;
import app.core.tools.settings.AppPaths;
import app.cache.codec.image.ImageTile;

/**
 * Holds no state except the constant IMAGE_EXTENSIONS; every member is static and each call stands
 * on its own.
 */
public class FileUtils2 {

    /**
     * 把文件复制到条目对应的位置
     * 条目没有 DocumentFile 时返回false
     *
     * @param entry  目标条目
     * @param target 来源文件
     * @return 复制成功返回true
     */
    public static boolean copyEntryTo(FileEntry entry, File target) {
        if (entry.getDocument() == null)
            return false;
        // The entry gets the local file whose bytes it should receive; the result comes from
        // FileEntry.copyTo.
        return entry.copyTo(target);
    }

    /**
     * Only the keys are read, through isImageExtension. They are lower case, so callers must
     * lower-case an extension before the lookup.
     */
    public static final Map<String, Boolean> IMAGE_EXTENSIONS = new HashMap<String, Boolean>() {{
        put("webp", true);
        put("bmp", true);
        put("jpg", true);
        put("jpeg", true);
        put("png", true);
        put("gif", true);
    }};

    public static boolean isImageExtension(String ext) {
        // Case-sensitive and without a dot: "png" matches, while "PNG" and ".png" do not.
        return IMAGE_EXTENSIONS.containsKey(ext);
    }

    public static String trimTrailingSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int len = path.length();
        // Removes at most one trailing separator, so "a/b//" becomes "a/b/". A path of only "/"
        // becomes "".
        return (len > 0 && path.charAt(len - 1) == File.separatorChar)
                ? path.substring(0, len - 1)
                : path;
    }

    public static String append(String origin, String ext) {
        if (origin == null || origin.isEmpty()) {
            return ext;
        }
        if (ext == null || ext.isEmpty()) {
            return origin;
        }
        // When origin already ends with ext, nothing is added, so append("a.txt", "txt") stays
        // "a.txt".
        if (origin.endsWith(ext)) {
            return origin;
        }
        // A dot is inserted only when ext lacks one: append("a", "txt") and append("a", ".txt")
        // both give "a.txt".
        return origin + (ext.startsWith(".") ? "" : ".") + ext;
    }

    /**
     * The name without its last extension, so "abc.txt" gives "abc". A name with no dot, or whose
     * only dot is the first character, is returned unchanged.
     */
    public static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @NonNull
    public static String mimeTypeFromName(String name) {
        int start;
        // Takes the fallback when there is no dot (start is 0) or the dot is the last character
        // (start equals the length). For "a.", start is 2 and the length is 2.
        if (TextUtils.isEmpty(name) || (start = name.lastIndexOf('.') + 1) < 1 || start >= name.length()) {
            return "application/octet-stream";
        }

        String ext = name.substring(start).toLowerCase();

        // The platform table is tried first. Its answer is used only when it is specific, so a
        // generic octet-stream reply falls through to the switch below.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null && !type.isEmpty() && !type.equals("application/octet-stream")) {
            return type;
        }

        // Hand-written table for extensions the platform map may not know; any other extension
        // gets application/octet-stream.
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "tiff":
            case "tif":
                return "image/tiff";
            case "svg":
                return "image/svg+xml";
            case "ico":
                return "image/vnd.microsoft.icon";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "aac":
                return "audio/aac";
            case "weba":
            case "webm":
                return "audio/webm";
            case "mp4":
                return "video/mp4";
            case "avi":
                return "video/x-msvideo";
            case "3gp":
                return "video/3gpp";
            case "3g2":
                return "video/3gpp2";
            case "mpeg":
                return "video/mpeg";
            case "html":
            case "htm":
                return "text/html";
            case "txt":
                return "text/plain";
            case "json":
                return "application/json";
            case "xhtml":
                return "application/xhtml+xml";
            case "js":
            case "mjs":
                return "text/javascript";
            case "css":
                return "text/css";
            case "wasm":
                return "application/wasm";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            case "otf":
                return "font/otf";
            case "pdf":
                return "application/pdf";
            case "zip":
                return "application/zip";
            case "7z":
                return "application/x-7z-compressed";
            case "gzip":
            case "gz":
                return "application/gzip";
            default:
                return "application/octet-stream";
        }
    }

    @NonNull
    public static String escapeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            switch (c) {
                case '/':
                case '\\':
                case ':':
                case '*':
                case '?':
                case '"':
                case '<':
                case '>':
                case '|':
                    // Each reserved character becomes '%' plus its lower-case hex code, so "a:b"
                    // becomes "a%3ab" and "x/y" becomes "x%2fy".
                    sb.append('%');
                    String hex = Integer.toHexString(c);
                    // Pads a one-digit hex code to two digits so every escape is three characters
                    // long.
                    if (hex.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(hex);
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void installApk(File file) {
        Intent intent;
        // On API 24 and above, the file is exposed through a content URI from getFileUri, so the
        // installer needs the read and write grants. The setAction call replaces the action given
        // to the constructor, so ACTION_VIEW is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // Older releases use a plain file URI and start the installer in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setDataAndType(getFileUri(file), "application/vnd.android.package-archive");

        // Requires a current activity from AppActivityManager; the installer is launched from it.
        AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
    }

    public static boolean isValidName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // Rejects a name that contains any path or shell-reserved character, a newline, a tab or a
        // carriage return. The pattern is compiled again on every call.
        Pattern PATTERN = Pattern.compile("[/\\\\<>|:?\"*\\n\\t\\r]+");
        return !PATTERN.matcher(filename).find();
    }

    public static void clearTempDir() {
        // Removes every scratch file and directory made by createTempFile and newTempDir, since
        // both use this same tempCreate directory.
        FileDeleter.deleteDirectory(AppPaths.filesDir + "/tempCreate");
    }

    public static File createTempFile() {
        return createTempFile(null, null);
    }

    public static File createTempFile(String extension) {
        return createTempFile(null, extension);
    }

    public static File createTempFile(String name, String suffix)  {
        if (TextUtils.isEmpty(name)) {
            // A blank name gets the hex of the current milliseconds followed by a 32-hex-digit
            // UUID with its dashes stripped, so names from separate calls do not collide in
            // practice.
            name = Long.toHexString(System.currentTimeMillis()) + UUID.randomUUID().toString().replace("-", "");
        }
        if (!TextUtils.isEmpty(suffix)) {
            // The dot is always added here, so the suffix must come without one: "png" gives
            // "<name>.png".
            name = name + '.' + suffix;
        }
        File dir = new File(AppPaths.filesDir + "/tempCreate");
        if (!dir.exists()) dir.mkdirs();
        File output = new File(dir, name);
        // Only the directory is created; the returned file itself does not exist until a caller
        // writes it.
        return output;
    }

    public static File newTempDir() {
        // Uses the same random naming as createTempFile, but this creates the directory itself,
        // under tempCreate.
        String name = Long.toHexString(System.currentTimeMillis()) + UUID.randomUUID().toString().replace("-", "");
        File dir = new File(AppPaths.filesDir + "/tempCreate", name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * strict equal, ignoring trailing slash.
     */
    public static boolean isSameEntry(FileEntry entry1, FileEntry entry2) {
        if (entry1 == null || entry2 == null) {
            return false;
        }
        return isSamePath(entry1.getPath(), entry2.getPath());
    }

    /**
     * strict equal, ignoring trailing slash.
     */
    public static boolean isSamePath(String path1, String path2) {
        // An empty or null path never matches, not even another empty path.
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            return false;
        }
        return trimTrailingSlash(path1).equals(trimTrailingSlash(path2));
    }

    public static boolean isSafPath(String path) {
        // Returns true when ElementConsumer.hasRoot accepts the path. The writers in this class
        // then route such paths through a temp file and copyFromSaf instead of writing directly.
        return app.assets.io.ElementConsumer.hasRoot(path);

    }

    public static String timestampName() {
        // Produces a 17-digit timestamp down to the millisecond. Locale.ROOT keeps the digits
        // ASCII whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT);
        String name = formatter.format(System.currentTimeMillis());
        return name;
    }

    public static Uri getFileUri(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(AppContext.getContext(), "com.bralerex.tools.beta.FileProvider", file) :
                Uri.fromFile(file);
    }

    /**
     * 判断指定路径的文件是否可以访问
     * @param path 文件路径
     * @return 如果文件可以访问就返回true否者返回false
     */
    public static boolean isUriAccessible(String path) {
        // Always returns false below Android 10, whatever the path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // requires android 10
            return false;
        }
        @Nullable AssetFileDescriptor fd;
        try {
            Uri uri = Uri.parse(path);
            // The path is treated as a URI string and opened read-only; success is the only test
            // of access. Only FileNotFoundException is caught here, so other exceptions from the
            // resolver reach the caller.
            fd = AppContext.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return false;
        }

        if (fd == null) {
            return false;
        }
        try {
            // The descriptor is closed at once, because it was opened only to test access.
            fd.close();
        } catch (IOException ignored) {}

        return true; // 无异常, 说明可以访问
    }

    public static String guessContentType(@NonNull String name) {
        String mime;
        try {
            // The name's extension is looked up in the JDK file-name map. For a name the map does
            // not know, the result can be null, not a default.
            mime = URLConnection.getFileNameMap().getContentTypeFor(name);
        } catch (Exception e) {
            e.printStackTrace();
            mime = "application/*";
        }
        return mime;
    }

    public static String getMimeType(@NonNull File file) {
        return guessContentType(file.getName());
    }

    public static boolean ensureParentDir(File fileOrDir) {
        if (fileOrDir == null) {
            return false;
        }
        // A bare name such as new File("a.txt") has no parent, so this returns false even though
        // writing it may work.
        File parent = fileOrDir.getParentFile();
        if (parent == null) {
            return false;
        } else if (parent.exists()) {
            return true;
        } else {
            // Returns the result of mkdirs, so false can also mean that creation failed.
            return parent.mkdirs();
        }
    }

    public static boolean ensureDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return true;
        } else {
            return dir.mkdirs();
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            // A file that is already missing counts as deleted.
            return true;
        }
        return file.delete();
    }

    /**
     * 复制目录
     *
     * @param source    源目录
     * @param targetDir 目标目录, source 会复制为它的子目录
     */
    public static void copyDirectory(File source, File targetDir) {

        if (source == null || targetDir == null) return;
        if (!source.isDirectory() || targetDir.isFile()) return;

        // The source keeps its own name under targetDir: copying /x/src into /y creates /y/src.
        File targetDirectory = new File(targetDir, source.getName());
        if (!targetDirectory.exists()) {
            // The directory is created even when the source is empty, so empty directories are
            // copied too.
            targetDirectory.mkdirs();
        }

        File[] created = source.listFiles();
        // A null listing means the source could not be read. Like an empty listing, it ends the
        // copy after the directory is made.
        if (created == null || created.length == 0) return;
        try {

            for (File child : created) {
                if(child.isDirectory()){
                    copyDirectory(child, targetDirectory);
                }
                else {
                    File targetChild = new File(targetDirectory, child.getName());
                    // Each file is copied through copyStream, which deletes any existing target
                    // first. A failing file is printed and skipped, and the loop goes on.
                    copyFileIfExists(child, targetChild);
                }
            }

        } catch (Exception ignored) {}
    }

    /**
     * 复制 DocumentFile 目录
     *
     * @param source    源目录
     * @param targetDir 目标目录, source 会复制为它的子目录
     */
    public static void copyDocumentDirectory(Context context, DocumentFile source, File targetDir) {
        if (source == null || targetDir == null) return;
        if (!source.isDirectory() || targetDir.isFile()) return;

        String name = source.getName();
        // A document without a name cannot give a target directory name, so nothing is copied.
        if (name == null || name.isEmpty()) return;

        File targetDirectory = new File(targetDir, name);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }

        DocumentFile[] children = source.listFiles();
        if (children.length == 0) return;
        try {
            for (DocumentFile child : children) {
                if (child.isDirectory()) {
                    copyDocumentDirectory(context, child, targetDirectory);
                } else {
                    // Any exception from opening a child stream reaches the outer catch and ends
                    // the loop, so the remaining children are not copied.
                    copyStream(context.getContentResolver().openInputStream(child.getUri()),
                            new File(targetDirectory, child.getName()));
                }
            }
        } catch (Exception ignored) {}
    }

    public static void copyStream(InputStream in, String targetPath) {
        // The boolean result of the File overload is dropped here.
        copyStream(in, new File(targetPath));
    }

    public static boolean copyStream(InputStream in, File target)  {
        boolean ok = false;
        // The input stream is closed on every early return as well, so the caller never has to
        // close it.
        if (target.isDirectory()) {
            IoUtils.closeQuietly(in);
            return false;
        }
        if (target.exists()) {
            // An existing target is deleted rather than overwritten, so a target that cannot be
            // deleted makes the copy fail before any byte is read.
            if (!target.delete()) {
                IoUtils.closeQuietly(in);
                return false;
            }
        }

        // Ensure if the parent path exists
        // (由于获取的target可能是不存在的)
        File ensuredParent = target.getParentFile();
        if (ensuredParent != null && !ensuredParent.exists()) {
            if (!ensuredParent.mkdirs()) {
                IoUtils.closeQuietly(in);
                return false;
            }
        }

        // Closing the buffered wrappers also closes the caller's stream and the new
        // FileOutputStream.
        try (
                BufferedInputStream szIn = new BufferedInputStream(in);
                BufferedOutputStream szOut = new BufferedOutputStream(new FileOutputStream(target))
        ) {
            int bytesRead;
            // Uses a 1 MiB buffer; each pass writes only the bytesRead returned by read.
            byte[] buffer = new byte[1024*1024];
            while ((bytesRead =szIn.read(buffer)) != -1){
                szOut.write(buffer, 0, bytesRead);
            }
            // Set only after the whole stream has been copied. A failure midway returns false and
            // can leave a partial target on disk.
            ok = true;
        } catch (Exception ignored) {}

        return ok;
    }

    /**
     * 复制单个文件, 当且仅当该文件存在的时候
     *
     * @param srcFile  待复制的文件
     * @param destFile 目标文件
     */
    public static void copyFileIfExists(File srcFile, File destFile) {
        if (!srcFile.exists()) {
            return;
        }
        try {
            // A FileNotFoundException from opening the source is an IOException, so it is printed
            // here and not thrown.
            copyStream(new FileInputStream(srcFile), destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeBytes(byte[] bytes, FileEntry target) {
        // Document-backed entries go through a temp file and copyEntryTo; the result of neither
        // step is returned to the caller.
        if (target.hasDocument()) {
            File tmp = createTempFile();
            writeBytes(tmp, bytes);
            copyEntryTo(target, tmp);
            // The temp file is deleted whether or not the copy succeeded.
            tmp.delete();
        } else {
            writeBytes(target.toFile(), bytes);
        }
    }

    public static boolean writeBytes(File target, byte[] bytes) {
        ensureParentDir(target);
        try {
            // A target that exists but cannot be deleted fails the write rather than being
            // appended to or truncated.
            if (target.exists() && !target.delete()) {
                return false;
            }
            File par = target.getParentFile();
            // Repeats the parent check after ensureParentDir, so a parent that is still missing
            // makes the write fail.
            if (par != null && !par.exists()) {
                if (!par.mkdirs()) {
                    return false;
                }
            }
            FileOutputStream fos = new FileOutputStream(target);
            try {
                fos.write(bytes);
            } finally {
                // The stream is closed even when write throws, and the exception then becomes a
                // false return.
                fos.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public static FileInputStream openInputStream(File target) {
        try {
            return new FileInputStream(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readBytes(File file) {
        byte[] data;
        if (!file.exists())
            return new byte[0];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The array is sized from available(), which for a local file is its remaining length,
            // and read() is called once. A missing file or any exception gives an empty array,
            // never null.
            data = new byte[fis.available()];
            fis.read(data);
        } catch (Exception ignored) {
            data = new byte[0];  // not null
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return data;
    }

    public static byte[] readBytes(String path) {
        return readBytes(new File(path));
    }

    /**
     * reset target file by writing input stream to it.
     * both streams are closed afterwards.
     */
    public static boolean writeStream(File target, InputStream in) {
        boolean ok = false;
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing target, so, unlike copyStream, no delete step
            // is needed.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            ok = true;

        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(in, out);
        }
        return ok;
    }

    public static boolean isFileAccessible(File input) {
        if (input == null) {
            return false;
        }
        if (input.exists()) {
            return true;
        }
        // A path that is not a local file is tried again as a content URI string through
        // isUriAccessible.
        return isUriAccessible(input.getPath());
    }

    public static boolean isEmptyOrPlaceholder(String name) {
        // A name of six dashes counts as empty, the same as null or "".
        return TextUtils.isEmpty(name) || name.equals("------");
    }

    public static boolean isNonEmptyFile(FileEntry entry) {
        if (entry == null)
            return false;
        if (!entry.exists())
            return false;
        if (entry.isDirectory())
            return false;
        if (entry.isDirectory())
            return false;
        // Passes only an existing entry that is not a directory and whose length is above zero.
        if (entry.getLength() == 0)
            return false;
        return true;
    }

    public static boolean entryExists(FileEntry entry) {
        if (entry == null)
            return false;
        return entry.exists();
    }

    public static boolean writePatchInDir2(byte[] originData, byte[] patchData, String name) {
        File output = new File(getSavedDirectory(2), name);
        boolean ok = false;
        // The bytes written are whatever TextChangedDefaults builds from the two inputs. The
        // output goes into saved directory 2 under the given name, replacing any file there.
        TextChangedDefaults patch = new TextChangedDefaults(
                originData,
                patchData
        );
        // A storage-framework path cannot be written as a File, so the bytes go to a temp file
        // first and copyFromSaf moves them into the document.
        if (isSafPath(output.getAbsolutePath())) {
            File tmpFile = createTempFile();
            ok = writeBytes(tmpFile, patch.toBytes());
            if (ok) {
                ok = copyFromSaf(output, tmpFile);
            }
            tmpFile.delete();
        } else {
            ok = writeBytes(output, patch.toBytes());
        }
        return ok;
    }

    public static boolean writePatchInDir1(byte[] originData, byte[] patchData, String name) {
        File output = new File(getSavedDirectory(1), name);
        boolean ok = false;
        // The content is built by EmptyHolder and written into saved directory 1.
        byte[] newData = new EmptyHolder(originData, patchData).toBytes();

        // A result of five bytes or fewer is treated as failure, and nothing is written.
        if (newData.length <= 5) {
            return false;
        }
        if (isSafPath(output.getAbsolutePath())) {
            File tmpFile = createTempFile();
            ok = writeBytes(tmpFile, newData);
            if (ok) {
                ok = copyFromSaf(output, tmpFile);
            }
            tmpFile.delete();
        } else {
            ok = writeBytes(output, newData);
        }
        return ok;
    }

    public static boolean copyFromSaf(File target, File source) {
        String safPath = target.getAbsolutePath();
        // The File only carries the path: its absolute path is resolved to a DocumentFile, and a
        // null result fails the copy.
        DocumentFile df = app.assets.io.ElementConsumer.getDocumentFile(safPath);
        if (df == null)
            return false;

        FileEntry entry = new FileEntry(
                AppContext.getContext(),
                parentPath(safPath),
                df, target.getName()
        );
        // Builds a FileEntry from the parent path, the document and the file name, then copies
        // source into that entry.
        return entry.copyTo(source);
    }

    /**
     * Moves srcFile to exactly destFile, replacing it. When the rename fails (for example across
     * volumes) the content is copied and srcFile deleted.
     */
    public static boolean moveFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null || !srcFile.exists()) {
            return false;
        }
        ensureParentDir(destFile);
        if (destFile.exists()) {
            // The old destination is removed first, so renameTo is not blocked by an existing
            // file.
            destFile.delete();
        }
        if (srcFile.renameTo(destFile)) {
            return true;
        }
        copyFileIfExists(srcFile, destFile);
        // A copy that failed midway leaves a shorter file; the source must then stay.
        if (destFile.length() != srcFile.length()) {
            return false;
        }
        return destFile.exists() && srcFile.delete();
    }

    /**
     * 复制单个文件
     *
     * @param srcFile  待复制的文件
     * @param destFile 目标文件
     */
    public static void copyFile(File srcFile, File destFile) {
        // Does nothing when srcFile is missing, and any failure is only printed.
        copyFileIfExists(srcFile, destFile);
    }

    public static String writeTileTo(ImageTile tile, String filename) {
        // The file name is first made unique in saved directory 4, so an existing file there is
        // never replaced.
        return writeTile(tile, new FileEntry(uniqueSavedFile(filename)));
    }

    public static String saveBitmapAt(Bitmap bitmap, String filename) {
        File out = uniqueSavedFile(filename);
        // Same naming as writeTileTo: a free name in saved directory 4. Returns the path, or ""
        // when the PNG write fails.
        return saveBitmap(bitmap, new FileEntry(out));
    }

    public static String saveBitmap(Bitmap bitmap, FileEntry output) {
        boolean ok = false;
        String saved = output.getPath();
        if (output.hasDocument()) {
            File tmp = createTempFile();
            // For a document, ok reflects only the PNG written to the temp file, not the copy into
            // the entry that follows.
            ok = ElementConsumer.writePng(bitmap, tmp);
            copyEntryTo(output, tmp);
            tmp.delete();
        } else {
            ok = ElementConsumer.writePng(bitmap, output.toFile());
        }
        return (ok ? saved : "");
    }

    public static String parentPath(String path) {
        // Cuts at the last '/': "a/b/c" gives "a/b", "/x" gives "", and a path with no slash is
        // returned unchanged.
        int end = path.lastIndexOf("/");
        if (end == -1) return path;
        return path.substring(0, end);
    }

    public static File uniqueFile(String parent, String filename) {
        if (filename == null || filename.isEmpty())
            return null;

        File output = new File(parent, filename);
        File dir = output.getParentFile();
        // When the parent directory is missing, the name is returned as given, neither escaped nor
        // checked for clashes.
        if (dir == null || !dir.exists())
            return output;

        {
            // Reserved characters are replaced with escapeName; for example "a:b.png" becomes
            // "a%3ab.png" in the same directory.
            String saniFilename = FileUtils2.escapeName(output.getName());
            if (!filename.equals(saniFilename)) {
                output = new File(dir, saniFilename);
            }
        }

        if (!output.exists())
            return output;
        else {
            File[] files = dir.listFiles();
            if (files == null) {
                return output;
            }
            HashSet<String> names = new HashSet<>();
            for (File file : files) {
                names.add(file.getName());
            }
            // On a clash, "(n)" is added to the name's qualifier for n = 1, 2, … until the whole
            // name is absent from the directory listing. If the qualifier is Q and Q(1) is taken,
            // the result uses Q(2).
            QualifiedName entry = new QualifiedName(output.getName());
            final String filepart = entry.getQualifier();
            int i = 0;
            while (true) {
                entry.setQualifier(filepart + "(" + (i + 1) + ")");
                if (names.contains(entry.toString())) {
                    i++;
                } else {
                    break;
                }
            }
            return new File(dir, entry.toString());
        }
    }

    public static File uniqueSavedFile(String filename) {
        return uniqueFile(new File(getSavedDirectory(4), filename));
    }

    public static File uniqueFile(File file) {
        return uniqueFile(file.getParent(), file.getName());
    }

    public static File uniqueFileIn(File dir, String filename) {
        return uniqueFile(dir.getAbsolutePath(), filename);
    }

    public static File copyToSibling(File dest, String srcName) {
        if (dest == null || TextUtils.isEmpty(srcName)) {
            return null;
        }
        File sibling = new File(dest.getParentFile(), srcName);
        copyFile(dest, sibling);
        return sibling;
    }

    public static File getSavedDirectory(int roomId) {
        // The number selects one of the directories from AppPaths.getDirectory. The writers in
        // this class use 1, 2 and 4 for patches and images, and 3 for text.
        String path = AppPaths.getDirectory(roomId);
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned directory may still be missing.
            dir.mkdirs();
        }
        return dir;
    }

    // Names the map block editor (MapBlockEditorActivity) uses.

    /** A new empty scratch directory (newTempDir). */
    public static File getTempDir() {
        return newTempDir();
    }

    /** A new empty scratch directory (newTempDir). */
    public static File createTempDir() {
        return newTempDir();
    }

    /** A new scratch file with the given extension (createTempFile). */
    public static File getFormat(String extension) {
        return createTempFile(extension);
    }

    /** Writes the bitmap as PNG into output (saveBitmap). */
    public static String saveTileImage(Bitmap bitmap, FileEntry output) {
        return saveBitmap(bitmap, output);
    }

    /** Writes the text, UTF-8, into target. */
    public static void writeJson(String text, FileEntry target) {
        // The result of writeBytes is dropped, so a failed write is not reported.
        writeBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), target);
    }

    /** Copies the file's bytes into target (an export the user chose). */
    public static void exportTileSet(File source, FileEntry target) {
        // A missing or unreadable source gives an empty array from readBytes, so the target is
        // still written, with no bytes.
        writeBytes(readBytes(source), target);
    }

    public static File tempDirectory() {
        // This is AppPaths.fileTempDir, a different directory from the tempCreate one that
        // clearTempDir empties.
        File dir = new File(AppPaths.fileTempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String writeTile(ImageTile tile, FileEntry output) {
        if (output.hasDocument()) {
            File tmp = createTempFile();
            ElementConsumer.writeTileFormat(tile, tmp);
            copyEntryTo(output, tmp);
            tmp.delete();
        } else {
            ElementConsumer.writeTileFormat(tile, output.toFile());
        }
        // The path is returned whether or not the tile was written;
        // ElementConsumer.writeTileFormat's outcome is not checked.
        return output.getPath();
    }

    @NonNull
    public static QualifiedName patchedEntry(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            // Without a path, the name is a millisecond timestamp followed by "(patched).gba".
            return new QualifiedName(timestampName() + "(patched).gba");
        }

        QualifiedName entry = new QualifiedName(filepath);
        String filename = entry.getQualifier();
        // Matches a trailing "(patched)" or "(patched-N)" on the qualifier. Group 1 keeps the
        // dash, so for "(patched-2)" it is "-2".
        String pattern = "\\(patched(-\\d+)?\\)$";
        Matcher matcher = Pattern.compile(pattern)
                .matcher(filename);
        if (matcher.find()) {
            String whole = matcher.group();
            String group = matcher.group(1);
            entry.remove(whole);
            if (TextUtils.isEmpty(group)) {
                // A first repeat: a qualifier ending in "(patched)" has that suffix removed, and
                // "(patched-2)" is appended.
                entry.append("(patched-2)");
            } else {
                // The signed group counts further away from zero: "-2" becomes -2, minus one gives
                // -3, and the three appends add "(patched", "-3" and ")".
                BigDecimal x = new BigDecimal(group);
                x = x.subtract(BigDecimal.ONE);
                entry.append("(patched");
                entry.append(x.toString());
                entry.append(")");
            }
        } else {
            // A name with no patched suffix gets "(patched)" added.
            entry.append("(patched)");
        }
        return entry;
    }

    public static String writeSavedText(String text, String filename) {
        // The name is made unique in saved directory 3, so an existing text file there is not
        // replaced.
        return writeTextTo(text, new FileEntry(uniqueFileIn(getSavedDirectory(3), filename)));
    }

    public static String writeTextTo(String text, FileEntry target) {
        if (target.hasDocument()) {
            File tmp = createTempFile();
            // Document targets are written through a temp file. The text itself is written by
            // RomAccessor.writeText, and the returned path does not reflect success.
            RomAccessor.writeText(tmp, text);
            copyEntryTo(target, tmp);
            tmp.delete();
        } else {
            RomAccessor.writeText(target.toFile(), text);
        }
        return target.getPath();
    }

    public static String copyToEntry(File source, FileEntry target) {
        if (target.hasDocument()) {
            // A document target receives the source file directly through copyEntryTo; no temp
            // file is needed because the content is already on disk.
            copyEntryTo(target, source);
        } else {
            copyFile(source, target.toFile());
        }
        return target.getPath();
    }

    public static String nameOf(String path) {
        return new QualifiedName(path).getQualifier();
    }

    public static RelationType comparePaths(String path1, String path2) {
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2))
            return RelationType.NOT_EQUAL;
        path1 = trimTrailingSlash(path1);
        path2 = trimTrailingSlash(path2);
        // Both sides lose one trailing separator first, so "/a/" and "/a" are EQUAL.
        if (path1.equals(path2))
            return RelationType.EQUAL;
        // The test is on the strings: CHILD when path2 begins with path1, as with "/a" and "/a/b".
        // The check is one-way, so a parent given second yields NOT_EQUAL.
        if (path2.startsWith(path1))
            return RelationType.CHILD;
        return RelationType.NOT_EQUAL;
    }

    public static boolean equalsIgnoreSlash(String path1, String path2) {
        if (path1 == null || path2 == null)
            return false;
        // Strips one trailing '/'. Unlike isSamePath, two empty strings compare equal here, and
        // only null inputs give false.
        path1 = path1.replaceFirst("/$", "");
        path2 = path2.replaceFirst("/$", "");
        return path1.equals(path2);
    }

}
