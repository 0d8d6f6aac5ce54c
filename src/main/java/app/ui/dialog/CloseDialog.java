/*
 * Shows the dialog_close layout at a 0.75 width ratio; outside touches don't close it, and the
 * close view dismisses it.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.bralerex.tools.R;

import app.ui.base.BaseDialog2;

public class CloseDialog extends BaseDialog2 {

  public CloseDialog(Context context) {
    super(context);
    setContentView(R.layout.dialog_close);
    setWidthRatio(0.75);
    setCanceledOnTouchOutside(false);

    findViewById(R.id.close).setOnClickListener(this::onCloseClick);
  }

  private void onCloseClick(View v) {
    dismiss();
  }

}
