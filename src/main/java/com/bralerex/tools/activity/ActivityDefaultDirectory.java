/*
 * Screen for choosing five save directories and a custom start address. Each of the five rows is
 * tagged with its index, and a click passes that index through PermissionUtils. openFileBrowser
 * records the index in selectedIndex and opens FileBrowserActivity; applySelectedFile later writes
 * the chosen path to AppPaths for that same index and updates its label. Four switches mirror
 * AppPreferences flags through their change listeners, and the start address is edited in a hex
 * NumberInputDialog that opens only while the custom switch is on. The reset button restores the
 * defaults and sets the switches, letting their listeners store the new states.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.io.File;

import app.ui.dialog.NumberInputDialog;
import app.activity.callbacks.DirectoryTaskListener;
import app.tools.core.callbacks.DensityUtils;
import app.core.tools.settings.AppPaths;
import app.tools.core.settings.AppContext;
import app.settings.AppPreferences;
import app.settings.AppConfig;
import app.cache.InputPattern;
import app.util.HexFormat;
import app.util.PermissionUtils;
import app.editor.callback.FileEntry;
import app.crash.CrashHandler;

/**
 * 初始目录设置
 * 
 * <p>常用目录设置</p>
 */
public class ActivityDefaultDirectory extends BaseActivity {

    // ==================== 常量 ====================

    public static final String[] STORAGE_LABELS = new String[]{
            "ROM保存位置",
            "IPS保存位置",
            "UPS保存位置",
            "文本保存位置",
            "图片保存位置"
    };

    // ==================== UI组件 ====================

    public TextView[] dirLabels;

    public SwitchCompat defaultDirSwitch;
    public SwitchCompat customSwitch ;
    public SwitchCompat autoSwitch ;
    public SwitchCompat recentSwitch ;

    public View startAddressView ;
    public TextView  addressText ;

    public NumberInputDialog inputDialog ;

    /**
     * Parallel to dirLabels and STORAGE_LABELS: entry i of each array belongs to directory slot i,
     * from 0 to 4, so all three must keep the same order and length.
     */
    public View itemViews[];

    // ==================== 状态 ====================

    public int selectedIndex = 0;

    // ==================== 生命周期 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings_i);
        // 绑定视图
        itemViews = new View[]{
                findViewById(R.id.itemRemoveSkip),
                findViewById(R.id.itemRemoveHeader),
                findViewById(R.id.itemSaveSkip),
                findViewById(R.id.itemSavePalette),
                findViewById(R.id.itemSaveSize)
        } ;
        dirLabels = new TextView[]{
                findViewById(R.id.txRemoveSkip),
                findViewById(R.id.txRemoveHeader),
                findViewById(R.id.txSaveSkip),
                findViewById(R.id.txSavePalette),
                findViewById(R.id.txSaveSize)
        } ;

        /*目录项点击*/
        View.OnClickListener dirClickListener = v -> onDirectoryClicked(v);
        // Each row's tag is its array position, and onDirectoryClicked unboxes it back into the
        // slot index.
        for (int i = 0; i < itemViews.length; i++) {
            View itemView = itemViews[i];
            itemView.setTag(i) ;
            itemView.setOnClickListener(dirClickListener);
        }
        refreshLabels();
        ((Button) findViewById(R.id.btnRestoreDefault)).setOnClickListener(v -> onResetClicked(v));

