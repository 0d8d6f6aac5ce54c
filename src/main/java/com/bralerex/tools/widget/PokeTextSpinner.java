package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.loader.delay.ActionListAdapter;
import app.input.codec.RichTextItem;

/**
 * Spinner that loads the text of its poke text items in the background.
 */
public class PokeTextSpinner extends CustomSpinner {
    public ActionListAdapter loader;

    public PokeTextSpinner(@NonNull Context context) {
        super(context);
    }

    public PokeTextSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PokeTextSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the loader when the view leaves the window.
        if (loader != null) loader.cancel();
    }

    @Override
    public void setItemText(@NonNull TextView view, Object data) {
        if (data instanceof RichTextItem) {
            // The tag holds the row position and may be null. In that case loadItem sets the
            // spinner text instead of reselecting a position.
            Integer pos = (Integer) view.getTag();
            RichTextItem value = (RichTextItem) data;

            // setText must run on the UI thread, so it is posted when called from another thread.
            if (TileFormat.isMainThread()) view.setText(value.toString());
            else post(() -> view.setText(value.toString()));

            // The current text is shown at once. Items that are not ready are prepared off the UI
            // thread and shown again afterwards.
            if (!value.hasText())
                TileFormat.executeOnDiskIO(() -> loadItem(value, pos));
        } else
            super.setItemText(view, data);
    }

    @Override
    public String toDisplayString(Object data) {
        if (data instanceof RichTextItem) {
            RichTextItem value = (RichTextItem) data;
            return value.toString();
        }

        return super.toDisplayString(data);
    }

    public int getSelectedPokeTextOffset() {
        RichTextItem item = (RichTextItem) getSelectedItem();
        if (item == null) return 0;
        return item.getPosition();
    }

    public <T> void setDataList(T[] data) {
        setDataList(Arrays.asList(data));
    }

    @Override
    public <T> void setDataList(List<T> data) {
        setCyclingDataList(data, true);
    }

    public <T> void setCyclingDataList(List<T> data, boolean loadItem) {
        super.setDataList(data);

        // Only the first element is checked, so the list is treated as all RichTextItem. An empty
        // list sets up no loader.
        if (loadItem && !data.isEmpty() && data.get(0) instanceof RichTextItem)
            setupLoader((List<RichTextItem>) data);
    }

    public final void setupLoader(List<RichTextItem> items) {
        if (loader == null) loader = new ActionListAdapter();
        loader.load(items, this::updateText);
    }

    private void loadItem(RichTextItem item, Integer pos) {
        item.loadFromReader();

        post(() -> {
            if (pos == null) {
                // The selection may have moved on while this item loaded, so the text shown is
                // the selected item's.
                setText(getSelectedItemString());
            } else {
                // Selecting the position again rebinds the row, so the prepared text is shown.
                // Rebinding just the row does that too and leaves the user's selection alone; the
                // spinner text is refreshed only when the row holds the selected item. An item
                // that loaded no text is not rebound, or it would load again and again.
                if (item.hasText()) refreshItem(pos);
                if (item == getSelectedItem()) setText(getSelectedItemString());
            }
        });
    }
}
