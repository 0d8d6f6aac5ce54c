/*
 * Holds a dotted string split into a qualifier and a name, such as a file path and its extension.
 * Setters, append, remove and lowerCaseName change this instance and return it for chaining, while
 * copy gives a separate instance to change instead.
 */
package app.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class QualifiedName {
    public String qualifier;
    public String name = "";

    /**
     * Splits at the last dot and trims both parts, so a/b.tar.gz gives qualifier a/b.tar and name
     * gz. With no dot, the whole text, untrimmed, becomes the qualifier and name stays empty.
     */
    public QualifiedName(@NonNull String text) {
        int index = text.lastIndexOf(".");
        if (index != -1) {
            qualifier = text.substring(0, index).trim();
            name = text.substring(index + 1).trim();
        } else {
            qualifier = text;
        }
    }

    public QualifiedName(String qualifier, String name) {
        this.qualifier = qualifier;
        this.name = name;
    }

    @Override
    @NonNull
    public String toString() {
        // With an empty name, the result still ends in a dot.
        return qualifier + "." + name;
    }

    public QualifiedName append(String toAppend) {
        qualifier += toAppend;
        return this;
    }

    public QualifiedName copy() {
        return new QualifiedName(qualifier, name);
    }

    public QualifiedName lowerCaseName() {
        name = name.toLowerCase();
        return this;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    public QualifiedName setQualifier(String qualifier) {
        this.qualifier = qualifier;
        return this;
    }

    public QualifiedName setName(String name) {
        this.name = name;
        return this;
    }

    /** Sets the part after the dot (the file extension, e.g. "png"); the same as setName. */
    public QualifiedName setExtension(String extension) {
        return setName(extension);
    }

    public String dottedName() {
        return "." + name;
    }

    public String getQualifier() {
        return qualifier;
    }

    /**
     * Deletes every occurrence of s from the qualifier; the name is left untouched.
     */
    public QualifiedName remove(String s) {
        qualifier = qualifier.replace(s, "");
        return this;
    }
}
