/*
 * Wraps a java.io.File, a SAF DocumentFile or a bare text/textPath pair behind one API, so
 * listing, sorting and reading code need not know which one backs an entry. fromFile and fromPath
 * pick the backing: a DocumentFile when ElementConsumer accepts and resolves the path, otherwise a
 * plain File. Accessors check the text fields first, then file, then documentFile, and lazily
 * cache name, path, the directory flag and children in public fields. Length and lastModified are
 * captured once by the constructors. Static comparators and sortList order entry lists using
 * TranslateOptions; readText and readLines decode as UTF-8 and fall back to GBK once.
 */
package app.editor.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.fn.compare.TileSet;
import app.activity.AppContext;
import lib.io.IoUtils;
import app.app.core.core.core.util.StringUtils;
import app.cache.TranslateOptions;
import app.assets.io.FileMover;
import app.assets.io.FileUtils2;
import app.assets.io.ElementConsumer;
import app.editor.core.callback.AppActivityManager;
import app.editor.core.callback.TileCodec;

/**
 * FileEntry - 文件与文本抽象类
 * 统一File与DocumentFile API，兼容UTF-8/GBK编码读取，缓存元数据与缩略图
 */
public class FileEntry {
    /**
     * Backing document for SAF entries; when both this and file are null and text is null, most
     * accessors dereference it, so one of the three must be set.
     */
    public DocumentFile documentFile = null;
    public File file = null;
    /**
     * When non-null the entry is text-based: text serves as the name, textPath as the path, and
     * the entry counts as an existing, readable directory.
     */
    public String text = null;
    public String textPath = null;
    /**
     * Lazily filled by isDirectory; rename and moveTo do not reset it.
     */
    public Boolean isDirCache = null;
    public long length = 0L;
    public long lastModified = 0L;
    /**
     * Filled on the first listChildren call and returned unchanged afterwards, so later changes on
     * disk are not seen through this field.
     */
    public FileEntry[] children = null;
    /**
     * Soft reference so the bitmap can be reclaimed under memory pressure; getThumbnail then
     * yields null.
     */
    public SoftReference<Bitmap> thumbnail = null;
    /**
     * Parent directory without a trailing slash, e.g. "/sdcard/Books"; parentPrefix is the same
     * with "/" appended and is what paths are built from.
     */
    public String parentDir;
    public String parentPrefix;
    public String name;
    public String path;
    public Context context;

    /**
     * Case-insensitive ascending comparison of getName; for text-based entries that is the text
     * field.
     */
    public static int compareByName(FileEntry a, FileEntry b) {
        return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
    }

    /**
     * Gives the same ordering as compareByName.
     */
    public static int compareByNameFolded(FileEntry a, FileEntry b) {
        return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
    }


    public static FileEntry withPath(String filePath) {
        FileEntry entry = new FileEntry();
        entry.path = filePath;
        return entry;
    }


