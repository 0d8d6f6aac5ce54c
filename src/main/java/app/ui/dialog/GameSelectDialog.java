/*
 * Lets the user pick a game version for an entry and write a remark, then hands the version code
 * and the remark to the listener. The spinner lists each version in VERSIONS that is not already
 * among the entries' categories. When editing an existing entry (index other than -1), that
 * entry's version is added first and preselected, and its value fills the remark box. Labels have
 * the form "NAME desc", and confirm takes the first token back out.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.BetterEditText;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseDialog2;
import app.cache.EntryList;
import app.settings.Constants;

/**
 * 选择游戏版本并填写备注的对话窗口
 */
public class GameSelectDialog extends BaseDialog2 {

    public Spinner spinner;
    public BetterEditText inputText;
    public RenameListener listener;
    public List<String> options;
    /**
     * The order here is the order in which the spinner lists the versions.
     */
    public static final List<Constants> VERSIONS = new ArrayList<Constants>() {{
        add(Constants.BPEE);
        add(Constants.AXVE);
        add(Constants.AXPE);
        add(Constants.BPRE);
        add(Constants.BPGE);
    }};

    public GameSelectDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_game);
        inputText = findViewById(R.id.remark_input);
        inputText.setLines(3);
        spinner = findViewById(R.id.spinner);

        findViewById(R.id.close_button).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.apply_button).setOnClickListener(v -> onConfirmClick(v));
    }

    public void show(EntryList entries, int index) {
        super.show();
        // -1 means a new entry, so the remark starts blank.
        if (index == -1) {
            inputText.setText("");
        } else {
            inputText.setText(entries.getValue(index));
        }
        setupSpinner(entries, index);
    }

    public final void loadOptions(EntryList entries) {
        options = new ArrayList<>();
        List<Constants> records = entries.getCategories();
        for (Constants option : VERSIONS) {
            // Versions already used by an entry are left out of the choices.
            if (!records.contains(option)) {
                options.add(option.name() + " " + option.getDesc());
            }
        }
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public final void setupSpinner(EntryList entries, int index) {
        loadOptions(entries);
        if (index != -1) {
            Constants version = entries.getCategory(index);
            // Inserted at position 0, so setSelection(0) below makes the current version the
            // default choice.
            options.add(0, version.name() + " " + version.getDesc());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                options);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (listener != null) {
            String n = inputText.getText().toString();
            String option = options.get(spinner.getSelectedItemPosition());
            // The split limit of 2 keeps only the text before the first space, e.g. "BPRE desc"
            // gives "BPRE".
            String code = option.split(" ", 2)[0];
            // The array is passed as {version code, remark text}.
            listener.onRename(new String[]{code, n});
        }
    }
}
