/*
 * Lets the user search a ROM for free addresses, pick one from a list and confirm it. The setters
 * store values in fields and copy them into the inputs only once onCreate has made the inputs, and
 * onCreate then replays the stored values, so callers may set the range, current address and title
 * before the dialog is shown. requestAddress runs romAccessor.safeFindFree through a loader task
 * and adds each address found to AddressAdapter, which tracks the selected row. Confirming calls
 * the listener only when a row is selected, then dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import java.util.List;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.util.HexFormat;
import app.util.ToastUtil;
import app.gba.editor.core.rom.RomAccessor;

public class AddressPickerDialog extends KeyboardAwareDialog {
    public final RomAccessor romAccessor;
    public NumberEditText imagePtrCheck;
    public NumberEditText maxInput;
    public NumberEditText minInput;
    public TextView addressView;
    public RecyclerView recyclerView;
    public ConfirmListener confirmListener;

    /**
     * Held here until onCreate and shown in imagePtrCheck; it is passed to safeFindFree as its
     * third argument.
     */
    public int currentAddress = 0xff;
    public int maxAddress = 0x300;
    public int minAddress = 0x0;
    public String title = null;
    public AddressAdapter adapter;

    public AddressPickerDialog(Context context, RomAccessor romAccessor) {
        super(context);
        this.romAccessor = romAccessor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside do not close the dialog, so the cancel button or a confirm is needed to
        // leave it.
        setContentView(R.layout.dialog_address_picker);
        setCanceledOnTouchOutside(false);

        imagePtrCheck = findNumberEditText(R.id.input_current_rom_ptr);
        maxInput = findNumberEditText(R.id.input_address_max);
        minInput = findNumberEditText(R.id.input_address_min);
        addressView = findViewById(R.id.txt_table_pointer);
        recyclerView = findViewById(R.id.rv_address);
        // Both bounds are limited to the ROM size, so an address range can't go past the end of
        // the ROM.
        maxInput.setValueRange(0, romAccessor.size());
        minInput.setValueRange(0, romAccessor.size());

        // Pushes values set before onCreate into the newly created inputs; without this the inputs
        // would skip them.
        setCurrentAddress(currentAddress);
        setMaxAddress(maxAddress);
        setMinAddress(minAddress);
        setTitle(title);

        adapter = new AddressAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_load_more).setOnClickListener(this::onLoadClick);
        findViewById(R.id.btn_search_address).setOnClickListener(this::onSearchClick);

        // The title text is the confirm control, so tapping it confirms the selected address.
        addressView.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // -1 means no adapter yet or no valid selected row, which the message asks the user to fix
        // by searching first.
        if (getSelectedNumber() == -1) {
            ToastUtil.showToast("请先查找空位地址");
        } else {
            if (confirmListener != null) {
                confirmListener.onConfirm(view);
            }
            dismiss();
        }
    }

    private void onSearchClick(View view) {
        requestAddress(true);
    }

    private void onLoadClick(View view) {
        requestAddress(false);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void setMaxAddress(int maxAddress) {
        this.maxAddress = maxAddress;
        if (maxInput != null) {
            maxInput.setValue(maxAddress);
        }
    }

    /**
     * Returns -1 before onCreate builds the adapter, or when no row is selected.
     */
    public int getSelectedNumber() {
        if (adapter == null) {
            return -1;
        }
        return adapter.getSelectedValue();
    }

    public void setTitle(String title) {
        this.title = title;
        if (addressView != null && title != null) {
            addressView.setText(title);
        }
    }

    /**
     * With more set, the search goes on from the list's last address, or from minInput if the list
     * is empty. Without it, the list and selection are cleared and the search starts again from
     * minInput. The search button passes true and the load button false.
     */
    public final void requestAddress(boolean more) {
        int startValue;
        if (more) {
            if (adapter.isEmpty()) {
                startValue = minInput.getIntValue();
            } else {
                // 从最后一个结果之后继续查找
                startValue = adapter.getItem(adapter.size() - 1) + maxInput.getIntValue();
            }
        } else {
            adapter.clear();
            adapter.clearSelection();
            startValue = minInput.getIntValue();
        }

        // Fully qualified because its simple name clashes with the imported RomAccessor field
        // type.
        app.loader.delay.RomAccessor task = new app.loader.delay.RomAccessor(context, getString(R.string.search_in_progress));

        task.setCallback(new app.loader.delay.RomAccessor.EmptyStub() {
            // Carries the result from onBackground to onFinish; it stays 0 if safeFindFree throws,
            // which onFinish reports as no address found.
            public int selectedPosition = 0;

            @Override
            public void onBackground() {
                try {
                    selectedPosition = romAccessor.safeFindFree(
                            maxInput.getIntValue(),
                            startValue,
                            imagePtrCheck.getIntValue(),
                            -1
                    );
                } catch (Exception ignored) {

                }
            }

            private void scrollToSelected() {
                // Always the last row, since new results are appended; with an empty list this is
                // -1, which leaves nothing selected.
                int itemCount = adapter.size() - 1;
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(itemCount, 0);
                adapter.setSelectedIndex(itemCount);
            }

            @Override
            public void onFinish() {
                // Any result of 0 or below counts as no free address, so address 0 itself is never
                // listed.
                if (selectedPosition <= 0) {
                    ToastUtil.showToastRes(R.string.no_empty_address);
                } else {
                    adapter.addItem(selectedPosition);
                }
                // Posted so the scroll and selection run after the list has handled the added row.
                recyclerView.post(this::scrollToSelected);
            }

            @Override
            public void onStart() {
                // Nothing is prepared before the search; the loader shows its own dialog.
            }
        });

        task.execute();
    }

    public void reset() {
        // addressView is used to check that onCreate has run, since the adapter only exists after
        // it.
        if (addressView != null) {
            adapter.clearSelection();
            adapter.clear();
        }
    }

    public void setMinAddress(int minAddress) {
        this.minAddress = minAddress;
        if (minInput != null) {
            minInput.setValue(minAddress);
        }
    }

    public void setCurrentAddress(int currentAddress) {
        this.currentAddress = currentAddress;
        if (imagePtrCheck != null) {
            imagePtrCheck.setValue(currentAddress);
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Lists found addresses in hex. colorSpinner holds the selected row index, -1 for none.
     */
    public static class AddressAdapter extends BaseListAdapter<Integer> {
        public int colorSpinner = -1;

        public AddressAdapter(Context context) {
            super(context, R.layout.item_foo);

            setOnItemClickListener(this::onItemSelected);
        }

        public boolean hasFooter() {
            return false;
        }

        private void onItemSelected(Integer integer, int ad) {
            setSelectedIndex(ad);
        }

        @Override
        public void bindItem(SparseViewHolder holder, Integer item, int adapterPosition) {
            TextView viewById = holder.findView(R.id.txt_item);
            // Selected state is drawn from colorSpinner, so rows match the current selection after
            // a full rebind.
            viewById.setSelected(colorSpinner == adapterPosition);
            viewById.setText(HexFormat.toHexPrefixed(item));
        }

        @Override
        public void bindPayloads(SparseViewHolder holder, Integer item, int adapterPosition, List<Object> payloads) {
            // Without a payload this is a full bind; the "updateSelected" payload only toggles the
            // selected state, so the text is not set again.
            if (payloads.isEmpty()) {
                super.bindPayloads(holder, item, adapterPosition, payloads);
                return;
            }
            String payload = payloads.get(0).toString();
            if (payload.equals("updateSelected")) {
                View viewById = holder.findView(R.id.txt_item);
                viewById.setSelected(colorSpinner == adapterPosition);
            }
        }

        public void clearSelection() {
            // Does not notify the list; callers clear the items as well, which refreshes the rows.
            colorSpinner = -1;
        }

        public int getSelectedValue() {
            // Rejects -1 and indexes left over after the list shrank.
            if (colorSpinner < 0 || colorSpinner >= getItemCount()) {
                return -1;
            }
            return getItem(colorSpinner);
        }

        public void setSelectedIndex(int ad) {
            colorSpinner = ad;
            // Notifies every row, since both the old and the new selection must redraw.
            notifyItemRangeChanged(0, getItemCount(), "updateSelected");
        }
    }
}