    /**
     * Descending order is obtained by swapping the operands rather than negating the result, so
     * the tie case stays 0 in both directions.
     */
    public static int compareByNameOrdered(TranslateOptions options, FileEntry a, FileEntry b) {

        if (options.descending) {
            return b.getName().toLowerCase().compareTo(a.getName().toLowerCase());
        } else {
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    }

    /**
     * Compares getText, which is the name for directories (and text-based entries) and the
     * StringUtils.fileExtension result for files, so files are grouped by that value.
     */
    public static int compareByTextOrdered(TranslateOptions options, FileEntry a, FileEntry b) {
        String t1 = a.getText().toLowerCase();
        String t2 = b.getText().toLowerCase();
        if (options.descending) {
            return t2.compareTo(t1);
        } else {
            return t1.compareTo(t2);
        }
    }

    /**
     * Long.compare avoids the overflow a subtraction cast to int would risk; e.g. lengths 10 and 3
     * give 1 ascending and -1 descending.
     */
    public static int compareBySizeOrdered(TranslateOptions options, FileEntry a, FileEntry b) {
        if (options.descending) {
            return Long.compare(b.getLength(), a.getLength());
        } else {
            return Long.compare(a.getLength(), b.getLength());
        }
    }

    public static int compareByModifiedOrdered(TranslateOptions options, FileEntry a, FileEntry b) {
        if (options.descending) {
            return Long.compare(b.getLastModified(), a.getLastModified());
        } else {
            return Long.compare(a.getLastModified(), b.getLastModified());
        }
    }

    public static void sortByDefault(List<FileEntry> list) {
        TileSet.sort(list, TileCodec.INSTANCE);
    }

    public static FileEntry withText(String text, String textPath) {
        FileEntry entry = new FileEntry();
        entry.text = text;
        entry.textPath = textPath;
        return entry;
    }

    /**
     * A DocumentFile entry is built only when ElementConsumer.hasRoot accepts the path and
     * getDocumentFile returns non-null; its name comes from the File, not from the document, and
     * the parent path is File.getParent.
     */
    public static FileEntry fromFile(File file) {
        String filePath = file.getPath();
        // 检查文件是否属于 DocumentFile (SAF) 路径
        if (ElementConsumer.hasRoot(filePath)) {
            DocumentFile df = ElementConsumer.getDocumentFile(filePath);
            if (df != null) {
                return new FileEntry(AppContext.getContext(), file.getParent(), df, file.getName());
            }
        }
        // 默认使用 File 构造
        return new FileEntry(file);
    }

    public static FileEntry fromPath(String path) {
        File file = new File(path);
        return fromFile(file);
    }


    /**
     * 将 List<FileEntry> 排序，按照 TranslateOptions 中的规则
     */
    public static void sortList(List<FileEntry> entries, TranslateOptions options) {
        // Null, empty and single-element lists need no ordering and are returned untouched.
        if (entries == null || entries.size() < 2) return;


        // Only indexes 0 to 3 are handled; any other sortIndex leaves the list in its current
        // order.
        switch (options.sortIndex) {
            case 0:
                TileSet.sort(entries, new BaseListAdapter(options));
                return;
            case 1:
                TileSet.sort(entries, new app.editor.core.callback.ElementConsumer(options));
                return;
            case 2:
                TileSet.sort(entries, new AppActivityManager(options));
                return;
            case 3:
                app.editor.core.callback.AppContext order = app.editor.core.callback.AppContext.INSTANCE;
                // Only the first element is inspected: if it is a directory the whole list is
                // sorted with the shared comparator alone, otherwise the options-based comparator
                // decides first and the shared one breaks ties.
                if (entries.get(0).isDirectory()) {
                    TileSet.sort(entries, order);
                } else {
                    TileSet.sort(entries, new GbaColor(options).thenComparing(order));
                }
                return;
        }
    }

    /**
     * 重写 equals 方法，使用 getPath() 进行比较
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact-class check means a subclass instance never equals a FileEntry, even with the
        // same path; equality rests on getPath only, so a File entry and a document entry with the
        // same path are equal.
        if (obj == null || obj.getClass() != FileEntry.class) return false;
        FileEntry other = (FileEntry) obj;
        return Objects.equals(this.getPath(), other.getPath());
    }

    /**
     * 重写 hashCode 方法，使用 getPath() 生成哈希码
     */
    @Override
    public int hashCode() {
        // Hashes the same getPath value that equals compares, keeping the two consistent for
        // HashMap and HashSet use.
        return Objects.hash(this.getPath());
    }

    /**
     * 重写 toString 方法，返回 getPath()
     */
    @Override
    public String toString() {
        return getPath();
    }


    /**
     * Text-based entries always report readable; otherwise the check goes to whichever backing
     * object is set.
     */
    public boolean canRead() {
        if (isTextBased()) return true;
        if (file != null) {
            return file.canRead();
        } else {
            return documentFile.canRead();
        }
    }

    /**
     * Clears the previous reference first so the old bitmap is no longer reachable through this
     * entry before the new one is wrapped.
     */
    public void setThumbnail(Bitmap thumbnail) {
        if (this.thumbnail != null) {
            this.thumbnail.clear();
        }
        this.thumbnail = new SoftReference<>(thumbnail);
    }


    public FileEntry() {
        this.file = null;
        this.parentDir = "";
        this.parentPrefix = "";
    }

    /**
     * Removes one trailing slash only and maps null to ""; e.g. File("/a.txt").getParent() is "/",
     * giving parentDir "" and parentPrefix "/".
     */
    public final String trimTrailingSlash(String path) {
        if (path == null) return "";
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }


    /**
     * length and lastModified are read once here; later rename, moveTo or writeTo calls do not
     * refresh them.
     */
    public FileEntry(File file) {
        this.file = file;
        this.parentDir = trimTrailingSlash(file.getParent());
        this.parentPrefix = this.parentDir + "/";
        this.name = file.getName();
        this.path = file.getPath(); // 直接使用 File.getPath()
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    public FileEntry(Context context, String Path, DocumentFile file) {
        this.file = null;
        this.documentFile = file;
        this.parentDir = trimTrailingSlash(Path);
        this.parentPrefix = this.parentDir + "/";
        this.name = file.getName();
        // The path is rebuilt from the given parent plus the document's own name, since a
        // DocumentFile carries only a URI and not a file-system path.
        this.path = parentPrefix + this.name;
        this.context = context;
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    /**
     * Same as the three-argument form but takes the display name from the caller instead of asking
     * the document for it.
     */
    public FileEntry(Context context, String Path, DocumentFile file, String name) {
        this.file = null;
        this.documentFile = file;
        this.parentDir = trimTrailingSlash(Path);
        this.parentPrefix = this.parentDir + "/";
        this.context = context;
        this.path = parentPrefix + name;
        this.name = name;
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    public boolean hasDocument() {
        return documentFile != null;
    }

    public String getParentDir() {
        return parentDir;
    }


    /**
     * For document entries this builds a File from the composed path, which need not be openable
     * through java.io.
     */
    public File toFile() {
        return file != null ? file : new File(getPath());
    }

    public boolean isTextBased() {
        return text != null;
    }

    public Bitmap getThumbnail() {
        return thumbnail == null ? null : thumbnail.get();
    }

    public String getParentPrefix() {
        return parentPrefix;
    }

    public String getPath() {
        if (isTextBased()) {
            return textPath;
        }
        // A cached path is reused; rename and moveTo set it to null so the next call recomputes it
        // from the updated file or document.
        if (path != null) {
            return path;
        }
        if (file != null) {
            path = file.getPath();
        } else {
            path = parentPrefix + documentFile.getName();
        }
        return path;
    }


    public DocumentFile getDocument() {
        return documentFile;
    }

    public Uri getUri() {
        // Text-based entries have no URI; file entries go through FileUtils2.getFileUri, document
        // entries use their own content URI.
        if (isTextBased()) return null;
        if (file != null) return FileUtils2.getFileUri(file);
        return documentFile.getUri();
    }

    // 目录返回名称，文件返回 StringUtils.getExtension 对名称的结果
    public String getText() {
        // Calls isDirectory, so the first call on an entry may query the file system and fill
        // isDirCache.
        String fileName = getName();
        if (isDirectory()) {
            return fileName;
        }
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return StringUtils.fileExtension(fileName);
    }

    /**
     * Caches the first resolved name; a File or document renamed outside rename keeps the old
     * cached value.
     */
    public String getName() {
        if (isTextBased()) {
            return text;
        }
        if (name != null) {
            return name;
        }
        if (file != null) {
            name = file.getName();
        } else {
            name = documentFile.getName();
        }
        return name;
    }

    public long getLength() {
        return length;
    }

    public boolean exists() {
        if (isTextBased()) return true; // 描述本身可视作存在
        if (file != null) {
            return file.exists();
        } else {
            return documentFile.exists();
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * File entries rename within parentDir, so newName must be a bare name; on success name is
     * updated and path cleared for lazy rebuilding.
     */
    public boolean rename(String newName) {
        if (isTextBased()) return false;
        boolean success;
        File newFile = null;
        if (file != null) {
            newFile = new File(parentDir, newName);
            success = file.renameTo(newFile);
        } else {
            success = documentFile.renameTo(newName);
        }
        if (success) {
            // Only the File route produces a new object; a renamed DocumentFile keeps the same
            // instance.
            if (newFile != null) file = newFile; // 更新内部 file 引用
            // 更新缓存字段
            this.name = newName;
            this.path = null;
        }
        return success;
    }

    /**
     * Moving to the current parentDir counts as success without touching anything; a
     * document-backed entry returns false because only the File branch can set result.
     */
    public boolean moveTo(String destDir) {
        if (isTextBased()) return false;
        if (destDir.equals(parentDir)) return true;
        File newFile = null;
        boolean result = false;
        if (file != null) {
            result = FileMover.move(file, destDir);
            newFile = new File(destDir, name);
        }
        if (result && newFile != null) {
            file = newFile;
            // parentDir and parentPrefix follow the new location and path is cleared, while name
            // stays the same because the move keeps the file name.
            parentDir = trimTrailingSlash(newFile.getParent());
            parentPrefix = parentDir + "/";
            path = null;
        }
        return result;
    }

    public boolean isValid() {
        return FileUtils2.isNonEmptyFile(this);
    }

    /**
     * A document's listFiles result is used without a null check, whereas a null from
     * File.listFiles (not a directory or I/O error) yields an empty array.
     */
    public FileEntry[] listChildren() {
        if (children == null) {
            if (hasDocument()) {
                DocumentFile[] docs = documentFile.listFiles();
                children = new FileEntry[docs.length];
                for (int i = 0; i < docs.length; i++) {
                    // Children are given this entry's path field as parent, so their paths extend
                    // this one, e.g. "/x/Docs" plus "a.txt" gives "/x/Docs/a.txt".
                    children[i] = new FileEntry(AppContext.getContext(), path, docs[i]);
                }
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    children = new FileEntry[files.length];
                    for (int i = 0; i < files.length; i++) {
                        children[i] = new FileEntry(files[i]);
                    }
                } else {
                    children = new FileEntry[0];
                }
            }
        }
        return children;
    }

    /**
     * Text-based entries count as directories, which also makes getText return their text instead
     * of an extension.
     */
    public boolean isDirectory() {
        if (isTextBased()) return true; // 描述可视为目录
        if (isDirCache != null) return isDirCache;
        if (file != null) {
            isDirCache = file.isDirectory();
        } else {
            isDirCache = documentFile.isDirectory();
        }
        return isDirCache;
    }

    /**
     * Returns null instead of throwing when the stream cannot be opened; the document route needs
     * the context field, which only the DocumentFile constructors set.
     */
    public InputStream openStream() {
        InputStream is = null;
        try {
            if (file != null) {
                is = new FileInputStream(file);
            } else {
                is = context.getContentResolver().openInputStream(documentFile.getUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Returns "" when the stream cannot be opened; lines are joined with '\n', so "a\r\nb\n"
     * becomes "a\nb" with no trailing newline.
     */
    public String readText() {
        InputStream is = openStream();
        if (is == null) return "";
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder sb = new StringBuilder();
        boolean switchedToGBK = false;
        try {

                inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
                reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    // U+FFFD is what the UTF-8 decoder substitutes for malformed bytes; the first
                    // such line triggers one full reread as GBK, and switchedToGBK keeps it from
                    // happening twice.
                    if (!switchedToGBK && line.contains("\uFFFD")) {
                        // 清空已读内容，切换到GBK
                        switchedToGBK = true;
                        // Text gathered before the bad line is discarded because the GBK pass
                        // starts again from the first byte.
                        sb.setLength(0);
                        IoUtils.closeQuietly(reader, inputStreamReader, is);
                        is = openStream();
                        inputStreamReader = new InputStreamReader(is, "GBK");
                        reader = new BufferedReader(inputStreamReader);
                        continue;
                    }
                    // Putting the separator before each line except the first keeps a trailing
                    // newline out of the result.
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader, inputStreamReader, is);
        }
        return sb.toString();
    }


    /**
     * Same UTF-8-then-GBK decoding as readText, but keeps lines separate; an unopenable file
     * yields an empty list.
     */
    public List<String> readLines() {
        List<String> lines = new ArrayList<>();
        InputStream is = openStream();
        if (is == null) return lines;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        boolean switchedToGBK = false;
        try {
            inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                if (!switchedToGBK && line.contains("\uFFFD")) {
                    //发现乱码，切换GBK重读
                    switchedToGBK = true;
                    // Clearing the list stops lines decoded as UTF-8 from being repeated by the
                    // GBK pass.
                    lines.clear();
                    IoUtils.closeQuietly(reader, inputStreamReader, is);
                    is = openStream();
                    inputStreamReader = new InputStreamReader(is, "GBK");
                    reader = new BufferedReader(inputStreamReader);
                    continue;
                }
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader, inputStreamReader, is);
        }
        return lines;
    }

    /**
     * Copies in 1024-byte chunks; on a read error the bytes gathered so far are returned instead
     * of an exception.
     */
    public byte[] readBytes() {
        InputStream is = openStream();
        if (is == null) return new byte[0];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] tmp = new byte[1024];
            int len;
            while ((len = is.read(tmp)) != -1) {
                buffer.write(tmp, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }return buffer.toByteArray();
    }

    public boolean copyTo(@NonNull File destFile) {
        return FileUtils2.copyStream(openStream(), destFile);
    }

    /**
     * Replaces this entry's content with srcFile's bytes and reports success as a boolean; any
     * exception, including a missing srcFile, yields false.
     */
    public boolean writeTo(File srcFile) {
        try {
            OutputStream os = null;
            DocumentFile newFile = null;
            // The existing target is deleted before the source is opened, so a failed copy leaves
            // no target file at all.
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                os = new FileOutputStream(file);
            } else {
                // SAF 文档处理
                if (documentFile.exists()) {
                    documentFile.delete();
                }
                // The parent document is looked up from parentDir through ElementConsumer; if it
                // cannot be resolved nothing is written and false is returned.
                DocumentFile parentDoc = ElementConsumer.getDocumentFile(getParentDir());
                if (parentDoc != null && parentDoc.exists()) {
                    // The recreated document gets a generic binary MIME type and the entry's
                    // current name, and replaces documentFile so later calls use the new URI.
                    newFile = parentDoc.createFile("application/octet-stream", getName());
                    if (newFile != null) {
                        documentFile = newFile;
                        String msg = "newFile.canWrite: " + newFile.canWrite();
                        os = context.getContentResolver().openOutputStream(newFile.getUri());
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // os stays null when the content resolver returns no stream for the new document,
            // which leads to false.
            if (os != null) {
                try (
                        InputStream is = new BufferedInputStream(new FileInputStream(srcFile));
                        OutputStream output = new BufferedOutputStream(os)
                ) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        output.write(buf, 0, len);
                    }
                } finally {
                    // Also closed when srcFile cannot be opened and output was never made.
                    os.close();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** The whole content of the file (readBytes). */
    public byte[] getBytes() {
        return readBytes();
    }
}
