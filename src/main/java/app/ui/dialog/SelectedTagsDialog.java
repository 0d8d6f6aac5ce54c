/*
 * A dialog that lists tag names as colored chips in its title view, closed by its close button.
 * showTags shows the dialog and then fills the text. Touching outside does not close it.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.ui.base.BaseDialog2;
import app.util.TagTextBuilder;

public class SelectedTagsDialog extends BaseDialog2 {
    public final int chipColor = Color.parseColor("#eeeeee");
    public TextView titleView;

    public SelectedTagsDialog(Context context) {
        super(context);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selected_topic_list);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.btn_close).setOnClickListener(v -> {
            onDismissClick(v);
        });

        titleView = findViewById(R.id.text_title);
    }

    public void showTags(List<String> tags) {
        // show() runs first so that onCreate has assigned titleView before its text is set, on the
        // first display.
        super.show();

        TagTextBuilder tagTextBuilder = new TagTextBuilder();

        int index = 0;
        for (String name : tags) {
            // The separator goes before every name except the first, so ["a", "b"] builds " a 、 b
            // ". An empty list leaves the title empty.
            if (index != 0) {
                tagTextBuilder.append("、");
            }

            tagTextBuilder.appendColored(" " + name + " ", chipColor);
            ++index;
        }

        titleView.setText(tagTextBuilder.build());
    }

}
