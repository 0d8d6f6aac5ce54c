/*
 * Shows a non-cancelable list of requested permissions and, on confirm, hands the request to a
 * fragment added to the host activity without a container. The fragment launches the system
 * multiple-permission request. On a partial result it either reports denial or, if the answer came
 * back almost at once, opens the app's details screen. On Android 11 and later, verifyPermissions
 * may send the user on to the all-files-access screen. Returning from either settings screen is
 * detected in onStart through two flags, which trigger a recheck and a callback. The fragment is
 * found or added by a fixed tag, so one instance is reused per activity.
 */
package app.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.bralerex.tools.R;
import app.ui.base.BaseDialog2;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.tools.core.settings.AppContext;
import app.util.PermissionUtils;

/**
 * 权限授权对话框
 * 提供权限说明、自动权限申请和Android 11+存储访问特殊处理
 */
public class PermissionDialog extends BaseDialog2 {
    
    public final AppCompatActivity activity;
    public final PermissionUtils.PermissionCallback callback;
    /**
     * Shown in the list and passed unchanged to the fragment on confirm.
     */
    public final List<String> permissions;
    /**
     * Resolved in onCreate, before any button can be clicked.
     */
    public PermissionRequestFragment permissionFragment;
    
    public PermissionDialog(AppCompatActivity activity, 
                           PermissionUtils.PermissionCallback callback,
                           List<String> permissions) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions;
        // Back presses and outside touches cannot close the dialog, so the user must pick one of
        // its three buttons.
        setCancelable(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        AppContext.getInstance().applyDialogDim(this);
        
        permissionFragment = getOrCreateFragment();
        initViews();
    }
    
    public final void initViews() {
        RecyclerView recyclerView = findViewById(R.id.permission_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PermissionAdapter(activity, permissions));
        
        findViewById(R.id.cancel).setOnClickListener(this::onDenyClick);
        findViewById(R.id.confirm).setOnClickListener(this::onGrantClick);
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
    }
    
    public final PermissionRequestFragment getOrCreateFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuses a fragment left by an earlier dialog or by activity recreation, keyed by the same
        // tag used in add below.
        PermissionRequestFragment fragment = (PermissionRequestFragment) fm.findFragmentByTag("PermissionsFragment");
        
        if (fragment == null) {
            fragment = new PermissionRequestFragment(activity);
            // commitAllowingStateLoss lets the add go ahead even after the activity has saved
            // state. executePendingTransactions runs it now, so the fragment's onCreate registers
            // the launcher before requestPermissions can use it.
            fm.beginTransaction().add(fragment, "PermissionsFragment").commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        
        return fragment;
    }
    
    private void onGrantClick(View v) {
        // The dialog closes before the request, and from then on the fragment owns the callback.
        dismiss();
        permissionFragment.requestPermissions(callback, permissions);
    }
    
    private void onDenyClick(View v) {
        dismiss();
        // Deny reports denial. Close, below, dismisses without calling the callback at all.
        if (callback != null) callback.onDenied();
    }
    
    private void onCloseClick(View v) {
        dismiss();
    }
    
    /**
     * 权限请求Fragment
     */
    public static class PermissionRequestFragment extends Fragment {
        /**
         * Reassigned in onAttach, because the no-argument constructor leaves it null after the
         * framework recreates the fragment.
         */
        public AppCompatActivity hostActivity;
        public PermissionUtils.PermissionCallback callback;
        /**
         * Permissions of the current request. Replaced on each call to requestPermissions.
         */
        public HashSet<String> pendingPermissions = new HashSet<>();
        public ActivityResultLauncher<String[]> permissionLauncher;
        /**
         * Launch time in milliseconds, used by onPermissionResult to tell an instant answer from
         * one the user took time to give.
         */
        public long requestTime = 0;
        /**
         * Set just before leaving for a settings screen and cleared in onStart, so the recheck
         * there runs once per trip.
         */
        public boolean openedAppDetails = false;
        public boolean openedAllFilesSettings = false;
        
        public PermissionRequestFragment(AppCompatActivity activity) {
            this.hostActivity = activity;
        }

        /** For the framework, which makes the fragment again after a rotation or process restore. */
        public PermissionRequestFragment() {
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            hostActivity = (AppCompatActivity) context;
        }
        
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Registered during creation, before the fragment is started. The same launcher is
            // reused for every request.
            permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
        }
        
