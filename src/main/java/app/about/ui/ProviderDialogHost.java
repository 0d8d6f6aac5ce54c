/*
 * Shows a file-loading header and five grids of tool items, and opens the matching screen for an
 * item once a game file has been read. A file arrives through the file browser (onRomSelected),
 * from the stored path at start (checkExistingRom), or again on refresh (refreshPage), and each
 * route ends in loadRomInfo. loadRomInfo runs a TaskRunner. Its onStart reads the file, sets busy
 * and gameVersion, and records unusable sections in a fresh state; its onResume fills the header
 * views and sizes the image from the measurements taken in initViews. Item clicks go through
 * openSectionSafely, which refuses sections recorded in state and otherwise hands opening to a
 * permission request, and openSection maps each section to its screen.
 */
package app.about.ui;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityAddSpecialItem;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.activity.ActivityFSF;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.ActivityHH;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.ActivityOverWorldEditor;
import com.bralerex.tools.activity.ActivityPokeItems;
import com.bralerex.tools.activity.ActivityPokePic;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.activity.ActivityTextMaster;
import com.bralerex.tools.activity.ActivityTextMaster2;
import com.bralerex.tools.activity.Activity_XSE;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.BattleAnimActivity;
import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.activity.DisassemblyActivity;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.PokeAttackActivity;
import com.bralerex.tools.activity.PokedexActivity;
import com.bralerex.tools.activity.TrainerActivity;
import com.bralerex.tools.utils.rom.RomMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import LordaLia.LordaLia.app.app.app.activity.AppUtils;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.adapter.IconListAdapter;
import app.ui.adapter.IconListAdapter.IconItem;
import app.tree.adapter.BaseListAdapter;
import app.ui.base.BaseFragment;
import app.settings.AppPreferences;
import app.settings.Constants;
import app.ui.dialog.ConfirmDialog2;
import app.ui.dialog.GameLoader;
import app.editor.callback.FileEntry;
import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;
import app.util.FolderPickerActivity;
import app.util.PermissionUtils;
import app.util.TitleUtil;
import app.util.ToastUtil;
import app.loader.delay.TaskRunner;
import app.cache.io.CoverSection;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.about.core.util.rom.StringUtils;
import app.editor.rom.codec.io.FileScanTask;
import app.gba.core.assets.io.Layer;
import app.assets.io.ElementConsumer;
import app.editor.core.util.localize.ChineseFontInjector;
import app.tools.core.settings.AppContext;

public class ProviderDialogHost extends BaseFragment<MainActivity> {

    /**
     * Header row that is clickable; its measured height, plus padding, becomes the footer height
     * both in initViews and after every load.
     */
    public RelativeLayout headerLayout;
    public View refreshIcon;
    /**
     * Footer whose height copies the header's, because the header lies over it.
     */
    public View footerView;
    public View contentContainer;
    public LinearLayout leftPanel;
    public LinearLayout rightPanel;
    public TextView titleText, labelText, summaryText;
    public TextView infoText, pathText, hintView;

    /**
     * Progress dialog shown by loadSelectedRom and refreshPage; it is dismissed on failure or when
     * the load callbacks reach onResume.
     */
    public GameLoader loader;
    /**
     * Asks before picking another file; it is shown only while the reload-confirm preference is
     * set.
     */
    public ConfirmDialog2 backDialog;
    public ConfirmDialog2 promptDialog;

    public ImageView coverImage;
    public ImageView imagePtrCheck;
    /**
     * True only after onStart has read a file larger than 192 bytes; while false, every item click
     * and the select button show a "choose a file first" toast instead of opening anything.
     */
    public boolean busy = false;

    /**
     * Set in onStart from the reader; openSection's TITLE case switches on it, so it must be set
     * before that item can open.
     */
    public Constants gameVersion;
    /**
     * Width passed to AppUtils.getLineCount for the title; it holds a dimension resource until the
     * posted measureContentWidth replaces it with the laid-out width.
     */
    public int contentWidth;
    /**
     * Natural sizes captured once in initViews and combined in onResume to size imagePtrCheck.
     */
    public int lineHeight, previewHeight, intervalLayout;
    /**
     * Label height plus 3 dp; onResume drops it for one-line titles and then restores it.
     */
    public int bottomOffset;
    /**
     * Lower bound for the image height: the display width divided by the constant, for example
     * 1080 / 2.2755556 gives 474 px.
     */
    public int gridWidth;
    /**
     * Replaced with a new instance in each load's onCreate, so sections locked for one file do not
     * stay locked for the next.
     */
    public StringUtils state = new StringUtils();
    /**
     * Non-zero only between refreshPage and the next onResume, which uses it to stretch the loader
     * to MIN_LOAD_DELAY and then resets it to 0.
     */
    public long loadStartTime = 0;

