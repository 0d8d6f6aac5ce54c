/*
 * Base for a tool component that owns a view inflated from a layout resource with no parent. The
 * constructor inflates through init, which calls onInflated at once, then posts onRootAttached to
 * the view's queue, so parent is read and onAttachedToParent runs only on a later pass, after the
 * caller has had the chance to add the view to a hierarchy. Selection, tag and expanded state live
 * on the root view itself.
 */
package app.editor.shape.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public abstract class BaseInflatedView {

    public final Context context;

    public View view;

    public ViewGroup parent;

    public BaseInflatedView(Context context) {
        this.context = context;
        // onInflated runs from this constructor, before any subclass field initializers, so it
        // must not rely on those fields.
        init();
        // If the view has not been added to a parent by the time this posted call runs, parent is
        // set to null.
        post(this::onRootAttached);
    }

    private void onRootAttached() {
        this.parent = (ViewGroup) this.view.getParent();
        onAttachedToParent();
    }

    public final void init() {
        this.view = inflate(getLayoutId());
        onInflated();
    }

    public abstract void onInflated();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void onAttachedToParent();

    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        return view.findViewById(id);
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }

    public void setTag(Object tag) {
        view.setTag(tag);
    }

    public boolean isSelected() {
        return view.isSelected();
    }

    /**
     * The expanded state is kept as the root view's activated state, so a layout can show it
     * through state lists.
     */
    public void setExpanded(boolean expanded) {
        view.setActivated(expanded);
    }

    public boolean isExpanded() {
        return view.isActivated();
    }

    public final View inflate(@LayoutRes int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing no root means no parent layout params are applied to the inflated view.
        return inflater.inflate(layoutId, null);
    }

    public View getView() {
        return view;
    }

    public boolean post(Runnable r) {
        return this.view.post(r);
    }
}
