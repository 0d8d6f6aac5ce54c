package app.rom.tools.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Told when the ROM has no first map (0, 0): there is nothing to edit, and the editor closes when
 * the dialog is dismissed.
 */
public class NoMapDialog extends AlertDialog {

    public NoMapDialog(Context context) {
        super(context);
        setTitle("提示");
        setMessage("没有找到地图数据，无法编辑地图");
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> dismiss());
    }
}
