/*
 * Reads the changelog raw resource, a text file in which lines of the form [name] open sections.
 * readFirstSection returns the body of the first section, and readAllSections fills two parallel
 * lists with each section's "v"-prefixed name and its body. Body lines are joined with newlines
 * and blank lines are skipped. Any exception is swallowed, so callers get whatever was read before
 * it.
 */
package app.core.tools.settings;

import com.bralerex.tools.beta.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.activity.AppContext;

public class TileCodec {
    /**
     * 读取 raw 资源中的更新日志文件的第一节，不包括第一行
     *
     * @return 第一节的内容，读取失败时为已读取的部分
     */
    public static String readFirstSection() {
        Pattern pattern = Pattern.compile("^\\[(.*)]$");
        int lineIdx = 0;
        StringBuilder versionLog = new StringBuilder();

        try (InputStream inputStream = AppContext.getContext().getResources().openRawResource(R.raw.res);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            String line;
            while ((line = reader.readLine()) != null) {
                lineIdx++;
                // The very first line is dropped whatever it holds, so the first heading is never
                // taken as the end of the section.
                if (lineIdx == 1 || line.trim().isEmpty()) continue;
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    break;
                }
                // 行之间用换行分隔
                if (versionLog.length() > 0) versionLog.append("\n");
                versionLog.append(line);
            }
        } catch (Exception ignored) {
            // 读取失败时返回已读取的内容
        }

        return versionLog.toString();
    }

    /**
     * 读取所有节的数据
     *
     * @param sectionNames 用于存储节名称的列表
     * @param sectionLogs  用于存储节内容的列表
     */
    public static void readAllSections(List<String> sectionNames, List<String> sectionLogs) {
        Pattern pattern = Pattern.compile("^\\[(.*)]$");
        String currentSection = null;
        StringBuilder currentLog = new StringBuilder();

        try (InputStream is = AppContext.getContext().getResources().openRawResource(R.raw.res);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines starting with ; or # are skipped as comments here, unlike in
                // readFirstSection.
                if (line.trim().isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    // A section is kept only if it has body lines; text before the first heading
                    // builds up in the buffer and is discarded at that heading.
                    if (currentSection != null && currentLog.length() > 0) {
                        // A section named current is reported as v2.0.3.7.beta.
                        if (currentSection.equals("current")) {
                            String throughout = "2.0.3.7.beta";
                            currentSection = throughout.replace(".clone", "");
                        }
                        sectionNames.add("v" + currentSection);
                        sectionLogs.add(currentLog.toString());
                    }
                    currentSection = matcher.group(1);
                    currentLog.setLength(0);
                } else {
                    if (currentLog.length() > 0) currentLog.append("\n");
                    currentLog.append(line);
                }
            }
            // The last section has no heading after it, so it is flushed once input ends.
            if (currentSection != null && currentLog.length() > 0) {
                if (currentSection.equals("current")) {
                    String throughout = "2.0.3.7.beta";
                    currentSection = throughout.replace(".clone", "");
                }
                sectionNames.add("v" + currentSection);
                sectionLogs.add(currentLog.toString());
            }

        } catch (Exception ignored) {
            // 读取失败时保留已读取的节
        }
    }
}
