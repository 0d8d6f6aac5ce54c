package html.attr;

import app.app.core.core.core.util.StringUtils;

public class Attribute {
    public final String name;
    public final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        // Blank values render as "" so AttributeMap.toString skips them.
        if (StringUtils.isBlank(value.trim())) {
            return "";
        }
        // A double quote inside the value is written as &quot; so it cannot end the attribute.
        String value = this.value.replace("\"", "&quot;");
        // (char)34 is a double quote around the value.
        return name + "=" + (char)34 + value + (char)34;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value == null ? "" : value;
    }
}
