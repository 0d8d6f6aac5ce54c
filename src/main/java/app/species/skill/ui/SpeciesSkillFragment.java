/*
 * Lets the user edit three lists for one species: upgrade-skill coordinates, inherited options and
 * ROM items. It also shows the ROM offsets where that data lives. bindSkills fills the lists from
 * a SelectionGroup, and buildSelectionGroup reads the edited lists back out. A button's alpha acts
 * as its enabled flag: handlers return early unless alpha is exactly 1, and enterDeleteMode,
 * hideDeletePanels, setTmBottomBar and setConfirmBarVisible move buttons between 1 and 0.6. Delete
 * mode is entered per list, and it is left through cancel, back, or the refresh button that
 * commits removals.
 */
package app.species.skill.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.List;

import app.ui.base.EmptyHolder;
import app.ui.base.BaseFragment;
import app.ui.adapter.MultiSelectAdapter;
import app.ui.main.adapter.RomItem;
import app.ui.adapter.SelectionDialog;
import app.tree.adapter.BaseListAdapter;
import app.ui.dialog.FilterDialog;
import app.ui.dialog.PickerDialog;
import app.ui.dialog.SpinnerDialog2;
import app.main.core.dialog.PokeSettingsDialog;
import app.geometry.OptionItem;
import app.geometry.SelectionGroup;
import app.cache.io.PackedCoordinate;

public class SpeciesSkillFragment extends BaseFragment<ActivitySpeciesData> {

  public FrameLayout stickyTopSlot;
  public FrameLayout stickyTopPlaceholder;
  public FrameLayout stickyFooterPlaceholder;
  public FrameLayout stickyBottomSlot;
  public ViewGroup listContainer;
  public RecyclerView tmRecyclerView;
  public RecyclerView legacyRecyclerView;
  public RecyclerView romItemRecyclerView;
  public SelectionDialog tmAdapter;
  public MultiSelectAdapter legacyAdapter;
  public RomItem romItemAdapter;

  public TextView emptyMessageView;
  public TextView tmHintText;
  public TextView titleText;

  public View confirmBar;
  public View tmBottomBar;
  public View deleteModeBar;
  public View tmDeleteBar;
  public View tmDeleteButton;
  public View skillPickerButton;
  public View tmConfirmButton;
  public View legacyActionView;
  public View legacyDeleteButton;
  public View spinnerButton;

  public RomOffsetInfoView romOffsetInfoView;

  public SpinnerDialog2 spinnerDialog;
  public PickerDialog pickerDialog;
  public FilterDialog filterDialog;
  /**
   * Named as a provider, but it is shown with the checked upgrade items and reports the user's new
   * list to onTmPickerDone.
   */
  public PokeSettingsDialog tmListProvider;

  /**
   * Set on the first bindSkills so that the move table is handed to the two list adapters only
   * once.
   */
  public boolean skillsLoaded = false;

  /**
   * The group last bound. While it is non-null, an unforced bindSkills is ignored, and
   * hasSelection returns false until it is set.
   */
  public SelectionGroup skillPanelState;

  private void onTmDeleteClick(View v) {
    // A dimmed button (alpha 0.6) swallows the click. The same alpha check gates every other
    // button handler.
    if (tmDeleteButton.getAlpha() != 1F) return;
    enterDeleteMode(tmAdapter);
  }

  private void onSkillPickerClick(View v) {
    if (skillPickerButton.getAlpha() != 1F) return;
    filterDialog.show();
  }

  private void onFilterItemPicked(View v) {
    PackedCoordinate selectedItem = filterDialog.getCoordinate();
    tmAdapter.addItem(selectedItem);
    // After an add the list has at least one entry, so the empty hint is hidden and the delete and
    // confirm buttons are re-enabled.
    setTmBottomBar(false);
  }

  private void onTmConfirmClick(View v) {
    if (tmConfirmButton.getAlpha() != 1F) return;
    tmListProvider.show(tmAdapter.getCheckedItems());
  }

