/*
 * Shows a paged file in a RecyclerView as rows of eight bytes each, and keeps a selection as start
 * and end row plus start and end column in a HexSelection object that is also handed to the paged
 * file. A click or long click on a row's HexDataView selects the range that view reports and sets
 * single or multiple selection mode. The move, step, extend and select methods all compute new
 * bounds and route them through updateSelection. updateSelection stores the bounds and asks
 * RecyclerView to rebind both the old and the new rows, so onBindViewHolder can redraw the
 * highlights from the shared selection.
 */
package app.hex.view.grid;

import android.util.Pair;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.widget.HexDataView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import app.tree.adapter.SparseViewHolder;
import app.assets.io.PagedFile;

public class HexViewAdapter extends RecyclerView.Adapter<HexViewAdapter.HexViewHolder> {
    public final PagedFile pagedFile;
    public Runnable clearListener;
    public View.OnClickListener clickListener;
    public View.OnClickListener longClickListener;
    public SelectionMode selectionMode = SelectionMode.NONE;
    public int itemHeight = 0;
    public final HexSelection selection;

    public HexViewAdapter(PagedFile pagedFile) {
        this.pagedFile = pagedFile;
        selection = new HexSelection();
        pagedFile.setSource(selection);
    }

    /**
     * Stores the view's reported range as the selection on this row before switching mode, so the
     * long-click listener already sees the new selection and multiple-select mode.
     */
    private void handleLongClick(int index, View v) {
        var range = ((HexDataView) v).getDataSelectedRange();
        selectDataRange(index, range);
        enableMultipleSelect();
        if (this.longClickListener != null)
        {
            longClickListener.onClick(v);
        }
    }

