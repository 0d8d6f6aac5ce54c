/*
 * A small template that supports only %s placeholders. parse splits the text once into literal
 * pieces and empty-string markers, one per %s. toString walks those pieces and fills each marker
 * from args in order. withArgs can set or replace args later and returns the same object for
 * chaining.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FormatTemplate {

    public final String[] parts;
    public Object[] args;

    public FormatTemplate(String template) {
        parts = parse(template);
    }

    @NonNull
    @Override
    public String toString() {

        var builder = new StringBuilder();
        var index = 0;
        for (String part : parts) {
            // An empty part is always a placeholder, since parse never stores empty literals.
            // Markers beyond the supplied args print as "%s", and a null arg prints "null".
            if (part.length() == 0) {//%s
                if (args == null || index >= args.length)
                    builder.append("%s");
                else builder.append(args[index++]);
            } else {
                builder.append(part);
            }
        }

        return builder.toString();
    }

    @NonNull
    public final String[] parse(String template) {

        if (template == null || template.length() == 0) return new String[0];

        List<String> result = new ArrayList<>();
        StringBuilder temp = new StringBuilder();

        int l = template.length();
        for (int i = 0; i < l; i++) {//从0开始

            char c = template.charAt(i);
            if (c == '%') {
                // Example: "a%sb%%c%d%" parses into "a", "", "b%c%d%". The %% pair collapses to
                // one %, while other %x pairs and a lone trailing % stay literal.
                Character n = (i + 1) < l ? template.charAt(i + 1) : null;//向后取第一个字符
                if (n != null) {
                    if (n == 's') {
                        //遇到%s存入结果集
                        if (temp.length() > 0) {
                            //先压入之前的字符
                            result.add(temp.toString());
                            temp.setLength(0);//清空，可重复使用
                        }
                        result.add("");// %s 存入空字符串
                    } else if (n == '%') {
                        temp.append(c);
                    } else {
                        temp.append(c);
                        temp.append(n);
                    }
                    // Skips the character after %, which was already handled above.
                    i++;
                } else {
                    //结尾字符为单个字符%，添加即可
                    temp.append(c);
                }
            } else {
                temp.append(c);
            }
        }

        //压入离开循环前，最后一次的temp
        if (temp.length() > 0) result.add(temp.toString());

        return result.toArray(new String[0]);
    }

    /**
     * Stores the given array reference itself, so later changes to that array show up in toString.
     */
    public FormatTemplate withArgs(Object... args) {
        this.args = args;
        return this;
    }
}
