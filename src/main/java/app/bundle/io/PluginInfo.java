/*
 * Holds a plugin's descriptive metadata and converts it to and from an ExtensionFragment key-value
 * map. fromJson reads the keys name, ver, author, abstract, password, sdkVersion and time, while
 * toJson writes those same keys plus contentMd5, and toString renders that map. fromJson leaves
 * file and contentMd5 at their defaults, so they must be set separately through setters. String
 * getters replace null fields with defaults, so callers need no null checks.
 */
package app.bundle.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import app.cache.ExtensionFragment;

public class PluginInfo {

    public String name = "";
    public String version = "";
    public String author = "";
    public String description = "";
    public String password = "";
    /**
     * This default applies to directly constructed instances, while fromJson passes 1 as the
     * fallback to getInt.
     */
    public int sdkVersion = 2;
    public File file;
    /**
     * Stays null until setContentMd5 is called, and getContentMd5 reports null as an empty string.
     */
    public String contentMd5 = null;
    public int time = 0;

    public PluginInfo() {
    }

    public static PluginInfo fromJson(ExtensionFragment meta) {
        PluginInfo plugin = new PluginInfo();
        plugin.name = meta.getString("name");
        plugin.version = meta.getString("ver");
        plugin.author = meta.getString("author");
        plugin.description = meta.getString("abstract");

        plugin.password = meta.getString("password");
        plugin.sdkVersion = meta.getInt("sdkVersion", 1);
        plugin.time = meta.getInt("time",0);

        return plugin;
    }



    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }

    @NonNull
    public String getAuthor() {
        return author == null ? "" : author;
    }

    @NonNull
    public String getContentMd5() {
        return contentMd5 == null ? "" : contentMd5;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setContentMd5(String contentMd5) {
        this.contentMd5 = contentMd5;
    }

    @NonNull
    public String getVersion() {
        // Unlike the other string getters, a null version reads as "1.0" rather than empty.
        return version == null ? "1.0" : version;
    }

    public void setVersion(String ver) {
        version = ver;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public String getValidName() {
        // Returns null for a missing, empty or whitespace-only name such as "  ", and for names
        // matching the placeholder pattern of a fixed prefix plus one or more hex digits. Any
        // other name is returned untrimmed.
        if (name == null || name.trim().isEmpty()) return null;
        if (name.matches("未命名-[0-9a-fA-F]+")) return null;
        return name;
    }

    public File getFile() {
        return file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getSdkVersion() {
        return this.sdkVersion;
    }

    @NonNull
    public String getName() {
        return name == null ? "" : name;
    }

    @NonNull
    public String getDescription() {
        return description == null ? "" : description;
    }

    public ExtensionFragment toJson() {
        ExtensionFragment pluginInfo = new ExtensionFragment();
        pluginInfo.put("name", this.name);
        pluginInfo.put("ver", this.version);
        pluginInfo.put("author", this.author);
        pluginInfo.put("abstract", this.description);
        pluginInfo.put("password", this.password);
        pluginInfo.put("sdkVersion", this.sdkVersion);
        pluginInfo.put("contentMd5", this.contentMd5);
        pluginInfo.put("time", this.time);
        return pluginInfo;
    }

    @NonNull
    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setSdkVersion(int version) {
        this.sdkVersion = version;
    }

    public void setAuthor(String authorName) {
        this.author = authorName;
    }
}
