/*
 * Edits a HexFormat translation-dictionary config that the caller passes through the static extras
 * store. A spinner sets the format type, a switch sets ignoreCase, and a sectioned RecyclerView
 * shows each EntryList layer with its entries. Tapping an entry or a layer's add button opens a
 * GameSelectDialog. The activity first records which layer (varIndex) and which entry (editIndex,
 * or -1 for a new entry) is targeted, and onInputConfirm uses those fields. After a change, the
 * affected section is notified with the "updateVar" payload, so bindWithPayloads refreshes only
 * the entry rows and the add button.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.SwitchButton;

import java.util.List;

import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.ui.dialog.GameSelectDialog;
import app.activity.callbacks.TranslationDictItemListener;
import app.cache.HexFormat;
import app.cache.EntryList;

public class TranslationDictConfigsActivity extends BaseActivity {

    /**
     * The key must match the one loadConfig reads, and this must run before the activity is
     * created.
     */
    public static void start(Context context, HexFormat config) {
        extras.put("TranslationDict", config);
        Intent intent = new Intent(context, TranslationDictConfigsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Binds one EntryList per section as a title, an add button, a delete-all button and one
     * reused text row per entry.
     */
    public static class VariableAdapter extends LayoutAdapter<EntryList> {
        public VariableActionListener listener;

        public VariableAdapter() {
            super(R.layout.view_dict_var_item_section);
        }

        public View.OnClickListener itemClickListener = this::onItemClick;

        private void onItemClick(View v) {
            if (listener != null) {
                // tag holds {layer, section position, var index}
                Object[] obj = (Object[]) v.getTag();
                listener.onEdit((EntryList) obj[0], (Integer) obj[1], (Integer) obj[2]);
            }
        }

        /**
         * Despite the name, this reports onDeleteAll, because it is the delete-all button's
         * handler.
         */
        private void onEditAllClick(EntryList layer, int position, View v) {
            if (listener != null) {
                listener.onDeleteAll(layer, position);
            }
        }


        private void onAddClick(EntryList layer, int position, View v) {
            if (listener != null) {
                listener.onAdd(layer, position);
            }
        }

        public void setListener(VariableActionListener variableAdapterListener) {
            this.listener = variableAdapterListener;
        }

        /**
         * Matches the number of child rows to the number of entries, then rebinds every row. For
         * example, with 3 rows and 5 entries, abs is 2 and two styled rows are appended. With 5
         * rows and 3 entries, the rows at 3 and 4 are removed. Each row's tag stores the layer,
         * the section position and its own index, which onItemClick unpacks.
         */
        public final void bindItems(LinearLayout viewGroup, EntryList item, int position) {
            int childCount = viewGroup.getChildCount();
            int varCount = item.size();
            int abs = Math.abs(childCount - varCount);
            if (varCount < childCount) {
                viewGroup.removeViews(varCount, abs);
            } else {
                Context context = viewGroup.getContext();
                int padding = context.getResources().getDimensionPixelSize(R.dimen.el_margin);
                int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_14);
                int color = context.getResources().getColor(R.color.dark_gray2);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < abs; i++) {
                    AppCompatTextView child = new AppCompatTextView(context);
                    child.setTextColor(color);
                    child.setBackgroundResource(R.drawable.bg_item_click);
                    child.setPadding(padding, padding, padding, padding);
                    child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    viewGroup.addView(child, lp);
                }
            }

            // Rows past varCount have already been removed, so this loop covers every child.
            for (int i = 0; i < varCount; i++) {
                TextView view = (TextView) viewGroup.getChildAt(i);
                String name = item.describe(i);
                view.setText(name);
                view.setTag(new Object[]{item, position, i});
                view.setOnClickListener(itemClickListener);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBind(ViewHolder<EntryList> viewHolder, EntryList item, int sectionPosition, int itemPosition) {
            TextView title = (TextView) viewHolder.getView(R.id.title);
            LinearLayout container = (LinearLayout) viewHolder.getView(R.id.ll_vars);
            View btnAdd = viewHolder.getView(R.id.btn_add);
            View btnDelAll = viewHolder.getView(R.id.btn_del_all);

            title.setText(item.title + "：");
            bindItems(container, item, sectionPosition);

            btnAdd.setOnClickListener(v -> onAddClick(item, sectionPosition, v));
            btnDelAll.setOnClickListener(v -> onEditAllClick(item, sectionPosition, v));

            // The add button is hidden once the layer has as many entries as
            // GameSelectDialog.VERSIONS. For example, with 4 versions it disappears at the fourth
            // entry.
            if (item.size() < GameSelectDialog.VERSIONS.size()) {
                btnAdd.setVisibility(View.VISIBLE);
            } else {
                btnAdd.setVisibility(View.GONE);
            }

            if (item.isEnabled()) {
                btnDelAll.setVisibility(View.VISIBLE);
            } else {
                btnDelAll.setVisibility(View.GONE);
            }
        }

        /**
         * Partial rebind for payload updates. The title and the delete-all button are left as they
         * were, and only the entry rows and the add-button visibility follow the new size.
         */
        @Override
        public void bindWithPayloads(ViewHolder<EntryList> viewHolder, EntryList item, int position, int type, List<Object> payloads) {
            LinearLayout container = (LinearLayout) viewHolder.getView(R.id.ll_vars);
            View btnAdd = viewHolder.getView(R.id.btn_add);

            bindItems(container, item, position);

            if (item.size() < GameSelectDialog.VERSIONS.size()) {
                btnAdd.setVisibility(View.VISIBLE);
            } else {
                btnAdd.setVisibility(View.GONE);
            }
        }

    }

    public interface VariableActionListener {

        void onDeleteAll(EntryList layer, int position);

        /**
         * varIndex is the section position of the layer and index is the entry within it, matching
         * the tag order set in bindItems.
         */
        void onEdit(EntryList layer, int varIndex, int index);

        void onAdd(EntryList layer, int position);
    }

    /**
     * Shared by every handler here. The spinner and switch write their changes straight into
     * config.format.
     */
    public HexFormat config;

    public Spinner spinner;
    public SwitchButton switchButton;

    public VariableAdapter varAdapter;
    public GameSelectDialog inputDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_config);
        loadConfig();
        initViews();
    }

    public void loadConfig() {
        config = (HexFormat) extras.get("TranslationDict");
    }

    public final void initViews() {
        spinner = findViewById(R.id.spinner);
        switchButton = findViewById(R.id.switch_bt);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1, HexFormat.NAME_TYPE_LABELS);
        spinner.setAdapter(adapter);

        HexFormat.TileFormat dict = config.format;
        // The stored type is 1-based and spinner positions are 0-based, so type 1 selects the
        // first label.
        spinner.setSelection(dict.type - 1);
        switchButton.setSetChecked(dict.ignoreCase);

        spinner.setOnItemSelectedListener(new TranslationDictItemListener(this));
        findViewById(R.id.open_dialog).setOnClickListener(this::onToggleClick);

        switchButton.setOnCheckedChangeListener(this::onCheckedChanged);

        varAdapter = new VariableAdapter();
        varAdapter.setListener(new VariableActionListener() {
            @Override
            public void onDeleteAll(EntryList layer, int position) {
                showToast("删除整个变量");
            }

            @Override
            public void onEdit(EntryList layer, int varIndex, int index) {
                // editIndex and varIndex are set right after show. onInputConfirm reads them only
                // when the user confirms, which comes after this call.
                inputDialog.show(layer, index);
                editIndex = index;
                TranslationDictConfigsActivity.this.varIndex = varIndex;
            }

            @Override
            public void onAdd(EntryList layer, int position) {
                // Here position is the section position. An editIndex of -1 makes onInputConfirm
                // add an entry instead of replacing one.
                varIndex = position;
                editIndex = -1;
                inputDialog.show(layer, -1);
            }
        });

        RecyclerView container = findViewById(R.id.recycler_view);
        container.setLayoutManager(new LinearLayoutManager(this));
        container.setAdapter(new SectionAdapter(varAdapter));

        onPositionSelected(config.format.type);

        // Created after the adapter is attached. Its listener only fires once a row or add button
        // opens it.
        inputDialog = new GameSelectDialog(this);
        inputDialog.setListener(this::onInputConfirm);
    }

    private void onToggleClick(View v) {
        switchButton.toggle();
    }

    private void onCheckedChanged(boolean checked, boolean fromTouch) {
        config.format.ignoreCase = checked;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onVariableSelected(parent, view, position, id);
    }

    private void onVariableSelected(AdapterView<?> parent, View view, int position, long id) {
        // Converts the 0-based spinner position back to the 1-based type, so position 2 stores
        // type 3. This is the inverse of the setSelection call in initViews.
        config.format.type = position + 1;
    }

    public final void onPositionSelected(int index) {

    }

    // -1 means the dialog adds a new variable instead of editing one
    public int editIndex = -1;
    public int varIndex = 0;

    /**
     * Applies the dialog result to the layer at varIndex, passing values[0] and values[1] to the
     * EntryList. In add mode, an empty second value leaves the layer unchanged and nothing is
     * notified. In edit mode, an empty value removes the entry at editIndex and a non-empty one
     * replaces it. Both edit outcomes are followed by a payload notification.
     */
    private void onInputConfirm(String[] values) {
        String value = values[1];
        EntryList layer = varAdapter.getItem(varIndex);
        if (editIndex == -1) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            layer.add(values[0], value);
            // The "updateVar" payload sends the rebind through bindWithPayloads instead of a full
            // onBind.
            varAdapter.notifyItemChangedAt(varIndex, "updateVar");
        } else {
            if (TextUtils.isEmpty(value)) {
                layer.removeAt(editIndex);
            } else {
                layer.set(editIndex, values[0], value);
            }
            varAdapter.notifyItemChangedAt(varIndex, "updateVar");
        }
    }
}
