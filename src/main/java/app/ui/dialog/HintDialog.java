/*
 * Shows a clickable hint message that hides while the soft keyboard is up and reappears shortly
 * after the keyboard closes. The hint text and listener may be set before onCreate; onCreate binds
 * the message view and reapplies the stored text.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.R;

public class HintDialog extends ThemedDialog
{
    public TextView messageView;
    public String hintText=null;
    public ViewClickListener clickListener=null;
    public Runnable hideRunnable=null;
    public HintDialog(Context context)
    {
        super(context,R.layout.dlg_hint);
    }

    public final boolean isValid()
    {
        // Keyboard-driven toggling happens only when both a listener and a non-empty hint are
        // present.
        return clickListener!=null && !TextUtils.isEmpty(hintText);
    }

    public void setClickListener(ViewClickListener listener)
    {
        clickListener = listener;
    }

    public void setHintText(String hint)
    {
        hintText = hint;
        if(messageView!=null)
        {
            messageView.setText(hint==null?"":hint);
        }
    }

    public final void setMessageVisible(boolean visible)
    {
        // Cancelling the pending show first means a keyboard that reopens within 400 ms keeps the
        // message hidden. For example, closing the keyboard and reopening it 200 ms later leaves
        // the message invisible.
        if(hideRunnable!=null)
        {
            messageView.removeCallbacks(hideRunnable);
        }
        if(!visible)
        {
            // INVISIBLE keeps the view's layout space, so the dialog does not resize while the
            // message is hidden.
            messageView.setVisibility(View.INVISIBLE);
            return;
        }
        hideRunnable = ()->{
            messageView.setVisibility(View.VISIBLE);
            hideRunnable = null;
        };
        messageView.postDelayed(hideRunnable,400);
    }

    private void onHintClicked(View view)
    {
        if(clickListener!=null)
        {
            clickListener.onClick(view);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible)
    {
        super.onKeyboardVisibilityChanged(visible);
        if(isValid())
        {
            setMessageVisible(!visible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        messageView = findViewById(R.id.close);
        setHintText(hintText);
        messageView.setOnClickListener(this::onHintClicked);
    }

}
