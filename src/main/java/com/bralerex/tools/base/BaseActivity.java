/*
 * Base screen that every activity in the app extends: on creation it sets density, status and
 * navigation bar colors, initializes the shared app context once and registers a receiver that
 * opens or closes a custom number-keyboard panel. The keyboard panel path runs from the receiver
 * through showKeyboardPanel, which resizes a placeholder view and scrolls the focused field above
 * it, to hideKeyboardPanel, which undoes both using the shared keyboardHeight and scrollOffset
 * fields. Background work goes through a single currentTask or loadingView slot, so starting a new
 * one replaces the old, and onDestroy cancels both and drops pending handler callbacks. It also
 * keeps the visible fragment in currentFragment, which view lookups, back handling and focus
 * clearing rely on.
 */
package com.bralerex.tools.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.R;

import java.util.HashMap;

import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.activity.RomAccessor;
import app.db.callback.Action;
import app.db.callback.BeginFinishAction;
import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;
import app.db.callback.OpenCloseAction;
import app.settings.AppPreferences;
import app.ui.dialog.GameLoader;
import app.util.TitleUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import app.tools.core.helper.locale.EmptyStub;
import app.loader.delay.TaskRunner;
import app.loader.delay.FileScanTask;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.ui.base.BaseFragment;
import app.tools.core.ui.DensityUtils;
import app.settings.AppConfig;
import app.tools.core.settings.AppContext;

public abstract class BaseActivity extends AppCompatActivity {
    public static AppPreferences sHolder = new AppPreferences();
    public static final ActivityExtras extras = new ActivityExtras();
    // Objects handed from one screen to the next it starts, by key, within the running app
    public static final HashMap<String, Object> sessionStore = new HashMap<>();
    /**
     * Static, so a new value only reaches activities whose base context is attached afterwards,
     * through attachBaseContext.
     */
    public static float sFontScale = 1.0f;
    public Context context;

    /**
     * Indirection used by showToastRes so subclasses can change how string resources are resolved.
     */
    public String getStringRes(@StringRes int i) {
        return getString(i);
    }

    public int getDefaultBarColor() {
        return -460552;
    }

    /**
     * Subclasses return the screen's title for tracking; null or empty makes updateTitle fall back
     * to the action bar's title.
     */
    @Nullable
    public String getTitleText() {
        return null;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(EmptyStub.wrapContext(newBase, sFontScale));
    }

