/*
 * View holder that shows a fixed text in the config-text layout and applies optional background,
 * margins, top padding and gravity when it binds. It ignores the bound ModuleState: text and
 * styling come from the constructor and from public fields set by chained setters. A null field
 * leaves that view property as the layout or an earlier bind left it, so styling stays on a
 * recycled view until it is overwritten.
 */
package app.list.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import app.drag.sort.ViewHolder;
import app.ui.list.state.ModuleState;

public class ConfigurableTextHolder extends ViewHolder<ModuleState> {
    /**
     * Starts empty so that setText has a string even when only the one-argument constructor is
     * used.
     */
    public String text = "";
    /**
     * Color int; null keeps the layout's background.
     */
    public Integer backgroundColor = null;
    /**
     * Applied to both left and right margins; null leaves them unchanged.
     */
    public Integer horizontalMargin = null;
    /**
     * Applied to both top and bottom margins; null leaves them unchanged.
     */
    public Integer verticalMargin = null;
    // Gravity of the text; null or a negative value keeps the layout's gravity.
    public Integer gravity = null;
    /**
     * Replaces only the top padding; null keeps the layout's padding.
     */
    public Integer paddingTop = null;

    public ConfigurableTextHolder(@NonNull ViewGroup parent) {
        this(parent, "");
    }

    /**
     * Returns this so setters can be chained, e.g. new ConfigurableTextHolder(parent,
     * "Title").setHorizontalMargin(16).setPaddingTop(8).
     */
    public ConfigurableTextHolder setHorizontalMargin(Integer horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ConfigurableTextHolder(@NonNull ViewGroup parent, String text) {
        super(R.layout.layout_config_text, parent);
        this.text = text;
    }

    @Override
    public void bindItem(ModuleState itemData, int itemPosition, int adapterPosition) {
        if (null != backgroundColor) {
            itemView.setBackgroundColor(backgroundColor);
        }
        if (null != horizontalMargin || null != verticalMargin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // With no layout params yet (view not attached), no margins are set on this bind.
            if (null != layoutParams) {
                if (null != horizontalMargin) {
                    layoutParams.leftMargin = horizontalMargin;
                    layoutParams.rightMargin = horizontalMargin;
                }
                if (null != verticalMargin) {
                    layoutParams.topMargin = verticalMargin;
                    layoutParams.bottomMargin = verticalMargin;
                }
                // Setting the params again makes the view request a new layout so the changed
                // margins take effect.
                itemView.setLayoutParams(layoutParams);
            }
        }

        if (null != paddingTop) {
            // Keeps the current left, right and bottom padding and changes only the top.
            itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), itemView.getPaddingBottom());
        }

        TextView titleTv = findView(R.id.tvContentConfigText);
        if (null != gravity && gravity >= 0) {
            titleTv.setGravity(gravity);
        }
        titleTv.setText(text);
    }

    public ConfigurableTextHolder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ConfigurableTextHolder setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public ConfigurableTextHolder setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
