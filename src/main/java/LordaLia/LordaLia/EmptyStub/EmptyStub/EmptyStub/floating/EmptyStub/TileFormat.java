/*
 * Keeps one process-wide MapInfo and moves it between activities' android.R.id.content frames.
 * Callers set a content view, and then show() creates the MapInfo from the application context,
 * fills it and adds it to the last recorded parent. attachActivity and detachActivity re-parent it
 * unless the activity's class is in ignoredClasses. The current parent is held only through a
 * WeakReference, and the stored layout params are applied whenever the view is created or the
 * params are replaced.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.floating.EmptyStub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import app.activity.AppContext;

public class TileFormat {

    /**
     * volatile together with double-checked locking in getInstance ensures one instance is created
     * and is seen across threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile TileFormat instance;
    public MapInfo floatView;
    public ViewGroup.LayoutParams layoutParams = createDefaultLayoutParams();
    /**
     * Static and shared; matched by exact class, so a subclass of an ignored activity still
     * attaches.
     */
    public static final HashSet<Class<?>> ignoredClasses = new HashSet<>();
    public WeakReference<FrameLayout> parentRef;
    public View contentView = null;


    public static TileFormat getInstance() {
        if (instance == null) {
            synchronized (TileFormat.class) {
                if (instance == null) {
                    instance = new TileFormat();
                }
            }
        }
        return instance;
    }

    // ------------------------ 基础功能 start ------------------------

    public void show() {
        ensureAdded();
    }

    public void addIgnoredClasses(Class<?>... classes) {
        ignoredClasses.addAll(Arrays.asList(classes));
    }

    /**
     * 设置floatView 显示状态
     */
    private void setFloatVisibility(int visibility) {
        if (floatView == null) {
            return;
        }
        this.floatView.setVisibility(visibility);
    }

    /**
     * 通过主线程handler设置floatView 显示状态
     */
    public void postSetVisibility(int visibility) {
        // Posts to the main looper so any thread can call this; it does nothing if floatView has
        // not been created by the time it runs.
        new Handler(Looper.getMainLooper()).post(() -> setFloatVisibility(visibility));
    }

    public MapInfo getFloatView() {
        return floatView;
    }


    // ------------------------ 基础功能 end ------------------------


    // ------------------------ 与生命共同 start ------------------------

    /**
     * 将floatView 添加至activity 的content布局
     */
    public void attachActivity(Activity activity) {
        if (ignoredClasses.contains(activity.getClass())) {
            return;
        }
        attachToLayout(getContentFrame(activity));
    }

    /**
     * 将floatView 从activity 的content布局移除
     */
    public void detachActivity(Activity activity) {
        if (ignoredClasses.contains(activity.getClass())) {
            return;
        }
        detachFromLayout(getContentFrame(activity));
    }

    public final FrameLayout getContentFrame(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // A missing content frame yields null, which attachToLayout still records as the
            // parent.
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 和某个layout 建立关联
     */
    public void attachToLayout(FrameLayout parent) {
        // Records the parent even when floatView is not built yet, so ensureAdded can add the view
        // to it later; a null parent makes getParentLayout return null.
        if (parent == null || floatView == null) {
            parentRef = new WeakReference<>(parent);
            return;
        }
        // An empty view is never added here; ensureAdded performs the first add once content
        // exists.
        if (floatView.isEmpty()) {
            // floatView为空
            return;
        }
        if (floatView.getParent() == parent) {
            // 已经attach
            return;
        }
        // Removes the view from the previous activity's frame before adding it to the new one.
        if (floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        parentRef = new WeakReference<>(parent);
        parent.addView(floatView);
    }


    /**
     * 断开float 和 某个layout 之间的联系
     */
    public void detachFromLayout(FrameLayout parent) {
        // The parent reference is cleared only if it matches the current parent, so detaching an
        // older activity after a newer one attached keeps the newer reference.
        if (floatView != null && parent != null && ViewCompat.isAttachedToWindow(floatView)) {
            parent.removeView(floatView);
        }
        // parent 是当前parent，将当前parent赋值为null
        if (getParentLayout() == parent) {
            parentRef = null;
        }
    }

    // ------------------------ 与生命共同 end ------------------------


    // ------------------------ 布局相关 start ------------------------

    public void setContentView(View view) {
        contentView = view;
    }

    /**
     * Synchronized on the instance. Once floatView has children, this returns early, so later
     * show() calls neither re-add nor re-parent the view. It throws if no content view was set.
     */
    public final void ensureAdded() {
        synchronized (this) {
            if (this.floatView == null) {
                this.floatView = new MapInfo(AppContext.getContext());
            }
            if (!this.floatView.isEmpty()) {
                return;
            }

            if (contentView != null) {
                this.floatView.setContentView(contentView);
            }

            if (this.floatView.isEmpty()) {
                throw new RuntimeException("未设置ContentView");
            }
            // The layout params are applied before the view is added, so the first layout uses
            // them.
            this.floatView.setLayoutParams(layoutParams);
            this.addViewToParent(this.floatView);
        }
    }

    public final void addViewToParent(View view) {
        // With no parent yet, a later attachToLayout performs the add.
        if (this.getParentLayout() == null) {
            // 没有parent，就不添加。后续添加关联后，直接跟随关联layout展示。
            return;
        }
        this.getParentLayout().addView(view);
    }


    /**
     * 通过弱引用获取parent
     */
    public final FrameLayout getParentLayout() {
        return this.parentRef == null ? null : this.parentRef.get();
    }


    /**
     * Wrap-content size pinned top-start, with a top margin of 600 pixels, since setMargins takes
     * pixels rather than dp.
     */
    public static FrameLayout.LayoutParams createDefaultLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.setMargins(0, 600, layoutParams.rightMargin, layoutParams.bottomMargin);
        return layoutParams;
    }

    /**
     * Returns this for chaining and applies the params immediately if the view already exists.
     */
    public TileFormat setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        if (this.floatView != null) {
            this.floatView.setLayoutParams(layoutParams);
        }
        return this;
    }

    // ------------------------ 布局相关 end ------------------------

}
