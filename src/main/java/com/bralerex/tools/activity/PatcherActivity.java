/*
 * Hosts a web-based ROM patcher page in a WebView and drives it from native controls in two modes:
 * applying a patch to a ROM, or making a patch from an original and a modified ROM. Native code
 * asks the page which mode it is in and opens a file browser. The title string it set is then
 * reused to decide which selection field the chosen file fills. The make button is enabled only
 * once the mode's inputs and an output are set. The page reads the chosen files by requesting
 * special URLs that the WebViewClient answers with file bytes, and calls back through the object
 * exposed as "Android" for file names and error toasts.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.web.jsinterface.WebViewDownloadListener;

import java.io.File;

import app.ui.dialog.CheckToggleDialog;
import app.ui.dialog.GameLoader;
import app.activity.callbacks.PatcherListener;
import app.activity.common.callbacks.PatcherSelectionListener;
import app.activity.common.callbacks.PatcherTask;
import app.tools.core.settings.AppContext;
import app.settings.AppActivityManager;
import app.util.ScriptRunner;
import app.util.RomPatcherPage;
import app.util.ToastUtil;
import app.assets.io.FileUtils2;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.cache.QualifiedName;

/**
 * State lives in public fields so callback classes can reach it. fileDialogTitle doubles as the
 * routing key for file picks, so the title strings set by the pickers must match the cases in
 * applyFileChoice exactly.
 */
public class PatcherActivity extends BaseActivity {

    // ========================================================================
    // 常量
    // ========================================================================

    /** 文件浏览器中显示的 ROM 文件扩展名 */
    public static final String[] romExtensions = {"gba", "zip"};

    /** 文件浏览器中显示的补丁文件扩展名 */
    public static final String[] patchExtensions = {
            "ips", "ups", "bps", "aps", "rup", "ppf", "mod", "xdelta", "vcdiff"
    };

    /** 补丁类型名称显示（用于 Spinner） */
    public static final String[] patchTypeNames = {"IPS", "BPS", "PPF", "UPS", "APS", "RUP"};

    // ========================================================================
    // 成员字段
    // ========================================================================

    /** 文件浏览器选择回调 */
    public final ActivityDelegate delegate=new PatcherTask(this);

    /** 当前文件浏览器标题 */
    public String fileDialogTitle = "选择ROM文件";

    /** 当前文件浏览器过滤的扩展名数组 */
    public String[] currentFilter = new String[0];

    // — 已选文件 —
    public FileEntry romFile = null;
    public FileEntry patchFile = null;
    /**
     * rom1File and rom2File hold the original and modified ROMs of creator mode; applyFileChoice
     * never lets them be the same entry.
     */
    public FileEntry rom1File = null;
    public FileEntry rom2File = null;
    /**
     * outputFile is read only when overwrite is off; with overwrite on, onMakeClick writes to
     * romFile instead.
     */
    public FileEntry outputFile = null;

    // — 视图 —
    public WebView webView;

    // — 页面头部 —
    public View creatorModeButton;

    public View normalModeButton;

    // — 面板切换 —
    public View creatorPanel;

    public View normalPanel;

    // — 正常模式标签 —
    public TextView romLabel;
    public TextView patchLabel;
    public TextView outputLabel;

    // — 制作模式标签 —
    public TextView rom1Label;
    public TextView rom2Label;

    // — 补丁类型选择器 —
    public Spinner patchTypeSpinner;

    // — 输出方式 —
    public View overwriteToggle;

    // — 执行按钮 —
    public View makeButton;

    // — 其他 —
    public CheckToggleDialog confirmDialog;
    /**
     * Shown by onMakeClick and dismissed by showToast and showSaveSuccess, so any error toast from
     * the page also closes it.
     */
    public GameLoader loadingDialog;
    /**
     * Created in initWebView; onOverwriteClick and onMakeClick call it directly, so initWebView
     * must have run first.
     */
    public WebViewDownloadListener downloadListener;

