package app.list.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.R;
import app.ui.list.drag.sort.GbaColor;
import app.ui.list.state.ModuleState;

public class ConfigurableTextHolder extends GbaColor<ModuleState> {
    public String text = "";
    public Integer backgroundColor = null;
    public Integer horizontalMargin = null;
    public Integer verticalMargin = null;

    public ConfigurableTextHolder(@NonNull ViewGroup parent) {
        this(parent, "");
    }

    public ConfigurableTextHolder setHorizontalMargin(Integer horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ConfigurableTextHolder(@NonNull ViewGroup parent, String text) {
        super(R.layout.layout_config_text, parent);
        this.text = text;
    }

    @Override
    public void bindData(ModuleState itemData, int itemPosition, int adapterPosition) {
        if (null != backgroundColor) {
            itemView.setBackgroundColor(backgroundColor);
        }
        if (null != horizontalMargin || null != verticalMargin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (null != layoutParams) {
                if (null != horizontalMargin) {
                    layoutParams.leftMargin = horizontalMargin;
                    layoutParams.rightMargin = horizontalMargin;
                }
                if (null != verticalMargin) {
                    layoutParams.topMargin = verticalMargin;
                    layoutParams.bottomMargin = verticalMargin;
                }
                itemView.setLayoutParams(layoutParams);
            }
        }

        TextView titleTv = findView(R.id.tvContentConfigText);
        titleTv.setText(text);
    }

    public ConfigurableTextHolder setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
