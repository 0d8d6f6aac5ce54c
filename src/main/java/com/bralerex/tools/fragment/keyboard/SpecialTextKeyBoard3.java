/*
 * Provides a keyboard page of 18 buttons that insert bracketed placeholders, such as "[玩家]" or key
 * and direction names, into the text of the hosting ActivityTextMaster. It follows the same
 * pattern as the other keyboard pages. initButtons returns views in a fixed order, onCreateView
 * tags each view with its position, and one listener inserts the SPECIAL_TEXTS entry at that
 * position.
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

/**
 * 变量与按键
 */
@Keep
public class SpecialTextKeyBoard3 extends Fragment {

    private static final String[] SPECIAL_TEXTS = getSpecialTexts();
    private Context context;

    private static String[] getSpecialTexts() {
        // 18 entries, matching the 18 views from initButtons; for example, index 5 is "[键A]".
        return new String[]{"[玩家]", "[buffer1]", "[buffer2]", "[buffer3]",
                "[对手]", "[键A]", "[键B]",
                "[键L]", "[方向上]", "[键R]",
                "[键Start]", "[方向左]", "[方向空]",
                "[方向右]", "[键Sel]", "[方向左右]",
                "[方向下]", "[方向上下]"};
    }

    //通用按钮插件初始化
    private View[] initButtons(View view) {
        // Uses the same first 18 ids, in the same order, as the other keyboard pages. Reordering
        // them changes which placeholder each button inserts.
        return new View[]{
                view.findViewById(2131232293), view.findViewById(R.id.text2),
                view.findViewById(2131232316), view.findViewById(2131232327),
                view.findViewById(2131232338), view.findViewById(2131232349),
                view.findViewById(2131232357), view.findViewById(2131232358),
                view.findViewById(2131232359), view.findViewById(2131232294),
                view.findViewById(2131232295), view.findViewById(2131232296),
                view.findViewById(2131232297), view.findViewById(2131232298),
                view.findViewById(2131232299), view.findViewById(2131232300),
                view.findViewById(2131232301), view.findViewById(2131232302),
        };
    }

    //键盘监听开始
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131427593, container, false);
        context = getContext();
        View[] bt = initButtons(view);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            //键盘按钮落实
            @Override
            public void onClick(View v) {
                // Any view added to initButtons needs a matching SPECIAL_TEXTS entry, or its index
                // runs past 17 and throws ArrayIndexOutOfBoundsException.
                int index = (int) v.getTag();
                ((ActivityTextMaster) context).insertAtCursor(SPECIAL_TEXTS[index]);
            }
        };

        //通用按钮插件扩展
        for (int i = 0; i < bt.length; ++i) {
            View button = bt[i];
            button.setTag(i);
            button.setOnClickListener(onClickListener);
        }

        return view;
    }
}