    public void onRomSelected(FileEntry entry) {
        loadSelectedRom(entry);
    }

    private void loadSelectedRom(FileEntry entry) {
        loader.setMessage("正在读取");
        loader.show2();

        // On success the entry path becomes the label (state.romName) and callback.entryName
        // becomes the title (state.path); on failure the loader is closed here, because
        // loadRomInfo never runs.
        Layer.importEntry(entry, (Layer.ImportResult callback) -> {
            if (callback.success) {
                // 加载成功，读取ROM信息
                loadRomInfo(entry.getPath(), callback.entryName);
            } else {
                loader.dismiss();
                ToastUtil.makeToast(activity, callback.message);
            }
        });
    }

    /**
     * Posted from initViews so it runs after layout, when getMeasuredWidth returns the real width
     * rather than 0.
     */
    private void measureContentWidth() {
        contentWidth = contentContainer.getMeasuredWidth();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // Builds the page, wires the dialogs and the five grids, takes the natural sizes that
        // onResume needs, then tries to load the stored file.
        inflateView(R.layout.activity_main);
        findView(R.id.tv_clear).setVisibility(View.GONE);
        View btnSelect = findView(R.id.btn_select);
        EmptyHolder.setOnDebouncedClickListener(btnSelect, this::onRomSelectClick);

        // 初始化ROM加载器
        loader = new GameLoader(activity);
        loader.setIndicatorType(GameLoader.IndicatorType.LOAD_DATA);

        // 初始化确认对话框
        backDialog = new ConfirmDialog2(activity);
        backDialog.setTitleText(getString(R.string.about_select_rom));
        backDialog.setMessageText(getString(R.string.about_select_rom_message));
        backDialog.setCallback(this::onDialogResult);

        promptDialog = new ConfirmDialog2(activity);
        promptDialog.setTitleText(getString(R.string.about_switch));
        promptDialog.setMessageText(getString(R.string.about_rom_message));
        promptDialog.setCanceledOnTouchOutside(true);
        promptDialog.setCallback(this::onSwitchChanged);

        // 构建功能列表
        BaseListAdapter.OnItemClickListener<IconItem> itemClickListener = (item, index) -> onItemClick(item, index);

        List<IconItem> groupA = new ArrayList<>();
        groupA.add(new IconItem(CoverSection.MON_PIC));
        groupA.add(new IconItem(CoverSection.SPECIES));
        groupA.add(new IconItem(CoverSection.DEX));
        groupA.add(new IconItem(CoverSection.ATTACK));
        groupA.add(new IconItem(CoverSection.BATTLE_ANIM));
        groupA.add(new IconItem(CoverSection.LV_MAX));
        groupA.add(new IconItem(CoverSection.INITIAL));

        RecyclerView gridA = findView(R.id.rv_item_a);
        gridA.setLayoutManager(createGridManager());
        BaseListAdapter<IconItem> adapterA = new IconListAdapter(activity, groupA);
        gridA.setAdapter(adapterA);
        adapterA.setOnItemClickListener(itemClickListener);

        List<IconItem> groupB = new ArrayList<>();
        groupB.add(new IconItem(CoverSection.ITEM));
        groupB.add(new IconItem(CoverSection.SP_ITEM));

        RecyclerView gridB = findView(R.id.rv_item_s);
        gridB.setLayoutManager(createGridManager());
        BaseListAdapter<IconItem> adapterB = new IconListAdapter(activity, groupB);
        adapterB.setOnItemClickListener(itemClickListener);
        gridB.setAdapter(adapterB);

        List<IconItem> groupD = new ArrayList<>();
        groupD.add(new IconItem(CoverSection.NLZ));
        groupD.add(new IconItem(CoverSection.OW));
        groupD.add(new IconItem(CoverSection.TITLE));

        RecyclerView gridD = findView(R.id.rv_item_d);
        gridD.setLayoutManager(createGridManager());
        BaseListAdapter<IconItem> adapterD = new IconListAdapter(activity, groupD);
        adapterD.setOnItemClickListener(itemClickListener);
        gridD.setAdapter(adapterD);

        List<IconItem> groupC = new ArrayList<>();
        groupC.add(new IconItem(CoverSection.TEXT));
        groupC.add(new IconItem(CoverSection.TEXT_MULTI));
        groupC.add(new IconItem(CoverSection.HH));

        RecyclerView gridC = findView(R.id.rv_item_ss);
        gridC.setLayoutManager(createGridManager());
        BaseListAdapter<IconItem> adapterC = new IconListAdapter(activity, groupC);
        adapterC.setOnItemClickListener(itemClickListener);
        gridC.setAdapter(adapterC);

        List<IconItem> groupE = new ArrayList<>();
        groupE.add(new IconItem(CoverSection.XSE));
        groupE.add(new IconItem(CoverSection.AM));
        groupE.add(new IconItem(CoverSection.FSF));
        groupE.add(new IconItem(CoverSection.TRAINER));
        groupE.add(new IconItem(CoverSection.ASM));

        RecyclerView gridE = findView(R.id.rv_item_e);
        gridE.setLayoutManager(createGridManager());
        BaseListAdapter<IconItem> adapterE = new IconListAdapter(activity, groupE);
        adapterE.setOnItemClickListener(itemClickListener);
        gridE.setAdapter(adapterE);

        // 获取页面控件
        titleText = findView(R.id.tv_title);
        labelText = findView(R.id.tv_hint);
        summaryText = findView(R.id.tv_summary);

        infoText = findView(R.id.tv_info);
        pathText = findView(R.id.tv_path);
        hintView = findView(R.id.tv_switch_rom);

        coverImage = findView(R.id.iv_bg);
        imagePtrCheck = findView(R.id.iv_picture);
        leftPanel = findView(R.id.ll_preview);
        rightPanel = findView(R.id.ll_panel_b);
        refreshIcon = findView(R.id.check_hint);

        // measure(0, 0) passes UNSPECIFIED specs, so these views report their natural sizes before
        // any layout pass; the heights read a few lines below depend on it.
        labelText.measure(0, 0);
        titleText.measure(0, 0);
        leftPanel.measure(0, 0);
        rightPanel.measure(0, 0);

        contentContainer = findView(R.id.ll_content_layout);
        contentContainer.measure(0, 0);
        // A fallback so that a load finishing before the posted measurement still has a non-zero
        // width for line counting.
        contentWidth = activity.getResources().getDimensionPixelSize(R.dimen.item_width);
        contentContainer.post(this::measureContentWidth);

        lineHeight = titleText.getLineHeight();
        previewHeight = leftPanel.getMeasuredHeight();
        intervalLayout = rightPanel.getMeasuredHeight();
        bottomOffset = labelText.getMeasuredHeight() + DensityUtils.dp2px(3);
        gridWidth = (int)(DensityUtils.getDisplayWidth(activity) / 2.2755556f);

        footerView = findView(R.id.btn_switch_rom);
        headerLayout = findView(R.id.ll_hint);
        // The header row picks a new file, and the small check icon reloads the current one.
        EmptyHolder.setOnDebouncedClickListener(headerLayout, this::onFooterClick);
        EmptyHolder.setOnDebouncedClickListener(refreshIcon, this::onRefreshClick);

        headerLayout.measure(0, 0);
        int padding = DensityUtils.getAppDimenPixelSize(R.dimen.padding_normal);
        // The initial footer height; onResume recomputes it, because a longer title or path makes
        // the header taller.
        footerView.getLayoutParams().height = headerLayout.getMeasuredHeight() + padding;

        // Runs last, because loadRomInfo's onResume writes to the views found above.
        checkExistingRom();
    }

