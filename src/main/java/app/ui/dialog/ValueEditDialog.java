/*
 * Edits two integer values and a note, taken either from an AppActivityManager.EmptyStub or from
 * an EntryList.EmptyStub. For the EntryList kind, address, size and text are mapped onto the same
 * fields and the optional section is shown. Entries set before onCreate are kept in fields and
 * written to the views when initViews calls updateViews. Confirm and cancel both dismiss before
 * calling their listener, which reads the edits back through buildEntry or getValue; close only
 * dismisses.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bralerex.tools.widget.BetterEditText;
import com.bralerex.tools.widget.NumberEditText;

import app.input.codec.EntryList;
import app.util.codec.AppActivityManager;

public class ValueEditDialog extends KeyboardAwareDialog {

    public AppActivityManager.EmptyStub entry;
    public NumberEditText firstNumberEdit;
    public NumberEditText secondNumberEdit;
    public BetterEditText noteEdit;
    public ConfirmListener confirmListener;
    public Runnable cancelCallback;
    public View optionalView;
    public boolean optionalVisible = false;
    public LinearLayout rootLayout;

    public ValueEditDialog(Context context) {
        super(context);
    }

    /**
     * The listener runs after dismiss and receives the clicked view, not the values, so it has to
     * read them with buildEntry or getValue.
     */
    private void onConfirmClicked(View view) {
        dismiss();
        if (confirmListener != null) confirmListener.onConfirm(view);
    }

    private void onCancelClicked(View view) {
        dismiss();
        if (cancelCallback != null) cancelCallback.run();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_value);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // 确保根布局具有焦点
        if (rootLayout != null) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
            rootLayout.findFocus();
        }
    }

    public void setEntry(AppActivityManager.EmptyStub e) {
        entry = e;
        updateViews();
    }

    public final void updateViews() {
        // Does nothing until both an entry and the views exist, so setEntry and onCreate may come
        // in either order.
        if (entry == null || firstNumberEdit == null) return;
        firstNumberEdit.setValue(entry.firstValue);
        secondNumberEdit.setValue(entry.secondValue);
        noteEdit.setText(entry.noteText);
    }

    public void setCancelCallback(Runnable callback) {
        cancelCallback = callback;
    }

    public final void initViews() {
        rootLayout = findViewById(R.id.root);
        firstNumberEdit = findViewById(R.id.first_et);
        secondNumberEdit = findViewById(R.id.second_et);
        noteEdit = findViewById(R.id.note_edit);
        optionalView = findViewById(R.id.optional_content);
        firstNumberEdit.setTag(FOCUS_TAG);
        secondNumberEdit.setTag(FOCUS_TAG);
        // Applies any visibility chosen before the views existed.
        setOptionalVisible(optionalVisible);
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.confirm_btn).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClicked);
        updateViews();
    }

    public AppActivityManager.EmptyStub buildEntry() {
        AppActivityManager.EmptyStub entry = new AppActivityManager.EmptyStub();
        // Builds a new object on each call from the current field contents.
        entry.firstValue = firstNumberEdit.getIntValue();
        entry.secondValue = secondNumberEdit.getIntValue();
        entry.noteText = noteEdit.getText().toString();
        return entry;
    }

    public void setOptionalVisible(boolean visible) {
        optionalVisible = visible;
        if (optionalView != null) optionalView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmListener(ConfirmListener l) {
        confirmListener = l;
    }

    /**
     * A text entry edited in the same views: its address and byte count are the two values and
     * its text is the note, which is shown for it.
     */
    public EntryList.EmptyStub textEntry;

    public void setEntry(EntryList.EmptyStub e) {
        textEntry = e;
        AppActivityManager.EmptyStub values = new AppActivityManager.EmptyStub();
        values.firstValue = e.address;
        values.secondValue = e.size;
        values.noteText = e.text;
        // Text entries always turn on the optional section before their values are shown through
        // the other setEntry.
        setOptionalVisible(true);
        setEntry(values);
    }

    /**
     * The text entry given to setEntry with the edited values, as a new object (see
     * EntryList.EmptyStub.duplicate) so the entry in the list is left unchanged.
     */
    public EntryList.EmptyStub getValue() {
        AppActivityManager.EmptyStub values = buildEntry();
        // Requires an earlier setEntry call with an EntryList entry, because textEntry is
        // otherwise null.
        EntryList.EmptyStub result = textEntry.duplicate();
        result.address = values.firstValue;
        result.size = values.secondValue;
        result.text = values.noteText;
        return result;
    }

    public void setOnOptionChosenListener(ConfirmListener listener) {
        // Another name for setConfirmListener.
        setConfirmListener(listener);
    }
}
