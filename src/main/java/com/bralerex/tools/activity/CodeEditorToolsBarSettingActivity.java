/*
 * Lets the user edit the tools bar items stored for one code editor, picked by the codeEditorId
 * extra (0 when absent). onCreate reads the id, then initViews loads the saved items into the
 * adapter and wires an add button, an edit dialog and a delete confirm dialog; all of these change
 * only the adapter's in-memory list. The list is written back to AppPreferences only in finish,
 * and only when the adapter reports a change. A caller that launches this screen through
 * CodeEditorContract gets true in that case.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.MyActionBar;

import java.util.Collections;

import app.ui.adapter.CoverSection;
import app.settings.AppPreferences;
import app.settings.MenuAction;
import app.ui.dialog.ActionEditDialog;
import app.ui.dialog.ConfirmDialog;
import app.cache.TileCodec;
import app.cache.OptionBuilder;

/**
 * 代码编辑器菜单放置自定义
 */
public class CodeEditorToolsBarSettingActivity extends BaseActivity {

    public CoverSection adapter;
    public RecyclerView recyclerView;
    /**
     * Item last chosen for editing or deletion; the confirm listener and the save listener both
     * act on it.
     */
    public TileCodec statusLabel = null;
    public ActionEditDialog editDialog;
    public ConfirmDialog confirmDialog;
    public int codeEditorId;
    
    @Override
    public void finish() {
        // Saving here means leaving through finish persists edits. An unchanged list leaves the
        // result unset, which parseResult reads as false.
        if (adapter.isChanged()) {
            setResult(RESULT_OK);
            AppPreferences.setCodeEditorToolsBarItems(adapter.getItems(),codeEditorId);
        }
        super.finish();
    }
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_config);
        codeEditorId=getIntent().getIntExtra("codeEditorId", 0);
        initViews();
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 配置右侧增加按钮
        MyActionBar actionBar = getOrCreateActionBar();
        OptionBuilder option = new OptionBuilder(MenuAction.ADD, "");
        option.setIconRes(R.drawable.ic_add_svgrepo_com);
        actionBar.setMenuItemsWithIcons(Collections.singletonList(option));

        // Only the ADD action is handled. The save listener picks add or replace from isEditing,
        // not from this title.
        actionBar.setOnRightButtonItemClickListener((p, o) -> {
            if (o.action == MenuAction.ADD) {
                editDialog.setTitle("添加");
                editDialog.showEdit(null);
            }
        });

        // 编辑对话框与删除确认对话框
        editDialog = new ActionEditDialog(this);
        // The click listener above reads editDialog only when clicked, so creating it after
        // registration still works.
        ConfirmDialog.EmptyHolder b = new ConfirmDialog.EmptyHolder(context);
        b.setTitle("删除");
        b.setRightColor(Color.parseColor("#D8211E"));
        b.setConfirmListener(v -> {
            // When no item has been chosen yet, statusLabel is null and confirming removes
            // nothing.
            if (statusLabel != null) adapter.removeItem(statusLabel);
        });
        confirmDialog = b.build();


        adapter = new CoverSection(recyclerView, AppPreferences.getCodeEditorToolsBarItems(codeEditorId));
        recyclerView.setAdapter(adapter);

        adapter.setListener(d -> {
            statusLabel = d;
            // Puts the item's label into the confirm message in a highlight colour before showing
            // it.
            confirmDialog.setMessage(Html.fromHtml("是否删除<font color='#19e0b8'>" + d.getLabel() + "</font>"));
            confirmDialog.show();
        });

        adapter.setOnItemClickListener((d, p) -> {
            editDialog.setTitle("编辑");
            statusLabel = d;
            editDialog.showEdit(d);
        });

        editDialog.setOnSaveListener(t -> {
            if (editDialog.isEditing()) {
                // Replaces the item stored by the item click listener with the saved one.
                adapter.replaceItem(statusLabel, t);
            } else {
                adapter.addItem(t);
            }

        });
    }

    /**
     * Takes the editor id as the codeEditorId extra. Returns true only when the screen ended with
     * RESULT_OK, which finish sets after saving a changed list.
     */
    public static class CodeEditorContract extends ActivityResultContract<Integer, Boolean> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(context, CodeEditorToolsBarSettingActivity.class);
            intent.putExtra("codeEditorId", input);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == RESULT_OK;
        }
    }

}
