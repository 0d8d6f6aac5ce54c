/*
 * Shows one saved ROM comparison record as a scrolling list: a header card with the record's
 * names, path and time, followed by one row per changed group with its offset and its before and
 * after bytes. The record arrives through sessionStore, and a single reader opened on it feeds
 * every row and the jump-to-address search. Work is split into open and close halves passed to
 * run, and each close uses values that its open has just set. The reader is kept until onDestroy
 * closes it.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.FastScrollRecyclerView;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.RomModifyDataView;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.dialog.TextInputDialog;
import app.cache.HexByte;
import app.cache.OptionBuilder;
import app.cache.PageCache;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.FileUtils;
import app.drag.sort.ViewHolder;
import app.db.callback.OpenCloseAction;
import app.util.ToastUtil;
import app.settings.MenuAction;

/**
 * 对比记录汇总
 */
public class RomLogDetailsActivity extends BaseActivity {
    /**
     * The record being shown, read from sessionStore under the key "romLogBean". When it is null,
     * onCreate finishes before any view is built.
     */
    public PageCache romLogBean;
    public TextInputDialog textDialog;
    /**
     * The one reader on the record, shared by the row adapter and scrollToOffset. It stays null
     * when opening fails, and both of those paths check for that.
     */
    public PageCache.CacheReader startIndexEdit;
    public FastScrollRecyclerView recyclerView;
    public OffsetAdapter offsetAdapter;
    /**
     * Created with the field because initViews gives it its single item before setupAdapters
     * builds the section list.
     */
    public HeaderAdapter headerAdapter = new HeaderAdapter();

    /**
     * Hands the record over through sessionStore rather than the Intent, so the new screen picks
     * it up from that store by key in loadLogBean.
     */
    public static void start(Context context, PageCache romItem) {
        sessionStore.put("romLogBean", romItem);
        context.startActivity(new Intent(context, RomLogDetailsActivity.class));
    }

    /**
     * Each row's Boolean item only sets the row count, and onBind ignores it. All displayed data
     * is read from the reader at the row's position.
     */
    public static class OffsetAdapter extends LayoutAdapter<Boolean> {
        public PageCache.CacheReader blockHeader;

        public OffsetAdapter(PageCache.CacheReader blockHeader) {
            super(R.layout.rom_modify_data_view);
            this.blockHeader = blockHeader;
        }

        public void setFlags(List<Boolean> flags) {
            setItems(flags);
        }

