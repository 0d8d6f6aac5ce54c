package app.tools.core.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the about page's feature list: its icon, title and optional description. A selected
 * row carries the new-version mark.
 */
public class FileScanTask {
    public final String title;
    public final Drawable icon;
    public String description = null;
    public boolean selected = false;

    public FileScanTask(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Null until setDescription is called; the row then shows no text at its right end.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
