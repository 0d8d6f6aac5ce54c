/*
 * Static text-file helpers that turn problems into return values. Readers give an empty list or
 * string for a null, missing or directory file or on an I/O error, and writers return false or
 * simply return, printing caught exceptions. readTextFromPath and readText both feed readStream,
 * which rebuilds the text line by line, while readLines and readLineAt read with FileReader
 * directly. appendLine adds to the end of a file; writeText and writeFile replace its contents.
 */
package app.assets.io;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lib.io.IoUtils;

/**
 * 文本文件读写工具
 * Text file read/write helpers
 */
public class RomAccessor {

    /**
     * 添加文件内容并换行
     * Appends text content as a new line
     */
    public static void appendLine(File file, String content) {
        // A null file is ignored; null content appends an empty line.
        if (file == null) {
            return;
        }
        if (content == null) {
            content = "";
        }
        PrintWriter writer = null;
        try {
            if (!file.exists()) {
                // The parent directory is not created here, so if it is missing the exception is
                // printed and nothing is written.
                file.createNewFile();
            }
            // Opening in append mode keeps the existing text; println then adds the platform line
            // separator after content.
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufWriter = new BufferedWriter(fileWriter);
            writer = new PrintWriter(bufWriter);
            writer.println(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * 读取文件的所有行
     * Reads all lines of the file
     */
    @NonNull
    public static List<String> readLines(File file) {
        // The returned list is never null, and line terminators are stripped from each entry.
        List<String> contentList = new ArrayList<>();
        if (file == null || !file.exists()) {
            return contentList;
        }
        if (file.isDirectory()) {
            return contentList;
        }
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fileReader);
            try {
                String line;
                while ((line = buffReader.readLine()) != null) {
                    contentList.add(line);
                }
                fileReader.close();
                buffReader.close();
            } finally {
                IoUtils.closeQuietly(fileReader, buffReader);
            }
        } catch (IOException e) {
            // ignored
        }
        return contentList;
    }

    @NonNull
    public static String readTextFromPath(String path) {
        return readText(new File(path));
    }

    /**
     * 写入文本内容(自动换行)
     * Writes a text content (auto appends a new line)
     */
    public static boolean writeText(File target, String content) {
        if (target == null) {
            return false;
        }
        if (content == null) {
            content = "";
        }
        File parentFile = target.getParentFile();
        // Missing parent directories are created first; if that fails, nothing is written and
        // false is returned.
        if (parentFile != null) {
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return false;
            }
        }
        // Every write ends with a newline, so "abc" becomes the four UTF-8 bytes a, b, c, \n, and
        // null content writes only the newline.
        content += "\n";
        FileOutputStream fos = null;
        try {
            // FileOutputStream without append truncates any existing file.
            fos = new FileOutputStream(target);
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return false;
    }

    public static boolean writeFile(String filePath, String content) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return writeText(new File(filePath), content);
    }

    @NonNull
    public static String readStream(InputStream inputStream) {
        StringBuilder content = new StringBuilder();
        if (inputStream == null) {
            return content.toString();
        }

        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // No charset is given, so the platform default decodes the bytes.
            isr = new InputStreamReader(inputStream);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Each line gets "\n" whatever its original terminator, so "a\r\nb" reads back as
                // "a\nb\n", and an empty stream gives an empty string.
                content.append(line).append("\n");
            }
            isr.close();
            br.close();
        } catch (IOException e) {
            // ignored
        } finally {
            // The caller's stream is closed here too, so it cannot be reused after this call.
            IoUtils.closeQuietly(inputStream, isr, br);
        }
        return content.toString();
    }

    @NonNull
    public static String readText(File file) {
        if (file == null) {
            return "";
        }
        if (file.isDirectory()) {
            return "";
        }
        if (!file.exists()) {
            return "";
        }

        try {
            // Opening failures are swallowed and give an empty string, like the null, directory
            // and missing cases above.
            return readStream(new FileInputStream(file));
        } catch (Exception ignored) {
            // ignore
        }
        return "";
    }

    @NonNull
    public static String readLineAt(File file, int taregtLine) {
        if (file == null) {
            return "";
        }
        if (file.isDirectory()) {
            return "";
        }
        if (!file.exists()) {
            return "";
        }

        String content = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fileReader);
            try {
                String line;
                int lineNum = 0;
                while ((line = buffReader.readLine()) != null) {
                    // taregtLine counts from 1: a value of 3 matches when lineNum is 2, the third
                    // line; 0, negative or past-the-end values leave content empty.
                    if (lineNum == taregtLine - 1) {
                        content = line;
                        break;
                    }
                    lineNum++;
                }
                fileReader.close();
                buffReader.close();
            } finally {
                IoUtils.closeQuietly(fileReader, buffReader);
            }
        } catch (IOException e) {
            // ignored
        }
        return content;
    }
}