  /**
   * Replaces the whole upgrade list with the dialog's result. An empty result switches back to the
   * hint and dimmed buttons.
   */
  private void onTmPickerDone(View v) {
    List<PackedCoordinate> result = tmListProvider.getSelectedItems();
    tmAdapter.setItems(result);
    if (tmAdapter.getDataSize() == 0) {
      setTmBottomBar(true);
      return;
    }
    setTmBottomBar(false);
  }

  private void onLegacyDeleteClick(View v) {
    if (legacyDeleteButton.getAlpha() != 1F) return;
    enterDeleteMode(legacyAdapter);
  }

  private void onSpinnerClick(View v) {
    if (spinnerButton.getAlpha() != 1F) return;
    spinnerDialog.show();
  }

  private void onSpinnerPick(View v) {
    OptionItem selectedItem = spinnerDialog.getOption();
    legacyAdapter.addNewItem(selectedItem);
    // An added option leaves the inherited list non-empty, so its empty message is hidden.
    setConfirmBarVisible(false);
  }

  private void onLegacyActionClick(View v) {
    if (legacyActionView.getAlpha() != 1F) return;
    pickerDialog.showWithItems(legacyAdapter.getItems());
  }

  /**
   * Same flow as onTmPickerDone, but for the inherited list: an empty result shows the empty
   * message and dims that list's buttons.
   */
  private void onLegacySkillsChanged(View v) {
    List<OptionItem> selectedItems = pickerDialog.getSelectedItems();
    legacyAdapter.setItems(selectedItems);
    if (legacyAdapter.size() == 0) {
      setConfirmBarVisible(true);
      return;
    }
    setConfirmBarVisible(false);
  }

  private void onDeleteCancelClick(View v) {
    hideDeletePanels();
  }

  /**
   * Commits removals first, then posts the UI refresh so the sizes it reads come after the
   * removals and the current click has finished.
   */
  private void onRefreshClick(View v) {
    finishSelections();
    tmRecyclerView.post(() -> updateConfirmState());
  }

  /**
   * Moves each sticky child between its slot in the scroll content and a placeholder. When the
   * user scrolls past a slot, its child moves to the placeholder, and it moves back when the user
   * scrolls up again. Each branch acts only when its source still holds the child, so repeated
   * scroll events cause no duplicate moves.
   */
  private void onScrollChanged(NestedScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
    if (scrollY >= stickyTopSlot.getTop()) {
      if (stickyTopSlot.getChildCount() > 0) {
        View child = stickyTopSlot.getChildAt(0);
        ViewGroup.LayoutParams slotParams = stickyTopSlot.getLayoutParams();
        // Freezes a wrap-content slot at its measured height before emptying it, so the space
        // stays reserved and the content below does not jump up.
        if (slotParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
          slotParams.height = stickyTopSlot.getMeasuredHeight();
        }
        stickyTopSlot.removeViewAt(0);
        stickyTopPlaceholder.addView(child);
      }
    } else {
      if (stickyTopPlaceholder.getChildCount() > 0) {
        View child = stickyTopPlaceholder.getChildAt(0);
        stickyTopPlaceholder.removeViewAt(0);
        stickyTopSlot.addView(child);
      }
    }

    // The bottom child detaches one slot-height early. For example, with top 900 and measured
    // height 60, it moves once scrollY reaches 840.
    if (scrollY >= stickyBottomSlot.getTop() - stickyBottomSlot.getMeasuredHeight()) {
      if (stickyBottomSlot.getChildCount() > 0) {
        View child = stickyBottomSlot.getChildAt(0);
        ViewGroup.LayoutParams slotParams = stickyBottomSlot.getLayoutParams();
        if (slotParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
          slotParams.height = stickyBottomSlot.getMeasuredHeight();
        }
        stickyBottomSlot.removeViewAt(0);
        stickyFooterPlaceholder.addView(child);
      }
    } else {
      if (stickyFooterPlaceholder.getChildCount() > 0) {
        View child = stickyFooterPlaceholder.getChildAt(0);
        stickyFooterPlaceholder.removeViewAt(0);
        stickyBottomSlot.addView(child);
      }
    }
  }