    /**
     * The select button opens the XGQ section, but only after a file has loaded.
     */
    private void onRomSelectClick(View v) {
        if (busy) {
            openSectionSafely(CoverSection.XGQ);
        } else {
            ToastUtil.makeToast(activity, "请先选择游戏文件");
        }
    }

    private void onItemClick(IconItem item, int index) {
        if (busy) {
            openSectionSafely(item.getTool());
        } else {
            ToastUtil.makeToast(activity, "请先选择游戏文件");
        }
    }

    /**
     * While the reload-confirm preference is set, the dialog is shown first; its callback then
     * picks the file anyway.
     */
    private void onFooterClick(View v) {
        if (AppPreferences.isHomeRomReloadConfirm()) {
            backDialog.show();
        } else {
            pickRomFile();
        }
    }

    private void onRefreshClick(View v) {
        if (AppPreferences.isHomeLoadRomTipsOpen()) {
            promptDialog.show();
        } else {
            refreshPage();
        }
    }

    /**
     * The preference is set to the inverse of the result: with confirmed true it becomes false, so
     * the next header click goes straight to pickRomFile.
     */
    private void onDialogResult(Boolean confirmed) {
        AppPreferences.setHomeRomReloadConfirm(!confirmed);
        pickRomFile();
    }

    /**
     * After a successful re-import the stored path is read again, which ends in loadRomInfo and
     * dismisses the loader there.
     */
    private void onRetry(Layer.ImportResult result) {
        checkExistingRom();
    }

