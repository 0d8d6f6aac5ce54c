/*
 * Base for panels that are shown inside a host ViewGroup instead of a window of their own. The
 * constructor inflates or takes the view, makes it focusable so it can catch the back key, and
 * tags it with a Runnable that calls dismiss, which collapseGroup later runs. show creates the
 * panel once through ensureCreated, which leads to onViewReady and then onViewCreated, and then
 * makes the view the only child of the host. dismiss hides and removes the view, hides the host
 * and notifies dismissListener. The host's visibility and children are shared state: isShowing
 * reads them, and attaching one panel removes any other.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public abstract class BasePanel {
    public final String viewTag = getClass().getSimpleName();
    public final ViewGroup parent;
    public final View view;
    public final Context context;
    public EmptyStub dismissListener;
    public boolean created = false;

    public BasePanel(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        // Inflated with attachToRoot false, so the view is not yet inside parent; attachView adds
        // it.
        this(parent, LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BasePanel(@NonNull ViewGroup parent, @NonNull View view) {
        this.parent = parent;
        this.context = parent.getContext();
        this.view = view;

        // The key listener only receives the back key while the view has focus, and show requests
        // that focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this::onKey);
        // collapseGroup finds this panel's dismiss through this tag alone, so if the tag is
        // replaced, collapseGroup only hides the group.
        view.setTag((Runnable) this::dismiss);
    }

    public void onViewReady() {
    }


    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of back is handled and consumed; the press returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it closed something. An empty visible group is hidden; a first child with
     * a Runnable tag has it run, which for a panel is its dismiss; any other first child just gets
     * the group hidden. A null or already gone group returns false.
     */
    public static boolean collapseGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return false;
        }
        if (viewGroup.getVisibility() == View.GONE) {
            return false;
        }
        if (viewGroup.getChildCount() == 0) {
            viewGroup.setVisibility(View.GONE);
            return true;
        }
        // A panel's view carries its own dismiss action as tag
        View topView = viewGroup.getChildAt(0);
        Object tag = topView.getTag();
        if (tag == null) {
            viewGroup.setVisibility(View.GONE);
        } else if (tag instanceof Runnable) {
            ((Runnable) tag).run();
        } else {
            viewGroup.setVisibility(View.GONE);
        }
        return true;
    }

    public final void attachView() {
        parent.setVisibility(View.VISIBLE);
        // When the view is already the only child, it returns here so the view is not removed and
        // added again.
        if (parent.getChildCount() == 1 && parent.getChildAt(0) == view) {
            return;
        }
        // Other views in the host, other panels included, are removed without their dismiss or
        // listener running.
        parent.removeAllViews();
        parent.addView(view);
    }

    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        onCreateInternal(savedInstanceState);
    }

    public final void onCreateInternal(Bundle savedInstanceState) {
        onViewReady();
        onViewCreated(savedInstanceState);
    }

    /**
     * Runs once in onCreate, after onViewReady; a panel finds and sets up its views here.
     */
    public void onViewCreated(Bundle savedInstanceState) {
    }


    /**
     * The isShowing guard makes a repeated call do nothing, so the listener fires once for each
     * time the panel was shown.
     */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        view.setVisibility(View.GONE);
        detach();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }


    public void onBackPressed() {
        dismiss();
    }

    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        return view.findViewById(id);
    }

    /**
     * A view of this panel's layout, or null when the layout has no view with that id.
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        return view.findViewById(id);
    }

    /**
     * A view of this panel's layout, as the warp panel names it: findViewById.
     */
    public final <T extends View> T getViewById(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * Closes the panel as dismiss does; a panel that saves on closing does it in dismiss.
     */
    public void refresh() {
        dismiss();
    }

    public final void detach() {
        parent.setVisibility(View.GONE);
        parent.removeView(view);
    }

    /**
     * The flag is set only after onCreate returns, so if onCreate throws, the next show tries
     * again.
     */
    public void ensureCreated() {
        if (created) {
            return;
        }
        onCreate(null);
        created = true;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ensureCreated();
        // Creation comes first so the views exist, then focus is requested before the view joins
        // the host.
        view.setVisibility(View.VISIBLE);
        view.requestFocus();
        attachView();
    }

    public boolean isShowing() {
        // All four must hold: the host is visible, the host is not empty, the view's parent is the
        // host, and the view is visible. A view removed by another panel's attachView reads as not
        // showing.
        if (parent.getVisibility() == View.GONE) {
            return false;
        }
        if (parent.getChildCount() == 0) {
            return false;
        }
        if (view.getParent() != parent) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }


    /**
     * Called from dismiss after the view has been detached and the host hidden.
     */
    public interface EmptyStub {
        void onDismiss(BasePanel panel);
    }

}
