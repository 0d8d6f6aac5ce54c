/*
 * Shows a checkable list of strings with an empty-state label and a numeric input, plus ok, cancel
 * and extra buttons that forward to optional listeners. Items and value can be set before or after
 * onCreate. The setters store the data in fields and push it to the views only when those exist,
 * and onCreate later builds the adapter from items and writes value into the number field. Results
 * come back through getCheckedStates and getValue, which fall back to an empty list or the stored
 * value while the views are absent.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.CheckableListAdapter;

/**
 * 列表选择弹窗，带有 NumberEditText
 */
public class ListPickerDialog extends KeyboardAwareDialog {
    /**
     * Starts empty so that updateEmptyView can call size() even if setItems is never used;
     * setItems must not receive null for the same reason.
     */
    public List<String> items = new ArrayList<>();
    /**
     * Holds the number until the input field exists; after onCreate, getValue reads the field
     * instead.
     */
    public int value = 0;
    public CheckableListAdapter adapter;
    public NumberEditText numberEditText;
    public TextView emptyView;
    public ConfirmListener okListener;
    public ExtraClickListener extraListener;
    public ViewClickListener cancelListener;

    public ListPickerDialog(@NonNull Context context) {
        super(context, R.style.HeraDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker);
        emptyView = findViewById(R.id.empty);
        numberEditText = findViewById(R.id.edit_id);
        // Tags the field with FOCUS_TAG, so its focus slides the container.
        numberEditText.setTag(FOCUS_TAG);
        adapter = new CheckableListAdapter(getContext(), items);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // Runs after the adapter is built, so the label matches any items given before the dialog
        // was shown.
        updateEmptyView();
        // Pushes a value set before onCreate into the field just found, which setValue skipped
        // while the field was null.
        setValue(value);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onConfirm(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.extra).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike ok and cancel, the extra button leaves the dialog open.
                if (extraListener != null) {
                    extraListener.onClick(v);
                }
            }
        });
    }

    public void setExtraListener(ExtraClickListener extraListener) {
        this.extraListener = extraListener;
    }

    public List<Boolean> getCheckedStates() {
        // Before onCreate there is no adapter, so callers get a new empty list instead of null.
        if (adapter != null) {
            return adapter.getCheckedStates();
        }
        return new ArrayList<>();
    }

    public void setValue(int value) {
        this.value = value;
        // Before onCreate only the field is updated, and onCreate applies it later.
        if (numberEditText != null) numberEditText.setValue(value);
    }

    public void setItems(List<String> items) {
        // The field keeps the caller's list reference itself.
        this.items = items;
        if (adapter != null) {
            adapter.setItems(items);
            // The label is refreshed here only once the adapter exists; before that, onCreate
            // refreshes it.
            updateEmptyView();
        }
    }

    public int getValue() {
        // After onCreate, typed input wins over the stored value; before it, the last value passed
        // to setValue is returned.
        return numberEditText != null ? numberEditText.getIntValue() : value;
    }

    public final void updateEmptyView() {
        if (emptyView == null) return;
        // The label is shown only for an empty list: zero items shows it, one item hides it.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
    }

    /**
     * Callback for the extra button, given the clicked view.
     */
    public interface ExtraClickListener {
        void onClick(View view);
    }
}
