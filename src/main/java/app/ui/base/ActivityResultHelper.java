/*
 * Wraps a single StartActivityForResult launcher so callers can pass a callback with each launch
 * instead of registering one per request. The owner calls registerActivity or registerFragment
 * once. launch then stores the callback and starts the intent, and the result comes back through
 * onActivityResult to whichever callback was stored last.
 */
package app.ui.base;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

/**
 * 同一时间只保存一个回调，每次launch会替换之前的回调
 */
public class ActivityResultHelper implements ActivityResultCallback<ActivityResult> {
    /**
     * Null until one of the register methods runs, so launch must not be called before
     * registration.
     */
    public ActivityResultLauncher<Intent> launcher;
    public ResultCallback callback;

    public void launch(@NonNull Intent intent, @Nullable ResultCallback mLauncherCallback) {
        launch(intent, mLauncherCallback, null);
    }

    public void launch(@NonNull Intent intent, @Nullable ResultCallback mLauncherCallback, @Nullable ActivityOptionsCompat options) {
        this.callback = mLauncherCallback;
        launcher.launch(intent, options);
    }

    public void registerActivity(ComponentActivity activity) {
        launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    public void registerFragment(Fragment fragment) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A result that arrives while no callback is stored is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public interface ResultCallback {
        void onResult(ActivityResult result);
    }
}
