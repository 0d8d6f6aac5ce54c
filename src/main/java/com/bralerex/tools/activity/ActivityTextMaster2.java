package com.bralerex.tools.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import app.activity.common.callbacks.ActivityTextMasterTask;
import app.assets.io.FileUtils2;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.db.callback.OpenCloseAction;
import app.editor.callback.FileEntry;
import app.editor.ui.callbacks.ActivityTextMasterCallback;
import app.input.codec.EntryList;
import app.input.codec.RichTextItem;
import app.settings.MenuAction;
import app.ui.dialog.TextMaster2SettingsDialog;
import app.ui.main.adapter.ImportCallback;
import app.util.PrefsHelper;

/**
 * 批量文本：扫描 ROM 中的全部文本块导出为文本文件，打开导出的文件查看，再把改好的文件写回 ROM
 * The file format is EntryList's: one block per text with its address (地址), byte count (字节数)
 * and text (文本).
 */
public class ActivityTextMaster2 extends RomBaseActivity {

    /**
     * Decode with the Japanese table; set by the settings dialog and never stored.
     */
    public static boolean enabled = false;
    /**
     * True while scanList holds the scan of the loaded ROM; loading another ROM clears it, so the
     * next visit scans again.
     */
    public static boolean flag = false;
    public static EntryList scanList = new EntryList();

    /**
     * Same characters ActivityTextMaster filters out: a block holding them is rarely text.
     */
    public static final Pattern ABNORMAL = Pattern.compile("[îïòóôæùúûñºª¿¡Íâí" + "ÄÖÜäöü" + "]|\\\\h");

