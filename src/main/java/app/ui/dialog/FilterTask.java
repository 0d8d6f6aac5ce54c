package app.ui.dialog;

import app.main.core.callback.AdvanceCallback;
import app.db.callback.CallbackUtils;

/**
 * Lifecycle events go to CallbackUtils; when done, the dialog's message becomes the text given at
 * construction.
 */
public final class FilterTask implements AdvanceCallback {

  public final SearchPickerDialog dialog;
  public final CharSequence text;

  public FilterTask(SearchPickerDialog dialog, CharSequence text) {
    this.dialog = dialog;
    this.text = text;
  }

  @Override
  public void onAdvanceStart() {
    CallbackUtils.notifyStart(this);
  }

  @Override
  public void onAdvanceEnd() {
    CallbackUtils.notifyEnd(this);
  }

  @Override
  public void onAdvanceCancel() {
    CallbackUtils.notifyCancel(this);
  }

  @Override
  public final void onAdvanceDone() {
    dialog.setMessage(text);
  }
}
