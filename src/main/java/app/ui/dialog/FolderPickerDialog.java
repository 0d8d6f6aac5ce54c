/*
 * Shows a dialog listing saved pages grouped into titled folders in an expandable list. The
 * folders load on a background thread while an icon spins. Tapping a page passes it to the
 * listener and closes the dialog; a long press opens an editor for that page, and two buttons open
 * the editor or a menu dialog for a new page. On confirm, the page is filed into the folder whose
 * title equals its label, with a folder created if none matches, and it is saved through TileSet.
 * The list is then refreshed and the changed row is notified in a later post. selectedIndex and
 * pageIndex record which entry the editor was opened for, and they decide how save and cancel
 * rework the folder list.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.RomPicFavoritesSortActivity;

import java.util.ArrayList;
import java.util.List;

import app.activity.TileCodec;
import app.tree.adapter.SparseViewHolder;
import app.tree.ui.list.adapter.BaseListAdapter;
import app.util.NumberUtils;
import app.util.VibratorHelper;
import app.util.ListUtils;
import app.ui.base.MainThread;
import app.ui.base.BaseDialog2;
import app.cache.model.page.Chapter;
import app.cache.model.page.Page;
import app.evolution.custom.util.rom.pic.TileSet;

public class FolderPickerDialog extends BaseDialog2 {
   public FolderListener listener;

   public final ActivityNLZ activity;
   public RecyclerView recyclerView;
   public List<Chapter> folders = new ArrayList<>();
   /**
    * Folder index of the page open in the editor, or -1 when the editor was opened for a new page;
    * set by showEditor and read by onEditorSave and updateAdapter.
    */
   public int selectedIndex = -1;
   /**
    * Position of the edited page inside that folder, or -1 for a new page.
    */
   public int pageIndex = -1;
   public FolderPickerDialog.FolderAdapter adapter;
   public ColorPtrDialog colorPtrDialog;
   public ColorSchemeDialog editorDialog;
   public View refreshIcon;

   public FolderPickerDialog(ActivityNLZ activity) {
      super(activity);
      this.activity = activity;
   }

   /**
    * Runs when the menu dialog confirms: the collected page goes to the end of the folder titled
    * with its label, and a new folder is appended when no title matches.
    */
   private void applyMenuChoice() {
      Page page = this.colorPtrDialog.collectPage();
      int folderIndex = ListUtils.findIndex(this.folders, candidate -> page.label.equals(candidate.getTitle()));
      Chapter folder;
      if (folderIndex == -1) {
         folderIndex = this.folders.size();
         folder = new Chapter(page.label);
         this.folders.add(folder);
      } else {
         folder = this.folders.get(folderIndex);
      }

      // Read before addPage so it equals the new child's index; a folder holding 3 pages gets the
      // page at child 3.
      int pagePosition = folder.getCount();
      folder.addPage(page);
      TileSet.savePage(page);
      this.adapter.setItems(this.folders);
      this.postNotifyItemChanged(folderIndex, pagePosition);
      this.colorPtrDialog.dismiss();
   }

   /**
    * Runs off the UI thread; the adapter update and the animator stop are posted to the
    * RecyclerView so they happen on the UI thread.
    */
   private void loadFolders(ObjectAnimator animator) {
      this.folders = TileSet.loadChapters(this.activity.rom);
      this.recyclerView.post(() -> this.onLoadFinished(animator));
   }

   private void notifyItemChanged(int groupPosition, int childPosition) {
      this.adapter.notifyChildChanged(groupPosition, childPosition, null);
   }

   private void onAddFolderClick(View view) {
      this.showEditor((Page)null, -1, -1);
   }

   private void onCloseClick(View view) {
      this.dismiss();
   }

   /**
    * There are three cases: a new page (selectedIndex -1) is appended to the folder matching its
    * label; an edited page whose label still matches its folder replaces itself in place;
    * otherwise it moves to the matching folder, and its old folder is dropped if left empty.
    */
   private void onEditorSave() {
      Page page = this.editorDialog.buildPage();
      boolean folderEmptied = false;
      int pagePosition = this.pageIndex;
      int folderIndex = ListUtils.findIndex(this.folders, candidate -> page.label.equals(candidate.getTitle()));
      Chapter folder;
      if (this.selectedIndex == -1) {
         if (folderIndex == -1) {
            folderIndex = this.folders.size();
            folder = new Chapter(page.label);
            this.folders.add(folder);
         } else {
            folder = this.folders.get(folderIndex);
         }

         pagePosition = folder.getCount();
         folder.addPage(page);
      } else if (this.selectedIndex == folderIndex) {
         // The label still names the same folder, so the page keeps its slot and pageIndex stays
         // the notified child.
         this.folders.get(folderIndex).setPage(this.pageIndex, page);
      } else {
         folder = this.folders.get(this.selectedIndex);
         // detach the page from its previous folder
         folder.removePage(this.pageIndex);
         // Removing the old folder waits until the page is filed, so selectedIndex and folderIndex
         // still refer to the unshifted list here.
         folderEmptied = folder.getCount() == 0;
         if (folderIndex == -1) {
            folderIndex = this.folders.size();
            folder = new Chapter(page.label);
            this.folders.add(folder);
         } else {
            folder = this.folders.get(folderIndex);
         }

         pagePosition = folder.getCount();
         folder.addPage(page);
      }

      // Removing the emptied folder shifts later folders down by one, so folderIndex is looked up
      // again by title; moving the only page of folder 1 into folder 3 leaves the target at index
      // 2.
      if (folderEmptied) {
         this.folders.remove(this.selectedIndex);
         folderIndex = ListUtils.findIndex(this.folders, candidate -> page.label.equals(candidate.getTitle()));
      }

      TileSet.savePage(page);
      this.adapter.setItems(this.folders);
      this.postNotifyItemChanged(folderIndex, pagePosition);
      this.editorDialog.dismiss();
   }

   /**
    * The dialog is dismissed before the listener runs, and the listener gets the page read from
    * the adapter at those positions.
    */
   private void onFolderChosen(int groupPosition, int childPosition) {
      Page page = this.adapter.getChild(groupPosition, childPosition);
      this.dismiss();
      if (this.listener != null) {
         this.listener.onPageChosen(groupPosition, childPosition, page);
      }

   }

   private void onLoadFinished(ObjectAnimator animator) {
      this.adapter.setItems(this.folders);
      animator.cancel();
      this.refreshIcon.setVisibility(View.GONE);
   }

   private void onPageClick(int groupPosition, int childPosition) {
      VibratorHelper.vibrate();
      Page page = this.adapter.getChild(groupPosition, childPosition);
      this.showEditor(page, groupPosition, childPosition);
   }

   private void onShowMenuClick(View view) {
      this.showMenu();
   }

   /**
    * The sort screen receives the current list and hands back a reordered one through the
    * callback, which replaces both folders and the adapter contents.
    */
   private void onSortClick(View view) {
      RomPicFavoritesSortActivity.start(this.activity, this.folders, list -> this.setFolders(list));
   }

   /**
    * Posting defers the child notification to a later pass of the UI thread's queue, after the
    * setItems call that precedes each use.
    */
   public final void postNotifyItemChanged(int groupPosition, int childPosition) {
      this.recyclerView.post(() -> this.notifyItemChanged(groupPosition, childPosition));
   }

   private void setFolders(List sortedFolders) {
      this.folders = sortedFolders;
      this.adapter.setItems(sortedFolders);
   }

   /**
    * Seeds a page with start values from the activity, formatted as integers, and with the size in
    * 8-pixel tiles; a 64 by 32 image gives version 8 and revision 4 by integer division. The menu
    * dialog is built once and reused, with its confirm routed to applyMenuChoice.
    */
   public final void showMenu() {
      Page page = new Page("");
      page.type = "";
      page.label = "";
      page.text = "";
      page.layout = NumberUtils.formatInt(this.activity.getImageStart());
      page.tag = NumberUtils.formatInt(this.activity.getPaletteStart());
      page.version = this.activity.getImageWidth() / 8;
      page.revision = this.activity.getImageHeight() / 8;
      page.bits = this.activity.getColorMode();
      if (this.colorPtrDialog == null) {
         this.colorPtrDialog = new ColorPtrDialog(this.activity);
         this.colorPtrDialog.setOnConfirm(() -> this.applyMenuChoice());
      }

      this.colorPtrDialog.show(page);
   }

   public final void showEditor(Page page, int groupPosition, int childPosition) {
      // Positions are stored before the dialog appears, so a later save or cancel knows which
      // entry it acts on.
      this.selectedIndex = groupPosition;
      this.pageIndex = childPosition;
      if (this.editorDialog == null) {
         this.editorDialog = new ColorSchemeDialog(this.activity);
         // Cancelling removes the page at the stored positions, deletes it through TileSet and
         // drops its folder if that left it empty.
         this.editorDialog.setCancelAction(() -> this.updateAdapter());
         this.editorDialog.setCallback(this.activity::testAddressFormula);
         this.editorDialog.setConfirmAction(() -> this.onEditorSave());
      }

      // a new, blank page sized from the current image
      if (page == null) {
         page = new Page("");
         page.type = "";
         page.label = "";
         page.text = "";
         page.layout = "";
         page.tag = "";
         page.version = this.activity.getImageWidth() / 8;
         page.revision = this.activity.getImageHeight() / 8;
         page.bits = this.activity.getColorMode();
      }

      this.editorDialog.showPage(page);
   }

   /**
    * Does nothing until onCreate has set the RecyclerView. The spinning icon's animator is handed
    * to the load so onLoadFinished can cancel it and hide the icon.
    */
   public final void startLoadingAnimation() {
      if (this.recyclerView != null) {
         ObjectAnimator animator = TileCodec.rotate(this.refreshIcon, 800L, 0F, 360F, -1, true);
         MainThread.runInBackground(() -> this.loadFolders(animator));
      }
   }

   /**
    * Relies on selectedIndex and pageIndex pointing at an existing page; folders.remove takes the
    * int index here, not an element.
    */
   private void updateAdapter() {
      Chapter folder = this.folders.get(this.selectedIndex);
      Page page = folder.removePage(this.pageIndex);
      TileSet.deletePage(page);
      if (folder.getCount() == 0) {
         this.folders.remove(this.selectedIndex);
      }

      this.adapter.setItems(this.folders);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131427518);
      this.setWidthRatio(0.6D);
      this.recyclerView = this.findViewById(2131232038);
      this.refreshIcon = this.findViewById(2131231814);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
      this.adapter = new FolderPickerDialog.FolderAdapter(this.context);
      this.recyclerView.setAdapter(this.adapter);
      // A tap picks a page and closes the dialog, while a long press opens that page in the
      // editor.
      this.adapter.setOnChildClickListener((groupPosition, childPosition) -> this.onFolderChosen(groupPosition, childPosition));
      this.adapter.setLongClickListener((groupPosition, childPosition) -> this.onPageClick(groupPosition, childPosition));
      this.findViewById(2131231534).setOnClickListener(view -> this.onAddFolderClick(view));
      this.findViewById(2131231535).setOnClickListener(view -> this.onShowMenuClick(view));
      this.findViewById(2131231546).setOnClickListener(view -> this.onCloseClick(view));
      this.findViewById(2131231587).setOnClickListener(view -> this.onSortClick(view));
      // Loading starts only after the views and adapter exist, because loadFolders and
      // onLoadFinished use them.
      this.startLoadingAnimation();
   }

   public void setListener(FolderPickerDialog.FolderListener listener) {
      this.listener = listener;
   }

   public interface FolderListener {
      void onPageChosen(int groupPosition, int childPosition, Page page);
   }

   /**
    * A two-level adapter with folders as groups and their pages as children; groups show the
    * folder title and children show the page text.
    */
   public static class FolderAdapter extends BaseListAdapter<Chapter, Page> {
      public FolderAdapter(Context context) {
         super(context, new ArrayList(), 2131427632, 2131427633);
      }

      @Override
      public void bindChild(SparseViewHolder holder, Page page, int groupPosition, int childPosition) {
         ((TextView)holder.findView(R.id.tv_widget_template_name)).setText(page.text);
      }

      @Override
      public void bindGroup(@NonNull SparseViewHolder holder, Chapter folder, int groupPosition) {
         ((TextView)holder.findView(R.id.tv_widget_template_name)).setText(folder.getTitle());
         // The arrow sits at 0 degrees for an expanded folder and at 270 for a collapsed one.
         holder.findView(R.id.iv_folder_picker_arrow).setRotation(folder.isExpanded() ? 0.0F : 270.0F);
      }

      @Override
      public void onGroupExpandCollapse(@NonNull SparseViewHolder holder, Chapter folder, int groupPosition) {
         // Over 150 ms the arrow turns between 270 and 360 degrees, in a direction set by
         // isExpanded; 360 looks the same as the 0 that bindGroup uses, so a later rebind does not
         // visibly jump.
         float fromDegrees;
         if (folder.isExpanded()) {
            fromDegrees = 270.0F;
         } else {
            fromDegrees = 360.0F;
         }

         float toDegrees;
         if (folder.isExpanded()) {
            toDegrees = 360.0F;
         } else {
            toDegrees = 270.0F;
         }

         TileCodec.rotate(holder.findView(R.id.iv_folder_picker_arrow), 150L, fromDegrees, toDegrees, true);
      }
   }
}
