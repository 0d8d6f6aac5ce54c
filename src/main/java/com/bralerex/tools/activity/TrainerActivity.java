package com.bralerex.tools.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerex.tools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.activity.callbacks.TrainerActivityListener;
import app.activity.callbacks.TrainerResultListener;
import app.assets.io.FileUtils2;
import app.base.fetch.model.cache.ElementConsumer;
import app.cache.index.TableNode;
import app.cache.io.CoverSection;
import app.core.tools.settings.AppPaths;
import app.db.callback.OpenCloseAction;
import app.editor.callback.FileEntry;
import app.util.HexFormat;

/**
 * 训练师数据：列出训练师表，把选中训练师的数据（40 字节的表项和它的队伍）导出到文件，或从文件导入。
 * An export file is the 40-byte entry followed by the party; on import the entry's party pointer
 * is kept, and a party longer than the old one is moved to free space.
 */
public class TrainerActivity extends RomBaseActivity {

    public static final int ENTRY_SIZE = 40;

    public ListView listView;
    public ArrayAdapter<String> adapter;
    public final List<String> names = new ArrayList<>();
    public List<TableNode> trainers = new ArrayList<>();
    public int selectedIndex = -1;
    /** Rows whose trainer was replaced by an import; they are drawn on grey. */
    public final Set<Integer> importedRows = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer);
        listView = findViewById(R.id.trainer_list);
        adapter = new ArrayAdapter<String>(this, R.layout.text_layout, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == selectedIndex) {
                    view.setBackgroundColor(0xFFBBDEFB);
                } else if (importedRows.contains(position)) {
                    view.setBackgroundColor(Color.LTGRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onTrainerClick(position));
        findViewById(R.id.trainer_export).setOnClickListener(this::onExportClick);
        findViewById(R.id.trainer_import).setOnClickListener(this::onImportClick);
        loadTrainers();
    }

    private void onTrainerClick(int position) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    private void onExportClick(View view) {
        TableNode trainer = getSelectedTrainer();
        if (trainer == null) {
            showToast("请先选择训练师");
            return;
        }
        String name = "trainer_" + trainer.getSegment().getIndex() + ".bin";
        FileBrowserActivity.startSaveMode(context, "导出训练师数据", AppPaths.getDirectory(0), name, "bin",
                new TrainerResultListener(this));
    }

    private void onImportClick(View view) {
        if (getSelectedTrainer() == null) {
            showToast("请先选择训练师");
            return;
        }
        FileBrowserActivity.startWithFilter(context, "导入训练师数据", -1, new String[]{"bin"},
                new TrainerActivityListener(this));
    }

    public TableNode getSelectedTrainer() {
        if (selectedIndex < 0 || selectedIndex >= trainers.size()) {
            return null;
        }
        return trainers.get(selectedIndex);
    }

    public final void loadTrainers() {
        List<String> loaded = new ArrayList<>();
        run("读取训练师数据", new OpenCloseAction() {
            @Override
            public void open() {
                trainers = new ArrayList<>(new ElementConsumer(rom).getNodes());
                for (TableNode trainer : trainers) {
                    loaded.add("#" + trainer.getSegment().getIndex() + " " + trainer.getSegment().loadFromReader().getText()
                            + "  0x" + HexFormat.toHexUpper(trainer.getOffset()));
                }
            }

            @Override
            public void close() {
                names.clear();
                names.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One party member takes 16 bytes when the trainer has custom moves (bit 0 of the first
     * byte), else 8.
     */
    public static int memberSize(int partyFlags) {
        return (partyFlags & 1) != 0 ? 16 : 8;
    }

    /**
     * Export target chosen: writes the selected trainer's entry and party to it.
     */
    public void handleFileEntry(FileEntry entry) {
        TableNode trainer = getSelectedTrainer();
        if (entry == null || trainer == null) {
            return;
        }
        byte[] record = rom.readBytes(trainer.getOffset(), ENTRY_SIZE);
        int partyLength = trainer.getChildCount() * memberSize(trainer.first);
        byte[] party = trainer.size > 0 ? rom.readBytes(trainer.size, partyLength) : new byte[0];
        byte[] data = new byte[record.length + party.length];
        System.arraycopy(record, 0, data, 0, record.length);
        System.arraycopy(party, 0, data, record.length, party.length);
        File file = new File(entry.getPath());
        if (FileUtils2.writeBytes(file, data)) {
            showToast("已导出到\n" + file.getAbsolutePath());
        } else {
            showToast("导出失败");
        }
    }

    /**
     * Import file chosen: replaces the selected trainer with the file's entry and party, then
     * marks the trainer's row grey.
     */
    public void highlightGreyBackground(FileEntry entry) {
        TableNode trainer = getSelectedTrainer();
        if (entry == null || trainer == null) {
            return;
        }
        byte[] data = entry.readBytes();
        if (data == null || data.length < ENTRY_SIZE) {
            showToast("文件不是训练师数据");
            return;
        }
        int row = selectedIndex;
        int flags = data[0] & 0xFF;
        int count = data[32] & 0xFF;
        int partyLength = count * memberSize(flags);
        if (data.length < ENTRY_SIZE + partyLength) {
            showToast("文件不是训练师数据");
            return;
        }
        int oldLength = trainer.getChildCount() * memberSize(trainer.first);
        int partyOffset = trainer.size;
        // A party that no longer fits where the old one was goes to free space.
        if (partyLength > oldLength || partyOffset <= 0) {
            partyOffset = rom.safeFindFree(partyLength, 0, 0xFF, -1);
            if (partyOffset < 0) {
                showToast("查找空位失败，空间不足");
                return;
            }
        }
        rom.beginLog();
        byte[] record = new byte[ENTRY_SIZE];
        System.arraycopy(data, 0, record, 0, ENTRY_SIZE);
        rom.writeAt(trainer.getOffset(), record);
        rom.writePointer(trainer.getOffset() + 36, partyOffset);
        if (partyLength > 0) {
            byte[] party = new byte[partyLength];
            System.arraycopy(data, ENTRY_SIZE, party, 0, partyLength);
            rom.writeAt(partyOffset, party);
        }
        rom.logEntry(CoverSection.TRAINER, "导入训练师数据", names.get(row));
        if (rom.save()) {
            importedRows.add(row);
            showToast("导入成功");
        } else {
            showToast("保存失败");
        }
        loadTrainers();
    }
}
