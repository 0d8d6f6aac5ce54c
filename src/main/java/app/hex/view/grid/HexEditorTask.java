package app.hex.view.grid;

import com.bralerex.tools.activity.hex.HexEditorActivity;

import app.util.NodeKt;
import app.hex.view.util.SizeComparator;

public final  class HexEditorTask implements SizeComparator.ClickAction {
    public final HexEditorActivity activity;
    public  final boolean flagOne,flagTwo;

    public HexEditorTask(HexEditorActivity activity, boolean flagOne, boolean flagTwo) {
        this.activity = activity;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public void attach(){
        // Registers this task with NodeKt, which later calls perform.
        NodeKt.register(this);
    }
    @Override
    public final void perform() {
        // Passes both flags to the activity unchanged.
        activity.runTask(flagOne,flagTwo);
    }
}
