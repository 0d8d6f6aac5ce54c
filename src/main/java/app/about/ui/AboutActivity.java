/*
 * Builds the about page as one RecyclerView: a single cover-mode section on top, bound by
 * EmptyStub, and the menu rows of EmptyHolder below, joined by SectionAdapter with a 30 dp gap. A
 * tap on a menu row reaches onMenuItemClick with its position, which opens a screen, a dialog or
 * the update check. The update check shares the checking flag: checkUpdate sets it and starts
 * UpdateChecker, onUpdateResult posts showUpdateDialog to the UI thread, and the flag is cleared
 * there when no update exists, or later when the download dialog is dismissed. The cover-mode row
 * reads and writes AppPreferences.isFugai directly.
 */
package app.about.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltedex.widget.draw.DrawablesCompatTextView;
import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityDefaultDirectory;
import com.bralerex.tools.activity.ActivityIntroduce;
import com.bralerex.tools.activity.ActivityRomLog;
import com.bralerex.tools.activity.BugCollectionTableActivity;
import com.bralerex.tools.activity.ContainerActivity;
import com.bralerex.tools.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseFragment;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.FileUtils;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.dialog.DownloadDialog;
import app.ui.dialog.InfoDialog;
import app.tools.core.model.FileScanTask;
import app.tools.core.settings.AppContext;
import app.settings.AppPreferences;
import app.util.TitleUtil;
import app.util.ToastUtil;
import app.util.UpdateChecker;
import app.gba.core.assets.io.Layer;

public class AboutActivity extends BaseFragment<MainActivity> {

    /**
     * True while an update check is in progress; set in checkUpdate, cleared in onDialogDismissed
     * and in the no-update branch of showUpdateDialog.
     */
    public final AtomicBoolean checking = new AtomicBoolean(false);
    public RecyclerView recyclerView;
    /**
     * Top section holding the cover-mode row; refreshCoverMode and refreshAdapter notify it.
     */
    public EmptyStub adapter;
    /**
     * Menu rows; index 0 is the update row, whose selected state drives its new-version mark.
     */
    public EmptyHolder holderAdapter;

    /**
     * position is the row index in the list built by initViews, so the cases follow that order: 0
     * is the update check, 1 to 4 open activities and 5 shows the info dialog. Reordering the
     * items in initViews means changing these cases to match.
     */
    private void onMenuItemClick(FileScanTask realEntry, int position, int adapterPosition) {
        switch (position) {
            case 0:
                checkUpdate();
                return;
            case 1:
                startActivity(new Intent(activity, ActivityIntroduce.class));
                return;
            case 2:
                startActivity(new Intent(activity, ActivityDefaultDirectory.class));
                return;
            case 3:
                startActivity(new Intent(activity, ActivityRomLog.class));
                return;
            case 4:
                startActivity(new Intent(activity, BugCollectionTableActivity.class));
                return;
            case 5:
                new InfoDialog(activity).show();
                return;
            case 6:
                ContainerActivity.start(activity, "com.bralerex.tools.activity.ActivityTest");
                return;
        }
    }

