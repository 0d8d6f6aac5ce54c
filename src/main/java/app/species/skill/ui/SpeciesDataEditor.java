package app.species.skill.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaygoo.widget.RangeSeekBar;
import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.ArrayList;
import java.util.List;

import com.jaygoo.widget.OnRangeChangedListener;
import app.ui.base.BaseFragment;
import app.feature.core.dialog.NumberInputDialog;
import app.geometry.SpeciesData;
import app.core.util.codec.lz77.TileSet;
import app.input.codec.RichTextItem;
import app.util.ToastUtil;
import app.util.NumberUtils;
import app.cache.rom.tools.io.ActionListAdapter;
import app.data.numeric.NumericValue;

public class SpeciesDataEditor extends BaseFragment<ActivitySpeciesData> {

    // 比例输入对话框当前对应的文本：0=maleRatioText，1=femaleRatioText
    public int pendingRatioMode = -1;
    public TextView focusTarget;
    public TextView femaleRatioText, maleRatioText;
    public RomOffsetInfoView offsetInfo;
    public View optionalValueRow, maleRatioRow;
    public Spinner growthRateSpinner, colorSpinner;
    public NumberEditText[] ivInputs;
    public Spinner abilitySpinnerA, abilitySpinnerB;
    public PokeTextSpinner moveSpinnerA, moveSpinnerB, moveSpinnerC;
    public PokeTextSpinner eggGroupSpinnerA, eggGroupSpinnerB;
    public Spinner itemSpinnerA, itemSpinnerB;
    public NumberEditText statInput, baseHappinessInput;
    public NumberEditText catchRateInput, growthRateInput;
    public NumberEditText hatchCycleInput, eggCycleInput;
    public NumberEditText optionalValueInput, maleRatioInput;
    public NumberEditText genderRatioInput;
    public NumberEditText[] evInputs;
    public LinearLayout ratioLayout;
    public RangeSeekBar ratioSeekBar;
    public CheckBox genderlessCheck, fixedGenderCheck;
    public View dualAbilityRow;
    public ImageView speciesImage;
    public NumberInputDialog numberDialog;

    public SpeciesData speciesData;
    public boolean adaptersLoaded = false;
    public boolean initialized = false;

    public boolean isFixedGender() {
        // This returns false when no species is bound.
        return speciesData == null ? false : speciesData.isChanged();
    }

    /**
     * "无" must stay last, since saveValues and bindData treat the last index as the no-color
     * value.
     */
    public static final List<String> COLOR_NAMES = new ArrayList<String>() {{
        add("红色");
        add("蓝色");
        add("黄色");
        add("绿色");
        add("黑色");
        add("棕色");
        add("紫色");
        add("灰色");
        add("白色");
        add("粉色");
        add("无");
    }};

    // 同步性别比例滑块和数值，同时处理无性别特性
    public final void syncRatioControls(int ratio) {
        // 255 marks a genderless species. Any other ratio r puts the slider at 254 - r, and the
        // slider's left value is read as the female share out of 254. So r = 127 gives 127, which
        // is 50%, and r = 0 gives 254, which is 100%.
        if (ratio == 255) {
            genderlessCheck.setChecked(true);
        } else {
            genderlessCheck.setChecked(false);
            ratioSeekBar.setValue(254 - ratio);
        }
    }

    // 性别比例输入变化回调
    private void onRatioChanged(int ratio, boolean fromUser) {
        syncRatioControls(ratio);
    }

    // 图片编辑结果回调
    private void onImageLoaded(TileSet result) {
        speciesImage.setImageBitmap(result.activity());
        // The result is kept on speciesData as well as shown in the image view.
        speciesData.setBackground(result);
    }