        @Override
        public void onStart() {
            super.onStart();
            
            if (openedAppDetails) {
                openedAppDetails = false;
                // On return from the app details screen, rechecks every pending permission. If all
                // are now granted, flow continues to the all-files step; otherwise denial is
                // reported.
                boolean granted = PermissionUtils.allGranted(hostActivity, pendingPermissions.toArray(new String[0]), false);
                if (granted) {
                    verifyPermissions();
                } else {
                    callback.onDenied();
                }
            }
            
            if (openedAllFilesSettings) {
                openedAllFilesSettings = false;
                // After the all-files screen, the outcome depends only on the current all-files
                // access state.
                if (PermissionUtils.hasAllFilesAccess()) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
        
        public void requestPermissions(PermissionUtils.PermissionCallback callback, List<String> permissions) {
            // An empty request counts as success. The callback is called at once and no fragment
            // state changes.
            if (permissions == null || permissions.isEmpty()) {
                callback.onGranted();
                return;
            }
            
            this.callback = callback;
            // Discards all state from any earlier request, including flags from an unfinished
            // settings trip.
            this.pendingPermissions = new HashSet<>(permissions);
            this.requestTime = System.currentTimeMillis();
            this.openedAppDetails = false;
            this.openedAllFilesSettings = false;
            
            permissionLauncher.launch(pendingPermissions.toArray(new String[0]));
        }
        
        public final void onPermissionResult(Map<String, Boolean> result) {
            // Results that arrive with no callback set are ignored, as in a fragment recreated by
            // the framework, whose callback field starts null.
            if (callback == null) return;
            
            int grantedCount = 0;
            // Counts only true entries. For example, 3 pending permissions with 2 granted gives 2
            // < 3, which is a partial result.
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if (entry.getValue()) grantedCount++;
            }
            
            if (grantedCount < pendingPermissions.size()) {
                long timeDiff = System.currentTimeMillis() - requestTime;
                // A denial returned within 500 ms of launch is treated as the system answering
                // without showing a prompt, so the user is sent to app settings instead. A slower
                // denial is reported directly.
                if (timeDiff > 500) {
                    callback.onDenied();
                } else {
                    openAppDetailsSettings();
                }
            } else {
                verifyPermissions();
            }
        }
        
        public final void openAppDetailsSettings() {
            openedAppDetails = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", hostActivity.getPackageName(), null));
            startActivity(intent);
        }
        
        public final void verifyPermissions() {
            // Reached only when every pending permission is granted. The all-files check decides
            // whether one more settings trip is needed.
            if (needsAllFilesAccess()) {
                requestAllFilesAccess();
            } else {
                callback.onGranted();
            }
        }
        
        public final boolean needsAllFilesAccess() {
            // Before Android 11 (API 30) there is no all-files access screen, so no extra step is
            // taken.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return false;
            }
            
            // When a storage permission is in the set, the extra step is needed only while
            // all-files access is missing.
            if (pendingPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                pendingPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return !PermissionUtils.hasAllFilesAccess();
            }
            
            return true;
        }
        
        public final void requestAllFilesAccess() {
            // Rechecks first, so an app that already has access skips the settings screen.
            if (PermissionUtils.hasAllFilesAccess()) {
                callback.onGranted();
            } else {
                // The flag is set before the screen starts, so onStart knows to recheck on return.
                openedAllFilesSettings = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", hostActivity.getPackageName(), null));
                startActivity(intent);
            }
        }
    }
    
    /**
     * 权限列表适配器
     */
    public static class PermissionAdapter extends BaseListAdapter<String> {
        
        /**
         * Each list item is one permission string, laid out with item_permission.
         */
        public PermissionAdapter(Context context, List<String> list) {
            super(context, list, R.layout.item_permission);
        }
        
        @Override
        public void bindItem(SparseViewHolder h, String permission, int position) {
            ImageView imageView = h.findView(R.id.icon);
            TextView titleView = h.findView(R.id.permission_title);
            TextView descView = h.findView(R.id.desc);
            
            // The icon, label and description all come from PermissionUtils, keyed by the raw
            // permission name.
            imageView.setImageResource(PermissionUtils.getPermissionIcon(permission));
            titleView.setText(PermissionUtils.getPermissionLabel(permission));
            descView.setText(PermissionUtils.getPermissionDescription(permission));
        }
    }
}