    // ========================================================================
    // 生命周期
    // ========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patcher);

        // Creates the WebView and the download listener that the click handlers later rely on.
        initWebView();
        bindEvents();

        // The saving dialog is built once here and reused for every make.
        GameLoader dialog = new GameLoader(this);
        dialog.setIndicatorType(GameLoader.IndicatorType.SAVE);
        dialog.setMessage("正在保存");
        dialog.setIndicatorSize(180);
        dialog.setMessageTextSize(20);
        loadingDialog = dialog;
        confirmDialog = new CheckToggleDialog(this);
        // Confirming the toggle dialog re-sends the stored checksum flag to the page, so the page
        // follows the current AppContext value.
        confirmDialog.setListener(this::onConfirmSaveClick);
    }

    // ========================================================================
    // 事件绑定
    // ========================================================================

    /**
     * 所有按钮点击事件在此统一注册，保持 onCreate 整洁。
     */
    private void bindEvents() {
        // 制作模式
        findViewById(R.id.btn_creator_rom).setOnClickListener(this::onCreatorRomClick);
        // Refresh and check both go through checkCreatorMode, which opens the picker for the
        // second input: the modified ROM or the patch.
        findViewById(R.id.btn_creator_refresh).setOnClickListener(this::onRefreshClick);
        // Both creator buttons open the first-input picker (original ROM or ROM) through
        // fetchCreatorModeForPick.
        findViewById(R.id.btn_creator_patch).setOnClickListener(this::onCreatorPatchClick);
        findViewById(R.id.btn_creator_check).setOnClickListener(this::onCheckCreatorClick);
        // The patch type button only opens the spinner's dropdown via performClick.
        findViewById(R.id.btn_patch_type).setOnClickListener(this::onPatchTypeClick);
        findViewById(R.id.btn_output_type).setOnClickListener(this::onOutputClick);
        findViewById(R.id.btn_help).setOnClickListener(this::onHelpClick);

        // 执行
        overwriteToggle = findViewById(R.id.sw_overwrite_type);
        // The toggle's selected state is the overwrite flag itself; onOverwriteClick flips it.
        overwriteToggle.setOnClickListener(this::onOverwriteClick);

        makeButton = findViewById(R.id.btn_make);
        makeButton.setOnClickListener(this::onMakeClick);

        // 头部 Tab
        creatorModeButton = findViewById(R.id.btn_creator_mode);
        creatorModeButton.setOnClickListener(this::onCreatorModeClick);

        normalModeButton = findViewById(R.id.btn_normal_mode);
        normalModeButton.setOnClickListener(this::onNormalModeClick);
        // Normal mode is selected at start, so isCreatorModeSelected stays false until the creator
        // tab is pressed.
        normalModeButton.setSelected(true); // 默认正常模式

        // 查找面板和标签引用
        creatorPanel=findViewById(R.id.panel_creator);
        normalPanel=findViewById(R.id.panel_normal);

        romLabel=(TextView)findViewById(R.id.text_rom_normal);
        patchLabel=(TextView)findViewById(R.id.text_patch);
        outputLabel=(TextView)findViewById(R.id.text_output_type);

        rom1Label=(TextView)findViewById(R.id.text_rom1);
        rom2Label=(TextView)findViewById(R.id.text_rom2);

        // 补丁类型 Spinner
        patchTypeSpinner = (Spinner) findViewById(R.id.spinner_patch_type);
        // Spinner positions map one-to-one to patchTypeNames, and handlePatchTypeSelected indexes
        // that array by position.
        patchTypeSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, patchTypeNames));
        patchTypeSpinner.setOnItemSelectedListener(new PatcherSelectionListener(this));
    }

    // — 事件回调 —

    private void onCreatorModeClick(View v) {
        setCreatorMode(true);
    }

    private void onNormalModeClick(View v) {
        setCreatorMode(false);
    }

    private void onCreatorRomClick(View v) {
        fetchCreatorModeForPick();
    }

    private void onRefreshClick(View v) {
        checkCreatorMode();
    }

    private void onCreatorPatchClick(View v) {
        fetchCreatorModeForPick();
    }

    private void onCheckCreatorClick(View v) {
        checkCreatorMode();
    }

    private void onPatchTypeClick(View v) {
        patchTypeSpinner.performClick();
    }

    private void onOutputClick(View v) {
        // With overwrite on, the output is the ROM itself, so no output file is picked.
        if (!overwriteToggle.isSelected()) {
            selectOutputFile();
        }
    }

    private void onHelpClick(View v) {
        // The help button shows the checksum toggle dialog; confirming it sends the setting to the
        // page.
        confirmDialog.show();
    }

    private void onOverwriteClick(View v) {
        // Flips the overwrite flag. Auto-rename is disabled while overwriting and enabled
        // otherwise.
        boolean overwrite=!overwriteToggle.isSelected();
        overwriteToggle.setSelected(overwrite);

        // 更新标签显示
        if (overwrite) {
            outputLabel.setText("覆盖ROM文件");
            downloadListener.setAutoRename(false);
        }
        else {
            downloadListener.setAutoRename(true);
            // Turning overwrite off restores the label of any earlier chosen output, because
            // outputFile survives the toggle.
            if (outputFile == null) {
                outputLabel.setText("未选择任何文件");
            }
            else {
                outputLabel.setText(outputFile.getName());
            }
        }
        // The output label changed, so the make button's enabled look must be recomputed.
        refreshMakeButton();
    }

    /**
     * The button's alpha is the only enabled flag: refreshMakeButton sets it to 1.0 when all
     * inputs are set and to 0.6 otherwise. A click at any other alpha is ignored.
     */
    private void onMakeClick(View v) {
        // 按钮不可用时忽略点击
        if (makeButton.getAlpha() != 1.0f) return;

        FileEntry outputFile;
        // Overwrite writes back to the selected ROM; otherwise the picked output is used.
        // isMakeEnabled has already required a labelled selection for whichever applies.
        if (overwriteToggle.isSelected()) {
            outputFile=this.romFile;
        }
        else {
            outputFile=this.outputFile;
        }

        loadingDialog.show2();
        // The page's download lands in the output file's folder, under the temp name set below.
        downloadListener.setDownloadDirectory(outputFile.getParentDir());
        String tempFileName=outputFile.getPath();

        // In creator mode, QualifiedName.setName receives the lowercased spinner label, such as
        // "bps" for BPS, before the path is rebuilt as the temp name.
        if (isCreatorModeSelected()) {
            QualifiedName fileName=new QualifiedName(tempFileName);
            fileName.setName(patchTypeSpinner.getSelectedItem().toString().toLowerCase());
            tempFileName=fileName.toString();
        }
        downloadListener.setTempFileName(tempFileName);
        // Starts the page's doMakeFile with the target already prepared. Page errors come back to
        // showToast through the console hook.
        ScriptRunner.evaluate(webView,"doMakeFile();");
    }

    private void onConfirmSaveClick(View view) {
        sendChecksumSetting();
    }

    // ========================================================================
    // 业务逻辑
    // ========================================================================

    /** 切换 UI 至制作模式 / 正常模式 */
    public final void setCreatorMode(boolean creatorMode) {
        // 更新 Tab 选中状态
        creatorModeButton.setSelected(creatorMode);
        normalModeButton.setSelected(!creatorMode);

        // 切换面板
        creatorPanel.setVisibility(creatorMode ? View.VISIBLE : View.GONE);
        normalPanel.setVisibility(creatorMode ? View.GONE : View.VISIBLE);

        // 覆盖模式仅在正常模式下可用
        overwriteToggle.setVisibility(creatorMode ? View.GONE : View.VISIBLE);
        // Hidden, it is switched off too: a patch is made into the output file chosen.
        if (creatorMode && overwriteToggle.isSelected()) {
            // Going through the click handler, rather than only clearing the flag, also re-enables
            // auto-rename and resets the output label.
            onOverwriteClick(overwriteToggle);
        }

        // 清空文件选择并重置反馈
        makeButton.setAlpha(0.6f);
        // Only the labels are cleared; the FileEntry fields keep their old values. Because the
        // make checks read the labels, the button stays dim until new picks are made.
        clearSelections();

        // 通知前端模式切换
        ScriptRunner.evaluate(webView,"setCreatorMode(" + creatorMode + ");");
    }

    /** 将 CRC 校验开关同步到 JS */
    public final void sendChecksumSetting() {
        if (webView == null) return;
        // Reads the persisted checksum flag and writes it into the page's CrcSettings object. The
        // null check covers a call made before initWebView.
        boolean enabled = AppContext.getInstance().isPatcherChecksumEnable();
        ScriptRunner.evaluate(webView,"CrcSettings.checksumEnable=" + enabled + ";");
    }

    /** 检查当前是否处于制作模式 */
    public final void checkCreatorMode() {
        // The page answers asynchronously in onCreatorModeResult, which sets the title and filter
        // before opening the browser.
        ScriptRunner.evaluateWithCallback(webView,"isCreatorMode();", this::onCreatorModeResult);
    }

    /** 当前是否处于制作模式（制作模式 Tab 已选中） */
    public final boolean isCreatorModeSelected() {
        return creatorModeButton.isSelected();
    }

    /** 判断某个 TextView 是否已选定文件 */
    public final boolean hasFileSelected(CharSequence text) {
        // A label counts as selected when it is non-empty and differs from the placeholder that
        // clearSelections writes.
        if (TextUtils.isEmpty(text)) return false;
        return !"未选择任何文件".equals(text.toString());
    }

    /** 根据制作按钮是否可用刷新其透明度 */
    public final void refreshMakeButton() {
        makeButton.setAlpha(isMakeEnabled() ? 1.0f : 0.6f);
    }

    /** 判断制作按钮是否可用 */
    public final boolean isMakeEnabled() {
        // 输出文件需要存在
        if (!overwriteToggle.isSelected() && !hasFileSelected(outputLabel.getText()))
            return false;

        // 制作模式和常规模式的校验
        if (isCreatorModeSelected()) {
            // Creator mode needs both ROMs; normal mode needs a ROM and a patch. Example: in
            // normal mode with overwrite on and a ROM and patch chosen, this returns true without
            // any output label.
            if (!hasFileSelected(rom1Label.getText())) return false;
            if (!hasFileSelected(rom2Label.getText())) return false;
        }
        else {
            if (!hasFileSelected(romLabel.getText())) return false;
            if (!hasFileSelected(patchLabel.getText())) return false;
        }
        return true;
    }

    /** 获取制作模式后打开文件选择器（用于 ROM / 补丁文件的选取） */
    public final void fetchCreatorModeForPick() {
        // Same query as checkCreatorMode, but the answer picks the first input instead of the
        // second.
        ScriptRunner.evaluateWithCallback(webView,"isCreatorMode();", this::onPickModeResult);
    }

    /** 打开文件浏览器 */
    public final void openFileBrowser() {
        FileBrowserActivity.startWithFilter(context,fileDialogTitle,9,currentFilter,delegate);
    }

    /** 选择输出文件 */
    public final void selectOutputFile() {
        // The title is set before the checks, so it stays changed even when a toast ends the
        // method early. Every other picker sets its own title before opening the browser.
        fileDialogTitle="输出文件";

        QualifiedName startFile;
        String defaultDirectory;
        if (isCreatorModeSelected()) {
            // The check reads the label, then the FileEntry is used; applyFileChoice always sets
            // the two together.
            String rom1Path=rom1Label.getText().toString();
            if (!hasFileSelected(rom1Path)) {
                showToast("请先选择原始ROM文件");
                return;
            }

            File rom1=new File(rom1File.getPath());
            defaultDirectory=rom1.getParent();

            // The suggested output starts from the original ROM's file name with its name part set
            // to the patch type, inside the ROM's folder.
            startFile=new QualifiedName(rom1.getName());
            startFile.setName(patchTypeSpinner.getSelectedItem().toString().toLowerCase());
        }
        else {
            String romPath=romLabel.getText().toString();
            if (!hasFileSelected(romPath)) {
                showToast("请先选择ROM文件");
                return;
            }
            File rom=new File(romFile.getPath());
            defaultDirectory=rom.getParent();
            // FileUtils2.patchedEntry derives the suggested name from the ROM's name. A null
            // result ends the method without opening the browser.
            startFile= FileUtils2.patchedEntry(rom.getName());
        }

        if (startFile == null)
            return;

        FileBrowserActivity.startSaveMode(context,fileDialogTitle,defaultDirectory,startFile.toString(),
                startFile.name,delegate);
    }

    // ========================================================================
    // 文件浏览器回调
    // ========================================================================

    public void onFileChosen(FileEntry file) {
        // Label and field updates are posted to the UI thread, whichever thread delivers the
        // result.
        runOnUiThread(() -> applyFileChoice(file));
    }

    /** 将文件选择结果应用到对应 TextView 和成员变量 */
    public final void applyFileChoice(FileEntry file) {
        String whatName=file.getName();
        // The switch keys on the title the last picker set. A title with no matching case only
        // refreshes the button.
        String fileDialogTitle=this.fileDialogTitle;

        switch (fileDialogTitle) {
            case "选择ROM文件": {
                romFile = file;
                romLabel.setText(whatName);
                break;
            }
            case "选择补丁文件": {
                patchFile = file;
                patchLabel.setText(whatName);
                break;
            }
            case "输出文件": {
                outputFile=file;
                outputLabel.setText(whatName);
                break;
            }
            case "选择原始ROM文件": {
                // Picking the same entry as the other ROM is rejected with a toast, and the method
                // returns before any field, label or button changes.
                if (FileUtils2.isSameEntry(file,rom2File)) {
                    // 原始 ROM 与修改后 ROM 不能是同一文件
                    showToast("请勿选择同一个文件");
                    return;
                }

                rom1File = file;
                rom1Label.setText(whatName);
                break;
            }
            case "选择修改的ROM文件": {
                if (FileUtils2.isSameEntry(file,rom1File)) {
                    // 修改后 ROM 与原始 ROM 不能是同一文件
                    showToast("请勿选择同一个文件");
                    return;
                }

                rom2File = file;
                rom2Label.setText(whatName);
                break;
            }
        }
        refreshMakeButton();
    }

    // ========================================================================
    // JS Bridge
    // ========================================================================

    /** 供前端脚本调用：获取当前选中的输入文件名 */
    @JavascriptInterface
    public String getSelectedFileName(String type) {
        // Returns the selected file's path with its name lowercased through QualifiedName, for the
        // page to use. A type string matching no case comes back unchanged.
        String filePath;

        switch (type) {
            case "rom":
                filePath=this.romFile.getPath();
                break;
            case "rom1":
                filePath=this.rom1File.getPath();
                break;
            case "rom2":
                filePath=this.rom2File.getPath();
                break;
            case "patch":
                filePath=this.patchFile.getPath();
                break;
            default:
                filePath=null;
        }

        if (filePath == null) {
            return type; // 该类型无文件选择，原样返回
        }

        QualifiedName file = new QualifiedName(filePath);
        file.lowerCaseName();
        return file.toString();
    }

    /** 供前端脚本回调：显示错误提示（存在样式转换：将英文报错换为中文） */
    @JavascriptInterface
    public void showToast(String msg) {
        // Any toast from the page first closes the saving dialog, so an error during a make also
        // stops the loading indicator.
        loadingDialog.dismiss();

        // 忽略空消息
        if (TextUtils.isEmpty(msg)
                || "undefined".equals(msg)
                || "null".equals(msg)) {
            return;
        }

        // 移除 "Uncaught Error: " 前缀，将工具进行的部分错误翻译为中文
        msg = msg.replaceFirst("^Uncaught Error:\\s+","");

        // Known page error keys and English messages are mapped to Chinese text; anything else is
        // shown as sent. Example: "Uncaught Error: error_crc_input" loses its prefix and becomes
        // the input CRC failure message.
        switch (msg) {
            case "error_crc_input":
                msg = "输入文件CRC校验失败";
                break;
            case "error_crc_output":
                msg = "输出文件CRC校验失败";
                break;
            case "error_invalid_patch":
                msg = "无效的补丁文件";
                break;
            case "error_crc_patch":
                msg = "补丁文件CRC校验失败";
                break;
            case "files are too big for IPS format":
                msg = "地址大于0x1000000，无法制作ips补丁";
                break;
            case "invalid RUP command":
                msg = "无效的RUP命令";
                break;
            case "invalid PPF version":
                msg = "无效的PPF版本";
                break;
            default:
                // "can't read UPS VLV" 是一类，统一处理
                if (msg.contains("t read UPS VLV at 0x")) {
                    msg = "UPS文件读取失败";
                }
        }

        ToastUtil.showToast(msg);
    }

    // ========================================================================
    // — WebView —
    // ========================================================================

    /** 创建并初始化 WebView，加载补丁工具页面 */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        if (webView != null) return; // 防止重复初始化

        // PatcherWebView applies the JavaScript, storage and file-access settings in its
        // constructor.
        webView = new PatcherWebView(this);

        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.loadUrl(RomPatcherPage.getIndexUrl());
        // The page reaches getSelectedFileName and showToast under the name Android; only methods
        // marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(this, "Android");

        // 设置文件下载监听
        downloadListener = new WebViewDownloadListener(this, webView, false, false);
        downloadListener.setOnDownloadCallback(new PatcherListener(this));
        webView.setDownloadListener(downloadListener);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                // 控制台消息回调
                if ("my_utils.js loaded".equals(msg)) {
                    // The page logs this line once its script is ready. The checksum flag is
                    // pushed at that moment so the page receives it after it exists.
                    postRefreshChecksum();
                }

                // Every console error becomes a toast, and because showToast dismisses the loading
                // dialog, a failing make also ends the spinner.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    showToast(msg);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // 拦截特定请求，直接返回所选输入文件的字节
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest request) {
                String url=request.getUrl().toString();
                // Requests under the page's fixed prefix are answered locally: the path after the
                // prefix names which selected file to return as raw bytes. Example: a path of rom1
                // returns rom1File's bytes.
                if (url.startsWith("http://app.poketools/")) {
                    String type=url.replace("http://app.poketools/","");
                    WebResourceResponse response = null;
                    switch (type) {
                        case "rom": {
                            response = ScriptRunner.toResponse(romFile.readBytes());
                            break;
                        } case "rom1": {
                            response = ScriptRunner.toResponse(rom1File.readBytes());
                            break;
                        } case "rom2": {
                            response = ScriptRunner.toResponse(rom2File.readBytes());
                            break;
                        } case "patch": {
                            response = ScriptRunner.toResponse(patchFile.readBytes());
                            break;
                        }
                    }
                    // Unknown paths, and a null response, fall through to normal loading.
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /** 页面脚本加载完毕后刷新一次 CRC 校验设置 */
    public final void postRefreshChecksum() {
        // Both the console hook and onScriptLoaded come through here, so the evaluation always
        // runs on the UI thread.
        runOnUiThread(this::sendChecksumSetting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    // ========================================================================
    // — 重置文件标签 —
    // ========================================================================

    /** 将所有文件标签文本重置为未选择状态 */
    public final void clearSelections() {
        // Writes the exact placeholder that hasFileSelected treats as empty; the FileEntry fields
        // are left as they are.
        romLabel.setText("未选择任何文件");
        rom1Label.setText("未选择任何文件");
        rom2Label.setText("未选择任何文件");
        patchLabel.setText("未选择任何文件");
        outputLabel.setText("未选择任何文件");
    }

    // ========================================================================
    // 其他回调
    // ========================================================================

    private void showSaveSuccess(String romName, String formatName) {
        loadingDialog.dismiss();
        ToastUtil.showToast("保存成功");
    }

    /**
     * Static accessors give callback classes the selected entries; each returns null until its
     * file has been picked.
     */
    public static FileEntry getRomFile(PatcherActivity instance) {
        return instance.romFile;
    }

    public static FileEntry getPatchFile(PatcherActivity instance) {
        return instance.patchFile;
    }

    public static FileEntry getRom1File(PatcherActivity instance) {
        return instance.rom1File;
    }

    public static FileEntry getRom2File(PatcherActivity instance) {
        return instance.rom2File;
    }

    public static void onScriptLoaded(PatcherActivity instance) {
        instance.postRefreshChecksum();
    }

    private void handlePatchTypeSelected(AdapterView parent, View view, int pos, long id) {
        // The position indexes patchTypeNames, so position 1 gives "bps". The JS call is posted to
        // the spinner's queue instead of running inside the selection callback.
        String type=patchTypeNames[pos].toLowerCase();
        patchTypeSpinner.post(()->selectPatchType(type));
    }

    /**
     * A "true" answer from the page opens the modified-ROM picker with ROM extensions. Any other
     * result, including null, opens the patch picker with patch extensions.
     */
    private void onCreatorModeResult(String result) {
        boolean creatorMode = Boolean.parseBoolean(result);
        fileDialogTitle=creatorMode ? "选择修改的ROM文件" : "选择补丁文件";
        currentFilter=creatorMode ? romExtensions : patchExtensions;
        openFileBrowser();
    }

    private void onPickModeResult(String result) {
        boolean creatorMode = Boolean.parseBoolean(result);
        // Opens the first input: the original ROM in creator mode, otherwise the ROM. Both use the
        // ROM extensions.
        fileDialogTitle=creatorMode ? "选择原始ROM文件" : "选择ROM文件";
        currentFilter=romExtensions;
        openFileBrowser();
    }

    private void selectPatchType(String type) {
        // The type is placed inside a quoted JS string literal; it only ever comes from
        // patchTypeNames, whose entries contain no quotes.
        ScriptRunner.evaluate(webView,"setSelectPatchType('" + type + "');");
    }

    // ========================================================================
    // 供补丁类型选择监听调用
    // ========================================================================

    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        handlePatchTypeSelected(parent,view,pos,id);
    }

    // ========================================================================
    // 供下载完成回调调用
    // ========================================================================

    public void onPatchCompleted(String romName,String formatName) {
        showSaveSuccess(romName,formatName);
    }

    // ========================================================================
    // 自定义 WebView
    // ========================================================================

    public static class PatcherWebView extends WebView {

        public PatcherWebView(Context context) {
            super(context);
            setupSettings();
        }

        /**
         * Settings are applied once, at construction: JavaScript and DOM storage for the page,
         * file access including from file URLs, no caching of loads, and the app's user agent
         * suffix appended to the default one.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public final void setupSettings() {
            WebSettings settings=getSettings();
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setBlockNetworkImage(false);
            settings.setUserAgentString(settings.getUserAgentString()+ AppActivityManager.buildUserAgent(getContext()));
        }

        @Override
        public void onDetachedFromWindow() {
            // On detach, the cache, history and form data are cleared, so none of them carry over
            // to a later WebView.
            super.onDetachedFromWindow();
            clearCache(true);
            clearHistory();
            clearFormData();
        }
    }
}
