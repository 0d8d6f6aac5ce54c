/*
 * Binds a list of file entries to RecyclerView rows, each showing a name, an icon or thumbnail,
 * and a check area that depends on the selection mode. onBindViewHolder either does a full bind
 * through bindEntry or, when a String payload is present, a partial bind through partialBind.
 * Missing thumbnails are built on background threads and stored on the entry; refreshThumbnail
 * then posts an "updateThumbnail" partial rebind to the main thread. Selection is kept as a list
 * of path strings: row and check-area taps go through toggleSelection, and addSelected and
 * removeSelected change the list and request "updateCheckBox" rebinds.
 */
package app.editor.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.base.MainThread;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.util.StringUtils;
import app.util.AppHelper;
import app.util.BitmapUtils;
import app.assets.io.FileUtils2;
import app.storage.PathChecker;

/**
 * Rows carry no view types, so every row is inflated from the single layoutRes and bound by the
 * same code.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ItemViewHolder> {
    // 按目录名缓存合成后的文件夹图标
    public static final Map<String, Bitmap> ICON_CACHE = new HashMap<>();
    // 通过文件后缀（或标记名）找对应图标资源id
    public static final Map<String, Integer> ICON_RES_IDS = new HashMap<String, Integer>() {
        {
            // Keys ending in three underscores are marker names used by bindEntry and getIcon for
            // navigation rows, folders, generic files and checkbox states, not file extensions.
            put("button_flag_root___", 2131165576);
            put("button_flag_back___", 2131165577);
            put("button_flag_directory___", 2131165578);
            put("button_flag_file___", 2131165575);
            put("button_button_flag_checkbox_false___", 2131165392);
            put("button_button_flag_checkbox_true___", 2131165393);
            // 后缀
            put("image", 2131165580);
            // Extension keys must be lowercase because bindEntry lowercases the extension before
            // calling getIcon; xls and xlsx share one resource.
            put("gba", 2131165579);
            put("zip", 2131165584);
            put("raw", 2131165581);
            put("bin", 2131165573);
            put("txt", 2131165582);
            put("xls", 2131165583);
            put("xlsx", 2131165583);
            put("csv", 2131165574);
        }
    };
    // 存储当前列表的显示条目数据
    public final List<FileEntry> entries;
    // Context用于获取资源和生成View
    public final Context context;
    // 条目布局资源ID
    public final int layoutRes;
    /**
     * Decoded resource icons for this adapter, keyed by icon name and filled lazily by loadIcon; a
     * name with no resource id is never stored, so its lookup repeats on every call.
     */
    public final Map<String, Bitmap> iconCache = new HashMap<>();
    /**
     * Decides whether the check area shows and is clickable, how a row tap is routed, and whether
     * selecting replaces the previous choice; setSelectionMode also clears the selection.
     */
    public SelectionMode selectionMode;
    // 列表所有已选中的item
    public final List<String> selectedPaths = new ArrayList<>();
    /**
     * Both listeners may stay null; every call site checks before invoking them.
     */
    public OnItemClickListener clickListener;
    public OnItemCheckListener checkListener;

    /**
     * 构造方法
     *
     * @param entries       当前列表的显示条目数据
     * @param context       Context用于获取资源和生成View
     * @param selectionMode 选择模式
     */
    public FileListAdapter(List<FileEntry> entries, Context context, SelectionMode selectionMode) {
        // The layout given here or to the other constructor must contain the ids thumbnail, name,
        // check_area and check_box, because ItemViewHolder looks them up.
        this(entries, context, selectionMode, 2131427549); // 默认布局
    }

    /**
     * 构造方法
     *
     * @param entries       当前列表的显示条目数据
     * @param context       Context用于获取资源和生成View
     * @param selectionMode 选择模式
     * @param layoutRes     布局ID
     */
    public FileListAdapter(List<FileEntry> entries, Context context, SelectionMode selectionMode, int layoutRes) {
        this.entries = entries;
        this.context = context;
        this.layoutRes = layoutRes;
        this.selectionMode = selectionMode;
    }

    /**
     * 子类可重写以提供预加载的图标，默认不提供。
     *
     * @param iconResName 图标资源名
     * @return 预加载的图标，没有则返回 null
     */
    public Bitmap getPreloadedIcon(String iconResName) {
        // Returning null makes getIcon fall through to the resource map and iconCache.
        return null;
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot is required because RecyclerView attaches the row itself;
        // the click listener is set only once per created view, so it reads the position from the
        // tag stored at bind time.
        View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        itemView.setOnClickListener(this::onItemViewClick);
        return new ItemViewHolder(itemView);
    }

    /**
     * Storing the position in the tag on every bind keeps onItemViewClick pointing at the row's
     * current index after recycling.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // 保存位置tag
        holder.itemView.setTag(position);
        // 绑定实体数据
        bindEntry(holder, entries.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a plain notifyItemChanged or a new row, so everything is
        // rebound.
        if (payloads.isEmpty()) {
            // 如果没有 payload，退回完整绑定
            onBindViewHolder(holder, position);
        } else {
            // 保存位置tag
            holder.itemView.setTag(position);
            // 局部更新逻辑
            partialBind(holder, entries.get(position), position, payloads);
        }
    }

    /**
     * 执行局部更新，通过负载标签更新指定类型的条目
     * payloadType:
     * updateThumbnail：仅更新缩略图
     * updateCheckBox：仅更新复选框
     * 其他（如 updateData）：完整绑定
     *
     * @param holder   持有的view
     * @param payloads 执行信息
     */
    public void partialBind(ItemViewHolder holder, FileEntry entry, int position, List<Object> payloads) {
        // Only the first payload is read, so when several notifications are merged, for example
        // updateCheckBox followed by updateThumbnail, only the first change is applied; every
        // payload this class posts is a String.
        String payloadType = (String) payloads.get(0);
        switch (payloadType) {
            case "updateThumbnail": {
                // 仅更新缩略图
                FileEntry newEntry = entries.get(position);
                // When the entry has no bitmap the current image is kept rather than cleared.
                Bitmap bitmap = newEntry.getThumbnail();
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
                break;
            }
            case "updateCheckBox": {
                View checkArea = holder.checkArea;

                // 非导航条目且需要选择时显示复选框区域
                if (!entry.isTextBased() && selectionMode != SelectionMode.NONE) {
                    // 展示复选框区域
                    checkArea.setVisibility(View.VISIBLE);
                    // The checkbox image is chosen by whether the entry's exact path string is in
                    // selectedPaths.
                    boolean isChecked = this.selectedPaths.contains(entry.getPath());
                    holder.checkBox.setImageBitmap(getIcon(isChecked ? "button_button_flag_checkbox_true___" : "button_button_flag_checkbox_false___"));
                    // In MULTIPLE_FILE and SINGLE_FILE the check area is made non-clickable, so
                    // the tap reaches the row listener, which toggles selection in
                    // onItemViewClick; in other modes the check area handles the tap itself.
                    checkArea.setClickable(
                            !(selectionMode == SelectionMode.MULTIPLE_FILE
                                    || selectionMode == SelectionMode.SINGLE_FILE)
                                    ? true : false
                    );
                } else
                    // 隐藏复选框区域
                    checkArea.setVisibility(View.GONE);
                break;
            }
            default:
                // 全部更新
                bindEntry(holder, entry, position);
                break;
        }
    }

    // 完整绑定条目：复选框、名称及缩略图/图标
    public void bindEntry(ItemViewHolder holder, FileEntry entry, int position) {
        View checkArea = holder.checkArea;

        // 点击复选框区域时调用
        checkArea.setOnClickListener(v -> onEntryClick(entry, position, v));

        // 非导航条目且需要选择（保存模式除外）时显示复选框区域
        if (!entry.isTextBased() && selectionMode != SelectionMode.NONE &&
                selectionMode != SelectionMode.SAVE) {
            // 展示复选框区域
            checkArea.setVisibility(View.VISIBLE);
            boolean isChecked = this.selectedPaths.contains(entry.getPath());
            holder.checkBox.setImageBitmap(getIcon(isChecked ? "button_button_flag_checkbox_true___" : "button_button_flag_checkbox_false___"));
            checkArea.setClickable(
                    selectionMode == SelectionMode.MULTIPLE_FILE
                            || selectionMode == SelectionMode.SINGLE_FILE ? false : true
            );
        } else
            // 隐藏复选框区域
            checkArea.setVisibility(View.GONE);

        TextView name = holder.nameView;
        ImageView thumbnail = holder.thumbnail;

        // 加载 名称 及 缩略图/图标
        //noinspection DuplicatedCode
        if (entries.get(position).getName().equals("button_flag_root___")) {
            name.setText("返回根目录..");
            thumbnail.setImageBitmap(getIcon("button_flag_root___"));
        } else if (entries.get(position).getName().equals("button_flag_back___")) {
            name.setText("返回上一层..");
            thumbnail.setImageBitmap(getIcon("button_flag_back___"));
        } else {
            name.setText(entry.getName());
            if (entry.isDirectory()) {
                Bitmap thumb = null;
                // 父路径形如 .../Android/xxx/ 时，尝试生成带应用图标的文件夹缩略图
                if (entry.getParentPrefix().matches(".+/Android/\\w+/$")) {
                    // While the entry has no thumbnail, the generic folder icon is shown, and each
                    // such bind starts another background build until one succeeds.
                    thumb = entry.getThumbnail();
                    if (thumb == null)
                        buildFolderIconInBackground(entry);
                }
                if (thumb != null)
                    thumbnail.setImageBitmap(thumb);
                else
                    thumbnail.setImageBitmap(getIcon("button_flag_directory___"));
            } else {
                // The extension is lowercased, so "Photo.SVG" takes the svg branch.
                String ext = StringUtils.fileExtension(entry.getName()).toLowerCase();
                if (ext.equals("svg")) {
                    Bitmap bitmap = entry.getThumbnail();
                    if (bitmap == null) {
                        // The generic image icon stays as a placeholder until the background
                        // render calls refreshThumbnail.
                        bitmap = getIcon("image");          // 默认图标
                        loadSvgThumbnailInBackground(entry); // 异步加载 SVG
                    }
                    thumbnail.setImageBitmap(bitmap);
                } else if (FileUtils2.isImageExtension(ext)) {
                    // 独立处理图片缩略图
                    Bitmap bitmap = entry.getThumbnail();
                    if (bitmap == null) {
                        bitmap = getIcon("image");           // 默认图片图标
                        loadIconThumbnailInBackground(entry); // 异步加载缩略图
                    }
                    thumbnail.setImageBitmap(bitmap);
                } else {
                    // 其他文件使用通用图标
                    thumbnail.setImageBitmap(getIcon(ext));
                }
            }
        }
    }

    /**
     * Runs on a background thread and looks up the static cache by folder name before composing a
     * new bitmap.
     */
    private void buildFolderIcon(FileEntry entry) {
        Bitmap thumb = ICON_CACHE.get(entry.getName());
        if (thumb == null) {
            Drawable appIconDrawable = AppHelper.getFileIcon(getContext(), entry.getName());
            Bitmap background = getIcon("button_flag_directory___");
            if (appIconDrawable != null) {
                // 在目录图标右下角叠加图标
                final float K = 0.6f;
                // With a folder icon 100 px wide, last is 60 and d is max(100-60-5, 0) = 35, so
                // the app icon covers 35 to 95 on both axes and leaves a 5 px margin; the width is
                // used for both offsets.
                int last = (int) (background.getWidth() * K);
                try {
                    Bitmap bt = BitmapUtils.scaleDrawable(appIconDrawable, last, last);

                    thumb = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(thumb);
                    canvas.drawBitmap(background, 0, 0, null);
                    float d = Math.max(background.getWidth() - last - 5, 0);
                    canvas.drawBitmap(bt, d, d, null);

                    // Only successful compositions are cached; a null drawable or an exception
                    // leaves thumb null, so the entry is left untouched and a later bind tries
                    // again.
                    ICON_CACHE.put(entry.getName(), thumb);
                } catch (Exception ignored) {
                    // 失败后，直接用目录图标
                }
            }
        }
        if (thumb != null) {
            entry.setThumbnail(thumb);
            // Called from the background thread; refreshThumbnail moves the notification to the
            // main thread.
            refreshThumbnail(entry);
        }
    }

    public final void buildFolderIconInBackground(FileEntry entry) {
        // The building work happens off the calling thread, so bindEntry returns right away with
        // the placeholder icon.
        MainThread.runInBackground(() -> buildFolderIcon(entry));
    }

    /**
     * SVG 图片的异步加载
     *
     * @param entry 文件条目
     */
    public final void loadSvgThumbnailInBackground(FileEntry entry) {
        MainThread.runInBackground(() -> loadSvgThumbnail(entry));
    }

    /**
     * SVG 缩略图的加载方法
     *
     * @param entry 文件条目
     */
    private void loadSvgThumbnail(FileEntry entry) {
        try {
            // The SVG is rendered to a Picture, wrapped as a PictureDrawable and rasterized; any
            // exception is swallowed, leaving the placeholder in place until a later full bind
            // retries.
            Picture picture = SVG.getFromInputStream(entry.openStream()).renderToPicture();
            Drawable drawable = new PictureDrawable(picture);
            Bitmap iconBitmap = BitmapUtils.drawableToBitmap(drawable);
            entry.setThumbnail(iconBitmap);
            refreshThumbnail(entry);
        } catch (Exception ignored) {
        }
    }

    /**
     * 非 SVG 图片的异步加载
     *
     * @param entry 文件条目
     */
    public final void loadIconThumbnailInBackground(FileEntry entry) {
        MainThread.runInBackground(() -> loadIconThumbnail(entry));
    }

    /**
     * 其他图片的加载方法
     *
     * @param entry 文件条目
     */
    private void loadIconThumbnail(FileEntry entry) {
        // Thumbnail width and height both come from one dimension resource; a null decode leaves
        // the entry unchanged.
        int size = DensityUtils.getAppDimenPixelSize(2131099710);
        Bitmap bitmap = BitmapUtils.decodeScaledFile(entry.getPath(), size, size);
        if (bitmap != null) {
            entry.setThumbnail(bitmap);
            refreshThumbnail(entry);
        }
    }

    /**
     * 在 UI 线程上通知指定条目的缩略图已更新
     */
    public final void refreshThumbnail(FileEntry entry) {
        // indexOf depends on FileEntry equality; if the entry left the list during loading,
        // nothing is notified, and RecyclerView notifications are posted to the main thread.
        int position = entries.indexOf(entry);
        if (position != RecyclerView.NO_POSITION) {
            MainThread.runOnMain(() -> notifyThumbnailChanged(position));
        }
    }

    private void notifyThumbnailChanged(int position) {
        // The payload routes the rebind to the updateThumbnail branch of partialBind, so the name
        // and check area are not redrawn.
        notifyItemChanged(position, "updateThumbnail");
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * 获取图标 - 优先使用预加载图标，再通过 ICON_RES_IDS 映射加载，找不到时使用文件图标
     *
     * @param iconResName 图标名
     * @return 返回图标
     */
    public final Bitmap getIcon(String iconResName) {
        // Lookup order is subclass preload, then the resource map, then the same two steps for the
        // generic file icon; the result is null only if even that icon cannot be resolved.
        Bitmap icon = getPreloadedIcon(iconResName);
        if (icon == null)
            icon = loadIcon(iconResName);
        if (icon == null)
            icon = getPreloadedIcon("button_flag_file___");
        if (icon == null)
            icon = loadIcon("button_flag_file___");
        return icon;
    }

    /**
     * 加载图标资源
     *
     * @param iconResName 需要加载的图标资源名
     */
    public final Bitmap loadIcon(String iconResName) {
        // A cache hit skips both the resource lookup and the bitmap conversion.
        Bitmap bitmap = iconCache.get(iconResName);
        if (bitmap == null) {
            Integer resId = ICON_RES_IDS.get(iconResName);
            if (resId != null) {
                bitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(context, resId));
                iconCache.put(iconResName, bitmap);
            }
        }
        return bitmap;
    }

    // -------------------- 选择逻辑 --------------------

    /**
     * 选择条目
     *
     * @param entry 使用到的选择项
     */
    public void select(FileEntry entry) {
        addSelected(entry.getPath());
    }

    /**
     * 取消选择条目
     *
     * @param entry 使用到的取消选择项
     */
    public void unselect(FileEntry entry) {
        removeSelected(entry.getPath());
    }

    /**
     * 刷新指定条目的数据
     *
     * @param entry 需要刷新数据的指定条目
     */
    public void refreshData(FileEntry entry) {
        int position = entries.indexOf(entry);
        if (position != RecyclerView.NO_POSITION) {
            // updateData matches no named case in partialBind, so the row gets a full bindEntry.
            notifyItemChanged(position, "updateData");
        }
    }

    /**
     * 删除指定条目
     *
     * @param entry 需要删除的指定条目
     */
    public void removeEntry(FileEntry entry) {
        int position = entries.indexOf(entry);
        if (position != RecyclerView.NO_POSITION) {
            // Only RecyclerView is notified; this method does not change the entries list.
            notifyItemRemoved(position);
        }
    }

    /**
     * 获取上下文参数
     *
     * @return 上下文参数
     */
    public Context getContext() {
        return context;
    }

    // -------------------- ViewHolder --------------------
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View checkArea;
        public final ImageView thumbnail;
        public final TextView nameView;

        public final ImageView checkBox;

        public ItemViewHolder(@NonNull View itemView) {
            // findViewById yields null for any id the inflated layout lacks.
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name);
            checkArea = itemView.findViewById(R.id.check_area);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    // -------------------- 回调 --------------------
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * 切换选择模式并清空已选条目
     *
     * @param mode 选择模式
     */
    public void setSelectionMode(SelectionMode mode) {
        // No notification is sent here, so visible rows keep their old check areas until they are
        // rebound.
        selectionMode = mode;
        selectedPaths.clear();
    }

    /**
     * 触发点击listener回调
     *
     * @param v 被点击的条目视图
     */
    private void onItemViewClick(View v) {
        // 从 tag 中取出绑定时保存的 position
        int position = (int) v.getTag();
        // The tag holds the position stored by the most recent bind of this view.
        final FileEntry entry = entries.get(position);
        // In the file-selection modes a tap on a normal entry toggles its selection, while a
        // text-based navigation entry clears the selection and is reported as a click.
        if (selectionMode == SelectionMode.MULTIPLE_FILE || selectionMode == SelectionMode.SINGLE_FILE) {
            if (entry.isTextBased()) {
                // 导航条目：清空已选条目并回调点击
                selectedPaths.clear();
                if (clickListener != null)
                    clickListener.onItemClick(position, entry);
            } else {
                toggleSelection(entry, position);
            }
        } else {
            if (clickListener != null)
                clickListener.onItemClick(position, entry);
        }
    }

    /**
     * 触发Check的Listener回调
     *
     * @param entry    被回调的条目
     * @param position 被回调的条目位置
     * @param v        被点击的复选框区域
     */
    private void onEntryClick(FileEntry entry, int position, View v) {
        toggleSelection(entry, position);
    }

    public final void toggleSelection(FileEntry entry, int position) {
        // In BUTTON_MORE the selection list is left unchanged, yet the listener is still called
        // with !checked; for an unselected path that reports true although nothing was added.
        boolean checked = selectedPaths.contains(entry.getPath());
        if (selectionMode != SelectionMode.BUTTON_MORE) {
            if (checked)
                unselect(entry);
            else
                select(entry);
        }
        if (checkListener != null)
            checkListener.onItemCheck(position, entry, !checked);
    }

    public void addSelected(String path) {
        // 受保护的路径不允许选择
        if (PathChecker.isExcluded(path))
            return;
        // In the single modes the previously selected row is asked to redraw before the list is
        // cleared, so at most one path remains selected, for example selecting b after a leaves
        // only b and redraws both rows.
        if (selectionMode == SelectionMode.SINGLE_FILE || selectionMode == SelectionMode.SINGLE_DIR) {
            if (!selectedPaths.isEmpty()) {
                String oldPath = selectedPaths.get(0);
                // Finding the row relies on an entry built from the path alone being equal to the
                // listed entry.
                int old = entries.indexOf(FileEntry.fromPath(oldPath));
                if (old != RecyclerView.NO_POSITION) {
                    notifyItemChanged(old, "updateCheckBox"); // 取消旧选择
                }
            }
            selectedPaths.clear();
        }
        // 更新数据状态
        selectedPaths.add(path);

        // Adding does not check for duplicates; toggleSelection only calls select when the path is
        // absent.
        int position = entries.indexOf(FileEntry.fromPath(path));
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position, "updateCheckBox"); // 选中新条目
        }
    }

    // 取消选择
    public void removeSelected(String path) {
        // 受保护的路径不处理
        if (PathChecker.isExcluded(path))
            return;
        // 更新数据状态
        selectedPaths.remove(path);

        // List.remove drops only the first matching path string.
        int position = entries.indexOf(FileEntry.fromPath(path));
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position, "updateCheckBox"); // 取消选中
        }
    }

    public List<String> getSelectedPaths() {
        // Returns the live list, so any change the caller makes also changes the adapter's
        // selection state.
        return selectedPaths;
    }

    // -------------------- 回调接口 --------------------
    public interface OnItemClickListener {
        /**
         * Called with the row's bound position and entry for navigation rows and for taps outside
         * the file-selection modes.
         */
        void onItemClick(int position, FileEntry entry);
    }

    public interface OnItemCheckListener {
        /**
         * isChecked is the state after the toggle was requested, computed from selectedPaths
         * before it changed.
         */
        void onItemCheck(int position, FileEntry entry, boolean isChecked);
    }
}