  /**
   * Returns true and closes the delete panels when either list is in selection mode. Otherwise the
   * back press is passed on.
   */
  @Override
  public boolean onBackPressed() {
    SelectionDialog selectionAdapter = tmAdapter;
    if (selectionAdapter != null && selectionAdapter.isSelectMode()) {
      hideDeletePanels();
      return true;
    }
    MultiSelectAdapter legacyList = legacyAdapter;
    if (legacyList != null && legacyList.isCheckMode()) {
      hideDeletePanels();
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public void initViews(@Nullable Bundle savedInstanceState) {
    inflateView(R.layout.speciesskillfragment);

    bindViews();

    NestedScrollView scrollContainer = findView(R.id.speciesskillview_scroll);

    tmRecyclerView = findView(R.id.tm_list_container);
    tmRecyclerView.setLayoutManager(createLayoutManager());
    tmAdapter = new SelectionDialog(activity);
    tmRecyclerView.setAdapter(tmAdapter);

    legacyRecyclerView = findView(R.id.inherited_list_container);
    legacyRecyclerView.setLayoutManager(createLayoutManager());
    legacyAdapter = new MultiSelectAdapter(activity);
    legacyRecyclerView.setAdapter(legacyAdapter);

    romItemRecyclerView = findView(R.id.speciesskillview_list_enemyitem);
    romItemRecyclerView.setLayoutManager(createLayoutManager());
    romItemAdapter = new RomItem(activity);
    romItemRecyclerView.setAdapter(romItemAdapter);

    EmptyHolder.setOnClick(tmDeleteButton, v -> onTmDeleteClick(v));
    EmptyHolder.setOnClick(skillPickerButton, v -> onSkillPickerClick(v));
    filterDialog.setConfirmListener(v -> onFilterItemPicked(v));
    EmptyHolder.setOnClick(tmConfirmButton, v -> onTmConfirmClick(v));
    tmListProvider.setConfirmListener(v -> onTmPickerDone(v));
    EmptyHolder.setOnClick(legacyDeleteButton, v -> onLegacyDeleteClick(v));
    EmptyHolder.setOnClick(spinnerButton, v -> onSpinnerClick(v));
    spinnerDialog.setListener(v -> onSpinnerPick(v));
    EmptyHolder.setOnClick(legacyActionView, v -> onLegacyActionClick(v));
    pickerDialog.setListener(v -> onLegacySkillsChanged(v));
    EmptyHolder.setOnClick(findView(R.id.speciesskillview_delete_cancel), v -> onDeleteCancelClick(v));
    EmptyHolder.setOnClick(findView(R.id.speciesskillview_confirm_refresh), v -> onRefreshClick(v));

    // The cast picks the NestedScrollView listener type for the lambda.
    scrollContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldX, oldY) -> onScrollChanged(view, scrollX, scrollY, oldX, oldY));
  }

