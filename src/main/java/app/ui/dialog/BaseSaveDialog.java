/*
 * Shows a progress dialog that lists text rows while work runs and then shows a result. Callers
 * append rows with addItem and finish with showResult. Each append records the new row's index in
 * selectedIndices and flips a hidden SeekBar. The bar's change listener then notifies the adapter
 * from the index TileSet.minInt picks to the end, scrolls to the last row and clears the set.
 * While loading, touches on the block view are swallowed and the close view is hidden; showResult
 * restores both. Subclasses supply a layout holding the views looked up in onCreate, and may
 * override the size ratios.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.FastScrollRecyclerView;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.ui.base.BaseDialog2;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.util.fn.compare.TileSet;
import app.app.core.core.core.activity.DensityUtils;
import app.assets.io.RomAccessor;

public abstract class BaseSaveDialog extends BaseDialog2 {

  public final int layoutRes;

  public final Set<Integer> selectedIndices = new CopyOnWriteArraySet<>();
  public FastScrollRecyclerView recyclerView;
  public TextChangedDefaults adapter;
  public View actionButton;

  public View.OnClickListener actionListener = null;
  public View closeButton;
  public TextView titleView;
  public LottieAnimationView loadingView;

  /**
   * Base title: show appends one suffix and showResult another, so setTitle must run before show
   * to affect both.
   */
  public String title = "文件保存";

  public BaseSaveDialog(Context context, int layoutId) {
    super(context);
    this.layoutRes = layoutId;
  }

  private void onActionClick(View v) {
    if (actionListener != null) {
      actionListener.onClick(v);
    }
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  public SeekBar progressBar;
  public View touchBlocker;

  @Override
  public void dismiss() {
    super.dismiss();
    hideLoading();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(layoutRes);

    Window window = getWindow();

    WindowManager.LayoutParams params = window.getAttributes();
    // Size is a fraction of the real screen; with the default ratios a 1080×2400 screen gives an
    // 864×1440 window, with the casts truncating.
    params.width = (int) (DensityUtils.getRealScreenWidth(context) * getWidthRatio());
    params.height = (int) (DensityUtils.getRealScreenHeight(context) * getHeightRatio());
    window.setAttributes(params);
    // The back key does not cancel, so closing goes through the close view or an explicit dismiss.
    setCancelable(false);

    // Hidden seek bar: toggling its progress refreshes the changed list rows.
    progressBar = new SeekBar(context);
    // At 1×1 and invisible the bar stays in the hierarchy unseen; with max 1 its progress is only
    // 0 or 1, so each toggle is a change.
    progressBar.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    progressBar.setVisibility(View.INVISIBLE);
    progressBar.setMax(1);
    ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
    content.addView(progressBar);
    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (selectedIndices.isEmpty()) {
          return;
        }
        int index = TileSet.minInt(selectedIndices);
        // A negative index is clamped to 0 so the range start is never below the first row.
        if (index < 0) {
          index = 0;
        }
        // The item count is passed as the range length so every row from index onward is rebound.
        adapter.notifyItemRangeChanged(index, adapter.getItemCount());
        recyclerView.scrollToLastItemLater();
        // Cleared so the next pass only covers rows added after this one.
        selectedIndices.clear();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // The layout must define iv_close, block, action, title, loading and list; a missing view
    // makes the listener calls here throw.
    closeButton = findViewById(R.id.iv_close);
    closeButton.setOnClickListener(this::onCloseClick);
    touchBlocker = findViewById(R.id.block);
    actionButton = findViewById(R.id.action);
    titleView = findViewById(R.id.title);
    loadingView = findViewById(R.id.loading);
    recyclerView = findViewById(R.id.list);
    adapter = new TextChangedDefaults(context);
    recyclerView.setAdapter(adapter);
    // With no animator, range changes rebind rows in place without change animations.
    recyclerView.setItemAnimator(null);
    actionButton.setOnClickListener(this::onActionClick);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void show() {
    // super.show runs onCreate on the first call, so the views used below exist by then.
    super.show();

    if (titleView != null) {
      titleView.setText(title + "中");
      setCloseVisible(false);
    }
    showLoading();
  }

  public void setActionListener(View.OnClickListener listener) {
    actionListener = listener;
  }

  public void saveToFile(File output) {
    StringBuilder builder = new StringBuilder();
    // Each row's text gets a trailing newline, e.g. rows "a","b" give "a\nb\n"; the empty row
    // showResult adds becomes a blank line.
    adapter.forEachItem(holder -> {
      builder.append(holder.text);
      builder.append("\n");
    });

    RomAccessor.writeText(output, builder.toString());
  }

  public String getTitle() {
    return title;
  }

  public void showDefaultResult(boolean success) {
    showResult(success, "成功", "失败");
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setCloseVisible(boolean visible) {
    closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public void showSuccessText(String title) {
    showResult(true, title, "失败");
  }

  public final void showLoading() {
    setTouchPassThrough(false);
    loadingView.setVisibility(View.VISIBLE);
    loadingView.ఏཷౠংৎழ();
  }

  public void clearItems() {
    // recyclerView is set in onCreate; this return keeps a call made before it from reaching a
    // null adapter.
    if (recyclerView == null) {
      return;
    }
    List<EmptyHolder> items = adapter.getItems();
    items.clear();
    actionButton.setVisibility(View.GONE);
    toggleProgress();
  }

  public final void toggleProgress() {
    // Flips between 0 and 1; setting a different value makes the bar call onProgressChanged.
    int progress = progressBar.getProgress();
    if (progress == 0) {
      progress = 1;
    } else {
      progress = 0;
    }
    progressBar.setProgress(progress);
  }

  @SuppressLint("ClickableViewAccessibility")
  public final void setTouchPassThrough(boolean passthrough) {
    if (passthrough) {
      touchBlocker.setOnTouchListener(null);
    } else {
      // A listener returning true consumes every event, so views under the block view get no
      // touches; removing it lets them through.
      touchBlocker.setOnTouchListener((v, event) -> true);
    }
  }

  public final void hideLoading() {
    loadingView.ฃღঃႣఘᢈ();
    loadingView.setVisibility(View.GONE);
  }

  public void addItem(CharSequence text) {
    EmptyHolder holder = new EmptyHolder(text, false);
    List<EmptyHolder> items = adapter.getItems();

    // The current size is the new row's index when no trailing row is removed, e.g. 3 rows record
    // 3.
    selectedIndices.add(items.size());

    if (items.isEmpty()) {
      items.add(holder);
    } else {
      EmptyHolder laster = items.get(items.size() - 1);
      // A trailing row whose loading flag is set is replaced by the new row instead of staying
      // before it.
      if (laster.loading) {
        items.remove(items.size() - 1);
      }
      items.add(holder);
    }

    toggleProgress();
  }

  public boolean isListEmpty() {
    return adapter.isEmpty();
  }

  public void onSuccess() {
    showDefaultResult(true);
  }

  public float getWidthRatio() {
    return 0.8f;
  }

  public float getHeightRatio() {
    return 0.6f;
  }

  @SuppressLint("SetTextI18n")
  public void showResult(boolean success, String successTitle, String failTitle) {
    // Does nothing once the dialog is no longer showing, e.g. after dismiss.
    if (!isShowing()) {
      return;
    }
    setTouchPassThrough(true);
    hideLoading();
    titleView.setText(title + (success ? successTitle : failTitle));
    setCloseVisible(true);
    // The action button appears only when a listener was set.
    actionButton.setVisibility(actionListener == null ? View.GONE : View.VISIBLE);
    addItem("");
    // The second flip starts another refresh pass, which returns early when no index was recorded
    // since the first.
    toggleProgress();
  }

  public static class EmptyHolder {
    public final CharSequence text;
    public final boolean loading;

    public EmptyHolder(CharSequence text, boolean loading) {
      this.text = text;
      this.loading = loading;
    }
  }

  /**
   * Binds each row's text; item_task's root must be a TextView because itemView is cast to one.
   */
  public static class TextChangedDefaults extends BaseListAdapter<EmptyHolder> {

    public TextChangedDefaults(Context context) {
      super(context, R.layout.item_task);
    }

    @Override
    public void bindItem(SparseViewHolder holder, EmptyHolder item, int index) {
      TextView textView = (TextView) holder.itemView;
      textView.setText(item.text);
    }
  }

}