        @Override
        public void onBind(ViewHolder<Boolean> holder, Boolean item, int position, int rawPosition) {
            RomModifyDataView dataView = (RomModifyDataView) holder.findViewById(R.id.data_view);
            // Group position is the key into the reader: readInt gives the group's start offset
            // and readGroup gives its before and after bytes.
            int startIndex = blockHeader.readInt(position);
            Pair<HexByte[], HexByte[]> pair = blockHeader.readGroup(position);
            dataView.setOffset(startIndex);
            dataView.setPreData(pair.first);
            dataView.setAftData(pair.second);
            dataView.setLineNumber(position);
            // 与上一行地址不连续时显示省略标记
            boolean visible = position > 0 && startIndex - 8 != blockHeader.readInt(position - 1);
            // Rows are treated as contiguous only when the offset rises by exactly 8. For example,
            // 0x18 after 0x10 hides the dots, while 0x40 after 0x18 shows them. The first row
            // never shows them.
            holder.findViewById(R.id.ellipsis_dots).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Binds the one header item and records its pixel height in headerHeight once a nonzero value
     * is seen.
     */
    public static class HeaderAdapter extends LayoutAdapter<PageCache> {
        public int headerHeight = 0;

        public HeaderAdapter() {
            super(R.layout.header_view2);
        }

        private void measureHeight(View view) {
            headerHeight = view.getMeasuredHeight();
        }

        /**
         * The stored timestamp is multiplied by 1000L to give the milliseconds Date expects. The
         * long literal keeps a large seconds value from overflowing int.
         */
        @Override
        public void onBind(ViewHolder<PageCache> holder, PageCache item, int position, int rawPosition) {
            // 一次性测量 header 高度
            if (headerHeight == 0) {
                View itemView = holder.itemView;
                headerHeight = itemView.getMeasuredHeight();
                if (headerHeight == 0) {
                    // A view that has not been laid out yet measures 0, so the read is retried
                    // after layout. Later binds keep trying while the height is still 0.
                    itemView.post(() -> measureHeight(itemView));
                }
            }

            // 设置文本
            ((TextView) holder.findViewById(R.id.title))
                    .setText(item.getPageName());
            ((TextView) holder.findViewById(R.id.type))
                    .setText(item.getFuncName());
            ((TextView) holder.findViewById(R.id.subtitle))
                    .setText(item.getRemarks());
            ((TextView) holder.findViewById(R.id.description))
                    .setText(item.getRomPath());
            ((TextView) holder.findViewById(R.id.footer))
                    .setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getTimestamp().value() * 1000L)));
        }

    }

    /**
     * Only the GOTO entry is handled, by opening the shared hex input dialog built in initViews.
     */
    private void handleMenuItem(int position, OptionBuilder content) {
        if (content.action == MenuAction.GOTO) {
            TextInputDialog dialog = textDialog;
            dialog.setTitle("跳转到地址");
            dialog.show();
        }
    }

    private void parseOffset(String text) {
        try {
            // The dialog allows only hex digits, but the parse can still fail on values above the
            // int range, such as FFFFFFFF. The catch turns that into a toast.
            int offset = Integer.parseInt(text, 16);
            scrollToOffset(offset);
        } catch (Exception e) {
            ToastUtil.showToast("数值格式有误");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record must be loaded before any layout is set, so a missing record closes the
        // screen without building views.
        loadLogBean();
        if(this.romLogBean==null){
            finish();
            return;
        }
        setContentView(R.layout.activity_rom_log_details);
        initViews();
        setupAdapters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(startIndexEdit!=null) {
            startIndexEdit.close();
        }
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        headerAdapter.setSingleItem(romLogBean);
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setMenuItems(Collections.singletonList(new OptionBuilder(MenuAction.GOTO, "跳转到地址")), false);
        actionBar.setOnMoreMenuClickListener(this::handleMenuItem);
        TextInputDialog dialog = new TextInputDialog(context);
        // Input is limited to hex digits, matching the base-16 parse in parseOffset.
        dialog.setAllowedPattern("[0-9A-Fa-f]+");
        dialog.setListener(this::parseOffset);
        textDialog = dialog;
    }

    public final void setupAdapters() {
        // open prepares the row flags, the reader and the adapter, and close then attaches them to
        // the list. close also finishes the screen if the reader could not be opened.
        run(new OpenCloseAction() {
            public final List<Boolean> flags = new ArrayList<>();

            @Override
            public void close() {
                // Without a reader there is nothing to show, so close the screen.
                if (startIndexEdit == null) {
                    finish();
                    return;
                }
                offsetAdapter.setFlags(flags);
                recyclerView.setAdapter(
                        new SectionAdapter(
                                headerAdapter,
                                offsetAdapter,
                                FileUtils.withHeight(DensityUtils.dp2px(40.0F))
                        )
                );
            }

            @Override
            public void open() {
                // One placeholder per group, so the adapter's item count equals the record's group
                // count.
                int groupCount = romLogBean.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    flags.add(false);
                }
                try {
                    // A missing backing file leaves the reader null, and close then finishes the
                    // screen.
                    startIndexEdit = new PageCache.CacheReader(romLogBean);
                } catch (FileNotFoundException ignored) {
                }
                offsetAdapter = new OffsetAdapter(startIndexEdit);
            }
        });
    }

    public void loadLogBean() {
        this.romLogBean = (PageCache) sessionStore.get("romLogBean");
    }

    /**
     * Finds the group whose start offset is nearest to the requested one, then scrolls there in
     * the close step.
     */
    public final void scrollToOffset(int offset) {
        AtomicInteger index = new AtomicInteger(0);
        run(new OpenCloseAction() {
            @Override
            public void open() {
                if (startIndexEdit == null) {
                    return;
                }
                int groupCount = romLogBean.getGroupCount();
                // Offsets are read in rising order here, so the last group's offset is taken as
                // the maximum. Any request at or above it jumps straight to the last row.
                int maxOffset = startIndexEdit.readInt(groupCount - 1);
                if (offset < maxOffset) {
                    int prevOffset = 0;
                    int prevIndex = 0;
                    for (int i = 0; i < groupCount; i++) {
                        int curOffset = startIndexEdit.readInt(i);
                        if (curOffset >= offset) {
                            // The nearer of the two neighbours wins, and a tie goes to the current
                            // group. For example, with groups at 0x08 and 0x40 and a request of
                            // 0x30, the distances are 0x28 and 0x10, so the group at 0x40 is
                            // chosen.
                            if (Math.abs(offset - prevOffset) < Math.abs(offset - curOffset)) {
                                index.set(prevIndex);
                            } else {
                                index.set(i);
                            }
                            return;
                        }
                        prevOffset = curOffset;
                        prevIndex = i;
                    }
                } else {
                    index.set(groupCount - 1);
                }
            }

            @Override
            public void close() {
                // The header occupies position 0 of the section adapter, so group index i sits at
                // list position i + 1.
                recyclerView.getLayoutManager().scrollToPositionWithOffset(index.get() + 1, 0);
            }
        });
    }

}