    /**
     * Same order as handleLongClick, but switches to single-select mode and notifies the plain
     * click listener.
     */
    private void handleClick(int index, View v) {
        var range = ((HexDataView) v).getDataSelectedRange();
        selectDataRange(index, range);
        enableSingleSelect();
        if (this.clickListener != null)
        {
            clickListener.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        //ceiling divide
        var length = BigDecimal.valueOf(pagedFile.length() / 8.0);
        // Rounds a fractional row count up so a partial last row still gets a row, e.g. 20 bytes
        // gives 2.5 and then 3 rows; an empty file gives 0.
        return length.setScale(0, RoundingMode.UP).intValue();
    }


    public void clearSelection() {
        // setSelection returns false when the selection already holds -1 in all four bounds, so
        // the mode reset and the clear listener only run when something was actually cleared.
        // notifyRowRange skips the -1 rows, so only the previously selected rows are redrawn.
        if (setSelection(-1, -1, -1, -1)) {
            selectionMode = SelectionMode.NONE;
            if (clearListener != null) {
                clearListener.run();
            }
        }
    }

    public HexSelection getSelection() {
        return selection;
    }

    public void notifyRange(int positionStart, int positionEnd) {
        var start = HexSelection.toPair(positionStart);
        var end = HexSelection.toPair(positionEnd);
        // An end column of 0 is treated as column 16 of the previous row, so a range that ends on
        // a row boundary does not redraw the row after it.
        if (end.second == 0) {
            end = new Pair<>(end.first - 1, 16);
        }
        this.notifyRowRange(start.first, end.first);
    }

    public void selectFirst() {
        // Keeps the current rows and narrows the columns to the first cell, 0 to 1.
        setSelection(selection.getStartRow(), selection.getEndRow(), 0, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull HexViewHolder holder, int position) {
        var dataView = holder.dataView;
        // The height is only read while it is still 0, so a view that is not yet measured leaves
        // it at 0 and the next bind tries again.
        if (itemHeight == 0) {
            //Calculate item height
            //We need to find the height of the hex view, we can first measure it
            itemHeight = dataView.getMeasuredHeight();
        }
        // Row position maps to byte offset position*8, e.g. row 3 shows bytes 24 to 31.
        var offset = position * 8;
        dataView.setData(pagedFile.slice(offset, 8));
        dataView.setOffset(offset);
        if (selection.containsRow(position)) {
            var startRow = selection.getStartRow();
            var endRow = selection.getEndRow();
            // A one-row selection uses both stored columns. On a multi-row selection the first row
            // runs from the start column to 16, the last row from 0 to the end column, and any
            // middle row is fully highlighted.
            if (startRow == endRow) {
                dataView.setSelectionRange(selection.getStartCol(), selection.getEndCol());
            } else if (position == startRow) {
                dataView.setSelectionRange(selection.getStartCol(), 16);
            } else if (position == endRow) {
                dataView.setSelectionRange(0, selection.getEndCol());
            } else {
                dataView.setSelectionRange(0, 16);
            }
        } else {
            // Recycled holders may still carry an old highlight, so rows outside the selection are
            // cleared explicitly.
            dataView.clearSelection();
        }
        // The lambdas capture the bound position, so a click reports the row this holder was last
        // bound to.
        dataView.setOnDataClickListener((v) -> handleClick(position, v));
        dataView.setOnDataLongClickListener((v) -> handleLongClick(position, v));
        //Add bottom margin to the last row
        var dataViewLayoutParams = (ViewGroup.MarginLayoutParams) dataView.getLayoutParams();
        // The last row gets a bottom margin of four row heights. Every other row is reset to 0
        // because a holder that once showed the last row can be reused for another row.
        if (position == getItemCount() - 1) {
            var bottomMargin = itemHeight * 4;
            if (dataViewLayoutParams.bottomMargin != bottomMargin) {
                dataViewLayoutParams.bottomMargin = bottomMargin;
            }
        } else if (dataViewLayoutParams.bottomMargin != 0) {
            dataViewLayoutParams.bottomMargin = 0;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean moveUp() {
        var startRow = selection.getStartRow();
        var endRow = selection.getEndRow();
        var startCol = selection.getStartCol();
        var endCol = selection.getEndCol();
        // Shifts both rows up by one and keeps the columns. At row 0 nothing changes and false is
        // returned.
        if (startRow > 0) {
            startRow--;
            endRow--;
            return setSelection(startRow, endRow, startCol, endCol);
        } else {
            return false;
        }
    }

    public void selectToEnd() {
        var row = selection.getStartRow();
        var endRow = selection.getEndRow();
        // Uses the column bound from HexSelection.clamp for the start row and selects the single
        // cell just before that bound.
        var endCol = HexSelection.clamp(row, pagedFile.length());
        setSelection(row, endRow, endCol - 1, endCol);
    }

    public void selectItem(int cursor) {
        var cord = HexSelection.toPair(cursor);
        if (cord.second == 0) {
            // The cursor becomes the new end, with a column of 0 mapped to the end of the previous
            // row; the current start is kept.
            cord = new Pair<>(cord.first - 1, 16);
        }
        var startRow = selection.getStartRow();
        var startCol = selection.getStartCol();
        setSelection(startRow, cord.first, startCol, cord.second);
    }

    public boolean hasSelection()
    {
        return selectionMode != SelectionMode.NONE;
    }

    @NonNull
    @Override
    public HexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root must be a HexDataView, because HexViewHolder casts itemView to that
        // type.
        var view = LayoutInflater.from(parent.getContext()).inflate(2131427615, parent, false);
        return new HexViewHolder(view);
    }


    public void setLongClickListener(View.OnClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    public boolean moveDown() {
        var startRow = selection.getStartRow();
        var endRow = selection.getEndRow();
        var startCol = selection.getStartCol();
        var endCol = selection.getEndCol();
        // Only moves when the end row is above the last row index, so the selection never passes
        // getItemCount() - 1.
        if (endRow < (getItemCount() - 1)) {
            startRow++;
            endRow++;
            return setSelection(startRow, endRow, startCol, endCol);
        } else {
            return false;
        }
    }


    public final void enableMultipleSelect() {
        // Returns early when the mode is already set, so calling it repeatedly changes nothing.
        if (selectionMode == SelectionMode.MultipleSelect) {
            return;
        }
        selectionMode = SelectionMode.MultipleSelect;
    }

    public void selectNext() {
        var startRow = selection.getStartRow();
        var endRow = selection.getEndRow();
        var startCol = selection.getStartCol();
        var endCol = selection.getEndCol();
        // A selection ending at column 16 wraps to the first cell (0 to 1) of the next row.
        // Otherwise both columns shift right by one within the row.
        if (endCol == 16) {
            if (endRow < getItemCount()) {
                startRow++;
                endRow++;
                startCol = 0;
                endCol = 1;
            }
        } else {
            startCol++;
            endCol++;
        }
        //Limit to the last cell of the row
        var row = startRow;
        var max = HexSelection.clamp(row, pagedFile.length());
        //Check if out of bounds;
        if (endCol > max) {
            endCol = max;
            startCol = endCol - 1;
        }
        // force is true, so the rows are rebound even if the clamping left the bounds unchanged.
        updateSelection(startRow, endRow, startCol, endCol, true);
    }

    public final void enableSingleSelect() {
        if (selectionMode == SelectionMode.SingleSelect) {
            return;
        }
        selectionMode = SelectionMode.SingleSelect;
    }

    public void setClearListener(Runnable runnable) {
        clearListener = runnable;
    }

    public void selectRange(int start, int end) {
        var startCord = HexSelection.toPair(start);
        var endCord = HexSelection.toPair(end);
        // Converts two linear positions to row and column. As in notifyRange, an end at column 0
        // becomes column 16 of the previous row.
        if (endCord.second == 0) {
            endCord = new Pair<>(endCord.first - 1, 16);
        }
        setSelection(startCord.first, endCord.first, startCord.second, endCord.second);
    }

    public enum SelectionMode {
        NONE,
        SingleSelect,
        MultipleSelect,
    }

    public boolean isMultipleSelect() {
        return selectionMode == SelectionMode.MultipleSelect;
    }

    public void setSelectionStart(int selectionStart) {
        var pair = HexSelection.toPair(selectionStart);
        // Replaces only the start, keeping the current end row and end column.
        setSelection(pair.first, selection.getEndRow(), pair.second, selection.getEndCol());
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public boolean setSelection(final int startRow, final int endRow, final int startCol, final int endCol) {
        return updateSelection(startRow, endRow, startCol, endCol, false);
    }

    @Override
    public void onBindViewHolder(@NonNull HexViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Delegates to the RecyclerView default, which ignores payloads and calls the two-argument
        // bind, so partial updates always do a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    public static class HexViewHolder extends SparseViewHolder {

        public HexDataView dataView;

        public HexViewHolder(@NonNull View itemView) {
            super(itemView);
            dataView = (HexDataView) itemView;
        }
    }

    public boolean updateSelection(final int startRow, final int endRow, final int startCol, final int endCol, boolean force) {
        var currStartRow = selection.getStartRow();
        var currEndRow = selection.getEndRow();
        var currStartCol = selection.getStartCol();
        var currEndCol = selection.getEndCol();
        // A change in any of the four bounds counts. force lets a caller rebind even when the
        // bounds are unchanged.
        var anyChange = currStartRow != startRow || currEndRow != endRow || currStartCol != startCol || currEndCol != endCol;
        if (anyChange || force) {
            selection.set(startRow, endRow, startCol, endCol);
            // The old rows are notified as well as the new ones so their highlight is cleared,
            // e.g. moving from rows 2 to 3 to row 5 calls notifyItemRangeChanged(2, 2) and then
            // (5, 1).
            notifyRowRange(currStartRow, currEndRow);
            notifyRowRange(startRow, endRow);
            return true;
        }
        return false;
    }

    public final void selectDataRange(int row, Range<Integer> range) {
        // The lower and upper values of the view's range become the start and end columns on that
        // single row.
        setSelection(row, row, range.getLower(), range.getUpper());
    }

    public void notifyRowRange(int start, int end) {
        //Skip when either row is unset (-1)
        if (start != -1 && end != -1) {
            // Converts inclusive row bounds into a start and a count, e.g. rows 4 to 6 give a
            // count of 3.
            notifyItemRangeChanged(start, (end - start) + 1);
        }
    }

    public void selectPrevious() {
        var startRow = selection.getStartRow();
        var endRow = selection.getEndRow();
        var startCol = selection.getStartCol();
        var endCol = selection.getEndCol();
        var newCol = startCol - 1;
        var newEndCol = endCol - 1;
        // Both columns shift left by one. At column 0 the selection is pinned to the first cell (0
        // to 1) and never moves to the previous row.
        if (newCol < 0) {
            newCol = 0;
            newEndCol = 1;
        }
        setSelection(startRow, endRow, newCol, newEndCol);
    }

    public boolean selectCell(int row, int col) {
        // Selects one cell as the half-open column span col to col + 1.
        return setSelection(row, row, col, col + 1);
    }

    public void selectCellAt(int cursor) {
        var cord = HexSelection.toPair(cursor);
        // Unlike the end-position helpers, the cursor's column is used as is, because here it
        // marks a start cell.
        setSelection(cord.first, cord.first, cord.second, cord.second + 1);
    }

    public void extendSelection() {
        var startRow = selection.getStartRow();
        var endRow = selection.getEndRow();
        var startCol = selection.getStartCol();
        var endCol = selection.getEndCol();
        // Shifts both columns right by one without moving to the next row. If that passes the
        // bound for the start row, the selection is pinned to the last allowed cell.
        var newCol = startCol + 1;
        var newEndCol = endCol + 1;
        var line = startRow;
        var test = HexSelection.clamp(line, pagedFile.length());
        if (newEndCol > test) {
            newEndCol = test;
            newCol = newEndCol - 1;
        }
        setSelection(startRow, endRow, newCol, newEndCol);
    }
}
