/*
 * Shows a list of names paired with integer codes through HexColorAdapter, where names and codes
 * are read by the same position. Tapping a row copies that code to the clipboard as uppercase hex
 * with a "0x" prefix, and a toast confirms the copy only when it succeeds. The close label
 * dismisses the dialog, and touching outside does not.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.tools.R;

import java.util.List;

import lib.util.ClipboardHelper;
import app.ui.adapter.HexColorAdapter;
import app.util.ToastUtil;

public class HexCodeDialog extends Dialog {

    public List<String> names;  // 名字列表
    public List<Integer> codes;  // 编码列表
    public Context context;

    public ListView listView;
    public TextView closeView;

    public HexCodeDialog(Context context, List<String> names, List<Integer> codes) {
        super(context, R.style.lrc_dialog);
        this.names = names;
        this.codes = codes;
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color);
        initViews();
        // Set after setContentView so the window sizes itself to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        HexColorAdapter adapter = new HexColorAdapter(context, names, codes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Integer.toHexString gives the unsigned form, e.g. 255 becomes "0xFF" and -1
                // becomes "0xFFFFFFFF".
                String hex = "0x" + Integer.toHexString(codes.get(position)).toUpperCase();
                if (ClipboardHelper.copyToClipboard(hex)) {
                    ToastUtil.makeToast(context, "已复制" + hex + "到剪贴板");
                }
            }
        });
    }

    /**
     * Must run after setContentView, or findViewById has no layout to search.
     */
    public final void initViews() {
        listView = findViewById(R.id.list_color);
        closeView = findViewById(R.id.text_close);
    }
}