    public final DensityUtils densityUtils = new DensityUtils();
    /**
     * Bound to the main looper so posted work touches views on the UI thread; onDestroy clears it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by requestExit; while false, back presses never show the exit message.
     */
    public boolean exitPending = false;
    public String exitMessage = "";
    public Fragment currentFragment;
    public MyActionBar actionBar;
    /**
     * Only the two number-keyboard actions registered in registerKeyboardReceiver are handled;
     * other or missing actions are ignored.
     */
    public final BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.bralerex.tools.beta.SHOW_MY_NUMBER_KEYBOARD")) {
                BaseActivity.this.showKeyboardPanel(CustomKeyBoardView.getKeyBoardHeight());
            } else if (action.equals("com.bralerex.tools.beta.HIDE_MY_NUMBER_KEYBOARD")) {
                BaseActivity.this.hideKeyboardPanel();
            }
        }
    };
    /**
     * Nonzero only while the panel is shown; hideKeyboardPanel uses zero to know there is nothing
     * to undo.
     */
    public int keyboardHeight = 0;
    /**
     * Distance scrolled to expose the focused field, kept so hiding the panel can scroll back by
     * the same amount.
     */
    public int scrollOffset = 0;
    public View scrollView = null;
    public GameLoader loadingDialog;
    public long lastBackPressTime = 0;
    public TaskRunner loadingView;
    public FileScanTask currentTask;

    @Override
    public void onBackPressed() {
        // While the shared clipboard view is showing, back presses are swallowed entirely.
        if (AppContext.getInstance().isClipboardVisible()) {
            return;
        }
        // Double back press to exit: the first press only shows the message
        if (this.exitPending && System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            ToastUtil.makeToast(this.context, this.exitMessage);
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        // The first visible BaseFragment that consumes the press stops it; otherwise the default
        // back behavior runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof BaseFragment) && ((BaseFragment) fragment).isPageVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.densityUtils.init(this);
        this.context = this;
        // getStatusBarColor and getDefaultBarColor are overridable, so subclasses pick their bar
        // colors before any layout is set.
        StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
        setNavBarColor(getDefaultBarColor());
        // Shared app context is initialized once, by whichever activity is created first.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init();
        }
        registerKeyboardReceiver();
    }

    @Override
    public void onDestroy() {
        // Teardown order: cancel loading runners and tasks, drop queued callbacks such as
        // runWhenFocused retries and delayed dialog shows, then dismiss the dialog, release the
        // keyboard popup and the receiver.
        super.onDestroy();
        dismissLoadingView();
        cancelCurrentTask();
        this.handler.removeCallbacksAndMessages(null);
        dismissLoading();
        NumberKeyBoardPopup.release();
        unregisterKeyboardReceiver();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Focus is cleared when no fragment is tracked or the tracked one is a BaseFragment; any
        // other fragment type leaves focus alone.
        if (this.currentFragment != null) {
            if (!(this.currentFragment instanceof BaseFragment)) {
                return;
            }
            clearEditFocus();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title is tracked each time the screen comes back to the
        // front.
        super.onResume();
        updateTitle();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each BaseFragment writes its own state into the same bundle, given the fragment manager.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).saveState(fragmentManager, outState);
            }
        }
    }

    public final void updateTitle() {
        String titleText = getTitleText();
        // Without a declared title, the action bar's title is tracked after 200 ms; an empty bar
        // title tracks nothing.
        if (TextUtils.isEmpty(titleText)) {
            MyActionBar actionBar = getOrCreateActionBar();
            if (!actionBar.getTitle().isEmpty()) {
                actionBar.postDelayed(() -> {
                    TitleUtil.trackView(actionBar.getTitle());
                }, 200L);
                return;
            }
            return;
        }
        TitleUtil.trackView(titleText);
    }

    public final void setNavBarColor(int color) {
        Window window = getWindow();
        // Only from API 26 is the requested color applied with matching icon contrast; older
        // versions ignore the argument and use a fixed gray.
        if (Build.VERSION.SDK_INT >= 26) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            window.setNavigationBarColor(color);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // Dark navigation bar icons on light colors
            if (StatusBarUtils.isLightColor(color)) {
                systemUiVisibility |= 16;
            } else {
                // Clears the same bit set above, so a dark color restores light icons.
                systemUiVisibility &= -17;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.parseColor("#999999"));
    }

    public final void unregisterKeyboardReceiver() {
        RomAccessor.unregister(this.keyboardReceiver);
    }

    public final void registerKeyboardReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bralerex.tools.beta.HIDE_MY_NUMBER_KEYBOARD");
        intentFilter.addAction("com.bralerex.tools.beta.SHOW_MY_NUMBER_KEYBOARD");
        RomAccessor.register(this.keyboardReceiver, intentFilter);
    }

    public final void hideKeyboardPanel() {
        // Nothing to undo when the panel was never opened or the window lost focus.
        if (!hasWindowFocus() || this.keyboardHeight <= 0) {
            return;
        }
        // Placeholder view that reserves space for the number keyboard
        View viewInFragment = findViewInFragment(2131232230);
        if (viewInFragment == null) {
            return;
        }
        // Collapsing the placeholder to zero height gives its space back to the layout.
        viewInFragment.getLayoutParams().height = 0;
        viewInFragment.requestLayout();
        this.keyboardHeight = 0;
        View view = this.scrollView;
        // Scrolls back only what showKeyboardPanel scrolled, then resets so a second hide does not
        // scroll again.
        if (view != null && this.scrollOffset > 0) {
            if (view instanceof ScrollView) {
                ((ScrollView) view).smoothScrollBy(0, -this.scrollOffset);
            } else {
                ((NestedScrollView) view).smoothScrollBy(0, -this.scrollOffset);
            }
            this.scrollOffset = 0;
        }
    }

    public final void showKeyboardPanel(int height) {
        // Broadcasts can reach background activities, so only the focused window reacts.
        if (!hasWindowFocus()) {
            return;
        }
        // Placeholder view that reserves space for the number keyboard
        View viewInFragment = findViewInFragment(2131232230);
        if (viewInFragment == null) {
            return;
        }
        // Stored before the scroll check so hideKeyboardPanel can collapse the placeholder even
        // when no scroll container exists.
        this.keyboardHeight = height;
        viewInFragment.getLayoutParams().height = height;
        viewInFragment.requestLayout();
        View scrollCandidate = findViewInFragment(R.id.scrollView);
        if (scrollCandidate == null) {
            return;
        }
        // Only ScrollView and NestedScrollView are kept, because scrolling later casts to one of
        // these two.
        if (scrollCandidate instanceof ScrollView) {
            this.scrollView = scrollCandidate;
        } else if (scrollCandidate instanceof NestedScrollView) {
            this.scrollView = scrollCandidate;
        } else {
            this.scrollView = null;
        }
        View view = this.scrollView;
        if (view == null) {
            return;
        }
        // Posted so the measurement runs after the placeholder's new height has been laid out.
        view.post(() -> {
            scrollFocusedIntoView();
        });
    }

    // Scrolls so that the focused view stays above the keyboard panel
    private void scrollFocusedIntoView() {
        // Without a focused view there is nothing to keep visible and no offset is recorded.
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        int[] location = new int[2];
        currentFocus.getLocationOnScreen(location);
        int focusTop = location[1];
        int maxTop = app.app.core.core.core.activity.DensityUtils.getRealScreenHeight(this) - currentFocus.getMeasuredHeight();
        int height = this.keyboardHeight;
        // Example: focus top 1500, screen 2000, focused view 100 tall gives maxTop 1900; with a
        // 600 panel the limit is 1300, so it scrolls 200 and stores 200 for the later scroll back.
        if (focusTop > maxTop - height) {
            int offset = focusTop - (maxTop - height);
            this.scrollOffset = offset;
            View view = this.scrollView;
            if (view instanceof ScrollView) {
                ((ScrollView) view).smoothScrollBy(0, offset);
            } else {
                ((NestedScrollView) view).smoothScrollBy(0, offset);
            }
        }
    }

    /**
     * Looks inside the current fragment's view, or the activity when no fragment is tracked;
     * returns null if that fragment has no view yet.
     */
    public final <T extends View> T findViewInFragment(@IdRes int id) {
        Fragment fragment = this.currentFragment;
        if (fragment == null) {
            return findViewById(id);
        }
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    public int getStatusBarColor() {
        return AppConfig.STATUS_BAR_COLOR;
    }

    public DensityUtils getDensityUtils() {
        return this.densityUtils;
    }

    public void showToastRes(@StringRes int msg) {
        showToast(this.getStringRes(msg));
    }

    public void showToast(String msg) {
        showToastWithDuration(msg, 0);
    }

    /**
     * Every toast helper ends here, using the context saved in onCreate.
     */
    public void showToastWithDuration(String msg, int duration) {
        ToastUtil.makeToast(this.context, msg, duration);
    }

    public boolean hasRunningTask() {
        if (this.currentTask == null || !currentTask.isCancelled()) {
            return false;
        }
        return true;
    }

    /**
     * Checks the field first so dismissing never creates a dialog that was not shown.
     */
    public void dismissLoading() {
        if (this.loadingDialog == null) {
            return;
        }
        getLoadingDialog().dismiss();
    }

    /**
     * Changes text only on an existing dialog; unlike showLoadingWithMessage it never creates or
     * shows one.
     */
    public void updateLoadingMessage(String msg) {
        if (this.loadingDialog != null) {
            this.loadingDialog.setMessage(msg);
        }
    }

    public void showLoadingWithMessage(String msg) {
        GameLoader dialog = getLoadingDialog();
        dialog.setMessage(msg);
        dialog.show2();
    }

    public final void run(@NonNull OpenCloseAction action) {
        run("", action);
    }

    /**
     * Arms the double-press exit in onBackPressed with the message shown on the first press.
     */
    public void requestExit(String message) {
        this.exitPending = true;
        this.exitMessage = message;
    }

    public final void saveActionList(@NonNull BeginFinishAction adapter) {
        runSaveWithProgress("正在保存", adapter);
    }

    /**
     * Retries every 50 ms until the window has focus; onDestroy removes pending retries, so the
     * action may never run.
     */
    public void runWhenFocused(@NonNull Runnable action) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.hasWindowFocus()) {
                    action.run();
                } else {
                    BaseActivity.this.handler.postDelayed(this, 50L);
                }
            }
        };
        this.handler.post(runnable);
    }

    /**
     * The short delay lets pending UI work finish before the activity closes.
     */
    public void finishDelayed() {
        getWindow().getDecorView().postDelayed(this::finish, 150L);
    }

    /**
     * Clearing the field after cancelling lets a later task take the slot.
     */
    public void cancelCurrentTask() {
        if (this.currentTask != null) {
            this.currentTask.cancel();
            this.currentTask = null;
        }
    }

    /**
     * Runs task in a loader bound to the shared loading dialog: the callback maps start to open
     * and resume to close, and registers itself with CallbackUtils until stop.
     */
    public final void run(@NonNull String message, @NonNull OpenCloseAction task) {
        GameLoader dialog = getLoadingDialog();
        dialog.setMessage(message);
        FileScanTask timedLoader = new FileScanTask(dialog);
        // Set before load starts the worker, whose work may ask hasRunningTask about its own task.
        this.currentTask = timedLoader;
        timedLoader.load(new LifecycleCallbacks() {
            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }

            @Override
            public void onStart() {
                task.open();
            }

            @Override
            public void onResume() {
                task.close();
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }
        });
    }

    public final void runSaveWithProgress(@NonNull String message, @NonNull BeginFinishAction adapter) {
        // Any previous task is cancelled first, since only one task is tracked.
        cancelCurrentTask();
        // Builds a save-style progress loader with a fixed 180 by 20 size and a 500 ms end time.
        FileScanTask timedLoader = new FileScanTask(this, message, GameLoader.IndicatorType.SAVE);
        timedLoader.withWidth(180);
        timedLoader.withHeight(20);
        timedLoader.setEndTime(500L);
        timedLoader.load(new LifecycleCallbacks() {
            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }

            @Override
            public void onStart() {
                adapter.begin();
            }

            @Override
            public void onResume() {
                adapter.finish();
            }

            @Override
            public void onStop() {
                // On stop the number keyboard popup is hidden along with clearing the callback
                // registration.
                NumberKeyBoardPopup.hideInstance();
                CallbackUtils.clear(this);
            }
        });
        this.currentTask = timedLoader;
    }

    /**
     * Only one runner is kept: the previous one is cancelled before this one starts and is stored
     * in loadingView for onDestroy.
     */
    public final void showLoading(@NonNull Action action) {
        dismissLoadingView();
        TaskRunner taskRunner = new TaskRunner();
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
        this.loadingView = taskRunner;
    }

    public void dismissLoadingView() {
        if (this.loadingView != null) {
            this.loadingView.cancel();
            this.loadingView = null;
        }
    }

    /**
     * Caches the first result, so later calls return the same bar even if the layout changes.
     */
    @NonNull
    public MyActionBar getOrCreateActionBar() {
        if (this.actionBar != null) {
            return this.actionBar;
        }
        // Action bar declared in the layout, if any
        View viewById = findViewById(2131231897);
        if (viewById == null) {
            this.actionBar = new MyActionBar(this, null);
        } else if (viewById instanceof MyActionBar) {
            this.actionBar = (MyActionBar) viewById;
        } else {
            this.actionBar = new MyActionBar(this, null);
        }
        return this.actionBar;
    }

    public void showLoadingDelayed(long delay) {
        // The method reference gets the dialog now, creating it if needed; only the show call
        // waits for the delay.
        this.handler.postDelayed(getLoadingDialog()::show2, delay);
    }

    @NonNull
    public GameLoader createLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new GameLoader(this);
        }
        return this.loadingDialog;
    }

    public void switchFragment(@Nullable Fragment fragment) {
        // Null or the already current fragment does nothing; otherwise the current one is hidden
        // and the new one added once, tagged by class name, or shown again.
        if (fragment != null && this.currentFragment != fragment) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            if (this.currentFragment != null) {
                beginTransaction.hide(this.currentFragment);
            }
            if (!fragment.isAdded()) {
                // Fragment container view
                beginTransaction.add(2131231455, fragment, fragment.getClass().getName());
            } else {
                beginTransaction.show(fragment);
            }
            // Allows state loss so switching still works after onSaveInstanceState has run.
            beginTransaction.commitAllowingStateLoss();
            this.currentFragment = fragment;
        }
    }

    /**
     * Updates tracking only, with no transaction, for fragments shown by other means.
     */
    public void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    public void clearEditFocus() {
        View currentFocus = getCurrentFocus();
        // Only text fields have their soft keyboard hidden and focus cleared.
        if (currentFocus == null || !(currentFocus instanceof EditText)) {
            return;
        }
        CoverSection.hideSoftInput(currentFocus);
        currentFocus.clearFocus();
    }

    @NonNull
    public final GameLoader getLoadingDialog() {
        this.loadingDialog = createLoadingDialog();
        return this.loadingDialog;
    }
}
