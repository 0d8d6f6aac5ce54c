/*
 * Base fragment that keeps its activity, inflater, container and root view in public fields and
 * drives view creation in a fixed order: stores the inflater and container, runs the subclass's
 * initViews, which is expected to call inflateView, then runs onViewReady. It also registers an
 * ActivityResultHelper, keeps at most one TaskRunner, owns a lazily created loading dialog, and
 * pairs saveState with restoreOrCreate under the class name.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.fn.compare.AppActivityManager;
import app.db.callback.Action;
import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;
import app.db.callback.OpenCloseAction;
import app.ui.dialog.GameLoader;
import app.util.ToastUtil;
import app.loader.delay.TaskRunner;
import app.loader.delay.FileScanTask;

public abstract class BaseFragment<A extends AppCompatActivity> extends Fragment {
    //Views
    @Nullable
    public View view = null;
    public LayoutInflater inflater;
    public ViewGroup container;
    public GameLoader loadingDialog;
    public A activity;
    public TaskRunner taskRunner;
    public final ActivityResultHelper activityResultHelper = new ActivityResultHelper();

    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T restoreOrCreate(@NonNull FragmentManager fragmentManager, @Nullable Bundle savedInstanceState, @NonNull Class<T> fragmentClass) {
        T fragment = null;
        if (savedInstanceState != null) {
            fragment = (T) fragmentManager.getFragment(savedInstanceState, fragmentClass.getName());
        }
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        activity = (A) getActivity();
        // Registering in onCreate stays within the window AndroidX allows; registering after the
        // fragment is created throws IllegalStateException.
        activityResultHelper.registerFragment(this);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        // initViews must set view, normally through inflateView, which needs the inflater and
        // container stored just above. If it does not, null is returned and the fragment shows no
        // UI.
        initViews(savedInstanceState);
        onViewReady();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view = null;
        //释放资源
    }

    @Nullable
    public String getTitle() {
        return null;
    }

    public abstract void initViews(@Nullable final Bundle inState);

    public void onViewReady() {

    }

    /**
     * 页面将要显示时调用
     */
    public void onPageVisible() {

    }

    @CallSuper
    public boolean onBackPressed() {
        //默认不处理
        return false;
    }

    //获取当前页是否可见
    public boolean isPageVisible() {
        if (!isVisible()) {
            return false;
        }
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewPager) {
                ViewPager x = (ViewPager) parent;
                // Inside a ViewPager the page counts as visible only when its stored position,
                // defaulting to 0, matches the current item. For example, position 2 with current
                // item 2 is visible, but with current item 1 it is not.
                int position = AppActivityManager.getInt(this, "__fragment_position", 0);
                return position == x.getCurrentItem();
            }
        }
        return true;
    }

    public final void runTask(@NonNull final Action action) {
        // Cancelling first keeps at most one runner per fragment; the new runner is stored only
        // after run has been called on it.
        cancelTask();

        TaskRunner taskRunner = new TaskRunner();
        // The callbacks register and clear themselves with CallbackUtils, and forward onStart to
        // perform and onResume to undo.
        taskRunner.run(new LifecycleCallbacks() {
            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }

            @Override
            public void onStart() {
                action.perform();
            }

            @Override
            public void onResume() {
                action.undo();
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }
        });
        this.taskRunner = taskRunner;
    }

    public void cancelTask() {
        if (taskRunner != null) {
            taskRunner.cancel();
            taskRunner = null;
        }
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int length) {
        ToastUtil.makeToast(activity, msg, length);
    }

    public final void showLoading(@NonNull final OpenCloseAction openCloseAction) {
        showLoading("", openCloseAction);
    }

    public final void showLoading(@NonNull String msg, @NonNull final OpenCloseAction openCloseAction) {
        // Reuses the fragment's single loading dialog and hands it to a FileScanTask whose
        // callbacks map onStart to open and onResume to close.
        final GameLoader loadingDialog = getLoadingDialog();
        loadingDialog.setMessage(msg);
        FileScanTask timedLoader = new FileScanTask(loadingDialog);
        timedLoader.load(new LifecycleCallbacks() {
            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }

            @Override
            public void onStart() {
                openCloseAction.open();
            }

            @Override
            public void onResume() {
                openCloseAction.close();
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }
        });
    }

    @NonNull
    public GameLoader getLoadingDialog() {
        // Created on first use with the activity captured in onCreate, then reused for every later
        // loading call.
        if (loadingDialog == null) {
            loadingDialog = new GameLoader(activity);
        }
        return loadingDialog;
    }

    public void dismissLoading() {
        // Returning early avoids creating a dialog only to dismiss it.
        if (loadingDialog == null) {
            return;
        }
        getLoadingDialog().dismiss();
    }

    public void showDelayedLoading(String msg, long delayedTime) {
        GameLoader loadingDialog = getLoadingDialog();
        loadingDialog.setMessage(msg);
        loadingDialog.showDelayed(delayedTime);
    }

    public final void saveState(@NonNull FragmentManager fragmentManager, @Nullable Bundle outState) {
        // putFragment accepts only a fragment currently in the manager, hence the isAdded check.
        if (isAdded()) {
            fragmentManager.putFragment(outState, getClass().getName(), this);
        }
    }

    public void inflateView(@LayoutRes final int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        // Valid only after inflateView has set view.
        return view.findViewById(id);
    }
}
