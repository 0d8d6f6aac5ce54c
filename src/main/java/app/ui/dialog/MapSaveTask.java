/*
 * Edits one Rect2 entry. showFormat shows the dialog and loads the entry's index, value, x and y
 * into a spinner and three number inputs; buildFormat reads them back into a new Rect2. The ok and
 * delete views each dismiss the dialog, set confirmed and run their callback, and buildFormat
 * returns null when confirmed is set.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.List;

import app.ui.base.BaseDialog2;
import app.cache.bitmap.Rect2;
import app.input.codec.RichTextItem;

public class MapSaveTask extends BaseDialog2 {

  public final List<RichTextItem> items;

  public View deleteButton;
  public Runnable deleteCallback = null;
  public Runnable confirmCallback = null;
  /**
   * Starts false; onConfirmClick sets it, onDeleteClick clears it, and buildFormat checks it.
   */
  public boolean confirmed = false;

  public PokeTextSpinner colorSpinner;
  public NumberEditText valueInput;
  public NumberControlView xInput;
  public NumberControlView yInput;

  public MapSaveTask(Context context, List<RichTextItem> items) {
    super(context);
    this.items = items;
  }

  private void onCancelClick(View v) {
    dismiss();
  }

  private void onConfirmClick(View v) {
    dismiss();
    confirmed = true;
    if (confirmCallback != null) {
      confirmCallback.run();
    }
  }

  private void onDeleteClick(View v) {
    dismiss();
    confirmed = false;
    if (deleteCallback != null) {
      deleteCallback.run();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_mapsavetask);
    setCanceledOnTouchOutside(false);

    colorSpinner = findViewById(R.id.color);
    valueInput = findViewById(R.id.value);
    xInput = findViewById(R.id.x);
    yInput = findViewById(R.id.y);

    colorSpinner.setDataList(this.items);

    xInput.setDialogEnable(false);
    yInput.setDialogEnable(false);

    findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
    // The ok view runs onDeleteClick, so a tap clears confirmed and runs deleteCallback.
    findViewById(R.id.ok).setOnClickListener(this::onDeleteClick);

    deleteButton = findViewById(R.id.delete);
    // The delete view runs onConfirmClick, setting confirmed so buildFormat returns null
    // afterwards.
    deleteButton.setOnClickListener(this::onConfirmClick);
  }

  public void setDeleteCallback(Runnable deleteCallback) {
    this.deleteCallback = deleteCallback;
  }

  public void showFormat(Rect2 format, boolean enableDelete) {
    // super.show runs onCreate on the first call, so deleteButton and the inputs exist before they
    // are set.
    super.show();

    deleteButton.setVisibility(enableDelete ? View.VISIBLE : View.GONE);

    // Spinner position is index + 1, and buildFormat subtracts 1, so an index of -1 maps to
    // position 0 and back.
    colorSpinner.setSelection(format.index + 1);
    valueInput.setValue(format.value);
    xInput.setValue(format.x);
    yInput.setValue(format.y);
  }

  public void setConfirmCallback(Runnable confirmCallback) {
    this.confirmCallback = confirmCallback;
  }

  // Null once the dialog was closed through deleteButton.
  @Nullable
  public Rect2 buildFormat() {
    if (confirmed) {
      return null;
    }

    return new Rect2(colorSpinner.getSelectedItemPosition() - 1,
        valueInput.getIntValue(),
        xInput.getValue(),
        yInput.getValue());
  }
}
