/*
 * Shows one item at a time from the list that getItems returns, in a resizable bottom panel, with
 * a hint in place of the result area when nothing can be shown. onViewCreated finds the views and
 * wires their listeners. show resets the save flag, collapses the status panel and calls
 * refreshUi, which fits the number control to the list and hands the chosen item to
 * onItemSelected. When the user picks a number, onNumberChanged forwards the item to
 * onItemSelected and to selectionListener. dismiss and insertItem show an item and register
 * applySelection, which records each change in the map journal's history. Views tagged with
 * viewTag drive the status-panel animation through onValueChanged and onDragEnd.
 */
package app.ui.core.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.Activity_XSE;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.VerticalNumberControlView;

import java.util.List;

import app.app.core.core.core.edit.EmptyHolder;
import app.app.core.core.core.edit.EmptyHolderSupport;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.dialog.ToolSettings;
import app.ui.dialog.BasePanel;
import app.cache.entries.types.HistoryStack;
import app.cache.entries.types.EmptyStub;
import app.cache.IntPair2;
import app.ui.core.state.PanelRegistry;
import app.ui.core.util.Journal;

/**
 * 参数面板基类。
 */
public abstract class BaseParamHolder<T extends EmptyStub>
        extends BasePanel
        implements EmptyHolder {

    /**
     * Run by notifyIntervalChanged after every change that applySelection records; it is set with
     * setIntervalCallback.
     */
    public interface ActionCallback {
        void onAction();
    }

    public View contentContainer;
    public View bottomPanel;
    public TextView emptyText;
    public View resultPanel;
    public View startIndexEdit;
    public VerticalNumberControlView numberControl;
    public NumberEditText offsetEdit;
    public NumberEditText statusLabel;
    public View dragHandle;
    public ActionCallback intervalLayout;
    /**
     * Upper limit in pixels for drag resizing. Zero or less makes the limit the drag handle's
     * measured height minus bottomInset.
     */
    public int imagePtrCheck = 0;
    public OnItemSelectedListener selectionListener;
    public ValueAnimator heightAnimator;
    /**
     * Height last reported to onValueChanged. onDragEnd does nothing while it is zero or less, and
     * otherwise resets it to zero.
     */
    public int targetHeight = 0;
    /**
     * The amount onValueChanged opened the status panel by, before bottomInset is subtracted;
     * onDragEnd uses it to animate back by the same distance.
     */
    public int delta = 0;
    public int bottomInset = 0;
    public AdvanceMapActivity activity;

    /**
     * Index into getItems. A negative value, or one past the end, makes getSelectedItem return
     * null; updateSelectedIndex sets -1 when indexOf cannot find the item.
     */
    public int selectedIndex = 0;
    /**
     * Becomes true once applySelection has marked the selected item, so later changes skip the
     * mark.
     */
    public boolean pendingSave = false;
    /** 拖拽初始高度 */
    public int minHeight = DensityUtils.dpToPx(context, 220.0F);

    /**
     * The parent's context must be an AdvanceMapActivity, or the cast throws ClassCastException.
     */
    public BaseParamHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        this.activity = (AdvanceMapActivity)parent.getContext();
    }

    /**
     * The tag lets onValueChanged and onDragEnd tell this panel's fields from other views; a
     * missing id gives null and setTag throws.
     */
    public NumberEditText findNumberEdit(int id) {
        NumberEditText e = (NumberEditText) findViewById(id);
        e.setTag(viewTag);
        return e;
    }

    /**
     * A number field of this panel's layout, tagged as findNumberEdit does, as the map-event panel
     * names it: findNumberEdit.
     */
    public NumberEditText findNumberEditText(int id) {
        return findNumberEdit(id);
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        dragHandle = findViewById(R.id.bottom_panel_close);
        bottomPanel = findViewById(R.id.container_divider);
        contentContainer = findViewById(R.id.layout_content);
        resultPanel = findViewById(R.id.layout_result_container);
        emptyText = (TextView) findViewById(R.id.text_view_hint);
        offsetEdit = findNumberEdit(R.id.edit_text_address_position);
        statusLabel = findNumberEdit(R.id.edit_text_item_count);
        numberControl = (VerticalNumberControlView) findViewById(R.id.control_map_address);
        startIndexEdit = findViewById(R.id.icon_menu);

        // Both fields take hexadecimal input.
        offsetEdit.setHexNumberType(true);
        statusLabel.setHexNumberType(true);

        // Reapplies any inset stored before the views were found; contentContainer must already be
        // looked up at this point.
        setBottomInset(bottomInset);
        // setBottomHeight and setupDragHandle need bottomPanel and dragHandle from the lookups
        // above.
        setBottomHeight(minHeight);
        setupDragHandle();
        // onNumberChanged drops changes whose second argument is false.
        numberControl.setOnValueChangedListener((value, check) -> {
            onNumberChanged(value, check);
        });

        // Not every layout has icon_menu, so the add action is wired only when it exists.
        if (startIndexEdit != null)
            startIndexEdit.setOnClickListener(this::onAddClick);
    }

    @Override
    public void show() {
        super.show();
        // Clearing the flag makes the first change after showing mark the selected item again.
        pendingSave = false;
        if (Journal.isEnabled())
            PanelRegistry.from(context).notifyCleared(this);
        // The status panel starts at zero height each time the panel is shown; onValueChanged
        // animates it open later.
        getStatusPanel().getLayoutParams().height = 0;
        getStatusPanel().requestLayout();
        refreshUi();
    }

    private void onNumberChanged(int value, boolean fromUser) {
        if (!fromUser) return;
        selectedIndex = value;
        T item = getSelectedItem();
        if (item != null) {
            onItemSelected(item);
            if (selectionListener != null)
                selectionListener.onItemSelected(item);
        }
    }

    @Override
    public void onColorClick(View view) {
        EmptyHolderSupport.onColorPick(this, view);
    }

    public abstract void onItemSelected(@NonNull T item);

    /**
     * Inserts the selected item again at selectedIndex through insertItem; it does nothing if no
     * item is selected.
     */
    private void onAddClick(View view) {
        T item = getSelectedItem();
        if (item != null)
            insertItem(selectedIndex, item);
    }

    public void startSelect(int cmd) {
        Activity_XSE.start(activity, activity.getDataSource(), cmd);
    }

    /**
     * Opens the script at offset in the script editor, as the trigger panel names it: startSelect.
     */
    public void showScriptOffsetPicker(int offset) {
        startSelect(offset);
    }

    /**
     * Opens the script at offset in the script editor, as the object panel names it: startSelect.
     */
    public void openScript(int offset) {
        startSelect(offset);
    }

    /**
     * Opens the script at offset in the script editor, as the map-event panel names it:
     * startSelect.
     */
    public void applyScriptOffset(int offset) {
        startSelect(offset);
    }

    public abstract void showItem(@NonNull T item);

    public abstract @NonNull List<T> getItems();

    @Override
    public void dismiss() {
        // syncRecord closes the panel first. Then, if an item is selected, it is shown and
        // applySelection becomes the callback for its changes.
        syncRecord();
        T item = getSelectedItem();
        if (item == null) return;
        showItem(item);
        item.onAction().onItemSelected((state, uc) -> applySelection(state, uc), true);
    }

    public final View getStatusPanel() {
        return findViewById(R.id.frame_animator);
    }

    public final void refreshUi() {
        List<T> items = getItems();
        if (items.isEmpty()) {
            showEmpty(true);
            return;
        }
        // A negative index shows the hint even when the list has items.
        if (selectedIndex < 0) {
            showEmpty(true);
            return;
        }
        // With 3 items and selectedIndex 1, the control gets value 1 and range 0..2. An index past
        // the end still shows the result panel but selects nothing.
        numberControl.setValue(selectedIndex);
        numberControl.setRange(0, items.size() - 1);
        showEmpty(false);
        T item = getSelectedItem();
        if (item != null) {
            onItemSelected(item);
        }
    }

    public final void notifyIntervalChanged() {
        if (intervalLayout != null) {
            intervalLayout.onAction();
        }
    }

    public void setSelectionListener(OnItemSelectedListener listener) {
        this.selectionListener = listener;
    }

    @Nullable
    public T getSelectedItem() {
        if (selectedIndex < 0) return null;
        List<T> items = getItems();
        if (selectedIndex >= items.size()) return null;
        return items.get(selectedIndex);
    }

    public void updateSelectedIndex(T item) {
        int i = getItems().indexOf(item);
        selectedIndex = i;
    }

    public final void insertItem(int index, @NonNull T item) {
        activity.getMapInfo().getJournal().removeAt(index, item.getClass(), true);
        List<T> items = getItems();
        // The neighbour is the item before index, or the first item when index is 0. For example,
        // index 3 gives item 2; an empty list gives null.
        app.cache.entries.types.EmptyStub selected = items.isEmpty() ? null : items.get(Math.max(0, index - 1));
        // Reports the current list size for the item's class to the journal before the listener
        // hears of the neighbour.
        activity.getMapInfo().getJournal().setCount(item.getClass(), items.size(), false);
        if (selectionListener != null) selectionListener.onItemSelected(selected);
        showItem(item);
        item.onAction().onItemSelected((state, uc) -> applySelection(state, uc), true);
        // Closes the panel and notifies the registry last, after the item is shown and its
        // callback is set.
        syncRecord();
    }

    /**
     * 把变更记录到历史中，首次变更前先标记当前选中项。
     */
    public final void applySelection(String state, IntPair2 item) {
        HistoryStack stack = activity.getMapInfo().getJournal().getHistory();
        // The current item is marked only before the first recorded change. show resets
        // pendingSave so the next change marks again.
        if (!pendingSave) {
            stack.markDirty(getSelectedItem());
            pendingSave = true;
        }
        // The pair's first and second values are stored with the state string.
        stack.recordChange(state, item.first, item.second);
        notifyIntervalChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupDragHandle() {
        View handle = findViewById(R.id.bottom_panel_indicator);
        // A one-element array lets the lambda keep the ACTION_DOWN position, because captured
        // locals must be effectively final.
        final float[] downYHolder = new float[]{0};

        handle.setOnTouchListener((v, event) -> {
            View indicator = findViewById(R.id.image_close);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downYHolder[0] = event.getY();
                    indicator.setSelected(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = event.getY() - downYHolder[0];
                    // Negating the offset makes an upward drag grow the panel: down at 100 and
                    // move at 60 gives -40, so the height changes by +40.
                    resizeFromDrag(-deltaY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    indicator.setSelected(false);
                    break;
            }
            // Consuming every event keeps MOVE and UP events coming to this handle.
            return true;
        });

        dragHandle.setOnClickListener(v -> onRefreshClick(v));
        // The empty listener makes bottomPanel take taps so they do not reach the views beneath
        // it.
        bottomPanel.setOnClickListener(v -> {});
    }

    private void onRefreshClick(View v) {
        refresh();
    }

    @Override
    public void onDragEnd(@Nullable View view) {
        // Events from null or untagged views, or with no expansion pending, are ignored.
        if (view == null) {
            return;
        }
        if (!viewTag.equals(view.getTag())) {
            return;
        }
        if (targetHeight <= 0) {
            return;
        }
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
        targetHeight = 0;
        // Moves back by the negative of what onValueChanged moved. With delta 300 and inset 50 it
        // went +250, so here it goes -250.
        if (delta > 0) {
            heightAnimator = ToolSettings.redo(getStatusPanel(), 200L, -(delta - bottomInset), true);
            delta = 0;
        }
    }

    public void setImagePtrCheck(int imagePtrCheck) {
        this.imagePtrCheck = imagePtrCheck;
    }

    public void setIntervalCallback(ActionCallback callback) {
        this.intervalLayout = callback;
    }

    public final void syncRecord() {
        // This calls the base dismiss, not this class's dismiss, which itself calls syncRecord.
        super.dismiss();
        // The registry is told of the refresh only while the journal is enabled.
        if (Journal.isEnabled())
            PanelRegistry.from(context).notifyRefreshed(this);
    }

    public final void showEmpty(boolean empty) {
        if (empty) {
            emptyText.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void resizeFromDrag(float deltaY) {
        ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
        // The cap is applied before the floor, so minHeight wins when the cap is smaller. For
        // example, 400 + 50 = 450 is capped at 420 and then raised to minHeight if minHeight is
        // larger.
        int height = (int) (layoutParams.height + deltaY);
        int newHeight = Math.max(Math.min(height,
                imagePtrCheck <= 0 ? dragHandle.getMeasuredHeight() - bottomInset : imagePtrCheck), minHeight);
        layoutParams.height = newHeight;
        bottomPanel.setLayoutParams(layoutParams);
    }

    @Override
    public void onValueChanged(@Nullable View view, int measuredHeight) {
        if (view == null) {
            return;
        }
        if (!viewTag.equals(view.getTag())) {
            return;
        }
        targetHeight = measuredHeight;

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }

        // The opening is the measured height less 20 dp, then less bottomInset. A measured 500 px,
        // 60 px for 20 dp and an inset of 50 gives delta 440 and an animation of 390.
        delta = targetHeight - DensityUtils.dp2px(20.0F);
        heightAnimator = ToolSettings.redo(getStatusPanel(), 200L, delta - bottomInset, true);
    }

    public void setBottomInset(int height) {
        // The value is stored even before onViewCreated has found contentContainer, so
        // onViewCreated can apply it later.
        bottomInset = height;

        if (contentContainer == null) {
            return;
        }

        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    public final void setBottomHeight(int height) {
        ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
        params.height = height;
        bottomPanel.setLayoutParams(params);
    }

    /**
     * A static entry point to resizeFromDrag for any holder.
     */
    public static void resizeHolderFromDrag(BaseParamHolder<? extends app.cache.entries.types.EmptyStub> obj, float deltaY) {
        obj.resizeFromDrag(deltaY);
    }

    /**
     * Receives the user-picked item, or insertItem's neighbour, which can be null.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(@Nullable app.cache.entries.types.EmptyStub item);
    }
}
