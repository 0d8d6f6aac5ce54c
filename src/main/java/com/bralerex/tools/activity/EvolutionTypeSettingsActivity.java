package com.bralerex.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.bralerex.tools.R;
import com.bralerex.tools.bean.EvolutionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.editor.rom.evolution.custom.MapInfo;

/**
 * 进化方式设置：修改某个进化编号的名称、条件类型和参数名，保存到自定义进化方式表。
 * 有保存过的条目时返回 RESULT_OK，调用方据此重新加载进化方式。
 */
public class EvolutionTypeSettingsActivity extends RomBaseActivity {

    public static final String EXTRA_TYPES = "evolutionTypes";
    public static final String RESULT_KEY = "EvolutionTypeSettingsActivity";

    public ListView listView;
    public ArrayAdapter<EvolutionType> adapter;
    public final List<EvolutionType> types = new ArrayList<>();

    /**
     * 打开设置页；返回时 callback 收到结果。注册只用这一次，收到结果后就注销。
     */
    public static void startSettings(ComponentActivity activity, List<EvolutionType> types,
                                     ActivityResultCallback<ActivityResult> callback) {
        Intent intent = new Intent(activity, EvolutionTypeSettingsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_TYPES, new ArrayList<>(types));
        AtomicReference<ActivityResultLauncher<Intent>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register(RESULT_KEY,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher.get().unregister();
                    callback.onActivityResult(result);
                }));
        launcher.get().launch(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evolution_type_settings);
        List<EvolutionType> given = getIntent().getParcelableArrayListExtra(EXTRA_TYPES);
        if (given != null) {
            types.addAll(given);
        }
        listView = findViewById(R.id.evolution_type_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, types);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> showEditor(position));
    }

    public final void showEditor(int position) {
        EvolutionType type = types.get(position);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.evolutionTypeEditorPadding);
        layout.setPadding(padding, padding, padding, padding);

        EditText labelEdit = new EditText(this);
        labelEdit.setHint("名称");
        labelEdit.setText(type.label);
        layout.addView(labelEdit);

        Spinner conditionSpinner = new Spinner(this);
        EvolutionType.ConditionType[] conditions = EvolutionType.ConditionType.values();
        String[] conditionNames = new String[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            conditionNames[i] = conditions[i].des;
        }
        conditionSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, conditionNames));
        conditionSpinner.setSelection(type.conditionType.ordinal());
        layout.addView(conditionSpinner);

        EditText paramEdit = new EditText(this);
        paramEdit.setHint("参数名称");
        paramEdit.setText(type.param);
        layout.addView(paramEdit);

        new AlertDialog.Builder(this)
                .setTitle(type.toString())
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    type.label = labelEdit.getText().toString().trim();
                    type.conditionType = conditions[conditionSpinner.getSelectedItemPosition()];
                    type.param = paramEdit.getText().toString().trim();
                    // 没有分组的内置进化方式保存到当前文件的分组（第一个分组）
                    if (type.comment == null) {
                        type.comment = MapInfo.colorSpinner(rom).iterator().next();
                    }
                    MapInfo.saveType(type);
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                })
                .show();
    }
}
