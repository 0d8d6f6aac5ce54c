package app.geometry;

/**
 * One chosen option: the index selected in a spinner of choices.
 */
public class OptionItem {
    public int selectedIndex;
    public boolean dirty = false;

    public OptionItem(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Dirty is set only when the value actually changes.
        if (this.selectedIndex == selectedIndex) return;
        this.selectedIndex = selectedIndex;
        setDirty(true);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
