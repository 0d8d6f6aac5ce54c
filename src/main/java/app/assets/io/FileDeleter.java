/*
 * Deletes files and directory trees and reports the result as a boolean. delete, deleteDirectory,
 * run and clearDirectory all end in deleteRecursive for directories, and plain files go through
 * deleteFile. A false single flag empties a directory but keeps it. delete and both
 * deleteDirectory overloads pass false, so a directory given to them is left in place, empty.
 * track defers removal to process exit.
 */
package app.assets.io;

import java.io.File;

public class FileDeleter {

    /**
     * Null or missing paths return false. Anything that exists but is not a regular file goes to
     * deleteDirectory, so delete(dir) can return true while dir still exists.
     */
    public static boolean delete(File f) {
        boolean b = false;
        if (f != null && f.exists()) {
            if (f.isFile()) {
                b = deleteFile(f);
            } else {
                b = deleteDirectory(f);
            }
        } else {
            String path = f == null ? "null" : f.getAbsolutePath();
            String message = "删除文件失败:" + path + "不存在！";
        }

        return b;
    }

    public static boolean deleteDirectory(File dir) {
        boolean b = deleteRecursive(dir, false);
        return b;
    }

    public static boolean deleteFile(File f) {
        boolean b = false;
        if (f != null && f.exists() && f.isFile()) {
            String absolutePath = f.getAbsolutePath();
            if (f.delete()) {
                String message = "删除单个文件" + absolutePath + "成功！";
                b = true;
            } else {
                String message = "删除单个文件" + absolutePath + "失败！";
                b = false;
            }
        } else {
            String path = f == null ? "null" : f.getAbsolutePath();
            String message = "删除单个文件失败：" + path + "不存在！";
            b = false;
        }

        return b;
    }

    /**
     * A null or empty path returns false before any File is built.
     */
    public static boolean deleteDirectory(String path) {
        boolean b = false;
        if (path != null && !path.isEmpty()) {
            b = deleteRecursive(new File(path), false);
        } else {
            String message = "删除目录失败：" + path + "不存在！";
            b = false;
        }

        return b;
    }

    // Deletes the directory's contents; the directory itself is removed only when single is true.
    /** Deletes what the directory holds, and the directory itself when single (deleteRecursive). */
    public static boolean run(File dir, boolean single) {
        return deleteRecursive(dir, single);
    }

    /** Deletes what the directory holds, and the directory itself when single (deleteRecursive). */
    public static boolean clearDirectory(File dir, boolean single) {
        return deleteRecursive(dir, single);
    }

    /**
     * Null, missing paths and non-directories return false. Child directories recurse with single
     * true, so each is removed whole. The loop stops at the first failure and leaves later entries
     * in place. Example: a holding x.txt and sub/y.txt, with single false, loses x.txt, y.txt and
     * sub, keeps a, and returns true.
     */
    public static boolean deleteRecursive(File f, boolean single) {
        if (f == null) {
            return false;
        } else {
            boolean b = false;
            if (f.exists() && f.isDirectory()) {
                // listFiles returns null when the listing fails. That case counts as success, just
                // like an empty directory.
                File[] files = f.listFiles();
                b = true;
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    int i;
                    for(i = 0; i < count; ++i) {
                        File file = entries[i];
                        // Entries that are neither a file nor a directory are skipped and do not
                        // change b.
                        if (file.isFile()) {
                            b = deleteFile(file);
                            if (!b) {
                                break;
                            }
                        } else if (file.isDirectory()) {
                            b = deleteRecursive(file, true);
                            if (!b) {
                                break;
                            }
                        }
                    }
                }

                if (!b) {
                    return false;
                } else if (!single) {
                    return true;
                } else if (f.delete()) {
                    String message = "删除目录" + f.getAbsolutePath() + "成功！";
                    return true;
                } else {
                    return false;
                }
            } else {
                String message = "删除目录失败：" + f.getAbsolutePath() + "不存在！";
                return false;
            }
        }
    }

    /**
     * Marks a scratch file to go when the process ends, for files handed on to another owner
     * whose use of them has no clear end.
     */
    public static void track(File f) {
        // The path is removed only on normal JVM termination, and a directory only if it is empty
        // by then.
        if (f != null) {
            f.deleteOnExit();
        }
    }
}
