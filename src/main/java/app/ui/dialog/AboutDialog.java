/*
 * Shows an about dialog in the main theme. On creation it inflates the about layout, fills the
 * version label and the content text from the first section read by the TileCodec, and wires the
 * close button to dismiss the dialog.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.core.tools.settings.TileCodec;

public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context, R.style.MainTheme);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.about_layout);
        // This must run after setContentView, because initViews looks up views in the inflated
        // layout and findViewById would return null before it.
        initViews();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews() {
        ((TextView) findViewById(R.id.about_version)).setText("口袋改版工具盒" + " v" + "2.0.3.7.beta".replace(".clone", ""));
        ((TextView) findViewById(R.id.about_content)).setText(TileCodec.readFirstSection());
        findViewById(R.id.about_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
