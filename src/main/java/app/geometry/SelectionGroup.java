/*
 * Holds three lists of selectable elements (coordinates, options and callbacks) and caches the
 * sizes of the first two. setAll swaps in new lists and clears each element's dirty or highlighted
 * flag. hasCheckedItem then reports whether any element has been flagged since.
 */
package app.geometry;

import java.util.List;

import app.cache.io.PackedCoordinate;
import app.cache.io.ChoiceItem;

public class SelectionGroup {

    public List<PackedCoordinate> coordinates;
    public List<OptionItem> options;
    public List<ChoiceItem> callbacks;

    /**
     * Sizes are captured only when lists are assigned, so later changes made directly to a list
     * are not reflected here.
     */
    public int coordinateCount;
    public int optionCount;

    /**
     * Unlike setAll, the constructor leaves element flags untouched; a null list throws
     * NullPointerException at size().
     */
    public SelectionGroup(List<PackedCoordinate> coordinates, List<OptionItem> options, List<ChoiceItem> callbacks) {
        this.coordinates = coordinates;
        this.options = options;
        this.callbacks = callbacks;

        coordinateCount = coordinates.size();
        optionCount = options.size();
    }

    public List<OptionItem> getOptions() {
        return options;
    }

    public List<PackedCoordinate> getCoordinates() {
        return coordinates;
    }

    public List<ChoiceItem> getCallbacks() {
        return callbacks;
    }

    /**
     * Right after this call, hasCheckedItem returns false until some element is flagged again.
     */
    public void setAll(List<PackedCoordinate> coordinates, List<OptionItem> options, List<ChoiceItem> callbacks) {
        this.coordinates = coordinates;
        this.options = options;
        this.callbacks = callbacks;

        coordinateCount = coordinates.size();
        optionCount = options.size();

        // Clear the dirty flag on every newly assigned element
        for (PackedCoordinate coordinate : coordinates)
            coordinate.setDirty(false);
        for (OptionItem item : options)
            item.setDirty(false);
        for (ChoiceItem callback : callbacks)
            callback.setHighlighted(false);
    }

    public int getCoordinateCount() {
        return coordinateCount;
    }

    public int getOptionCount() {
        return optionCount;
    }

    /**
     * Checks coordinates, then options, then callbacks, stopping at the first flagged element;
     * all-empty lists give false.
     */
    public boolean hasCheckedItem() {
        for (PackedCoordinate coordinate : coordinates)
            if (coordinate.isDirty()) {
                return true;
            }
        for (OptionItem option : options)
            if (option.isDirty())
                return true;
        for (ChoiceItem callback : callbacks)
            if (callback.isHighlighted())
                return true;
        return false;
    }
}