    /**
     * Ends the check that showUpdateDialog left open while the download dialog was showing, so
     * checkUpdate can run again.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        checking.set(false);
    }

    /**
     * Both arguments are unused, and the outcome is read from AppContext in showUpdateDialog. The
     * post runs the dialog and adapter work on the UI thread, whichever thread delivers the
     * result.
     */
    private void handleUpdateResult(String result, String extra) {
        recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog();
                }
            });
    }

    /**
     * While checking is true, further calls return at once. The flag is cleared when the download
     * dialog is dismissed or no update is found, so repeated taps cannot start overlapping checks.
     */
    public final void checkUpdate() {
        if (checking.get()) return;
        checking.set(true);
        showDelayedLoading("正在检查更新", 300L);
        UpdateChecker.checkUpdate(null, new DownloadCallback(this));
    }

    private void showUpdateDialog() {
        // Closes the loading indicator that checkUpdate requested, before either outcome is shown.
        dismissLoading();
        if (AppContext.getInstance().isUpdateRequired()) {
            // Marks row 0 so that its bind shows the new-version mark, and renotifies only that
            // index.
            holderAdapter.getItem(0).setSelected(true);
            holderAdapter.notifyItemChangedAtIndex(0);
            Dialog dialog = new DownloadDialog(activity);
            // The flag stays set while this dialog is open, so taps on the update row do nothing
            // until it is dismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDialogDismissed(dialog);
                    }
                });
            dialog.show();
        } else {
            // No dialog will be dismissed to end this check, so it ends here.
            checking.set(false);
            ToastUtil.makeToast(activity, "当前已是最新版本");
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.about_page);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        List<FileScanTask> items = new ArrayList<>();
        // Row 0. Its selected flag comes from isUpdateRequired, so the mark shows as soon as the
        // page opens if AppContext already reports an update.
        FileScanTask e = new FileScanTask("检查更新", activity.getDrawable(R.drawable.check_update));
        e.setDescription("当前版本 v2.0.3.7.beta");
        boolean hasChange = AppContext.getInstance().isUpdateRequired();
        e.setSelected(hasChange);
        items.add(e);
        items.add(new FileScanTask("功能介绍", activity.getDrawable(R.drawable.baseline_menu_book_24)));
        items.add(new FileScanTask("设置", activity.getDrawable(R.drawable.baseline_settings_24)));
        items.add(new FileScanTask("日志", activity.getDrawable(R.drawable.baseline_feed_24)));
        items.add(new FileScanTask("反馈", activity.getDrawable(R.drawable.baseline_feedback_24)));
        items.add(new FileScanTask("联系作者", activity.getDrawable(R.drawable.code)));
        adapter = new EmptyStub();
        holderAdapter = new EmptyHolder();
        holderAdapter.setItems(items);
        // SectionAdapter places the cover-mode section above the menu rows, with a height spec of
        // 30 dp converted to pixels.
        recyclerView.setAdapter(new SectionAdapter(adapter, holderAdapter,
                FileUtils.withHeight(DensityUtils.dp2px(30.0F))));
        // The handler receives the item, its position in holderAdapter and its adapter position;
        // onMenuItemClick switches on position alone.
        holderAdapter.setItemBinder(this::onMenuItemClick);
    }

    public void refreshCoverMode() {
        // Rebinds the single cover-mode row, with a payload naming its description view.
        adapter.notifyItemChangedAt(0, "updateCoverModeDesc");
    }

    public void refreshAdapter() {
        // Adapter notifications must happen on the UI thread, so a caller on any thread goes
        // through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                }
            });
    }

    private void notifyAdapter() {
        adapter.notifyAllChanged();
    }

    public void onUpdateResult(String result, String extra) {
        handleUpdateResult(result, extra);
    }

    public static class EmptyHolder extends LayoutAdapter<FileScanTask> {
        /**
         * Created lazily by getEmptyIcon and reused for every row that has no description.
         */
        public Drawable cachedIcon;

        public EmptyHolder() {
            super(R.layout.about_feature_item);
        }

        @Override
        public void onBind(ViewHolder<FileScanTask> holder, FileScanTask item, int position, int adapterPosition) {
            ImageView imageView = holder.getView(androidx.loader.R.id.icon);
            TextView textView = holder.getView(R.id.title);
            DrawablesCompatTextView descView = holder.getView(R.id.desc);
            View messageV = holder.getView(androidx.transition.R.id.message);
            imageView.setImageDrawable(item.getIcon());
            textView.setText(item.getTitle());
            String desc = item.getDescription();
            // An empty or null description puts the empty icon at the end of the line instead of
            // setting text.
            if (TextUtils.isEmpty(desc)) {
                descView.setCompoundDrawables(null, null, getEmptyIcon(), null);
            } else {
                descView.setText(item.getDescription());
            }
            // The message view is the row's new-version mark, shown only while the item is
            // selected (row 0 when an update is available).
            if (item.isSelected()) {
                messageV.setVisibility(View.VISIBLE);
            } else {
                messageV.setVisibility(View.GONE);
            }
        }

        /**
         * setCompoundDrawables draws each drawable at its own bounds, and a fresh drawable has
         * zero bounds. The bounds are therefore set once to the intrinsic size; without that step
         * the icon would not appear.
         */
        public final Drawable getEmptyIcon() {
            if (cachedIcon == null) {
                cachedIcon = ContextCompat.getDrawable(getContext(), R.drawable.empty);
                cachedIcon.setBounds(0, 0, cachedIcon.getIntrinsicWidth(), cachedIcon.getIntrinsicHeight());
            }
            return cachedIcon;
        }
    }

    public static class EmptyStub extends LayoutAdapter<Boolean> {
        public EmptyStub() {
            super(R.layout.about_feature_text);
            setSingleItem(true);
        }

        /**
         * The Boolean item is not read; the checkbox and the text come from AppPreferences on each
         * bind.
         */
        @Override
        public void onBind(ViewHolder<Boolean> holder, Boolean value, int position, int adapterPosition) {
            TextView desc = holder.getView(R.id.desc);
            RelativeLayout coverMode = holder.getView(R.id.coverMode);
            CheckBox checkBox = holder.getView(R.id.checkBox);
            View right = holder.getView(R.id.right);
            holder.getView(R.id.question);
            TextView updateCoverModeDesc = holder.getView(R.id.updateCoverModeDesc);
            TextView updateCoverModeDesc2 = holder.getView(R.id.updateCoverModeDesc2);

            boolean isCoverMode = AppPreferences.isFugai();
            checkBox.setChecked(isCoverMode);
            updateCoverDesc(desc);
            // The click flips the stored preference rather than the bind-time value or the
            // checkbox. This keeps the checkbox, the stored mode and the description in step
            // across repeated taps.
            LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder.setOnDebouncedClickListener(right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean nextMode = !AppPreferences.isFugai();
                        AppPreferences.setFugai(nextMode);
                        checkBox.setChecked(nextMode);
                        TitleUtil.trackClick("我的", "覆盖模式-" + (nextMode ? "开" : "关"));
                        updateCoverDesc(desc);
                    }
                });
        }

        /**
         * Chooses one of three texts. An empty display name from Layer gives the generic
         * cover-mode warning, whatever the mode. Otherwise, mode on gives the on warning, and mode
         * off gives HTML that names the output file in blue. For example, with mode off and name
         * x, the text says that saving creates a file named x, with x coloured.
         */
        public void updateCoverDesc(TextView desc) {
            if (desc == null) return;
            boolean isCoverMode = AppPreferences.isFugai();
            String outputName = Layer.getDisplayName(isCoverMode);
            CharSequence charSeq;
            if (outputName.isEmpty()) {
                charSeq = "覆盖模式下，保存文件时直接覆盖文件，\n不会生成一个新文件(patched)，请自行做好备份工作";
            } else if (isCoverMode) {
                charSeq = "覆盖模式开启，保存文件时直接覆盖文件，\n不会生成一个新文件(patched)，请自行做好备份工作";
            } else {
                charSeq = Html.fromHtml("覆盖模式关闭，保存文件会生成一个名为" + "<br>" +
                        "<font color='#3487CE'>" + outputName + "</font>的文件<br>（注意：如果存在相同文件名，也会造成覆盖）");
            }
            desc.setText(charSeq);
        }

    }
}
