package app.cover.export;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import java.util.List;
import app.ui.dialog.EffectOptionsDialog;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.GbaColor;

public class ChineseFontInjector extends ActivityPresenter<ActivityCoverTitle> {
    public List<GbaColor> colors;
    public GbaLayerImageView equationEditor;
    public CheckBox visibleCheck;
    public TextView intervalLayout;
    public BtnTextView valueInput;
    public BtnTextView yValueInput;
    public LinearLayout yRow;
    public LinearLayout startIndexEdit;
    public LinearLayout statusLabel;
    public int xValue;
    public int coordinateLabel;
    public int singleValue;
    public int rangeMode = 16;


    public final void showEffectOptionsDialog(){
        List<GbaColor> paletteSlice = colors;
        // In 16-colour mode only palette entries 224..239 are offered
        if (rangeMode == 16) {
            // This is a view of 16 entries backed by colors, so colors must hold at least 240
            // entries or this throws. Changes made through the slice land in colors.
            paletteSlice = colors.subList(224, 240);
        }
        EffectOptionsDialog effectOptionsDialog = new EffectOptionsDialog(context, paletteSlice, pageProvider.getPageList());
        // The lambda needs an effectively final copy because paletteSlice is reassigned; the
        // confirm handler gets the same slice the dialog shows.
        List<GbaColor> finalPaletteSlice = paletteSlice;
        effectOptionsDialog.setConfirmListener(view -> onEffectOptionsConfirm(finalPaletteSlice, view));
        effectOptionsDialog.setCancelListener(view -> onEffectOptionsCancel(view));
        effectOptionsDialog.show();
    }

    /**
     * Position -1 means no layer is selected. Positions above 4 leave the rows as they were.
     */
    public final void updateLayerControls() {
        int selectedPosition = equationEditor.getSelectedLayerPosition();
        if (selectedPosition != -1) {
            // The label text, valueInput and yValueInput keep whatever the previous selection set.
            if (selectedPosition == 0) {
                statusLabel.setVisibility(View.GONE);
                yRow.setVisibility(View.VISIBLE);
                startIndexEdit.setVisibility(View.VISIBLE);
            } else if (selectedPosition == 1) {
                statusLabel.setVisibility(View.VISIBLE);
                intervalLayout.setText("坐标X");
                yValueInput.setVisibility(View.GONE);
                yRow.setVisibility(View.GONE);
                startIndexEdit.setVisibility(View.GONE);
                valueInput.setMin(allowsZeroCoordinate() ? 0 : 1); // 设置最小值
                valueInput.setValue(singleValue);
            } else if (selectedPosition == 2) {
                // x/y 双值输入
                intervalLayout.setText("坐标X/Y");
                statusLabel.setVisibility(View.VISIBLE);
                yValueInput.setVisibility(View.VISIBLE);
                yRow.setVisibility(View.GONE);
                startIndexEdit.setVisibility(View.GONE);
                valueInput.setMin(0); // 设置最小值
                valueInput.setValue(xValue);
                yValueInput.setValue(coordinateLabel);
            } else if (selectedPosition == 3 || selectedPosition == 4) {
                statusLabel.setVisibility(View.GONE);
                yRow.setVisibility(View.GONE);
                startIndexEdit.setVisibility(View.GONE);
            }
        } else {
            // 没有图层被选中

            statusLabel.setVisibility(View.GONE);
            yRow.setVisibility(View.GONE);
            startIndexEdit.setVisibility(View.GONE);
        }

        // The selected layer is only read when a position is selected.
        if(selectedPosition!=-1) {
            visibleCheck.setVisibility(View.VISIBLE);
            visibleCheck.setChecked(equationEditor.getSelectedLayer().isVisible());
        }
        else{
            visibleCheck.setVisibility(View.GONE);
        }
    }

}
