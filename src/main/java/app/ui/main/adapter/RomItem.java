/*
 * Binds each ChoiceItem to a checkbox row labelled with its label, keeping the item's checked
 * state and the checkbox in step both ways.
 */
package app.ui.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.io.ChoiceItem;

public class RomItem extends BaseListAdapter<ChoiceItem> {


    public RomItem(@NonNull Context context) {
        super(context, 2131427607);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindItem(SparseViewHolder holder, ChoiceItem choiceItem, int index) {
        CheckBox checkBox = holder.findView(2131231070);
        checkBox.setText(choiceItem.label);
        // Detached before setChecked so that restoring a recycled row's state does not write into
        // the ChoiceItem bound earlier.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(choiceItem.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> choiceItem.setChecked(isChecked));
    }


}