    // 无性别特性切换：隐藏比例输入
    private void onGenderlessToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ratioLayout.setVisibility(View.GONE);
            // Setting 255 re-enters syncRatioControls through the input listener. Unchecking
            // resets to an even 127 before the slider is shown again.
            genderRatioInput.setValue(255);
        } else {
            ratioLayout.setVisibility(View.VISIBLE);
            genderRatioInput.setValue(127);
            ratioSeekBar.setValue(127);
        }
    }

    // 进入图片编辑页
    private void onImageEditClicked(View view) {
        IndexedImageProcessActivity.startWithCallback(activity,speciesData.getBackground(),  this::onImageLoaded);
    }

    private void onMaleRatioClicked(View view) {
        numberDialog.setTitleText("雄性性别比例");
        String text1 = maleRatioText.getText().toString();
        // The "%" suffix is stripped so the dialog receives a bare number that Float.parseFloat
        // can read.
        numberDialog.setInputText(text1.replaceAll("\\%", ""));
        pendingRatioMode = 0;
        numberDialog.show();
    }

    private void onFemaleRatioClicked(View view) {
        numberDialog.setTitleText("雌性性别比例");
        String text = femaleRatioText.getText().toString();
        numberDialog.setInputText(text.replaceAll("\\%", ""));
        pendingRatioMode = 1;
        numberDialog.show();
    }

    private void onRatioInputConfirmed(View view, String text) {
        // -1 stays only when parsing fails, such as on empty input or a lone ".". The dialog's
        // digit filter allows no minus sign, so a real -1 cannot be typed.
        float inputValue = -1.0f;
        try {
            inputValue = Float.parseFloat(text);
        } catch (NumberFormatException e) {
        }
        if (inputValue == -1.0f) {
            ToastUtil.makeToast(activity, "输入有误！");
            return;
        }
        // When pendingRatioMode is still -1 because no ratio text was tapped, a confirmed value
        // changes nothing.
        if (pendingRatioMode == 0) {
            float newFemaleRatio = 100.0f - inputValue;
            // The input is the male percentage, so the slider gets the female share scaled to 254
            // and truncated. For example, 25 gives female 75, then 75*254/100 = 190.5, so the
            // slider is 190 and the stored ratio is 64.
            int seekValue = (int) ((newFemaleRatio * 254.0f) / 100.0f);
            ratioSeekBar.setValue(seekValue);
            genderRatioInput.setValue(254 - seekValue);
            maleRatioText.setText(NumberUtils.formatFloat(inputValue) + "%");
            femaleRatioText.setText(NumberUtils.formatFloat(newFemaleRatio) + "%");
        } else if (pendingRatioMode == 1) {
            // The input is already the female percentage. For example, 50 gives 127 on the slider
            // and a stored ratio of 127.
            int seekValue = (int) ((inputValue * 254.0f) / 100.0f);
            ratioSeekBar.setValue(seekValue);
            genderRatioInput.setValue(254 - seekValue);
            maleRatioText.setText(NumberUtils.formatFloat(100.0f - inputValue) + "%");
            femaleRatioText.setText(NumberUtils.formatFloat(inputValue) + "%");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_species_data_basic);
        // Views must be bound before the listeners below are attached, and numberDialog is created
        // inside bindViews.
        bindViews();
        // 性别比例滑動條變化回調（以雌性百分比顯示）
        ratioSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue,
                                       boolean fromUser) {
                float femalePercent = NumberUtils.formatFloat(leftValue / 254.0f * 100.0f);
                femaleRatioText.setText(femalePercent + "%");
                maleRatioText.setText(NumberUtils.formatFloat(100.0f - femalePercent) + "%");
                if (fromUser) {
                    // Only user drags are written back to genderRatioInput. Programmatic setValue
                    // calls, such as those from syncRatioControls, would otherwise change the
                    // input again and loop through onRatioChanged.
                    genderRatioInput.setValue(254.0f - leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        genderRatioInput.setOnIntValueChangedListener((v,m)->onRatioChanged(v,m));
        genderlessCheck.setOnCheckedChangeListener((b,c)->onGenderlessToggled(b,c));
        // 道具、成长、颜色 初始设适配器
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_species_spinner, ActionListAdapter.eggGroupNames);
        itemSpinnerA.setAdapter(itemAdapter);
        itemSpinnerB.setAdapter(new ArrayAdapter<String>(activity,
                R.layout.item_species_spinner, ActionListAdapter.eggGroupNames));
        ArrayAdapter<String> growthAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_species_spinner, ActionListAdapter.activity);
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(activity,
                2131427737, COLOR_NAMES);
        growthRateSpinner.setAdapter(growthAdapter);
        colorSpinner.setAdapter(colorAdapter);
        findView(R.id.species_basic_female_row).setOnClickListener(v->onFemaleRatioClicked(v));
        findView(R.id.species_basic_male_row).setOnClickListener(v->onMaleRatioClicked(v));
        findView(R.id.species_basic_image_edit).setOnClickListener(v->onImageEditClicked(v));
        numberDialog.setConfirmListener((v,t)->onRatioInputConfirmed(v,t));
    }
    public void bindData(SpeciesData data, boolean isPokemon) {
        // SpeciesData's accessors are named out of step with the 28-byte record they hold; by byte:
        // 0x06/0x07 types (getSpDefense/getSpeed), 0x08 catch rate (getAbilityOne), 0x09 exp yield
        // (getAbilityTwo), 0x0C/0x0E items (getCryLength/getCryVolume), 0x10 gender ratio
        // (getHeight), 0x11 egg cycles (getStatusLabel), 0x12 friendship (getStartIndexEdit),
        // 0x13 growth rate (getCatchRate), 0x14/0x15 egg groups (getBaseExp/getGrowthRate),
        // 0x16/0x17 abilities (getIntervalLayout/getEvYield), 0x18 flee rate (getGenderRatio),
        // 0x19 colour and no-flip bit, 0x1A/0x1B (getLoading/getDirty); getIndex is the dex number.
        // 绑定六项种族数据
        if (data == null) {
            return;
        }
        speciesData = data;
        // Index i of ivInputs and evInputs must match data index i. The view order in bindViews
        // fixes that mapping.
        for (int i = 0; i < 6; i++) {
            ivInputs[i].setValue(data.getStatByIndex(i));
            ivInputs[i].invalidate();
        }

        // 特性名、招式名、蛋育组名说明
        List<String> abilityNames = activity.getTypeNames();
        List<RichTextItem> moveNames = activity.getAbilityNames();
        List<RichTextItem> eggGroupNames = activity.getItemList();
        // The adapters are built only on the first bind. Later binds reuse the lists from that
        // call, while the fresh lists are used only for the bounds checks below.
        if (!adaptersLoaded) {
            adaptersLoaded = true;
            ArrayAdapter<String> abilitySpinnerAdapterA = new ArrayAdapter<String>(activity, 2131427737, abilityNames);

            abilitySpinnerA.setAdapter(abilitySpinnerAdapterA);
            abilitySpinnerB.setAdapter(new ArrayAdapter<String>(activity,
                    2131427737, abilityNames));
            moveSpinnerA.setDataList(moveNames);
            moveSpinnerB.setDataList(moveNames);
            moveSpinnerC.setDataList(moveNames);
            eggGroupSpinnerA.setDataList(eggGroupNames);
            eggGroupSpinnerB.setDataList(eggGroupNames);
        }

        // 特性1/2索引校验
        int ability1Index = data.getSpDefense();
        int ability2Index = data.getSpeed();
        // Only indices at or past the list size fall back to 0. Negative indices are passed to
        // setSelection unchanged.
        if (ability1Index >= abilityNames.size()) {
            ability1Index = 0;
        }
        if (ability2Index >= abilityNames.size()) {
            ability2Index = 0;
        }
        abilitySpinnerA.setSelection(ability1Index);
        abilitySpinnerB.setSelection(ability2Index);
        statInput.setValue(data.getAbilityOne());
        baseHappinessInput.setValue(data.getAbilityTwo());

        // 六项努力值
        for (int i = 0; i < 6; i++) {
            evInputs[i].setValue(data.getModeByIndex(i));
        }

        // 蛋育组索引校验
        int eggGroup1 = data.getCryLength();
        int eggGroup2 = data.getCryVolume();
        if (eggGroup1 >= eggGroupNames.size()) {
            eggGroup1 = 0;
        }
        if (eggGroup2 >= eggGroupNames.size()) {
            eggGroup2 = 0;
        }
        eggGroupSpinnerA.setSelection(eggGroup1);
        eggGroupSpinnerB.setSelection(eggGroup2);
        int ratio = data.getHeight();
        genderRatioInput.setValue(ratio);
        syncRatioControls(ratio);
        catchRateInput.setValue(data.getStatusLabel());
        growthRateInput.setValue(data.getStartIndexEdit());

        // 成长速度索引校验
        int growthIndex = data.getCatchRate();
        if (growthIndex >= ActionListAdapter.activity.length) {
            growthIndex = 0;
        }
        growthRateSpinner.setSelection(growthIndex);

        // 道具1/2索引校验
        int item1 = data.getBaseExp() - 1;
        int item2 = data.getGrowthRate() - 1;
        if (item1 >= ActionListAdapter.eggGroupNames.length || item1 < 0) {
            item1 = 0;
        }
        if (item2 >= ActionListAdapter.eggGroupNames.length || item2 < 0) {
            item2 = 0;
        }
        itemSpinnerA.setSelection(item1);
        itemSpinnerB.setSelection(item2);

        // 有三项数值时显示三个招式栏位
        NumericValue[] moveIndices;
        // When getRatioValues is not null it must hold at least three entries, which fill all
        // three move spinners and show the extra row.
        if ((moveIndices = data.getValues()) != null) {
            moveSpinnerA.setSelection(moveIndices[0].intValue());
            moveSpinnerB.setSelection(moveIndices[1].intValue());
            moveSpinnerC.setSelection(moveIndices[2].intValue());
            dualAbilityRow.setVisibility(View.VISIBLE);
        } else {
            moveSpinnerA.setSelection(data.getIntervalLayout());
            moveSpinnerB.setSelection(data.getEvYield());
            dualAbilityRow.setVisibility(View.GONE);
        }

        hatchCycleInput.setValue(data.getGenderRatio());
        // 可选字段为空时隐藏对应行
        Integer optionalVal = data.getLoading();
        if (optionalVal == null) {
            optionalValueRow.setVisibility(View.GONE);
        } else {
            optionalValueRow.setVisibility(View.VISIBLE);
            optionalValueInput.setValue(optionalVal);
        }
        Integer ratioOffset = data.getDirty();
        if (ratioOffset == null) {
            maleRatioRow.setVisibility(View.GONE);
        } else {
            maleRatioRow.setVisibility(View.VISIBLE);
            maleRatioInput.setValue(ratioOffset);
        }

        // 颜色索引校验
        int color = data.getCoordinateLabel();
        if (color >= COLOR_NAMES.size()) {
            // An unknown color shows as the last entry instead of the first.
            color = COLOR_NAMES.size() - 1;
        }
        colorSpinner.setSelection(color);
        // The checkbox shows the inverse of isFixedGender, and saveValues inverts it back when
        // storing.
        fixedGenderCheck.setChecked(!data.isHasAlternate());
        eggCycleInput.setValue(data.getIndex());
        focusTarget.requestFocus();
        RomOffsetInfoView infoView = offsetInfo;
        infoView.reset();
        infoView.addOffset("种族数据",activity.getSpeciesDataOffset());
        infoView.addOffset("全国图鉴编号",activity.getDexNumberOffset());
        infoView.refresh();
    }

    public void saveValues() {
        // Nothing is written before bindViews has run or before any species is bound.
        if (!initialized || speciesData == null) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            speciesData.setStatByIndex(i, ivInputs[i].getIntValue());
        }
        speciesData.setSpDefense(abilitySpinnerA.getSelectedItemPosition());
        speciesData.setSpeed(abilitySpinnerB.getSelectedItemPosition());
        speciesData.setAbilityOne(statInput.getIntValue());
        speciesData.setAbilityTwo(baseHappinessInput.getIntValue());
        for (int i = 0; i < 6; i++) {
            speciesData.setModeByIndex(i,evInputs[i].getIntValue());
        }
        speciesData.setCryLength(eggGroupSpinnerA.getSelectedItemPosition());
        speciesData.setCryVolume(eggGroupSpinnerB.getSelectedItemPosition());
        int genderRatio;
        // The genderless box overrides whatever genderRatioInput holds, so 255 is always saved
        // while it is checked.
        if (genderlessCheck.isChecked()) {
            genderRatio = 255;
        } else {
            genderRatio = genderRatioInput.getIntValue();
        }
        speciesData.setHeight(genderRatio);
        speciesData.setStatusLabel(catchRateInput.getIntValue());
        speciesData.setStartIndexEdit(growthRateInput.getIntValue());
        speciesData.setCatchRate(growthRateSpinner.getSelectedItemPosition());
        speciesData.setBaseExp(itemSpinnerA.getSelectedItemPosition() + 1);
        speciesData.setGrowthRate(itemSpinnerB.getSelectedItemPosition() + 1);
        // Row visibility, set in bindData, decides which fields are written back. A visible row
        // writes the three ratio values, and a hidden one writes only the two move ids.
        if (dualAbilityRow.getVisibility() == View.VISIBLE) {
            speciesData.setValueAt(0, moveSpinnerA.getSelectedItemPosition());
            speciesData.setValueAt(1, moveSpinnerB.getSelectedItemPosition());
            speciesData.setValueAt(2, moveSpinnerC.getSelectedItemPosition());
        } else {
            speciesData.setIntervalLayout(moveSpinnerA.getSelectedItemPosition());
            speciesData.setEvYield(moveSpinnerB.getSelectedItemPosition());
        }
        speciesData.setGenderRatio(hatchCycleInput.getIntValue());
        // A hidden row means bindData saw null, so the field is left untouched rather than written
        // as a number.
        if (optionalValueRow.getVisibility() == View.VISIBLE) {
            speciesData.setLoading(optionalValueInput.getIntValue());
        }
        if (maleRatioRow.getVisibility() == View.VISIBLE) {
            speciesData.setDirty(maleRatioInput.getIntValue());
        }
        // 最后一项“无”保存为 127
        int colorIndex = colorSpinner.getSelectedItemPosition();
        // The last entry "无" is stored as 127. Because bindData clamps any index past the list to
        // that entry, every out-of-range color loads as "无" and is saved back as 127.
        if (colorIndex >= COLOR_NAMES.size() - 1) {
            colorIndex = 127;
        }
        speciesData.setCoordinateLabel(colorIndex);
        speciesData.setHasAlternate(!fixedGenderCheck.isChecked());
        speciesData.setIndex(eggCycleInput.getIntValue());
    }
    public final void bindViews(){
        // 绑定视图组件
        focusTarget = findView(R.id.number_input_title);
        femaleRatioText = findView(R.id.species_basic_female_ratio);
        maleRatioText = findView(R.id.species_basic_male_ratio);
        offsetInfo = findView(R.id.species_basic_offset_info);
        dualAbilityRow = findView(R.id.species_basic_ability3_row);
        optionalValueRow = findView(R.id.species_basic_byte26_row);
        maleRatioRow = findView(R.id.species_basic_byte27_row);
        fixedGenderCheck = findView(R.id.species_basic_flip);
        colorSpinner = findView(R.id.species_basic_color);
        ivInputs = new NumberEditText[]{findView(R.id.species_basic_stat_hp), findView(R.id.species_basic_stat_attack), findView(R.id.species_basic_stat_defense), findView(R.id.species_basic_stat_speed), findView(R.id.species_basic_stat_sp_attack), findView(R.id.species_basic_stat_sp_defense)};
        evInputs = new NumberEditText[]{findView(R.id.species_basic_ev_hp), findView(R.id.species_basic_ev_attack), findView(R.id.species_basic_ev_defense), findView(R.id.species_basic_ev_speed), findView(R.id.species_basic_ev_sp_attack), findView(R.id.species_basic_ev_sp_defense)};
        abilitySpinnerA = findView(R.id.species_basic_type1);
        abilitySpinnerB = findView(R.id.species_basic_type2);
        moveSpinnerA = findView(R.id.species_basic_ability1);
        moveSpinnerB = findView(R.id.species_basic_ability2);
        moveSpinnerC = findView(R.id.species_basic_ability3);
        eggGroupSpinnerA = findView(R.id.species_basic_item1);
        eggGroupSpinnerB = findView(R.id.species_basic_item2);
        itemSpinnerA = findView(R.id.species_basic_egg_group1);
        itemSpinnerB = findView(R.id.species_basic_egg_group2);
        ratioSeekBar = findView(R.id.species_basic_ratio_seek);
        genderlessCheck = findView(R.id.species_basic_genderless);
        ratioLayout = findView(R.id.species_basic_ratio_layout);
        catchRateInput = findView(R.id.species_basic_egg_cycles);
        growthRateInput = findView(R.id.species_basic_friendship);
        statInput = findView(R.id.species_basic_catch_rate);
        hatchCycleInput = findView(R.id.species_basic_flee_rate);
        baseHappinessInput = findView(R.id.species_basic_exp_yield);
        eggCycleInput = findView(R.id.species_basic_dex_number);
        optionalValueInput = findView(R.id.species_basic_byte26);
        maleRatioInput = findView(R.id.species_basic_byte27);
        genderRatioInput = findView(R.id.species_basic_gender_ratio);
        growthRateSpinner = findView(R.id.species_basic_growth_rate);
        speciesImage = findView(R.id.species_basic_image);
        numberDialog = new NumberInputDialog(activity);
        // Only digits and a decimal point are accepted, which keeps negative percentages out of
        // onRatioInputConfirmed.
        numberDialog.setDigits("0123456789.");
        // saveValues checks this flag, so it must be set only after every field above is assigned.
        initialized=true;
    }
}