    public ImportCallback adapter;
    public TextView countView;
    public TextMaster2SettingsDialog settingsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_master2);

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(MenuItemFactory.getSettingsTransItems());
        actionBar.setOnMoreMenuClickListener((position, item) -> {
            if (item.action == MenuAction.TRANS) {
                // The translation screen gets the listed texts and hands back the list with the
                // translated ones in their place, which is then shown and written like any other.
                ActivityTextMasterTrans.start(this, scanList, this::onTranslated);
            } else {
                showSettings();
            }
        });

        countView = findViewById(R.id.tv_text_count);
        RecyclerView recyclerView = findViewById(R.id.rv_texts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImportCallback(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_scan).setOnClickListener(v -> scanTexts());
        findViewById(R.id.btn_open).setOnClickListener(v -> FileBrowserActivity.startWithType(this,
                "打开文本文件", 2, new ActivityTextMasterCallback(this)));
        findViewById(R.id.btn_write).setOnClickListener(v -> FileBrowserActivity.startWithType(this,
                "写入文本文件", 2, new ActivityTextMasterTask(this)));

        if (flag) {
            showEntries(scanList);
        }
    }

    public void showSettings() {
        if (settingsDialog == null) {
            settingsDialog = new TextMaster2SettingsDialog(this);
        }
        settingsDialog.show();
    }

    /**
     * Shows the translated list, saves it to a text file as the scan saves its texts, and writes
     * that file to the ROM as 写入文件 writes a picked one.
     */
    public void onTranslated(EntryList list) {
        scanList = list;
        showEntries(list);
        String path = FileUtils2.writeSavedText(list.toString(), "文本_" + rom.getVersionName() + ".txt");
        applyEntry(new FileEntry(new java.io.File(path)));
    }

    public void showEntries(EntryList list) {
        adapter.setEntries(list.getEntries());
        countView.setText("文本数：" + list.size());
    }

    /**
     * Walks the whole ROM for blocks of 1 to 3000 bytes that end in 0xFF, keeps the ones that
     * decode to text, shows them and saves them to a text file.
     */
    public void scanTexts() {
        AtomicReference<String> path = new AtomicReference<>();
        run("正在扫描文本", new OpenCloseAction() {
            @Override
            public void open() {
                boolean skipAbnormal = PrefsHelper.getInstance().getBoolean("TextMaster2IgnoreAbnormalChar", true);
                EntryList list = new EntryList();
                byte[] bytes = rom.getBytes();
                int start = -1;
                for (int i = 0; i < bytes.length; i++) {
                    if (bytes[i] != (byte) 0xFF) {
                        if (start == -1) start = i;
                        continue;
                    }
                    if (start != -1 && i - start <= 3000) {
                        RichTextItem item = new RichTextItem(rom, start);
                        item.setJapanese(enabled);
                        String text = item.getText();
                        if (!TextUtils.isEmpty(text.trim())
                                && !(skipAbnormal && ABNORMAL.matcher(text).find())) {
                            EntryList.EmptyStub entry = new EntryList.EmptyStub();
                            entry.address = start;
                            entry.size = item.getLength();
                            entry.text = text;
                            entry.order = list.size();
                            list.add(entry);
                        }
                    }
                    start = -1;
                }
                scanList = list;
                flag = true;
                path.set(FileUtils2.writeSavedText(list.toString(), "文本_" + rom.getVersionName() + ".txt"));
            }

            @Override
            public void close() {
                showEntries(scanList);
                showToast("已导出到：" + path.get());
            }
        });
    }

    /**
     * Opens an exported file and lists its blocks; nothing is written.
     */
    public void openEntry(FileEntry entry) {
        AtomicReference<EntryList> result = new AtomicReference<>();
        run("正在读取", new OpenCloseAction() {
            @Override
            public void open() {
                result.set(EntryList.parse(entry.readText()));
            }

            @Override
            public void close() {
                if (result.get().isEmpty()) {
                    showToast("文件中没有文本");
                } else {
                    showEntries(result.get());
                }
            }
        });
    }

    /**
     * Writes every block of the file back to its address. Write mode 0 keeps each text in place
     * and skips one that no longer fits its byte count; mode 1 moves such a text to free space
     * and points every pointer to the old address at the new one. With TextMaster2Ignore on, a
     * block whose bytes are already in the ROM is left alone.
     */
    public void applyEntry(FileEntry entry) {
        AtomicInteger written = new AtomicInteger();
        AtomicInteger skipped = new AtomicInteger();
        run("正在写入", new OpenCloseAction() {
            @Override
            public void open() {
                EntryList list = EntryList.parse(entry.readText());
                boolean ignoreSame = PrefsHelper.getInstance().getBoolean("TextMaster2Ignore", true);
                int writeMode = PrefsHelper.getInstance().getInt("TextMaster2Write", 0);
                rom.beginLog();
                // The pointers this write moved: a later row over one (the scan lists some pointer
                // words as text) holds the old pointer and is skipped.
                java.util.TreeSet<Integer> repointed = new java.util.TreeSet<>();
                for (EntryList.EmptyStub stub : list.getEntries()) {
                    RichTextItem item = new RichTextItem(stub.text);
                    byte[] data = item.getBytes();
                    if (!item.isValid()) {
                        skipped.incrementAndGet();
                        continue;
                    }
                    RichTextItem old = new RichTextItem(rom, stub.address);
                    if (ignoreSame && java.util.Arrays.equals(data, old.getBytes())) {
                        continue;
                    }
                    int size = Math.max(stub.size, old.getLength());
                    Integer moved = repointed.ceiling(stub.address - 3);
                    if (moved != null && moved < stub.address + size) {
                        skipped.incrementAndGet();
                        continue;
                    }
                    if (data.length <= size) {
                        rom.writeElement(stub.address, item, size, -1);
                    } else if (writeMode == 1) {
                        int offset = rom.safeFindFree(item.encodedLength(), 0, 0xFF, -1);
                        if (offset == -1) {
                            skipped.incrementAndGet();
                            continue;
                        }
                        byte[] pointer = ByteUtils.intToBytesBigEndian(stub.address);
                        List<Integer> pointers = new ArrayList<>();
                        for (int p = rom.indexOfBytes(pointer, 0); p != -1; p = rom.indexOfBytes(pointer, p + 4)) {
                            pointers.add(p);
                        }
                        // A text nothing points to would be lost once moved: it is skipped.
                        if (pointers.isEmpty()) {
                            skipped.incrementAndGet();
                            continue;
                        }
                        for (int p : pointers) {
                            rom.writePointer(p, offset);
                            repointed.add(p);
                        }
                        rom.writeElement(offset, item, item.getLength(), -1);
                        rom.fillRange(stub.address, old.getLength(), 0xFF);
                    } else {
                        skipped.incrementAndGet();
                        continue;
                    }
                    written.incrementAndGet();
                }
                if (written.get() > 0) {
                    rom.save();
                    rom.logEntry(CoverSection.TEXT_MULTI, "批量写入文本", "写入" + written.get() + "处文本");
                }
                // The screen shows what was written, so a later visit rescans the ROM.
                flag = false;
                scanList = list;
            }

            @Override
            public void close() {
                showEntries(scanList);
                showToast("写入" + written.get() + "处，跳过" + skipped.get() + "处");
            }
        });
    }
}
