/*
 * Builds a built-in cheat menu into the loaded ROM and saves the result as a gba file or as an ips
 * or ups patch. onCreate wires the views and calls loadItemTables, which reads the item list, the
 * player PC starting-item address and the cheat data. The gba, ips and ups buttons go through
 * startPatch, which takes a write offset from spiritEdit or from placeInSlot and then runs
 * writeItems. writeItems relocates the cheat block, hooks it into the game through the start menu
 * or an item, writes it and saves. romBytes, tempRomFile, romOffset and cheatDataSource carry
 * state between builds, so loadItemTables must finish before any build.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bralerex.tools.R;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.wenld.wenldbanner.AutoTurnViewPager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.fn.compare.TileFormat;
import app.ui.base.MainThread;
import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.Action;
import app.db.callback.IntProvider;
import app.db.callback.OpenCloseAction;
import app.util.CheaterManager;
import app.util.HexFormat;
import app.disasm.thumb.ThumbCpu;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.gba.core.assets.io.Layer;
import app.input.codec.RichTextItem;
import app.base.fetch.model.cache.ItemListReader;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.gba.editor.core.rom.RomAccessor;
import app.ui.dialog.TaskLogDialog;
import app.cache.rom.tools.io.ActionListAdapter;
import app.activity.callbacks.CheaterSelectionListener;
import app.core.tools.settings.FileScanTask;
import app.rom.core.patch.PatchEntry;
import app.cache.QualifiedName;
import app.mapeditor.tileselect.TooltipDialog;
import app.ui.banner.ImageItemBinder;
import app.ui.banner.ScalePageTransformer;
import app.cache.IntRange2;
import ui.banner.support.internal.widget.BannerController;

public class CheaterMakeActivity extends RomBaseActivity {

    /**
     * Position 0 replaces the start menu exit entry and position 1 replaces an item. writeItems
     * branches on the selected position, and onModeSelected shows the extra item options only for
     * position 1.
     */
    public static final String[] MODE_OPTIONS = {"替换菜单[退出]", "替换道具"};

    public NumberEditText spiritEdit;
    public ImageView arrowImage;
    public AutoTurnViewPager intervalLayout;
    public PokeTextSpinner itemSpinner;
    public PokeTextSpinner skillSpinner;
    public Spinner modeSpinner;
    public NumberEditText levelEdit;
    public NumberEditText skillCountEdit;
    public NumberEditText hexEdit;
    public NumberEditText quantityEdit;
    public View itemButton;
    public View skillButton;
    public View contentPanel;
    public View extraPanel;
    public TaskLogDialog loadingDialog;
    public TooltipDialog skillTip;
    public TooltipDialog itemTip;
    public View spiritHelpButton;
    public TooltipDialog spiritTip;
    public View modeOptionPanel;

    /**
     * Starts empty; loadItemTables replaces it with the list read from the ROM, and both spinners
     * share that one list.
     */
    public List<RichTextItem> itemList = new CopyOnWriteArrayList<>();
    public CheaterManager cheatDataSource;
    /**
     * Address of the player PC starting-item entry, found in loadItemTables. It holds a short item
     * id followed by a short quantity.
     */
    public int romOffset;
    /**
     * Cheat block exactly as applyCheats produced it, cached after the first build so later builds
     * relocate a fresh copy instead of reapplying the cheats.
     */
    public byte[] romBytes = null;
    /**
     * Copy of the test ROM taken on the first build. Later builds and patch builds copy it back to
     * test.gba to restore the working ROM.
     */
    public File tempRomFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat_make);
        modeOptionPanel = findViewById(R.id.mode_option_panel);
        itemSpinner = findViewById(R.id.item_spinner);
        skillSpinner = findViewById(R.id.skill_spinner);
        levelEdit = findViewById(R.id.level_edit);
        spiritEdit = findViewById(R.id.spirit_edit);
        intervalLayout = findViewById(R.id.interval_layout);
        skillCountEdit = findViewById(R.id.skill_count_edit);
        hexEdit = findViewById(R.id.hex_edit);
        quantityEdit = findViewById(R.id.quantity_edit);
        arrowImage = findViewById(R.id.arrow_image);
        contentPanel = findViewById(R.id.ips_button);
        extraPanel = findViewById(R.id.ups_button);
        spiritHelpButton = findViewById(R.id.spirit_help_button);
        itemButton = findViewById(R.id.item_button);
        skillButton = findViewById(R.id.skill_button);
        modeSpinner = findViewById(R.id.mode_spinner);
        modeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, MODE_OPTIONS));
        modeSpinner.setOnItemSelectedListener(new CheaterSelectionListener(this));
        // The level field is written as the PC item quantity, so it is limited to 0..99.
        levelEdit.setValueRange(new IntRange2(0, 99));
        // Keeps three pages on each side built, so the ten auto-turning backgrounds below don't
        // rebuild while they scroll.
        intervalLayout.setOffscreenPageLimit(3);
        intervalLayout.setHolderCreator(new ImageItemBinder(R.layout.item_banner));
        intervalLayout.setPageTransformer(true, new ScalePageTransformer());
        intervalLayout.setAutoTurn(true);
        BannerController.create(intervalLayout, null).setData(TileFormat.newArrayList(R.drawable.banner_bg_0,
                R.drawable.banner_bg_1, R.drawable.banner_bg_2, R.drawable.banner_bg_3,
                R.drawable.banner_bg_4, R.drawable.banner_bg_5, R.drawable.banner_bg_6,
                R.drawable.banner_bg_7, R.drawable.banner_bg_8, R.drawable.banner_bg_9
        ));
        // This field is used as the write offset for the cheat block, so it is capped 0x8000 below
        // the ROM size.
        spiritEdit.setValueRange(new IntRange2(0, rom.size() - 0x8000));

        loadingDialog = new TaskLogDialog(context);
        spiritTip = new TooltipDialog(context);
        spiritTip.setText("设置固定的的精灵数量，有时候内置修改器里自动查找到的精灵数量可能会不准确");
        spiritTip.setMargin(DensityUtils.getDimenPixelSize(context, R.dimen.action_bar_height));
        // The tooltip is offset almost to the full screen width, less a small margin, and sits one
        // action-bar height down. The item and skill tips below use the same placement.
        spiritTip.setOffsetX(DensityUtils.getDisplayWidth(context) - DensityUtils.getDimenPixelSize(context, R.dimen.activity_horizontal_margin_small));
        spiritHelpButton.setOnClickListener(this::onSpiritHelpClick);
        itemTip = new TooltipDialog(context);
        itemTip.setText("设置固定的的道具数量，有时候内置修改器里自动查找到的道具数量可能会不准确");
        itemTip.setMargin(DensityUtils.getDimenPixelSize(context, R.dimen.action_bar_height));
        itemTip.setOffsetX(DensityUtils.getDisplayWidth(context) - DensityUtils.getDimenPixelSize(context, R.dimen.activity_horizontal_margin_small));
        itemButton.setOnClickListener(this::onItemTipClick);
        skillTip = new TooltipDialog(context);
        skillTip.setText("设置固定的的技能数量，有时候内置修改器里自动查找到的技能数量可能会不准确");
        skillTip.setMargin(DensityUtils.getDimenPixelSize(context, R.dimen.action_bar_height));
        skillTip.setOffsetX(DensityUtils.getDisplayWidth(context) - DensityUtils.getDimenPixelSize(context, R.dimen.activity_horizontal_margin_small));
        skillButton.setOnClickListener(this::onSkillClick);

        findViewById(R.id.spirit_button).setOnClickListener(this::onSpiritClick);
        findViewById(R.id.gba_button).setOnClickListener(this::onGbaClick);
        // These two buttons are also contentPanel and extraPanel, so onToggleClick hides or shows
        // them together.
        findViewById(R.id.ips_button).setOnClickListener(this::onIpsClick);
        findViewById(R.id.ups_button).setOnClickListener(this::onUpsClick);
        findViewById(R.id.action_toggle).setOnClickListener(this::onToggleClick);

        // Must run at the end of onCreate so romOffset and cheatDataSource are ready before any
        // button can start a build.
        loadItemTables();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在后台删除临时 ROM 文件
        MainThread.runInBackground(() -> FileDeleter.delete(tempRomFile));
    }

    private void onModeSelected(AdapterView parent, View view, int position, long id) {
        // Only the item-replacement mode needs the item, PC item and level options.
        modeOptionPanel.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    private void onGbaClick(View view) {
        startPatch("gba");
    }

    private void onIpsClick(View view) {
        startPatch("ips");
    }

    private void onUpsClick(View view) {
        startPatch("ups");
    }

    private void onToggleClick(View view) {
        // A rotation of 0 means expanded. A click flips the arrow and collapses the ips and ups
        // buttons, and the next click restores them.
        if (arrowImage.getRotation() == 0) {
            arrowImage.setRotation(180);
            contentPanel.setVisibility(View.GONE);
            extraPanel.setVisibility(View.GONE);
        } else {
            arrowImage.setRotation(0);
            contentPanel.setVisibility(View.VISIBLE);
            extraPanel.setVisibility(View.VISIBLE);
        }
    }

    private void onSpiritClick(View view) {
        // A positive value is pushed past the end of the cheat data, so 0x100 with 0x2000 bytes of
        // data becomes 0x2100. A value of zero or less is passed on unchanged.
        int spirit = spiritEdit.getIntValue();
        if (spirit > 0) {
            spirit += cheatDataSource.getDataLength();
        }
        int finalSpirit = spirit;
        placeInSlot(finalSpirit, new IntProvider() {

            @Override
            public int get() {
                // Reports the cheat data length as the space the slot search must find.
                return cheatDataSource.getDataLength();
            }

            @Override
            public void set(int allocationValue, int endOffset) {
                // Puts the chosen address back into the field, so the next build writes there
                // directly.
                spiritEdit.setValue(allocationValue);
            }
        });
    }

    private void onSpiritHelpClick(View view) {
        spiritTip.showAsDropDown(spiritHelpButton);
    }

    private void onItemTipClick(View view) {
        itemTip.showAsDropDown(itemButton);
    }

    private void onSkillClick(View view) {
        skillTip.showAsDropDown(skillButton);
    }

    /**
     * 在 offset 处写入内置修改器数据，并按 typeSlug 保存 gba 或补丁文件
     */
    public final void writeItems(int offset, String typeSlug) {
        loadingDialog.reset();
        loadingDialog.show();
        // The message names the detected game in Chinese.
        loadingDialog.setMessage("开始生成" + rom.getGameVersion().getProjectName().nameZh() + "内置修改器数据");
        if ("gba".equals(typeSlug)) {
            // Only gba saves are logged; logEntry at the end of the gba branch records the build.
            rom.beginLog();
        }
        // Shared between perform and undo: perform sets it once a file is saved, and undo picks
        // the success or failure toast from it.
        AtomicBoolean callbackMsg = new AtomicBoolean(false);
        showLoading(new Action() {
            @Override
            public void perform() {
                RomMapping mapping = rom.getActionList().getMapping();
                int mainCallbackOffset = mapping.SetMainCallback2();
                // An offset of zero or less means the mapping has no SetMainCallback2 entry for
                // this game, and nothing is written.
                if (mainCallbackOffset <= 0) {
                    loadingDialog.setMessage("此游戏不支持添加内置修改器");
                } else {
                    byte[] romBytes;
                    if (CheaterMakeActivity.this.romBytes != null) {
                        // On a rebuild the test ROM is first restored from the snapshot taken on
                        // the first build and reloaded, so earlier hooks don't pile up.
                        FileUtils2.copyToSibling(tempRomFile, "test.gba");
                        setWorkingData(RomAccessor.create());
                        romBytes = CheaterMakeActivity.this.romBytes;
                    } else {
                        // First build: keep a snapshot of the unmodified test ROM, then generate
                        // and cache the cheat block.
                        tempRomFile = FileUtils2.copyToSibling(Layer.getTestRomFile(), "test-temp.gba");
                        romBytes = cheatDataSource.applyCheats();
                        CheaterMakeActivity.this.romBytes = romBytes;
                    }
                    // The block is relocated below: the one kept for the next build stays as applyCheats made it.
                    CheaterMakeActivity.this.romBytes = romBytes.clone();

                    FileScanTask gameVersion = rom.getGameVersion().getProjectName();
                    // 重定位 RomSpace 中的指针到写入地址
                    for (int romOffset : cheatDataSource.getCheat("RomSpace").addresses) {
                        // Each RomSpace slot stores a pointer based at 0x08F20000, and it is
                        // rebased onto the write offset. With offset 0x800000, a stored 0x08F20010
                        // becomes 0x800010.
                        int pointer = ByteUtils.readIntAt(romBytes, romOffset) - 0x08F20000;
                        ByteUtils.writeIntChecked(romBytes, romOffset, pointer + offset);
                    }

                    // The first gQuantityLimit address holds three ints from the skill count,
                    // quantity and hex fields at +0, +4 and +8. Fire Red may also set a flag byte
                    // at +0xC.
                    int customFuncOffset = cheatDataSource.getCheat("gQuantityLimit").addresses.get(0);
                    ByteUtils.writeInt(romBytes, customFuncOffset, skillCountEdit.getIntValue());
                    ByteUtils.writeInt(romBytes, customFuncOffset + 0x4, quantityEdit.getIntValue());
                    ByteUtils.writeInt(romBytes, customFuncOffset + 0x8, hexEdit.getIntValue());

                    if (gameVersion == FileScanTask.FIRE_RED) {
                        int applyJPN = mapping.GetAbilityBySpecies();
                        // ORing in 0x8000000 turns the ROM offset into the GBA bus address that
                        // instruction addresses are compared with.
                        int resetFrameOffset = mapping.GetMonData() | 0x8000000;
                        ThumbCpu cpu = rom.getStub();
                        cpu.reset();
                        cpu.setRegisterChained(0, 0x20000CC);
                        // Runs the stub CPU from GetAbilityBySpecies with r0 set to 0x20000CC. If
                        // execution reaches GetMonData with r0 unchanged, the flag byte is set and
                        // emulation stops; otherwise the flag stays as applyCheats left it.
                        cpu.start(applyJPN, 500, false, (emulator, instruction) -> {
                            if (instruction.getAddress() == resetFrameOffset && emulator.readRegister(0) == 0x20000CC) {
                                ByteUtils.setByte(romBytes, customFuncOffset + 0xC, 1);
                                emulator.stop();
                            }
                        });
                    }

                    int nameOffset = cheatDataSource.getCheat("gNameLengthConfig").addresses.get(0);
                    // Four config bytes in pairs: 0xB with the normal font value, then 0xE with
                    // the small font value, both taken from ActionListAdapter.
                    ByteUtils.setByte(romBytes, nameOffset, 0xB);
                    ByteUtils.setByte(romBytes, nameOffset + 1, ActionListAdapter.fontNormal);
                    ByteUtils.setByte(romBytes, nameOffset + 2, 0xE);
                    ByteUtils.setByte(romBytes, nameOffset + 3, ActionListAdapter.fontSmall);

                    CheaterManager.Cheat chuan = cheatDataSource.getCheat("Chuan");
                    int brightnessIndex = mapping.PlayerNotOnBikeMoving() + 11;
                    // Five bytes are written 11 bytes past PlayerNotOnBikeMoving, followed by a
                    // pointer to the relocated Chuan routine. The +1 sets the Thumb bit so the
                    // branch runs it in Thumb state.
                    rom.writeAt(brightnessIndex, new byte[]{0x1C, 0x00, 0x49, 0x08, 0x47});
                    rom.writePointer(brightnessIndex + 5, offset + chuan.addresses.get(0) + 1);

                    // Only when the word at that fixed offset holds the expected value is the byte
                    // pattern searched for from offset 0. A result of zero or less is skipped.
                    if (rom.readInt(766208) == 165740416) {
                        int pattern = rom.indexOfBytes(ByteUtils.hexToBytes("00B5FFB41A4800681A49884228D11A48"), 0);
                        if (pattern > 0) {
                            // 写入 0x4770 (bx lr)
                            rom.writeShortLE(pattern, 0x4770);
                        }
                    }

                    loadingDialog.setMessage("生成数据完毕，开始写入空位地址0x" + HexFormat.toHex2(offset));

                    loadingDialog.setMessage("内置修改器数据写入完毕");
                    if (modeSpinner.getSelectedItemPosition() == 0) {
                        loadingDialog.setMessage("开始修改菜单[退出]功能");
                        int codePointer, menuItemPointer;
                        int sStartMenuItems = mapping.sStartMenuItems();
                        if (gameVersion == FileScanTask.FIRE_RED) {
                            // The two start-menu slots sit at different distances from
                            // sStartMenuItems: +48 and +52 on Fire Red, +56 and +60 on the other
                            // games.
                            codePointer = sStartMenuItems + 48;
                            menuItemPointer = sStartMenuItems + 52;
                        } else {
                            codePointer = sStartMenuItems + 56;
                            menuItemPointer = sStartMenuItems + 60;
                        }
                        // The exit text slot is pointed at the relocated exit_text string.
                        // codePointer is then reused for the menu routine address read from the
                        // second slot.
                        rom.writePointer(codePointer, offset + cheatDataSource.getCheat("exit_text").addresses.get(0));
                        codePointer = rom.readIntPointer(menuItemPointer);
                        // The menu's function pointers carry the Thumb bit; the routine starts below it.
                        codePointer &= ~1;
                        PatchEntry exitOpt = PatchEntry.getEntry();
                        // The patch at the exit routine jumps to the cheat block start, again with
                        // the Thumb bit set.
                        exitOpt.setOffset(codePointer, offset + 1);
                        exitOpt.applyTo(rom);
                        loadingDialog.setMessage("菜单[退出]功能修改完毕");
                    } else {
                        loadingDialog.setMessage("开始修改[" + itemSpinner.getSelectedItemString() + "]功能");
                        byte[] itemData = PatchEntry.getItemHook();
                        // The hook's pointer at 0x40 is aimed 0x20 into the cheat block. The hook
                        // itself is placed right after the block, so the space used is
                        // romBytes.length plus the hook size.
                        ByteUtils.writeIntChecked(itemData, 0x40, offset + 0x20);
                        int itemOffset = offset + romBytes.length;
                        rom.writeAt(itemOffset, itemData);

                        // Spinner position 0 maps to item id 1, so table entry 0 is never chosen.
                        // For example, position 4 patches the entry at itemDataOffset + 5 *
                        // ENTRY_SIZE.
                        int id = itemSpinner.getSelectedItemPosition() + 1;
                        int entryPointer = rom.getActionList().itemDataOffset() + id * ItemListReader.ENTRY_SIZE;
                        // Entry field +0x1C gets the hook address with the Thumb bit, and field
                        // +0x1B is set to 2.
                        rom.writePointer(entryPointer + 0x1C, itemOffset + 1);
                        rom.writeByte(entryPointer + 0x1B, 0x2);
                        loadingDialog.setMessage("道具功能修改完毕");

                        loadingDialog.setMessage("开始保存玩家电脑初始道具");
                        // The PC starting item is stored the same way loadItemTables reads it
                        // back: id = position + 1, then the level field as the quantity.
                        rom.writeShortLE(romOffset, CheaterMakeActivity.this.skillSpinner.getSelectedItemPosition() + 1);
                        rom.writeShortLE(romOffset + 2, levelEdit.getIntValue());
                        loadingDialog.setMessage("玩家电脑初始道具保存完毕");
                    }
                    // The cheat block is written last, after every hook that points into it.
                    rom.writeAt(offset, romBytes);
                    if ("gba".equals(typeSlug)) {
                        loadingDialog.setMessage("开始保存gba文件");
                    } else {
                        loadingDialog.setMessage("开始生成" + typeSlug + "补丁文件");
                    }
                    String path;
                    if ("gba".equals(typeSlug)) {
                        path = rom.getLayerNameValue();
                        loadingDialog.setMessage("gba文件已保存到\n" + path);
                        callbackMsg.set(true);
                        rom.logEntry(CoverSection.XGQ
                                , rom.getGameVersion().getProjectName().nameZh() + "内置修改器"
                                , modeSpinner.getSelectedItem().toString()
                        );
                    } else {
                        // A patch is refused if the block would end at or beyond the ROM size.
                        if (offset + cheatDataSource.getDataLength() >= rom.size()) {
                            loadingDialog.setMessage("地址大于0x1000000，无法制作ips补丁");
                        } else {
                            QualifiedName source = rom.getQualifiedName();
                            source.setName(typeSlug);
                            path = source.toString();

                            String defaultRom = Layer.getGbaPathDefault();
                            byte[] mem = rom.getBytes();
                            // 源文件
                            byte[] src;
                            String customRom = Layer.getZipEntryName();
                            // The patch source is the default gba unless a zip entry name is set;
                            // the diff runs from those bytes to the modified ROM.
                            if (customRom.isEmpty()) {
                                src = FileUtils2.readBytes(defaultRom);
                            } else {
                                src = FileUtils2.readBytes(customRom);
                            }

                            if ("ips".equals(typeSlug)) {
                                // The ips writer reports failure itself, and the same "address too
                                // large" message is shown for it.
                                boolean success = FileUtils2.writePatchInDir1(src, mem, path);
                                callbackMsg.set(success);
                                if (success) {
                                    loadingDialog.setMessage("ips补丁文件已保存到\n" + path);
                                } else {
                                    loadingDialog.setMessage("地址大于0x1000000，无法制作ips补丁");
                                }
                            } else {
                                // ups补丁
                                FileUtils2.writePatchInDir2(src, mem, path);
                                callbackMsg.set(true);
                                loadingDialog.setMessage("ups补丁文件已保存到\n" + path);
                            }
                            // After a patch build the working ROM is restored from the snapshot,
                            // so only the patch file keeps the changes.
                            FileUtils2.copyToSibling(tempRomFile, "test.gba");
                            setWorkingData(RomAccessor.create());
                        }
                    }
                }
            }

            @Override
            public void undo() {
                if (callbackMsg.get()) {
                    // The toast names the requested format, whether a gba file or a patch, and the
                    // loading dialog is closed in both cases.
                    showToast(typeSlug + "文件保存成功");
                } else {
                    showToast("保存失败");
                }
                loadingDialog.close();
            }
        });
    }

    /**
     * 加载道具表
     */
    public final void loadItemTables() {
        run(new OpenCloseAction() {
            @Override
            public void close() {
                // close pushes what open loaded into the widgets. Both spinners start on the saved
                // PC item (id - 1), and the level field shows its saved quantity.
                itemSpinner.setDataList(itemList);
                skillSpinner.setDataList(itemList);
                int itemIndex = rom.readShort(romOffset) - 1;
                int level = rom.readShort(romOffset + 2);
                skillSpinner.setSelection(itemIndex);
                itemSpinner.setSelection(itemIndex);
                levelEdit.setValue(level);
            }

            @Override
            public void open() {
                ItemListReader reader = new ItemListReader(rom);
                itemList = reader.getItems();
                RomMapping mapping = rom.getActionList().getMapping();
                // The PC starting-item pointer sits at a per-game distance from
                // NewGameInitPCItems: 80 on Fire Red, 88 on Ruby and 96 for any other game.
                int diff = mapping.NewGameInitPCItems();
                switch (rom.getGameVersion().getProjectName()) {
                    default:
                        romOffset = rom.readIntPointer(96 + diff);
                        break;
                    case RUBY:
                        romOffset = rom.readIntPointer(88 + diff);
                        break;
                    case FIRE_RED:
                        romOffset = rom.readIntPointer(80 + diff);
                        break;
                }
                // The cheat manager is created here, so onSpiritClick, startPatch and writeItems
                // rely on this having completed.
                cheatDataSource = new CheaterManager(rom);
                cheatDataSource.getDataLength();
            }
        });
    }

    /**
     * 启动补丁文件生成
     */
    public final void startPatch(final String typeSlug) {
        // A positive field value is used directly as the write offset.
        int spirit = spiritEdit.getIntValue();
        if (spirit > 0) {
            writeItems(spirit, typeSlug);
        } else {
            // Otherwise the value, which is zero or less here, goes to placeInSlot, and writeItems
            // runs with the allocation passed back to set.
            int finalSpirit = spiritEdit.getIntValue();
            if (finalSpirit > 0) {
                finalSpirit += cheatDataSource.getDataLength();
            }
            placeInSlot(finalSpirit, new IntProvider() {

                @Override
                public int get() {
                    return cheatDataSource.getDataLength();
                }

                @Override
                public void set(int allocationValue, int endOffset) {
                    writeItems(allocationValue, typeSlug);
                }
            });
        }
    }

    public void onModeItemSelected(AdapterView parent, View view, int position, long id) {
        // Public entry point for the mode spinner; it only forwards to onModeSelected.
        onModeSelected(parent, view, position, id);
    }

}
