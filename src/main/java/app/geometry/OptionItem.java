package app.geometry;

/**
 * One chosen option: the index selected in a spinner of choices.
 */
public class OptionItem {
    public int selectedIndex;

    public OptionItem(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
