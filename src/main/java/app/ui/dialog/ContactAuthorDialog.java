/*
 * Shows a contact dialog with three link rows and a close button. The link rows use debounced
 * click listeners, and close uses a plain one. Each link handler dismisses the dialog before
 * opening its target. The copy handler copies an account string, builds its toast from whether the
 * copy worked, and then opens the messaging app.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.R;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;

import lib.util.ClipboardHelper;
import app.ui.base.BaseDialog2;
import app.util.ExtensionFragment;
import app.util.ToastUtil;
import app.util.WeChatHelper;

/**
 * 联系作者对话框
 */
public class ContactAuthorDialog extends BaseDialog2 {

    public ContactAuthorDialog(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "联系作者";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_author);

        // 微博
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.layout_weibo), this::onWeiboClick);
        // QQ
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.layout_qq), this::onQqClick);
        // 微信
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.layout_wechat), this::onCopyWeChatClick);
        // 关闭按钮
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
    }

    /**
     * 关闭按钮
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 打开微博
     */
    private void onWeiboClick(View view) {
        // Dismissing first keeps the dialog from staying open behind the page being opened.
        dismiss();
        ExtensionFragment.openWeibo();
    }

    /**
     * 打开QQ群
     */
    private void onQqClick(View view) {
        dismiss();
        ExtensionFragment.openQqGroup();
    }

    /**
     * 复制微信公众号
     */
    private void onCopyWeChatClick(View view) {
        dismiss();

        boolean copied = ClipboardHelper.copyToClipboard("sample_account");
        // The success prefix is added only when the copy worked, so a failed copy still gets the
        // search hint on its own.
        String tip = (copied ? "微信号已复制，" : "") + "请前往微信搜索并关注公众号";
        ToastUtil.showToast(tip, 1);
        WeChatHelper.openWeChat();
    }
}
