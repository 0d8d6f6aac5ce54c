package app.cache.codec.image;

/**
 * A group of an expandable list: its children by index and whether the group is shown expanded.
 * A group starts collapsed.
 */
public abstract class IndexedSource<M> {

    public boolean expanded = false;

    public abstract int getCount();

    public abstract M getItem(int index);

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
