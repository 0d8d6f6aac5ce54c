/*
 * Binds a two-level expandable list built from a LayerIndex's rows: group rows show a name and an
 * arrow, and child rows show MapInfo text. Child text that is not ready at bind time is loaded on
 * a disk-IO executor, and that child is then re-notified on the view's thread. The highlighted
 * cell lives in selectedCell, which bindChild reads, so a selection change only shows once
 * notifyChildChanged rebinds the affected rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.core.lib.common.base.util.TileCodec;
import app.tree.adapter.SparseViewHolder;
import app.tree.ui.list.adapter.BaseListAdapter;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.LayerIndex.Cell;
import app.cache.core.map.bitmap.MapInfo;
import app.input.codec.RichTextItem;

public class Downloader extends BaseListAdapter<app.cache.bitmap.BaseListAdapter, MapInfo> {

  public LayerIndex layerIndex;
  /**
   * Null means no cell is highlighted; bindChild matches its row and column against the group and
   * child positions.
   */
  public Cell selectedCell = null;

  public Downloader(Context context, LayerIndex index) {
    super(context, index.getRows(), R.layout.item_expand_group, R.layout.item_expand_child, false);
    this.layerIndex = index;
  }

  @Override
  public void bindGroup(SparseViewHolder holder, app.cache.bitmap.BaseListAdapter m, int groupPosition) {
    ((TextView) holder.findView(R.id.tv_inherit_name)).setText(m.valueText());
    // Collapsed groups point the arrow at 270 degrees and expanded ones at 0, the same end angles
    // onGroupExpandCollapse animates to (360 looks like 0).
    holder.findView(R.id.iv_inherit_arrow).setRotation(
        m.isExpanded() ? 0.0F : 270.0F);
  }

  @Override
  public void bindChild(SparseViewHolder holder, app.cache.core.map.bitmap.MapInfo bean, int groupPosition, int childPosition) {
    TextView tv = holder.findView(R.id.tv_theme_name);
    // The else branch resets the background, because a reused holder may still carry the highlight
    // from an earlier row.
    if(selectedCell != null && selectedCell.row == groupPosition && selectedCell.column == childPosition)
      tv.setBackgroundColor(Color.parseColor("#FFE7D7"));
    else tv.setBackgroundColor(Color.TRANSPARENT);
    RichTextItem stub = bean.getRichText();
    if (stub.hasText()) {
      tv.setText(bean.describe());
    } else {
      // Clearing the text keeps a recycled row from showing another item's text until loading
      // finishes.
      tv.setText("");
      // prepare the asset in the background, the row is refreshed afterwards
      LordaLia.LordaLia.util.util.util.LordaLia.TileFormat.executeOnDiskIO(() -> loadChild(stub,groupPosition,childPosition));
    }
  }

  private void loadChild(RichTextItem stub, int gp, int cp) {
    stub.loadFromReader();
    // post hands the rebind back to the view's thread, since loadChild runs on the disk-IO
    // executor.
    getRecyclerView().post(() -> notifyChildChanged(gp,cp, "updateChild"));
  }

  /**
   * Looks the cell up in layerIndex; an unknown position returns early and keeps the current
   * selection.
   */
  public void selectCell(int row, int col) {
    Cell next = layerIndex.getCell(row,col);
    if(next == null) return;
    Cell prev = selectedCell;
    selectedCell = next;
    // Both the new and the previous cell are rebound, so the old highlight is cleared as the new
    // one appears.
    notifyChildChanged(next.row,next.column, "updateSelected");
    if(prev != null)
      notifyChildChanged(prev.row,prev.column, "updateSelected");
  }
  
  public void refreshSelected(){
    if(selectedCell == null) return;
    notifyChildChanged(selectedCell.row,selectedCell.column, "updateSelected");
  }

  @Override
  public void onGroupExpandCollapse(@NonNull SparseViewHolder holder, app.cache.bitmap.BaseListAdapter bean, int groupPosition) {
    TileCodec.animate(holder.findView(R.id.iv_inherit_arrow), 150L, bean.isExpanded() ? 270.0F : 360.0F, bean.isExpanded() ? 360.0F : 270.0F, true);
  }

}