  /**
   * Vertical scrolling is turned off so that each list scrolls with the outer NestedScrollView
   * instead of on its own.
   */
  public final RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(this.activity) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
  }

  /**
   * The null check covers calls made before initViews has created the adapters. legacyAdapter is
   * created in the same pass, so it is not checked separately.
   */
  public final void hideDeletePanels() {
    if (tmAdapter == null) return;

    if (tmAdapter.isSelectMode()) {
      tmAdapter.setSelectMode(false);
    }

    if (legacyAdapter.isCheckMode()) {
      legacyAdapter.setCheckMode(false);
    }

    deleteModeBar.setVisibility(View.GONE);
    // Restores button alphas from the list sizes. For example, an empty upgrade list brings back
    // delete and confirm at 0.6, so they stay disabled, while the add buttons always return to 1.
    tmDeleteButton.setAlpha(tmAdapter.getDataSize() == 0 ? 0.6F : 1F);
    tmConfirmButton.setAlpha(tmAdapter.getDataSize() == 0 ? 0.6F : 1F);
    skillPickerButton.setAlpha(1F);
    legacyDeleteButton.setAlpha(legacyAdapter.size() == 0 ? 0.6F : 1F);
    legacyActionView.setAlpha(legacyAdapter.size() != 0 ? 1F : 0.6F);
    spinnerButton.setAlpha(1F);

    activity.setDeleteMode(false);
    tmBottomBar.setVisibility(View.GONE);
    tmDeleteBar.setVisibility(View.GONE);
    confirmBar.setVisibility(View.GONE);
  }

  /**
   * Rebuilds the offset display from scratch: reset clears earlier entries, three labelled offsets
   * are read from the activity, and refresh redraws.
   */
  public final void updateInfoView() {
    RomOffsetInfoView infoView = romOffsetInfoView;
    infoView.reset();
    infoView.addOffset("升级技能数据", activity.getLevelUpMovesOffset());
    infoView.addOffset("遗传技能数据", activity.getEggMovesOffset());
    infoView.addOffset("可使用技能机器数据", activity.getTmCompatibilityOffset());
    infoView.refresh();
  }

  /**
   * Despite the name, this toggles the inherited list's empty state. When true, it hides the list
   * container, shows the empty message and dims the list's delete and action buttons. When false,
   * it does the reverse.
   */
  public final void setConfirmBarVisible(boolean visible) {
    if (visible) {
      listContainer.setVisibility(View.GONE);
      emptyMessageView.setVisibility(View.VISIBLE);
      legacyDeleteButton.setAlpha(0.6F);
      legacyActionView.setAlpha(0.6F);
    } else {
      listContainer.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the message's space in the layout.
      emptyMessageView.setVisibility(View.INVISIBLE);
      legacyDeleteButton.setAlpha(1F);
      legacyActionView.setAlpha(1F);
    }
  }

  /**
   * When true, it shows the upgrade list's empty hint and dims its delete and confirm buttons.
   * When false, it hides the hint and enables both.
   */
  public final void setTmBottomBar(boolean visible) {
    if (visible) {
      tmHintText.setVisibility(View.VISIBLE);
      tmDeleteButton.setAlpha(0.6F);
      tmConfirmButton.setAlpha(0.6F);
    } else {
      tmHintText.setVisibility(View.GONE);
      tmDeleteButton.setAlpha(1F);
      tmConfirmButton.setAlpha(1F);
    }
  }

  /**
   * Caches all view references and creates the four dialogs. The button handlers rely on every
   * field set here being non-null.
   */
  public final void bindViews() {
    listContainer = findView(R.id.speciesskillview_listcontainer_msg);
    emptyMessageView = findView(R.id.speciesskillview_listcontainer_noitem_msg);
    tmHintText = findView(R.id.speciesskillview_addterm_item_empty_msg);
    tmDeleteButton = findView(R.id.speciesskillview_tm_delete);
    skillPickerButton = findView(R.id.speciesskillview_tm_add);
    tmConfirmButton = findView(R.id.speciesskillview_tm_confirm);
    legacyActionView = findView(R.id.speciesskillview_inherited_action);
    legacyDeleteButton = findView(R.id.speciesskillview_inherited_delete);
    spinnerButton = findView(R.id.speciesskillview_inherited_add);
    tmDeleteBar = findView(R.id.speciesskillview_tm_delete_box);
    confirmBar = findView(R.id.speciesskillview_inherited_add_box);
    tmBottomBar = findView(R.id.speciesskillview_tm_absttom);
    deleteModeBar = findView(R.id.speciesskillview_delete_top);
    titleText = findView(R.id.speciesskillview_inherited_text);
    romOffsetInfoView = findView(R.id.speciesskillview_address);
    stickyTopSlot = findView(R.id.speciesskillview_tm_absttom_topvv);
    stickyTopPlaceholder = findView(R.id.speciesskillview_tm_absttom_topv);
    stickyBottomSlot = findView(R.id.speciesskillview_inherited_add_box_topvv);
    stickyFooterPlaceholder = findView(R.id.speciesskillview_inherited_add_box_topv);

    filterDialog = new FilterDialog(activity);
    spinnerDialog = new SpinnerDialog2(activity);
    tmListProvider = new PokeSettingsDialog(activity);
    pickerDialog = new PickerDialog(activity);
  }

  /**
   * Only the branch matching the adapter's type runs, and it sets the list's selection mode, its
   * title and its own bar. Then every button is dimmed to 0.6, so no add, delete or confirm works
   * until hideDeletePanels restores them.
   */
  public final void enterDeleteMode(BaseListAdapter<?> adapter) {
    if (adapter instanceof SelectionDialog) {
      ((SelectionDialog) adapter).setSelectMode(true);
      titleText.setText("请选择要删除的升级技能");
      tmDeleteBar.setVisibility(View.VISIBLE);
    }
    if (adapter instanceof MultiSelectAdapter) {
      ((MultiSelectAdapter) adapter).setCheckMode(true);
      titleText.setText("请选择要删除的遗传技能");
      confirmBar.setVisibility(View.VISIBLE);
    }
    deleteModeBar.setVisibility(View.VISIBLE);
    tmDeleteButton.setAlpha(0.6F);
    skillPickerButton.setAlpha(0.6F);
    tmConfirmButton.setAlpha(0.6F);
    legacyDeleteButton.setAlpha(0.6F);
    legacyActionView.setAlpha(0.6F);
    spinnerButton.setAlpha(0.6F);
    activity.setDeleteMode(true);
    tmBottomBar.setVisibility(View.VISIBLE);
  }

  /**
   * Clears the selection state of both lists without replacing their items, then refreshes the
   * offset display.
   */
  public void resetSelections() {
    tmAdapter.clearSelection();
    legacyAdapter.resetState();
    updateInfoView();
  }

  /**
   * Applies the pending removals only for a list that is actually in selection mode.
   */
  public final void finishSelections() {
    if (tmAdapter.isSelectMode()) {
      tmAdapter.finishSelection();
    }
    if (legacyAdapter.isCheckMode()) {
      legacyAdapter.removeChecked();
    }
  }

  /**
   * Closes delete mode, then recomputes both empty states from the lists' sizes after the
   * removals.
   */
  private void updateConfirmState() {
    hideDeletePanels();
    setTmBottomBar(tmAdapter.getDataSize() == 0);
    setConfirmBarVisible(legacyAdapter.size() == 0);
  }

  /**
   * A null group is ignored. An unforced call is also ignored once a group is bound. The move list
   * is handed to the dialogs on every accepted call, but to the adapters only the first time.
   */
  public void bindSkills(SelectionGroup skillGroup, boolean forceUpdate) {
    if (skillGroup == null) return;
    if (!forceUpdate && skillPanelState != null) return;

    skillPanelState = skillGroup;

    if (!skillsLoaded) {
      skillsLoaded = true;
      tmAdapter.setMoveTable(activity.getMoveListInternal());
      legacyAdapter.setRichItems(activity.getMoveListInternal());
    }

    filterDialog.setItems(activity.getMoveListInternal());
    spinnerDialog.setItems(activity.getMoveListInternal());
    tmListProvider.setItems(activity.getMoveListInternal());
    pickerDialog.setItems(activity.getMoveListInternal());

    List<PackedCoordinate> tmSkills = skillPanelState.getCoordinates();
    List<OptionItem> legacySkills = skillPanelState.getOptions();

    // Selection state is cleared before the new items are set, so no selection carries over from
    // the previous group.
    tmAdapter.clearSelection();
    tmAdapter.setItems(tmSkills);
    legacyAdapter.resetState();
    legacyAdapter.setItems(legacySkills);
    setConfirmBarVisible(legacySkills.size() == 0);
    setTmBottomBar(tmSkills.size() == 0);
    romItemAdapter.setItems(skillPanelState.getCallbacks());

    updateInfoView();
  }

  /**
   * Reports pending user changes: a selection in the upgrade list, a modified inherited list, or a
   * checked item in the bound group itself.
   */
  public boolean hasSelection() {
    if (skillPanelState == null) return false;
    if (tmAdapter.hasSelection()) {
      return true;
    } else if (legacyAdapter.isModified()) {
      return true;
    } else {
      return skillPanelState.hasCheckedItem();
    }
  }

  /**
   * Builds a new group from the adapters' current contents, so later edits in the UI do not change
   * a group returned earlier.
   */
  public SelectionGroup buildSelectionGroup() {
    return new SelectionGroup(tmAdapter.getCheckedItems(), legacyAdapter.getItems(), romItemAdapter.getItems());
  }
}
