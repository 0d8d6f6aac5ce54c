/*
 * Moves a file or a whole directory tree into a destination directory, keeping each entry's name.
 * move picks moveFile or moveDir by the source type. moveDir recreates the directory under the
 * destination, then moves each child through moveFile or through itself, and deletes the emptied
 * source only when every child moved. Results come back as booleans, not exceptions.
 */
package app.assets.io;

import java.io.File;

/**
 * 文件或者文件夹移动工具类
 *
 */
public class FileMover {

    public static boolean moveDir(File src, String newPath) {
        if (src == null) {
            return false;
        }
        boolean isSuc = true;
        if (src.exists() && src.isDirectory()) {
            // The copy lands at newPath plus the source name, so moving /a/b into /c builds /c/b.
            File newFile = new File(newPath, src.getName());
            if (!newFile.exists()) {
                boolean mkdirs = newFile.mkdirs();
                if (!mkdirs) {
                    return false;
                }
            }
            File[] files = src.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        isSuc = moveFile(file, newFile.getAbsolutePath());
                    } else if (file.isDirectory()) {
                        isSuc = moveDir(file, newFile.getAbsolutePath());
                    }
                    // Stops at the first failed child; children already moved stay at the
                    // destination.
                    if (!isSuc) {
                        break;
                    }
                }
                if (isSuc) {
                    src.delete();
                } else {
                    return false;
                }
            } else if (!newFile.getAbsolutePath().equals(src.getAbsolutePath())) {
                src.delete();
            }
        } else {
            String msg = "移动文件夹失败：" + src.getAbsolutePath() + "不存在！";
            return false;
        }
        return true;
    }

    public static boolean moveFile(File src, String newPath) {
        String filePath = src.getAbsolutePath();
        if (src.exists() && src.isFile()) {
            boolean isSuc = src.renameTo(new File(newPath, src.getName()));
            if (isSuc) {
                String msg = "移动单个文件" + filePath + "成功！";
                return true;
            } else {
                String msg = "移动单个文件" + filePath + "失败！";
                return false;
            }
        } else {
            String msg = "移动单个文件失败：" + filePath + "不存在！";
            return false;
        }
    }

    public static boolean move(File targetPath, String newPath) {
        if (!targetPath.exists()) {
            String msg = "移动文件失败:" + targetPath.getAbsolutePath() + "不存在！";
            return false;
        }
        if (targetPath.isFile()) {
            return moveFile(targetPath, newPath);
        }
        return moveDir(targetPath, newPath);
    }

}
