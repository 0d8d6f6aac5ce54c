/*
 * Shows a single-choice list of strings. colorSpinner holds the selected position and starts at 0,
 * so the first row begins selected. bindItem gives that row the selected text colour and a visible
 * check icon.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.bralerex.tools.R;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;

public class StringChoiceAdapter extends BaseListAdapter<String> {

  public int colorSpinner;

  public StringChoiceAdapter(Context context, List<String> data) {
    super(context, data, 2131427790);
    colorSpinner = 0;
  }

  @Override
  public void bindItem(SparseViewHolder holder, String item, int position) {
    TextView textView = (TextView) holder.findView(R.id.tv_text);
    View check = holder.findView(R.id.iv_action);
    textView.setText(item);

    final Resources res = textView.getContext().getResources();

    boolean isSelected = colorSpinner == position;

    if (isSelected) {
      textView.setTextColor(res.getColor(2131034415));
      check.setVisibility(View.VISIBLE);
    } else {
      textView.setTextColor(res.getColor(2131034151));
      // INVISIBLE hides the icon but keeps its space, so the text stays in the same place on every
      // row.
      check.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Rebinds both the new and the old position; moving from 2 to 5 rebinds rows 5 and 2 with the
   * "selected" payload.
   */
  public void setSelectedIndex(int i) {
    int refresh = colorSpinner;
    colorSpinner = i;
    notifyItemChanged(i, "selected");
    notifyItemChanged(refresh, "selected");
  }
}
