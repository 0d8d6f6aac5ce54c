/*
 * Builds a second keyboard page whose 66 buttons each insert one symbol or bracketed tag from
 * SPECIAL_TEXTS at the cursor of the hosting ActivityTextMaster. onCreateView inflates the layout
 * and collects the buttons through initButtons. It tags each button with its array position and
 * gives all of them one listener, which uses the tag as the index into SPECIAL_TEXTS. Unlike
 * SpecialTextKeyBoard1, the strings do not depend on the game version, and one array is shared by
 * every instance.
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
 * 符号
 */
@Keep
public class SpecialTextKeyBoard2 extends Fragment {
    /**
     * Created once when the class is initialized and never written afterwards, so every instance
     * reads the same array.
     */
    private static final String[] SPECIAL_TEXTS = getSpecialTexts();
    private Context context;

    private static String[] getSpecialTexts() {
        // 66 entries, one per view returned by initButtons; index 0 is "_" and index 65 is "[呲牙]".
        return new String[]{"_", "|", "¯", "~", "[+]", "@", "●", "▼", "■", "♥", "♪", "①", "②", "③", "④",
                "⑤", "⑥", "⑦", "⑧", "⑨", "[上箭头]", "[下箭头]", "[左箭头]", "[右箭头]", "[PK]", "[MN]",
                "[BL]", "[OC]", "[K]", "[LV2]", "[PP]", "[ID]", "[No]", "[PO]", "[KE]", "[叉]", "[双环]",
                "[小圈]", "[左圆括号]", "[右圆括号]", "[三角]", "[三角2]", "[螺旋]", "[精灵球]", "[左眼]", "[右眼]",
                "[舌头]", "[月亮]", "[电]", "[草]", "[火]", "[水]", "[花]","[#]",
                "[左手]", "[右手]", "[伤心]", "[开心]", "[生气]", "[哇]", "[大笑]", "[阴险]", "[囧]", "[无语]", "[羡慕]", "[呲牙]"};

    }

    //通用按钮插件初始化
    private View[] initButtons(View view) {
        // The first 39 ids, in this order, are the same as in SpecialTextKeyBoard1, followed by 27
        // more. Array position becomes each button's tag, so the n-th view here inserts
        // SPECIAL_TEXTS[n].
        return new View[]{
                view.findViewById(2131232293), view.findViewById(R.id.text2), view.findViewById(2131232316),
                view.findViewById(2131232327), view.findViewById(2131232338), view.findViewById(2131232349),
                view.findViewById(2131232357), view.findViewById(2131232358), view.findViewById(2131232359),
                view.findViewById(2131232294), view.findViewById(2131232295), view.findViewById(2131232296),
                view.findViewById(2131232297), view.findViewById(2131232298), view.findViewById(2131232299),
                view.findViewById(2131232300), view.findViewById(2131232301), view.findViewById(2131232302),
                view.findViewById(2131232303), view.findViewById(2131232305), view.findViewById(2131232306),
                view.findViewById(2131232307), view.findViewById(2131232308), view.findViewById(2131232309),
                view.findViewById(2131232310), view.findViewById(2131232311), view.findViewById(2131232312),
                view.findViewById(2131232313), view.findViewById(2131232314), view.findViewById(2131232317),
                view.findViewById(2131232318), view.findViewById(2131232319), view.findViewById(2131232320),
                view.findViewById(2131232321), view.findViewById(2131232322), view.findViewById(2131232323),
                view.findViewById(2131232324), view.findViewById(2131232325), view.findViewById(2131232326),
                view.findViewById(2131232328), view.findViewById(2131232329), view.findViewById(2131232330),
                view.findViewById(2131232331), view.findViewById(2131232332), view.findViewById(2131232333),
                view.findViewById(2131232334), view.findViewById(2131232335), view.findViewById(2131232336),
                view.findViewById(2131232337), view.findViewById(2131232339), view.findViewById(2131232340),
                view.findViewById(2131232341), view.findViewById(2131232342), view.findViewById(2131232343),
                view.findViewById(2131232344), view.findViewById(2131232345), view.findViewById(2131232346),
                view.findViewById(2131232347), view.findViewById(2131232348), view.findViewById(2131232350),
                view.findViewById(2131232351), view.findViewById(2131232352), view.findViewById(2131232353),
                view.findViewById(2131232354), view.findViewById(2131232355), view.findViewById(2131232356),
        };
    }

    //键盘监听开始
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131427592, container, false);
        context = getContext();
        View[] bt = initButtons(view);

        // One listener serves every button. It reads context at click time, so it relies on
        // onCreateView having assigned context first.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            //键盘按钮落实
            @Override
            public void onClick(View v) {
                // For example, the button at position 20 carries tag 20 and inserts "[上箭头]". A tag
                // past 65 would throw ArrayIndexOutOfBoundsException.
                int index = (int) v.getTag();
                ((ActivityTextMaster) context).insertAtCursor(SPECIAL_TEXTS[index]);
            }
        };
        //通用按钮插件扩展
        for (int i = 0; i < bt.length; ++i) {
            View button = bt[i];
            // Boxed to Integer here and unboxed by the listener's cast.
            button.setTag(i);
            button.setOnClickListener(onClickListener);
        }

        return view;
    }
}
