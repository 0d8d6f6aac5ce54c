package com.bralerex.tools.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

import app.about.ui.ActivityPresenter;
import app.cover.export.BackgroundLoader;
import app.cover.export.CoverTitleEditor;
import app.settings.Constants;

/**
 * 封面编辑：火红、叶绿的封面由 BackgroundLoader 编辑，绿宝石、红宝石、蓝宝石的封面由
 * CoverTitleEditor 编辑。The presenter lays out and saves the screen itself; this activity only
 * picks it by the ROM's version and shows it.
 */
public class ActivityCoverTitle extends RomBaseActivity {

    public ActivityPresenter<ActivityCoverTitle> presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_title);
        getOrCreateActionBar();
        Constants version = rom.getGameVersion();
        // Fire Red and Leaf Green share one title-screen layout; every other version the
        // launcher lets in is a gemstone version.
        if (version.isFireRed() || version.isLeafGreen()) {
            presenter = ActivityPresenter.restoreOrCreate(getSupportFragmentManager(), savedInstanceState, BackgroundLoader.class);
        } else {
            presenter = ActivityPresenter.restoreOrCreate(getSupportFragmentManager(), savedInstanceState, CoverTitleEditor.class);
        }
        switchFragment(presenter);
    }
}
