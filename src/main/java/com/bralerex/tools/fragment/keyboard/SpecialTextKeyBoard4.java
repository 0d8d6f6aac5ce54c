/*
 * Shows 16 colour cards, indexes 0 through 15, plus three tabs that switch the cards between text,
 * shadow and background colour codes for the hosting ActivityTextMaster. Selecting a tab relabels
 * every card as the tab's name followed by the card index in padded hex. Clicking a card inserts
 * its current label wrapped in square brackets, so the label text itself is the inserted value.
 * The view also paints the children of one row with colours from the activity's cached GbaColor
 * array.
 */
package com.bralerex.tools.fragment.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.loader.R;

import com.bralerex.tools.activity.ActivityTextMaster;

import app.app.core.core.core.activity.DensityUtils;
import app.util.HexFormat;
import app.cache.codec.gba.color.GbaColor;

/**
 * 颜色
 */
@Keep
public class SpecialTextKeyBoard4 extends Fragment {

    /**
     * Text child of each colour card, at the same index as the card; the click handler reads its
     * current text to build the inserted tag.
     */
    private TextView[] textViewShows;
    private TextView[] tvTypes;
    /**
     * Index of the highlighted tab in tvTypes. It starts at 0, and onCreateView sets no tab
     * colour, so tab 0 counts as selected until another tab is clicked.
     */
    private int type = 0;
    private Context context;

    //通用按钮插件初始化
    private CardView[] initButtons(View view) {
        return new CardView[]{
                view.findViewById(2131232293), view.findViewById(R.id.text2), view.findViewById(2131232316),
                view.findViewById(2131232327), view.findViewById(2131232338), view.findViewById(2131232349),
                view.findViewById(2131232357), view.findViewById(2131232358), view.findViewById(2131232359),
                view.findViewById(2131232294), view.findViewById(2131232295), view.findViewById(2131232296),
                view.findViewById(2131232297), view.findViewById(2131232298), view.findViewById(2131232299),
                view.findViewById(2131232300),
        };
    }

    //键盘监听开始
    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131427594, container, false);
        context = getContext();

        //功能按钮初始化
        CardView[] ct = initButtons(view);
        textViewShows = new TextView[ct.length];
        for (int i = 0; i < ct.length; ++i) {
            // Assumes each card's first child is a TextView; any other child type there throws
            // ClassCastException.
            textViewShows[i] = (TextView) ((CardView) ct[i]).getChildAt(0);
        }

        this.tvTypes = new TextView[]{
                view.findViewById(2131232632),
                view.findViewById(2131232633),
                view.findViewById(2131232634)
        };
        View.OnClickListener onClickTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newType = (int) v.getTag();
                // Clicking the current tab does nothing, so labels are rewritten only on a real
                // change.
                if (type != newType) {
                    // Recolors the old tab before type is reassigned below, because the old index
                    // is still needed here.
                    tvTypes[type].setTextColor(DensityUtils.getAppColor(2131034294));
                    tvTypes[newType].setTextColor(DensityUtils.getAppColor(2131034415));
                    // Tab tags are only 0 to 2, so the empty-string fallback is not reached by
                    // these tabs.
                    String typeString = (newType == 0 ? "文本色" : (newType == 1 ? "阴影色" : (newType == 2 ? "背景色" : "")));
                    for (int i = 0; i < textViewShows.length; ++i) {
                        // Each card gets the tab name plus HexFormat.toPaddedHex of its own index
                        // with width 2. Clicking that card later inserts exactly this label in
                        // brackets.
                        textViewShows[i].setText(typeString + HexFormat.toPaddedHex(i, 2));
                    }
                    type = newType;
                }
            }
        };
        for (int i = 0; i < tvTypes.length; ++i) {
            tvTypes[i].setTag(i);
            tvTypes[i].setOnClickListener(onClickTypeListener);
        }

        //键盘按钮落实
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any tab switch, the label is whatever the layout supplied, since
                // onCreateView never sets the card texts itself.
                int index = (int) v.getTag();
                ((ActivityTextMaster) context).insertAtCursor("[" + textViewShows[index].getText() + "]");
            }
        };

        //通用按钮插件扩展
        for (int i = 0; i < ct.length; ++i) {
            View button = ct[i];
            button.setTag(i);
            button.setOnClickListener(onClickListener);
        }

        //显示调色板颜色
        GbaColor[] paletteColors = ((ActivityTextMaster) context).getCachedItems();
        // getCachedItems must return at least as many colours as this row has children, or the
        // loop throws. Child i gets colour i's getValue() as its background colour.
        LinearLayout recentLinearLayout = (LinearLayout) view.findViewById(2131231750);
        for (int i = 0; i < recentLinearLayout.getChildCount(); ++i) {
            recentLinearLayout.getChildAt(i).setBackgroundColor(paletteColors[i].getValue());
        }

        return view;
    }
}
