/*
 * Shows two paged files side by side as rows of eight bytes in a RecyclerView, for comparing their
 * contents. The row count comes from the longer file, and each bind reads the same 8-byte slice
 * from both files into one row view. The first nonzero measured row height is cached and used to
 * give the last row extra bottom space.
 */
package app.hex.view.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.RomModifyDataView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.assets.io.PagedFile;
import app.cache.HexByte;
import app.tree.adapter.SparseViewHolder;

public  class DiffAdapter extends RecyclerView.Adapter<DiffAdapter.LineViewHolder> {
    public final PagedFile before,after;
    /**
     * Row height in pixels, 0 until a bound row has been measured; it is read by getRowHeight and
     * sizes the last row's margin.
     */
    public int height=0;
    public int getRowHeight(){
        return height;
    }
    public DiffAdapter(PagedFile before, PagedFile after){
        this.before=before;this.after=after;
    }
    public static class LineViewHolder extends SparseViewHolder {
        public RomModifyDataView dataView;
        public LineViewHolder(View itemView){
            super(itemView);
            this.dataView=(RomModifyDataView)  itemView;
        }
    }
    @Override
    public int getItemCount() {
        if(before==null||after==null)return 0;
        // Rows are rounded up so a partial last row still shows, e.g. a length of 17 gives 17/8.0
        // = 2.125, so 3 rows.
        int t1= BigDecimal.valueOf(before.length()/8.0).setScale(0, RoundingMode.UP).intValue();
        int t2=BigDecimal.valueOf(after.length()/8.0).setScale(0, RoundingMode.UP).intValue();
        // Takes the larger count so every byte of the longer file gets a row.
        t1=Math.max(t1, t2);
        return t1;
    }
    @Override
    public void onBindViewHolder(@NonNull LineViewHolder holder, int position) {
        RomModifyDataView temp=holder.dataView;
        // If the view has not been measured yet this stays 0 and is tried again on the next bind.
        if(height==0) height=temp.getMeasuredHeight();

        // Row 3 starts at byte 24 in both files.
        int offset=position*8;
        HexByte[] preData=before.readHexBytes(offset,8);
        HexByte[] aftData=after.readHexBytes(offset, 8);
        temp.setOffset(offset);
        temp.setPreData(preData);
        temp.setAftData(aftData);
        temp.setLineNumber(position);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) temp.getLayoutParams();
        // Recycled holders move between positions, so the margin is set on the last row and reset
        // to 0 on every other row.
        if (position == getItemCount() - 1) {
            int desiredMargin =2*height;
            if (params.bottomMargin != desiredMargin) {
                params.bottomMargin = desiredMargin;

            }
        } else {
            if (params.bottomMargin != 0) {
                params.bottomMargin = 0;

            }
        }
    }
    @NonNull
    @Override
    public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.m_data_view, parent,false);
        LineViewHolder viewHolder=new LineViewHolder(view);
        return viewHolder;
    }
}
