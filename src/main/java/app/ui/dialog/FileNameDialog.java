/*
 * Shows a save dialog where the user picks a folder and types a file name, then hands the combined
 * File to a FileCallback together with a caller-supplied key and extra string. Values given
 * through setData before the dialog is created are only stored, and onCreate applies them to the
 * views. Tapping the path opens a single-folder browser. Its result returns through onPathSelected
 * and updatePath into the path text, which onSaveClicked later reads.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerex.tools.activity.FileBrowserActivity;

import java.io.File;

import app.ui.base.BaseDialog2;
import app.core.tools.settings.AppPaths;
import app.util.ToastUtil;
import app.editor.callback.FileEntry;
import com.bralerex.tools.R;

public class FileNameDialog extends BaseDialog2 {

    public FileCallback callback = null;
    public String key = "";
    public String extra = "";
    public File selectedFile = null;
    public TextView pathView;
    public EditText nameEdit;
    
    public FileNameDialog(Context context) {
        super(context);
    }

    /**
     * Starts the browser from the folder currently shown, passing its parent and its own absolute
     * path; the chosen folder comes back through onPathSelected.
     */
    private void browseFolder(View view) {
        File currentDir = new File(pathView.getText().toString());
        FileBrowserActivity.startSingleDir(
                context,
                "下载文件夹",
                currentDir.getParent(),
                currentDir.getAbsolutePath(),
                this::onPathSelected
        );
    }

    private void updatePath(FileEntry entry) {
        // A null entry leaves both the stored directory and the shown path unchanged.
        if (entry!=null) {
            String path = entry.getPath();
            AppPaths.setSavedDirectory(5, path);
            pathView.setText(path);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onSaveClicked(View view) {
        String name = nameEdit.getText().toString();
        // An empty name keeps the dialog open after the toast, so the callback is not called.
        if (name.length() == 0) {
            ToastUtil.showToast("文件名不能为空");
            return;
        }
        dismiss();
        // The file is built from the shown folder and the typed name; for example, a path of
        // /sdcard/Download and a name of a.bin give /sdcard/Download/a.bin.
        selectedFile = new File(pathView.getText().toString(), nameEdit.getText().toString());
        if (callback != null) callback.onFileChosen(key, selectedFile, extra);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_file);
        setCanceledOnTouchOutside(false);
        pathView = findViewById(R.id.path_view);
        nameEdit = findViewById(R.id.name_edit);
        findViewById(R.id.save_btn).setOnClickListener(this::onSaveClicked);
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        pathView.setOnClickListener(this::browseFolder); // 添加点击事件，点击文件夹区域打开文件夹选择器
        setData(key, selectedFile, extra);
    }

    public void setData(String key, File file, String extra) {
        this.key = key;
        this.selectedFile = file;
        this.extra = extra;
        // Before onCreate the views are null, so only the fields are set; a null file likewise
        // leaves the views as they are.
        if (nameEdit == null||file==null) return;
        String name = file.getName();
        nameEdit.clearFocus();
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());
        String path = file.getParent();
        pathView.setText(path);
    }

    public void setCallback(FileCallback callback) {
        this.callback = callback;
    }

    public static interface FileCallback {
        void onFileChosen(String key, File file, String extra);
    }

    /**
     * 文件夹选择回调处理方法
     *
     * @param entry 文件条目
     */
    public void onPathSelected(FileEntry entry) {
        updatePath(entry);
    }
}
