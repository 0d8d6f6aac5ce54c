package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.base.BaseDialog2;
import app.input.codec.RichTextItem;
import app.util.ToastUtil;
import com.bralerex.tools.R;

/**
 * Name and group entry dialog at 85% of the width. Confirm validates lengths before notifying the
 * listener. (It stood as a second class named InputDialog.)
 */
public class SpriteInputDialog extends BaseDialog2 {

    public EditText nameEdit;

    public EditText groupEdit;

    public ConfirmListener confirmListener;

    public String group;

    public SpriteInputDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_input_project);
        this.setWidthRatio(0.85);
        this.nameEdit = this.findViewById(R.id.ed_sprite_name);
        this.groupEdit = this.findViewById(R.id.ed_sprite_group);
        this.findViewById(R.id.btn_cancel).setOnClickListener((view) -> this.onCancel(view));
        this.findViewById(R.id.btn_confirm).setOnClickListener((view) -> this.onConfirm(view));
    }

    private void onCancel(View view) {
        this.dismiss();
    }

    private void onConfirm(View view) {
        String name = this.getName();
        // The name limit is a RichTextItem length of 10 and the group limit is 12. The first
        // failing check shows a toast, keeps the dialog open and skips the listener.
        if ((new RichTextItem(name)).getLength() > 10) {
            ToastUtil.showToast("名字不能大于13字节");
        } else {
            String groupName = this.getGroupName();
            if ((new RichTextItem(groupName)).getLength() > 12) {
                ToastUtil.showToast("组名不能大于13字节");
            } else {
                // The edit fields remain readable after dismiss, so the listener can still call
                // getName and getGroupName.
                this.dismiss();
                if (this.confirmListener != null) {
                    this.confirmListener.onConfirm(view);
                }

            }
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public String getName() {
        return this.nameEdit.getText().toString();
    }

    public String getGroupName() {
        return this.groupEdit.getText().toString();
    }

    public String getGroup() {
        return this.group;
    }

    public void showWithNames(String name, String group) {
        // Showing first runs onCreate, which binds nameEdit and groupEdit before setText uses
        // them.
        super.show();
        // Keeps the value passed in. getGroupName returns the edited text instead.
        this.group = group;
        this.nameEdit.setText(name);
        this.groupEdit.setText(group);
    }
}
