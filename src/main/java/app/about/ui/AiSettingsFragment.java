/*
 * Settings screen for the translation engine held by a GbaColor: initViews inflates the layout,
 * fills the provider spinner from DiffAdapter and sets every control from translateManager.
 * Picking a provider stores it and has translateManager rebuild the model and version spinners. It
 * also shows the help button for every engine except GOOGLE. The help button opens a dialog chosen
 * by engine and the palette button opens a palette dialog; each dialog is built on first use and
 * then reused. The static getters let the anonymous spinner listener read the fragment's fields.
 */
package app.about.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.SwitchButton;

import app.ui.base.BaseFragment;
import app.ui.dialog.ApiSettingsDialog;
import app.ui.dialog.DeepSeekConfigDialog;
import app.ui.dialog.PaletteDialog;
import app.ui.dialog.ApiKeyDialog;
import app.ui.dialog.ApiKeyDialog2;
import app.core.base.common.translate.GbaColor;
import app.cache.DiffAdapter;

public class AiSettingsFragment extends BaseFragment<BaseActivity> {
    public GbaColor translateManager;
    public Spinner versionSpinner;
    public Spinner modelSpinner;
    public Spinner providerSpinner;
    public View helpButton;
    public View paletteButton;
    public ApiKeyDialog apiKeyDialog;
    public ApiKeyDialog2 baiLianDialog;
    public PaletteDialog paletteDialog;
    public ApiSettingsDialog apiSettingsDialog;
    public DeepSeekConfigDialog deepSeekConfigDialog;
    public SwitchButton enableSwitch;
    /**
     * When true, initViews hides both buttons, and provider changes never make the help button
     * visible again.
     */
    public boolean buttonsHidden = false;
    
    public AiSettingsFragment(GbaColor translateManager, boolean buttonsHidden) {
        this.translateManager = translateManager;
        this.buttonsHidden = buttonsHidden;
    }
    
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_ai_settings);
        providerSpinner = findView(R.id.spinner_providers);
        modelSpinner = findView(R.id.spinner_models);
        versionSpinner = findView(R.id.spinner_versions);
        helpButton = findView(R.id.btn_help);
        enableSwitch = findView(R.id.switch_enable);
        paletteButton = findView(R.id.btn_palette);
        // The list follows DiffAdapter declaration order, so a position equals an ordinal; the
        // selection below relies on that.
        providerSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, DiffAdapter.values()));
        providerSpinner.setSelection(translateManager.getTransEngine().ordinal());
        // The provider listener calls this again, so the model and version lists are rebuilt for
        // whichever engine is set.
        translateManager.setupSpinners(modelSpinner, versionSpinner);
        enableSwitch.setSetChecked(translateManager.isCacheEnabled());
        // The listener is attached after the initial state is set, and onSwitchChanged stores only
        // user toggles in translateManager.
        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The engine is taken from the selected item, so the cast holds only while the
                // adapter contains DiffAdapter values.
                DiffAdapter translatorType = (DiffAdapter) AiSettingsFragment.getProviderSpinner(AiSettingsFragment.this).getSelectedItem();
                AiSettingsFragment.getTranslateManager(AiSettingsFragment.this).setTransEngine(translatorType);
                AiSettingsFragment.getTranslateManager(AiSettingsFragment.this).setupSpinners(AiSettingsFragment.getModelSpinner(AiSettingsFragment.this), AiSettingsFragment.getVersionSpinner(AiSettingsFragment.this));
                if (!AiSettingsFragment.isButtonsHidden(AiSettingsFragment.this)) {
                    // Example: choosing GOOGLE hides help; choosing DEEP_SEEK shows it, and a
                    // click then opens the DeepSeek dialog.
                    AiSettingsFragment.getHelpView(AiSettingsFragment.this).setVisibility(DiffAdapter.GOOGLE.equals(translatorType) ? View.GONE : View.VISIBLE);
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        helpButton.setOnClickListener(this::onHelpClick);
        paletteButton.setOnClickListener(this::onPaletteClick);
        // The palette button is shown only when buttonsHidden is false; its visibility does not
        // depend on the engine.
        if (buttonsHidden) {
            helpButton.setVisibility(View.GONE);
            paletteButton.setVisibility(View.GONE);
        } else {
            // Google needs no settings, so the help button is hidden for it.
            helpButton.setVisibility(DiffAdapter.GOOGLE.equals(translateManager.getTransEngine()) ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * These static accessors expose the fields to the anonymous listener in initViews.
     */
    public static GbaColor getTranslateManager(AiSettingsFragment fragment) {
        return fragment.translateManager;
    }
    
    public static Spinner getProviderSpinner(AiSettingsFragment fragment) {
        return fragment.providerSpinner;
    }
    
    public static Spinner getModelSpinner(AiSettingsFragment fragment) {
        return fragment.modelSpinner;
    }
    
    public static Spinner getVersionSpinner(AiSettingsFragment fragment) {
        return fragment.versionSpinner;
    }
    
    public static View getHelpView(AiSettingsFragment fragment) {
        return fragment.helpButton;
    }
    
    public static boolean isButtonsHidden(AiSettingsFragment fragment) {
        return fragment.buttonsHidden;
    }
    
    /**
     * Engines without a case here, such as GOOGLE, open nothing; initViews and the provider
     * listener keep the button hidden for GOOGLE.
     */
    private void onHelpClick(View view) {
        DiffAdapter translatorType = translateManager.getTransEngine();
        switch (translatorType) {
            case DEEP_SEEK:
                showDeepSeekConfigDialog();
                break;
            case OPEN_AI:
                showApiSettingsDialog();
                break;
            case BAI_LIAN:
                showBaiLianDialog();
                break;
            case BAIDU:
                showBaiduDialog();
                break;
        }
    }
    
    /**
     * Each dialog is created on its first request and cached in its field, so later calls show the
     * same instance with any state it kept.
     */
    public void showPaletteDialog() {
        if (paletteDialog == null) {
            paletteDialog = new PaletteDialog(activity, translateManager);
        }
        paletteDialog.show();
    }
    
    public void showApiSettingsDialog() {
        if (apiSettingsDialog == null) {
            apiSettingsDialog = new ApiSettingsDialog(activity, translateManager);
        }
        apiSettingsDialog.show();
    }
    
    public void showDeepSeekConfigDialog() {
        if (deepSeekConfigDialog == null) {
            deepSeekConfigDialog = new DeepSeekConfigDialog(activity, translateManager);
        }
        deepSeekConfigDialog.show();
    }
    
    /**
     * BAI_LIAN uses ApiKeyDialog2, while BAIDU below uses ApiKeyDialog; each has its own cached
     * field.
     */
    public void showBaiLianDialog() {
        if (baiLianDialog == null) {
            baiLianDialog = new ApiKeyDialog2(activity, translateManager);
        }
        baiLianDialog.show();
    }
    
    public void showBaiduDialog() {
        if (apiKeyDialog == null) {
            apiKeyDialog = new ApiKeyDialog(activity, translateManager);
        }
        apiKeyDialog.show();
    }
    
    private void onPaletteClick(View view) {
        showPaletteDialog();
    }
    
    /**
     * fromUser is false for programmatic changes, so those never overwrite the cache setting.
     */
    private void onSwitchChanged(boolean isChecked, boolean fromUser) {
        if (fromUser) {
            translateManager.setCacheEnabled(isChecked);
        }
    }
}
