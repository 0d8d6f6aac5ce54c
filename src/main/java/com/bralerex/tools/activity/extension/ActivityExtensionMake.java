package com.bralerex.tools.activity.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.about.ui.files.FolderPickerActivity;
import app.bundle.io.PluginSdk;
import app.ui.base.BaseFragment;

/**
 * Plugin development page. It hosts the plugin files page and keeps the plugin being worked on:
 * the plugin handed over by launch (a downloaded item or a builder), or none when development
 * starts from the extension menu.
 * A page that opens a floating panel calls startTransition with the panel's area: a mask then
 * dims the rest of the screen, and a tap on it runs the registered callbacks (the page closes
 * its panel). endTransition takes the mask away.
 */
public class ActivityExtensionMake extends BaseActivity {
    private static final String KEY_PLUGIN = "Plugin";
    public PluginSdk plugin;
    public FolderPickerActivity filesPage;
    public TransitionMask transitionMask;
    public final List<Runnable> callbacks = new ArrayList<>();

    /**
     * The plugin travels through the static extras under the key "Plugin", not as an Intent extra.
     */
    public static void launch(Context context, PluginSdk plugin) {
        extras.put(KEY_PLUGIN, plugin);
        Intent intent = new Intent(context, ActivityExtensionMake.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_make);
        // Read once: a later start from the menu must not pick up the same item again.
        plugin = (PluginSdk) extras.get(KEY_PLUGIN);
        extras.put(KEY_PLUGIN, null);

        transitionMask = findViewById(R.id.transition_mask);
        transitionMask.setOnClickListener(v -> runCallbacks());

        // BaseActivity.onSaveInstanceState stores the page under its class name, the key read here.
        filesPage = BaseFragment.restoreOrCreate(getSupportFragmentManager(), savedInstanceState, FolderPickerActivity.class);
        switchFragment(filesPage);
    }

    public void registerCallback(Runnable callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Runnable callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs on a copy, since a callback may unregister itself.
     */
    public void runCallbacks() {
        for (Runnable callback : new ArrayList<>(callbacks)) {
            callback.run();
        }
    }

    /**
     * Shows the mask around rect, given in window coordinates (getGlobalVisibleRect). Touches
     * inside rect still reach the views below.
     */
    public void startTransition(Rect rect) {
        transitionMask.setHole(rect);
        transitionMask.setVisibility(View.VISIBLE);
    }

    public void endTransition() {
        transitionMask.setVisibility(View.GONE);
        transitionMask.setHole(null);
    }

    /**
     * Dims everything but the hole; a press inside the hole is left to the views below.
     */
    public static class TransitionMask extends View {
        public final Rect hole = new Rect();
        public final int[] location = new int[2];

        public TransitionMask(Context context) {
            super(context);
        }

        public TransitionMask(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public void setHole(@Nullable Rect rect) {
            if (rect == null) {
                hole.setEmpty();
            } else {
                hole.set(rect);
            }
            invalidate();
        }

        /**
         * The hole in this view's own coordinates.
         */
        public Rect localHole() {
            getLocationInWindow(location);
            Rect local = new Rect(hole);
            local.offset(-location[0], -location[1]);
            return local;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect local = localHole();
            int color = 0x66000000;
            int w = getWidth();
            int h = getHeight();
            if (local.isEmpty()) {
                canvas.drawColor(color);
                return;
            }
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(0, 0, w, local.top, paint);
            canvas.drawRect(0, local.bottom, w, h, paint);
            canvas.drawRect(0, local.top, local.left, local.bottom, paint);
            canvas.drawRect(local.right, local.top, w, local.bottom, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && localHole().contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }
}