    /**
     * Same pattern as onDialogResult: switchOn true turns the tip preference off, and the refresh
     * runs in either case.
     */
    private void onSwitchChanged(Boolean switchOn) {
        AppPreferences.setHomeLoadRomTipsOpen(!switchOn);
        refreshPage();
    }


    public final RecyclerView.LayoutManager createGridManager() {
        // Four columns per row, and vertical scrolling is turned off for every grid built here.
        return new GridLayoutManager(activity, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    /**
     * Opens the section directly, skipping the lock check and the permission request done by
     * openSectionSafely.
     */
    public void onRomPicked(CoverSection section) {
        openSection(section);
    }

    /**
     * 检查当前版本是否支持该功能，申请权限后打开对应页面
     */
    public void openSectionSafely(final CoverSection section) {
        // The lock set is filled by state.onChange calls during loadRomInfo's onStart, plus TITLE
        // in onResume when no cover was rendered.
        if (state.isLocked(section)) {
            showToast("此版本暂不支持该功能");
            return;
        }
        // Opening is handed to the task object passed to the permission request rather than done
        // here.
        PermissionUtils.requestAccess(new OpenSectionTask(this, section));
    }

    public final void pickRomFile() {
        FileBrowserActivity.startWithType(activity, "选择游戏文件", 0, new ProviderClickAction(this));
    }

    /**
     * Does nothing unless the stored path file exists and the ROM file it names can be found,
     * either as a plain File or, when ElementConsumer.hasRoot accepts the path, as a DocumentFile;
     * there is no toast when nothing is found.
     */
    public void checkExistingRom() {
        if (Layer.getGbaPathFile().exists()) {
            String gbaPath = Layer.getTestRomPath();
            String romName = Layer.getGbaPathDefault();
            boolean exists = new File(romName).exists();
            if (!exists && ElementConsumer.hasRoot(romName)) {
                DocumentFile file = ElementConsumer.getDocumentFile(romName);
                exists = file != null && file.exists();
            }
            if (exists) {
                loadRomInfo(romName, gbaPath);
            }
        }
    }

    /**
     * Minimum time, in ms, the loader stays up after refreshPage, and the same length as the
     * icon's spin.
     */
    private static final long MIN_LOAD_DELAY = 500;

    public final void refreshPage() {
        loader.setMessage("正在读取");
        loader.show2();
        // Records the start so that onResume can hold the loader until at least MIN_LOAD_DELAY has
        // passed; for example, a load that reaches onResume after 320 ms waits another 180 ms.
        loadStartTime = System.currentTimeMillis();


        // A one-slot holder lets the animation's end listener run a step chosen after the
        // animation has started; it stays null on the import path.
        final Runnable[] checkRemaining = new Runnable[1];

        // 旋转动画
        refreshIcon.animate()
                .rotation(360f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // rotation() animates to an absolute angle, so resetting to 0 lets the
                        // next refresh spin again instead of already being at 360.
                        refreshIcon.setRotation(0f);
                        if (checkRemaining[0] != null) checkRemaining[0].run();
                    }
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                })
                .start();

        // Uses only the stored ROM path, re-imports it, and on success reloads through onRetry.
        FileEntry entry = new FileEntry(new File(Layer.getGbaPathDefault()));
        if (entry.exists()) {
            Layer.importEntry(entry, (Layer.ImportResult callback) -> {
                if (callback.success) {
                    onRetry(callback);
                } else {
                    loader.dismiss();
                    ToastUtil.makeToast(activity, callback.message);
                }
            });
        } else {
            // A missing file is reported only when the 500 ms spin ends, and the loader stays up
            // until then.
            checkRemaining[0] = this::showLoadFailed;
        }
    }

