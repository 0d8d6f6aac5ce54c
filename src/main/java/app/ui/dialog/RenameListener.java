/*
 * Carries the rename dialog's result as a name and path pair.
 */
package app.ui.dialog;

/** 重命名回调接口，返回新名称和新路径 */
public interface RenameListener {
    void onRename(String[] args);
}