        // 默认目录启用开关
        defaultDirSwitch = findViewById(R.id.tvValueSkipSettings);
        defaultDirSwitch.setChecked(AppPreferences.isDefaultEnabled());
        defaultDirSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDefaultSwitchChanged(buttonView, isChecked));

        // 自动加载开关
        autoSwitch = findViewById(R.id.tvValueSkipPop);
        autoSwitch.setChecked(AppPreferences.isAutoSet());
        autoSwitch.setOnCheckedChangeListener((button, checked) -> {
            AppPreferences.setAutoEnabled(checked);
            CrashHandler.getInstance().registerHandler();
        });

        // 自定义地址启用开关
        customSwitch   = findViewById(R.id.tvValueSkipHeaderCompare);
        customSwitch.setChecked(AppPreferences.isCustomEnabled());
        customSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCustomSwitchChanged(buttonView, isChecked));
        // Posted rather than called directly because addressText is only assigned further down in
        // onCreate; the posted task runs after onCreate returns, when the field is set.
        customSwitch.post(this::refreshAddressView);

        // 最近目录开关
        recentSwitch = findViewById(R.id.tvValueSkipHeaderClipboard);
        recentSwitch.setChecked(AppPreferences.isRecentEnabled());
        recentSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->AppPreferences.setRecentEnabled(isChecked));

        //首地址
        addressText = findViewById(R.id.addressText2);
        startAddressView = findViewById(R.id.tvSelectedPath);

        // 输入起始地址对话框
        inputDialog = new NumberInputDialog(this);
        inputDialog.setTitle("开始地址");
        // The dialog is set to hexadecimal input, so values are typed and shown in hex within
        // these limits.
        inputDialog.setValueRange(0x000000, 0x1FFFFFF);
        inputDialog.setHexFlag(true);
        inputDialog.setNumberType(InputPattern.HEX);
        inputDialog.setConfirmListener(value -> onAddressPicked(value));

        startAddressView.setOnClickListener(object ->onAddressClicked(object));
    }

    // ==================== UI更新 ====================

    /**
     * 显示首地址点击
     */
    private void onAddressClicked(View v) {
        // The address can only be edited while the custom switch is on; otherwise the click does
        // nothing.
        if (customSwitch.isChecked()) {
            inputDialog.show();
            inputDialog.setValue(AppPreferences.getCustomAddress());
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateAddressView(boolean enabled) {
        if (enabled) {
            addressText.setVisibility(View.VISIBLE);
            int addr = AppPreferences.getCustomAddress();
            // The stored int is shown after a literal 0x prefix, formatted by
            // HexFormat.toPaddedHex with a width argument of 6.
            addressText.setText("开始地址：0x" + HexFormat.toPaddedHex(addr, 6));
        } else {
            addressText.setVisibility(View.GONE);
        }
    }

    /**
     * 打开文件选择
     * @param index 目录类型
     */
    public final void openFileBrowser(int index) {
        selectedIndex  = index;
        // Slot 4 is the only one that passes true as the second argument, both here and in
        // refreshLabels.
        String selectedPath =AppPaths.getDirectoryPath(index, index == 4) ;
        //从当前路径或者默认路径打开浏览界面
        String startPath = AppPaths.externalStorageDir ;
        // "------" marks a slot with no saved directory. In that case the browser opens at
        // AppPaths.externalStorageDir with nothing preselected. Otherwise it opens at the saved path's
        // parent, but only when that parent exists.
        if(!selectedPath.equals("------")) {
            // For a saved path /storage/emulated/0/ROM, the browser opens at /storage/emulated/0
            // with that folder passed as the preselected path; if the parent is null or missing,
            // it starts at externalStorageDir.
            File sourceFile = new File(selectedPath).getParentFile();
            if (null != sourceFile && sourceFile.exists()) {
                startPath = sourceFile.getPath();
            }
        }else{
            selectedPath = null ;
        }
        // STORAGE_LABELS[index] is passed as the label, so index must lie between 0 and 4.
        FileBrowserActivity.startSingleDir(this, STORAGE_LABELS[index], startPath,selectedPath,new DirectoryTaskListener(this)) ;
    }

    /**
     * 设置目录标签显示
     * @param index 目录类型
     * @param path 路径
     */
    public final void setDirLabel(int index, String path) {
        dirLabels[index].setText(path);
    }

    public final void updateDefaultFlag(boolean enabled) {
        AppContext.getInstance().setDefaultFlag(enabled);
    }

    /**
     * 刷新所有标签显示
     */
    public final void refreshLabels() {
        for (int i = 0; i < dirLabels.length; i++) {
            String path = AppPaths.getDirectoryPath(i, i == 4);
            //显示格式转换
            if(path.equals("------")){
                path = "文件原位置";
            }
            dirLabels[i].setText(path);
        }
    }


    // ==================== 点击回调 ====================

    /**
     * 目录设置点击
     * @param v 被点击的视图
     */
    private void onDirectoryClicked(View v) {
        // 通过点击的View确定索引
        int index = (int) v.getTag();
        // This DensityUtils comes from app.tools.core.callbacks, a different class from the one
        // MyApplication imports; it receives this activity and the slot index.
        PermissionUtils.execute(new DensityUtils(this, index));
    }
    

    /**
     * 目录完成回调
     *
     * @param event 选中的文件
     */
    public void onFileEntrySelected(FileEntry event) {
        applySelectedFile(event);
    }

    /**
     * 打开指定目录类型的文件选择
     *
     * @param event 目录类型
     */
    public void onIndexChanged(int event) {
        selectIndex(event);
    }

    /**
     * 选择目录
     * @param index 目录类型
     */
    private void selectIndex(int index) {
        openFileBrowser(index);
    }

    /**
     * selectedIndex holds whatever openFileBrowser last stored, so the result is saved to the slot
     * that opened the browser; a null entry leaves both the setting and the label unchanged.
     */
    private void applySelectedFile(FileEntry file) {
        if(file!=null) {
            String path = file.getPath();
            AppPaths.setSavedDirectory(selectedIndex, path);
            setDirLabel(selectedIndex, path);
        }
    }

    /**
     * 重置目录点击
     * @param v 被点击的视图
     */
    private void onResetClicked(View v) {
        // Directory slots are reset through the same AppPaths.initDefaults used on first run, and
        // then the start address is reset to 0.
        AppPaths.initDefaults();
        // The address is set to 0 before updateAddressView(true) reads it back, so the label shows
        // zero.
        AppPreferences.setCustomAddress(0) ;
        refreshLabels();
        updateAddressView(true);

        // setChecked fires a listener only when the state actually changes, and those listeners
        // store the new values in AppPreferences; a switch already in its target state keeps the
        // value it has stored.
        defaultDirSwitch.setChecked(false);
        autoSwitch.setChecked(AppConfig.defaultAuto);
        customSwitch  .setChecked(true);
        recentSwitch.setChecked(true);
    }

    /**
     * 选择地址起始址
     * @param value 地址
     */
    private void onAddressPicked(Number value) {
        // The dialog returns a Number; intValue() stores it as an int, and then the label is
        // redrawn from the stored value.
        AppPreferences.setCustomAddress(value.intValue()) ;
        updateAddressView(true);
    }

    /**
     * 默认目录启用开关变化
     * @param buttonView 开关按钮
     * @param isChecked 是否启用
     */
    private void onDefaultSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setDefaultEnabled(isChecked) ;
        // The flag is written both to AppPreferences and to the AppContext singleton, which keeps
        // the two in step.
        updateDefaultFlag(isChecked) ;
    }

    /**
     * 自定义首地址启用开关变化
     * @param buttonView 开关按钮
     * @param isChecked 是否启用
     */
    private void onCustomSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setCustomEnabled(isChecked) ;
        // Stores the flag, then shows or hides the address line to match it.
        updateAddressView(isChecked);
    }
    
    /**
     * 刷新地址显示
     */
    private void refreshAddressView() {
        boolean bo = AppPreferences.isCustomEnabled() ;
        updateAddressView(bo);
    }
}
