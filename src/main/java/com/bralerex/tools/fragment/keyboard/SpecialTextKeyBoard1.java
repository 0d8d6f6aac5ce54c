/*
 * Builds a keyboard page of 39 buttons, each of which inserts one punctuation or control string at
 * the cursor of the hosting ActivityTextMaster. The string list is made when the fragment is
 * constructed, and it reads the game version to pick one font tag. onCreateView inflates the
 * layout, tags each button with its position in initButtons' array, and routes every click to
 * onTextButtonClick. That tag is the index into specialTexts, so the two lists must stay in the
 * same order. For Ruby projects, one view of the layout is also hidden.
 */
package com.bralerex.tools.fragment.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.R;

import com.bralerex.tools.activity.ActivityTextMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tools.core.settings.AppContext;

/**
 * 标点符号
 */
@Keep
public class SpecialTextKeyBoard1 extends Fragment {

    /**
     * Built per instance at construction, so the game-version check runs when the fragment object
     * is created, before any view exists.
     */
    private final List<String> specialTexts = getSpecialTexts();
    private Context context;

    /**
     * Returns 39 entries: 36 fixed ones, then three tags appended in order. Index 36 is "[字体0]",
     * index 37 is "[字体2]" on FireRed projects and "[字体1]" otherwise, and index 38 is "[等待按键]". The
     * first three entries are two-character strings, a backslash followed by a letter, not control
     * characters.
     */
    private static List<String> getSpecialTexts() {
        List<String> specialTexts = new ArrayList<>(Arrays.asList(
                "\\n", "\\p",
                "\\l", ",", ".", "!", "?", ";", ":", "…",
                "“", "”", "‘", "’", "$", "(", ")", "<",
                ">", "+", "-", "×", "/", "=", "&", "%", "·",
                "é", "↑", "↓", "←", "→", "►",
                "[Lv]", "♂", "♀"));

        specialTexts.add("[字体0]");
        if (AppContext.getInstance().getGameVersion().isFireRedProject()) {
            specialTexts.add("[字体2]");
        } else {
            specialTexts.add("[字体1]");
        }
        specialTexts.add("[等待按键]");
        return specialTexts;
    }

    //通用按钮插件初始化
    private View[] initButtons(View view) {
        // Position in this array becomes the button's tag and so its index into specialTexts. Its
        // 39 views match the list's 39 strings, and reordering or inserting here shifts which
        // string each button inserts.
        return new View[]{
                view.findViewById(2131232293), view.findViewById(R.id.text2),
                view.findViewById(2131232316), view.findViewById(2131232327), view.findViewById(2131232338),
                view.findViewById(2131232349), view.findViewById(2131232357),
                view.findViewById(2131232358), view.findViewById(2131232359),
                view.findViewById(2131232294), view.findViewById(2131232295),
                view.findViewById(2131232296), view.findViewById(2131232297),
                view.findViewById(2131232298), view.findViewById(2131232299),
                view.findViewById(2131232300), view.findViewById(2131232301),
                view.findViewById(2131232302), view.findViewById(2131232303),
                view.findViewById(2131232305), view.findViewById(2131232306),
                view.findViewById(2131232307), view.findViewById(2131232308),
                view.findViewById(2131232309), view.findViewById(2131232310),
                view.findViewById(2131232311), view.findViewById(2131232312),
                view.findViewById(2131232313), view.findViewById(2131232314),
                view.findViewById(2131232317), view.findViewById(2131232318),
                view.findViewById(2131232319), view.findViewById(2131232320),
                view.findViewById(2131232321), view.findViewById(2131232322),
                view.findViewById(2131232323), view.findViewById(2131232324),
                view.findViewById(2131232325), view.findViewById(2131232326),
        };
    }

    //键盘按钮落实
    private void onTextButtonClick(View v) {
        // The tag is the Integer set in onCreateView. The host must be an ActivityTextMaster, or
        // the cast below throws ClassCastException.
        int index = (int) v.getTag();
        ((ActivityTextMaster) context).insertAtCursor(specialTexts.get(index));
    }

    //键盘监听开始
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131427591, container, false);
        // Kept for the click handler, which casts it again on every click.
        context = getContext();

        View[] bt = initButtons(view);
        View.OnClickListener onClickListener = this::onTextButtonClick;
        //通用按钮插件扩展
        for (int i = 0; i < bt.length; ++i) {
            View button = bt[i];
            button.setTag(i);
            button.setOnClickListener(onClickListener);
        }

        // Only Ruby projects hide this view; other versions keep the layout as inflated.
        if (AppContext.getInstance().getGameVersion().isRubyProject()) {
            view.findViewById(2131231729).setVisibility(View.GONE);
        }
        return view;
    }
}
