package app.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the plugin's viewBinding.js from its view html: every id="..." in the html becomes a
 * property of the global viewBinding object that looks the element up when it is read, so the
 * script can load before the body.
 */
public class ViewBindingScript {
    public static final Pattern ID_PATTERN = Pattern.compile("\\sid\\s*=\\s*[\"']([^\"']+)[\"']");
    public final Set<String> ids = new LinkedHashSet<>();

    public ViewBindingScript(String html) {
        if (html == null) return;
        Matcher matcher = ID_PATTERN.matcher(html);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
    }

    public String getScript() {
        StringBuilder sb = new StringBuilder("var viewBinding = {};\n");
        for (String id : ids) {
            String key = id.replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append("Object.defineProperty(viewBinding, \"").append(key)
                    .append("\", {enumerable: true, get: function(){ return document.getElementById(\"")
                    .append(key).append("\"); }});\n");
        }
        return sb.toString();
    }
}
