/*
 * Lists named colours, showing each value as an upper-case hex string. Row views are reused
 * through a Holder kept as the view's tag. getCount follows names, so values needs at least as
 * many entries as names.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.bralerex.tools.R;

public class HexColorAdapter extends BaseAdapter {

  public List<String> names;
  public List<Integer> values;
  public Context context;

  public HexColorAdapter(Context context, List<String> names, List<Integer> values) {
    this.context = context;
    this.names = names;
    this.values = values;
  }

  @Override
  public int getCount() {
    return names.size();
  }

  @Override
  public Object getItem(int position) {
    // Always returns null, so callers read names and values directly rather than through getItem.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  @SuppressLint("SetTextI18n")
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder h;
    if (convertView == null) {
      h = new Holder();
      convertView = LayoutInflater.from(context).inflate(2131427543, parent, false);
      convertView.setTag(h);
    } else
      h = (Holder) convertView.getTag();
    // The lookups run on every call, including for reused views, so the holder's cached fields
    // never save a search.
    h.nameView = (TextView) convertView.findViewById(R.id.tv_color_name);
    h.valueView = (TextView) convertView.findViewById(R.id.tv_color_value);
    h.nameView.setText(names.get(position));
    int color = values.get(position);
    // For example, 255 gives "0xFF" with no leading zeros, and the negative int -16711936 gives
    // "0xFF00FF00", because toHexString prints it as unsigned 32 bits.
    h.valueView.setText("0x"+Integer.toHexString(color).toUpperCase());
    return convertView;
  }

  public static class Holder
      {

    public TextView nameView, valueView;

  }

}
