/*
 * Adapter whose rows are count copies of one true value, used only to repeat a layout; binding
 * ignores the value and routes both full and payload binds to onPlaceholderBound, which does
 * nothing unless a subclass overrides it.
 */
package app.ui.list.simple;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;

public class PlaceholderItem extends LayoutAdapter<Boolean> {

    public static final Boolean PLACEHOLDER_VALUE = true;

    public PlaceholderItem(@LayoutRes int layoutResId) {
        // Defaults to a single placeholder row.
        this(layoutResId, 1);
    }

    public PlaceholderItem(@LayoutRes int layoutResId, int i) {
        super(layoutResId);
        fillPlaceholders(i);
    }

    @Override
    public final void onBind(ViewHolder<Boolean> holder, Boolean item, int position, int totalItem) {
        onPlaceholderBound(holder, position, totalItem);
    }

    @Override
    public final void bindWithPayloads(ViewHolder<Boolean> holder, Boolean item, int position, int totalItem, List<Object> payloads) {
        // Final, so subclasses customise payload binds through the overload that omits the item.
        bindWithPayloads(holder, position, totalItem, payloads);
    }

    public void bindWithPayloads(ViewHolder<Boolean> holder, int position, int totalItem, List<Object> payloads) {
        onPlaceholderBound(holder, position, totalItem);
    }

    public void onPlaceholderBound(ViewHolder<Boolean> holder, int position, int totalItem) {

    }

    public void fillPlaceholders(int count) {
        List<Boolean> placeholders = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            placeholders.add(PLACEHOLDER_VALUE);
        }
        setItems(placeholders);
    }
}
