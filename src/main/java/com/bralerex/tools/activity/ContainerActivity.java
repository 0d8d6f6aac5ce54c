/*
 * Shows one Fragment chosen by its full class name in the "f" extra. start builds that intent.
 * onCreate closes the activity when the extra is missing or Class.forName fails. Otherwise it sets
 * a full-size FrameLayout with id activist_content as the content view and hands the class to
 * showFragment.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

public class ContainerActivity extends BaseActivity {

    // f: 要显示的 Fragment 完整类名
    public static void start(Context context, String f) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("f", f);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String f = getIntent().getStringExtra("f");
        if (f == null) {
            finish();
            return;
        }
        // cl stays null when Class.forName throws, for example for an unknown name. The check
        // below then closes the activity.
        Class<?> cl=null;
        try {
            cl = Class.forName(f);
        }catch (Exception e){}
        if(cl==null){
            finish();
            return;
        }
        FrameLayout l=new FrameLayout(this);
        l.setId(R.id.activist_content);
        l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(l);
        showFragment(cl);
    }

    public final void showFragment(Class<?> fClz ){
        if(fClz==null)return;
        Fragment fragment;
        try {
            // Needs a reachable no-argument constructor. Any failure, including a class that is
            // not a Fragment, leaves fragment null, and that null is still passed to
            // switchFragment.
            fragment=(Fragment) fClz.newInstance();
        }catch (Exception e){
            fragment=null;
        }
        switchFragment(fragment);
    }
}
