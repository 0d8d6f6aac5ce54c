/*
 * Dialog for a translation setup that shows a list of rich-text items the user can remove, two
 * spinners that the GbaColor translator fills, and buttons to cancel, confirm or open the configs
 * activity. Callers hand in the items with setItems and a callback with setOnConfirmListener, and
 * read the possibly shortened list back with getItems. Confirm goes ahead only when the list is
 * not empty: it dismisses the dialog and then runs the callback. The spinners are filled once in
 * onCreate and again whenever the configs activity calls back.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.activity.TransConfigsActivity;

import java.util.List;

import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.core.base.common.translate.GbaColor;
import app.ui.base.BaseDialog2;
import app.input.codec.RichTextItem;

public class TransConfigDialog extends BaseDialog2 {
    /**
     * The translator fills both spinners and supplies the source language for the arrow action. It
     * is also passed to the configs activity, so changes made there show up when the spinners are
     * rebuilt.
     */
    public GbaColor translator = new GbaColor();
    public ItemAdapter adapter = new ItemAdapter();
    public Spinner groupSpinner, numSpinner;
    public ImageView arrowView;
    /**
     * This stays null until setOnConfirmListener is called; confirming without it only dismisses.
     */
    public Runnable confirmAction;

    public TransConfigDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.dialog_translate_config);
        setCanceledOnTouchOutside(false);
        // The dialog takes 90% of the width and 60% of the height, as the ratios are presumably
        // applied to the screen by BaseDialog2.
        setWidthRatio(0.9);
        setHeightRatio(0.6);
        groupSpinner = findViewById(R.id.trans_group_label);
        numSpinner = findViewById(R.id.trans_num_label);
        arrowView = findViewById(R.id.id_map_detail_arrow);
        RecyclerView recyclerView = findViewById(R.id.rv_trans_list);
        translator.setupSpinners(groupSpinner, numSpinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list is shown through a SectionAdapter that wraps ItemAdapter, so items are added
        // and removed through the ItemAdapter field.
        recyclerView.setAdapter(new SectionAdapter(adapter));
        findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btnOpenTemplateList).setOnClickListener(this::onOpenConfigsClick);
        findViewById(R.id.id_map_detail_arrow_layout).setOnClickListener(this::onArrowClick);
    }

    private void onOpenConfigsClick(View view) {
        // initSpinners is passed as the callback, so each time the activity calls it both spinners
        // are filled again from the translator's current state.
        TransConfigsActivity.start(context, translator, this::initSpinners);
    }

    private void initSpinners() {
        translator.setupSpinners(groupSpinner, numSpinner);
    }

    private void onConfirmClick(View view) {
        // An empty list keeps the dialog open and shows a toast, so the callback never sees an
        // empty list.
        if (adapter.isEmpty()) {
            showToast("文本内容为空");
        } else {
            // The dialog is dismissed before the callback runs. The adapter is still held, so the
            // callback can read getItems after the dialog has closed.
            dismiss();
            if (confirmAction != null) confirmAction.run();
        }
    }

    private void onArrowClick(View view) {
        // The arrow turns to 180 degrees over 300 ms. When the animation ends, the rotation is set
        // back to 0, so every click starts from the same angle.
        arrowView.animate().rotation(180f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                arrowView.setRotation(0f);
                // The group spinner is set to the position of the translator's source language. A
                // cancelled animation only resets the arrow and leaves the selection unchanged.
                groupSpinner.setSelection(translator.indexOfLanguage(translator.getSourceLanguage()));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowView.setRotation(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void setOnConfirmListener(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public void setItems(List<RichTextItem> items) {
        adapter.setItems(items);
    }

    public List<RichTextItem> getItems() {
        return adapter.getItems();
    }

    /**
     * Binds each RichTextItem to a row that shows its label and has a remove button.
     */
    public static class ItemAdapter extends LayoutAdapter<RichTextItem> {

        public ItemAdapter() {
            super(R.layout.page_trans_conf_text_item);
        }

        @Override
        public void onBind(ViewHolder<RichTextItem> holder, RichTextItem item, int position, int numItems) {
            TextView title = holder.getView(R.id.tv_item_title);
            View remove = holder.getView(R.id.remove);
            title.setText(item.getLabel());
            // The listener captures the position the row was bound with, and removeAt uses that
            // position.
            remove.setOnClickListener(view -> onRemoveClick(position, view));
        }

        private void onRemoveClick(int position, View view) {
            removeAt(position);
        }
    }
}
