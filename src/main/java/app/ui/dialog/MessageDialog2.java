/*
 * Shows a title and a body text with a single close button. Values given before onCreate are kept
 * in the public fields and applied once the views are found; after that, each setter stores the
 * value and updates its view at once.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog2;
import com.bralerex.tools.R;

public class MessageDialog2 extends BaseDialog2 {
    public TextView bodyView;
    public TextView titleView;
    public String title = null;
    public String body = null;
    /**
     * Boxed so that null means the body keeps the selectability set by the layout; onCreate
     * applies it only when a value was given.
     */
    public Boolean textSelectable = null;

    public MessageDialog2(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_2_message);

        // Taps outside do not close the dialog, so the close button is the on-screen way out.
        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.dialog_text_title);
        bodyView = findViewById(R.id.dialog_message_body);
        if (textSelectable != null) {
            bodyView.setTextIsSelectable(textSelectable);
        }
        findViewById(R.id.dialog_button_close).setOnClickListener(this::onCloseClick);
        // This runs after both views are found, because the setters only touch a view that is
        // non-null and would otherwise just store the value again.
        if (title != null) {
            setTitle(title);
        }
        if (body != null) {
            setBody(body);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Before onCreate this only stores the title, and onCreate replays it.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBody(String body) {
        this.body = body;
        if (bodyView != null) {
            bodyView.setText(body);
        }
    }

    public void setTextSelectable(boolean selectable) {
        this.textSelectable = selectable;
        if (bodyView != null) {
            bodyView.setTextIsSelectable(selectable);
        }
    }
}