    private void showLoadFailed() {
        loader.dismiss();
        showToast("加载失败，原文件已删除");
    }

    /**
     * Maps each section to its screen; any section without a case leaves intent null and shows the
     * "unfinished" toast.
     */
    private void openSection(CoverSection section) {
        Intent intent = null;
        switch (section) {
            case TEXT:
                intent = new Intent(activity, ActivityTextMaster.class);
                break;
            case NLZ:
                intent = new Intent(activity, ActivityNLZ.class);
                break;
            case OW:
                intent = new Intent(activity, ActivityOverWorldEditor.class);
                break;
            case MON_PIC:
                intent = new Intent(activity, ActivityPokePic.class);
                break;
            case DEX:
                intent = new Intent(activity, PokedexActivity.class);
                break;
            case INITIAL:
                intent = new Intent(activity, InitialThingActivity.class);
                break;
            case SPECIES:
                intent = new Intent(activity, ActivitySpeciesData.class);
                break;
            case ATTACK:
                intent = new Intent(activity, PokeAttackActivity.class);
                break;
            case HH:
                intent = new Intent(activity, ActivityHH.class);
                break;
            case AM:
                intent = new Intent(activity, AdvanceMapActivity.class);
                break;
            case FSF:
                intent = new Intent(activity, ActivityFSF.class);
                break;
            case SP_ITEM:
                intent = new Intent(activity, ActivityAddSpecialItem.class);
                break;
            case ITEM:
                intent = new Intent(activity, ActivityPokeItems.class);
                break;
            case XGQ:
                intent = new Intent(activity, CheaterMakeActivity.class);
                break;
            case TRAINER:
                intent = new Intent(activity, TrainerActivity.class);
                break;
            case ASM:
                intent = new Intent(activity, DisassemblyActivity.class);
                break;
            case XSE:
                intent = new Intent(activity, Activity_XSE.class);
                break;
            case LV_MAX:
                intent = new Intent(activity, ActivityGMaxLv.class);
                break;
            case TEXT_MULTI:
                intent = new Intent(activity, ActivityTextMaster2.class);
                break;
            case TITLE:
                // For TITLE, the screen opens only for the listed gameVersion values; any other
                // version gets its own toast and no intent.
                switch (gameVersion) {
                    case BPEE:
                    case BPRE:
                    case BPRE_REV1:
                    case BPGE:
                    case BPGE_REV1:
                    case AXVE:
                    case AXVE_REV1:
                    case AXVE_REV2:
                    case AXPE:
                    case AXPE_REV1:
                    case AXPE_REV2:
                        intent = new Intent(activity, ActivityCoverTitle.class);
                        break;
                    default:
                        ToastUtil.makeToast(activity, "仅支持美版绿宝石、\n火红、叶绿、红宝石、蓝宝石");
                        break;
                }
                break;
            case BATTLE_ANIM:
                intent = new Intent(activity, BattleAnimActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            // The click is tracked only when a screen is actually started.
            TitleUtil.trackClick(activity.getTitleText(), section.name);
            startActivity(intent);
        } else {
            ToastUtil.makeToast(activity, "未完成");
        }
    }

    /**
     * Runs a load in four steps: onCreate resets state, onStart reads the file and decides locks
     * and the cover, onResume updates the views, and onStop clears the callback. onResume relies
     * on the fields that onStart fills.
     */
    public final void loadRomInfo(final String pathDefault, final String romPath) {
        new TaskRunner().run(new LifecycleCallbacks() {
            // Rendered in onStart and shown in onResume; it stays null for rebuilt ROMs or when
            // rendering throws.
            public Bitmap coverBitmap;
            // Last tracked title, read in onStart and used in onResume as the page name to track,
            // with a default when it is empty.
            public String hintMessage = null;

            // Closes the loader if it is still showing; onResume schedules this after the computed
            // delay.
            private void retryLoad() {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
            }

            @Override
            public void onCreate() {
                state = new StringUtils();
            }

            @Override
            public void onStart() {
                // The reader is released at both exits of onStart, before System.gc, and is not
                // used in onResume.
                RomAccessor reader = RomAccessor.create();
                // Files of 192 bytes or fewer are released and skipped. busy stays false, so every
                // section click keeps showing the "select a file" toast, and onComplete shows the
                // header shown before any ROM.
                if (reader.size() <= 192) {
                    busy = false;
                    reader.releaseHolder();
                    System.gc();
                    return;
                }

                // Reads 12 bytes at 0xA0 and 4 bytes at 0xAC of the file into hint and version,
                // which onResume shows as text.
                state.hint = new String(reader.readBytes(0x00a0, 12));
                state.version = new String(reader.readBytes(0x00ac, 4));
                gameVersion = reader.getGameVersion();
                state.desc = gameVersion.getDesc();
                // busy becomes true before the lock checks below; a section locked here is then
                // refused by openSectionSafely rather than by the busy check.
                busy = true;
                state.romName = pathDefault;
                state.path = romPath;

                AppContext pref = AppContext.getInstance();
                pref.setGameVersion(gameVersion);
                pref.setGameFileName(state.path);
                hintMessage = TitleUtil.getLastTitle();
                TitleUtil.trackView("显示gba文件信息");

                ActionListAdapter data = reader.getActionList();
                RomMapping mapping = data.getMapping();

                // 判断版本
                final boolean useNewVersion = gameVersion.isRubyProject();
                // Rebuilt ROMs lock two sections and also skip cover rendering further down.
                final boolean hasSpecialFlag = gameVersion.isReBuild();

                // 重建的ROM禁用部分功能
                if (hasSpecialFlag) {
                    state.onChange(CoverSection.XGQ);
                    state.onChange(CoverSection.LV_MAX);
                }

                // 数据表缺失时禁用对应功能
                if (data.speciesInfoOffset() <= 0 || data.moveNameOffset() <= 0) {
                    // A zero or negative offset from the action list counts as missing, and each
                    // check locks the sections that depend on that table; AM can be locked by up
                    // to five separate checks.
                    state.onChange(CoverSection.MON_PIC);
                    state.onChange(CoverSection.DEX);
                    state.onChange(CoverSection.INITIAL);
                    state.onChange(CoverSection.AM);
                }
                if (data.trainersOffset() <= 0 || data.itemDataOffset() <= 0) {
                    state.onChange(CoverSection.SPECIES);
                    state.onChange(CoverSection.DEX);
                }
                if (data.mapGroupsOffset() <= 0) {
                    state.onChange(CoverSection.AM);
                }
                if (data.objectEventGraphicsInfoPointers() <= 0) {
                    state.onChange(CoverSection.OW);
                }
                if (data.battleMoveInfoOffset() <= 0 || data.battleMoveDescOffset() <= 0) {
                    state.onChange(CoverSection.ATTACK);
                }

                boolean isExpanded = true;
                if (useNewVersion) {
                    if (data.itemDataOffset() <= 0) {
                        state.onChange(CoverSection.ITEM);
                        state.onChange(CoverSection.SP_ITEM);
                        state.onChange(CoverSection.AM);
                    }
                } else {
                    if (data.itemIconTableOffset() <= 0) {
                        state.onChange(CoverSection.ITEM);
                        state.onChange(CoverSection.SP_ITEM);
                        state.onChange(CoverSection.AM);
                    }
                }
                // The ROM must yield map info for group 0, map 0, or AM and INITIAL are locked.
                if (reader.readMapInfo(0, 0) == null) {
                    state.onChange(CoverSection.AM);
                    state.onChange(CoverSection.INITIAL);
                }
                if (reader.getTableNode(1) == null) {
                    state.onChange(CoverSection.TRAINER);
                }

                // BATTLE_ANIM needs a positive offset from the mapping.
                if (mapping.gBattleAnims_Moves() <= 0) {
                    state.onChange(CoverSection.BATTLE_ANIM);
                }

                // 检测字形
                int glyphStartOffset;
                if (useNewVersion) {
                    glyphStartOffset = mapping.DrawGlyphTiles();
                } else {
                    glyphStartOffset = mapping.RenderText();
                }

                // The font check runs only when both offsets are above 768; otherwise isExpanded
                // keeps its default of true. For example, a glyph offset of 500 skips the check
                // entirely.
                if (glyphStartOffset > 768) {
                    int bioPtrOffset;
                    if (useNewVersion) {
                        bioPtrOffset = mapping.GetGlyphTilePointers();
                    } else {
                        bioPtrOffset = mapping.CopyGlyphToWindow();
                    }

                    if (bioPtrOffset > 768) {
                        isExpanded = ChineseFontInjector.hasRubyFont(reader, glyphStartOffset, bioPtrOffset);
                    }
                }
                // These static flags are written on every successful read, so the screens opened
                // later see values for the current file, not the previous one.
                ActionListAdapter.flag = isExpanded;
                ActivityTextMaster.exportDialog = false;
                ActivityTextMaster2.flag = false;

                // Any exception while rendering is only printed; coverBitmap stays null, and
                // onResume then locks TITLE.
                if (!hasSpecialFlag) {
                    try {
                        FileScanTask renderer = new FileScanTask(reader);
                        coverBitmap = renderer.renderMainScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                reader.releaseHolder();
                System.gc();
                // The about page's cover-mode text names the output file of the ROM now loaded.
                FolderPickerActivity.onGbaRomLoaded();
            }


            @Override
            public void onResume() {
                // Runs after onStart, so the header shows the new state; for a file that was too
                // small, the text fields are still empty from onCreate.
                dismissLoading();

                titleText.setText(state.path);
                labelText.setText(state.romName);
                infoText.setText(state.hint);
                pathText.setText(state.version);
                hintView.setText(state.desc);

                if (coverBitmap != null) {
                    coverImage.setImageBitmap(coverBitmap);
                } else {
                    // Without a cover, TITLE is locked here as well; it is the only lock added
                    // outside onStart.
                    state.onChange(CoverSection.TITLE);
                    coverImage.setImageDrawable(new ColorDrawable(0xFFC1C2C6));
                }
                // With no ROM read (a file of 192 bytes or fewer) the header is the one shown
                // before any ROM: no cover, and the prompt to choose a game file.
                if (!state.isEnabled()) {
                    coverImage.setImageDrawable(null);
                    titleText.setText(R.string.about_select_rom);
                }

                // The refresh icon shows only when state is enabled, so there is nothing to reload
                // until a file has been read.
                refreshIcon.setVisibility(state.isEnabled() ? View.VISIBLE : View.GONE);

                // Counts lines at contentWidth, which is still the dimension fallback if the
                // posted measurement has not run yet.
                int lineCount = AppUtils.getLineCount(titleText, contentWidth);

                ViewGroup.LayoutParams layoutParams = imagePtrCheck.getLayoutParams();
                ViewGroup.LayoutParams paramsNew = summaryText.getLayoutParams();
                // The one-line case drops bottomOffset for this height only; a later title may
                // wrap again.
                int savedOffset = bottomOffset;

                // A title of two or more lines pushes the label text into the summary view below
                // it. A single line keeps the label in its row, under the title, collapses the summary and drops
                // bottomOffset.
                if (lineCount >= 2) {
                    labelText.setVisibility(View.GONE);
                    summaryText.setText(labelText.getText());
                    paramsNew.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    labelText.setVisibility(View.VISIBLE);
                    paramsNew.height = 0;
                    bottomOffset = 0;
                }

                layoutParams.height = Math.max(previewHeight + intervalLayout + bottomOffset + lineHeight * (lineCount - 1), gridWidth);
                // Restored before the layout params are applied, so the next load starts again
                // from the value measured in initViews.
                bottomOffset = savedOffset;
                imagePtrCheck.setLayoutParams(layoutParams);
                summaryText.setLayoutParams(paramsNew);
                // The header lies over the footer, so the footer takes the header's new height
                // (a long name or path makes it taller than its first measurement).
                headerLayout.measure(0, 0);
                footerView.getLayoutParams().height = headerLayout.getMeasuredHeight()
                    + DensityUtils.getAppDimenPixelSize(R.dimen.padding_normal);
                footerView.requestLayout();

                // Tracks the title recorded in onStart, or the default page name when there is
                // none.
                if (TextUtils.isEmpty(hintMessage)) {
                    TitleUtil.trackView("首页-主页");
                } else {
                    TitleUtil.trackView(hintMessage);
                }

                long delay = 0;
                if (loadStartTime != 0) {
                    // The remaining wait before the loader closes; a refresh that took longer than
                    // 500 ms gives a negative value here.
                    delay = MIN_LOAD_DELAY - (System.currentTimeMillis() - loadStartTime);
                    loadStartTime = 0;
                }

                LordaLia.LordaLia.util.util.util.LordaLia.TileFormat.postDelayedShared(this::retryLoad, delay);
            }

            @Override
            public void onStop() {
                // Runs after onResume and clears this callback through CallbackUtils.
                CallbackUtils.clear(this);
            }
        });
    }
}
