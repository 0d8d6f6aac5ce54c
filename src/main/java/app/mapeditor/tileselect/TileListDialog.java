/*
 * A full-screen-width popup listing tiles in a RecyclerView, where each row's position is the tile
 * number. Its bitmap comes from TileLibrary and its title from HexFormat. Tapping a row marks it
 * selected, passes the position to the receiver, and closes the popup after a delay.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.app.core.core.core.activity.DensityUtils;
import com.bralerex.tools.R;
import app.ui.adapter.ImageSelectAdapter;
import app.ui.base.BasePopupWindow;
import app.db.callback.IntReceiver;
import app.util.HexFormat;
import app.util.TileLibrary;

public class TileListDialog extends BasePopupWindow {

    public RecyclerView recyclerView;

    public TileAdapter adapter;

    public LinearLayoutManager layoutManager;

    public IntReceiver receiver;

    /**
     * Views are created only in onCreate, so selectItem and the adapter fields stay null until
     * then.
     */
    public TileListDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tile_select);
        initViews();
    }

    public void selectItem(int pos) {
        adapter.setSelectedPosition(pos);
        // The view scrolls only when the selected row is outside the visible range. With rows 3 to
        // 10 visible and row 15 selected, 15 > 10, so it scrolls to 15. Before layout, both
        // positions are RecyclerView.NO_POSITION (-1), so any row ≥ 0 takes the second branch and
        // is scrolled to.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int selected = adapter.getSelectedPosition();

        if (selected < firstVisible) {
            recyclerView.scrollToPosition(selected);
        }
        else if (selected > lastVisible) {
            recyclerView.scrollToPosition(selected);
        }
    }

    public void setReceiver(IntReceiver receiver) {
        this.receiver = receiver;
    }

    public void initViews() {
        setWidth(DensityUtils.getRealScreenWidth(getContext()));
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TileAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemSelected);
    }

    /**
     * The checked flag is ignored. The order is: highlight the row, notify the receiver, then
     * close 200 ms later.
     */
    private void onItemSelected(Boolean checked, int pos) {
        selectItem(pos);
        if (receiver != null) receiver.receive(pos);
        recyclerView.postDelayed(this::dismiss, 200);
    }

    public static class TileAdapter extends ImageSelectAdapter {
        public TileAdapter(Context context) {
            super(context, 16, R.layout.item_select_tile);
        }

        @Override
        public Bitmap getBitmap(int position) {
            return TileLibrary.getTileBitmap(position);
        }

        @Override
        public String getItemTitle(int position) {
            return HexFormat.toPaddedHexPrefixed(position, 2);
        }
    }
}
