/*
 * Gives a view whose measured height equals the system status bar height, while its width follows
 * the usual default-size rules. The height is read from the platform's status_bar_height dimension
 * resource. It is cached in a static field that every instance shares, so the lookup normally runs
 * once per process.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

/**
 * 状态栏占位View，高度等于系统状态栏高度
 */
public class StatusBarSpace extends View {

    /**
     * 缓存的状态栏高度
     */
    public static int statusBarHeight = 0;

    public StatusBarSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            getCachedStatusBarHeight());
    }

    /**
     * 获取状态栏高度
     */
    public final int getCachedStatusBarHeight() {
        // Zero means the height has not been looked up yet. A failed or missing lookup also yields
        // 0, so the lookup is retried on the next measure pass.
        if (statusBarHeight == 0) {
            statusBarHeight = StatusBarSpace.getStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }

    /**
     * 获取status bar的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the resource does not exist, so the height stays 0. Any
            // exception during the lookup is also turned into 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
