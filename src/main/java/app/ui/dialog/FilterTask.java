package app.ui.dialog;

import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;

/**
 * Filter task run by the dialog's TaskRunner: the other lifecycle steps go to CallbackUtils; the
 * work step, on the worker thread, filters the dialog's items by the text given at construction.
 */
public final class FilterTask implements LifecycleCallbacks {

  public final SearchPickerDialog dialog;
  public final CharSequence text;

  public FilterTask(SearchPickerDialog dialog, CharSequence text) {
    this.dialog = dialog;
    this.text = text;
  }

  @Override
  public void onCreate() {
    CallbackUtils.register(this);
  }

  @Override
  public void onResume() {
    CallbackUtils.unregister(this);
  }

  @Override
  public void onStop() {
    CallbackUtils.clear(this);
  }

  @Override
  public final void onStart() {
    dialog.filter(text);
  }
}
