/*
 * Hosts a two-page editor in a ViewPager, with one tab view per page. onCreate must call findViews
 * first, because setupPager and setupTabs both use the pager and tab views it fills. A tab click
 * moves the pager. The pager's page-selected listener then highlights the tab, reports the title,
 * shows the matching fragment and records the page in currentPage.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.BetterViewPager;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseFragment;
import app.ui.adapter.FragmentListPagerAdapter;
import app.tools.core.feature.tileset.ItemSelectedListener;
import app.core.common.ui.tileset.ImportCallback;
import app.util.TitleUtil;

public class TilesetMakerActivity extends BaseActivity {
    public BetterViewPager viewPager;
    public View[] tabViews;
    /**
     * Holds the index of the page last handled by the page-selected listener; it starts at 0 to
     * match the first tab, which setupPager marks selected.
     */
    public int currentPage = 0;
    public List<BaseFragment> fragments;

    private void onTabClick(View view) {
        // The tag is the Integer index set in setupTabs; clicking the tab of the page already
        // shown does nothing.
        int index = (int) view.getTag();
        if (currentPage == index) return;
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tileset_maker);
        showToast("再按一次退出编辑");
        findViews();
        setupPager(savedInstanceState);
        setupTabs();
    }

    public final void setupPager(Bundle state) {
        fragments = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The order of the fragments sets the page order and must match tabViews: index 0 goes
        // with tab_type and index 1 with tab_file.
        fragments.add(BaseFragment.restoreOrCreate(fragmentManager, state, ImportCallback.class));
        fragments.add(BaseFragment.restoreOrCreate(fragmentManager, state, ItemSelectedListener.class));

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 3 keeps both fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setScrollable(false);
        tabViews[0].setSelected(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TitleUtil.trackView(getTitleText());
                updateTabs(position);
                // The fragment switch and the currentPage update run only when the page actually
                // changes.
                if (position != currentPage) {
                    updateTabs(position);
                    postShowFragment(position, false);
                    currentPage = position;
                }

            }
        });
    }
    @Override
    public String getTitleText(){
        String titleText="图块编辑器";
        // The suffix follows currentPage; for example, 1 gives the base title plus "-图块素材", and
        // any index other than 0 or 1 leaves the base title unchanged.
        switch (currentPage){
            case 0:
                titleText=titleText+"-图块映射表";
                break;
            case 1:
                titleText=titleText+"-图块素材";
                break;
        }
        return titleText;
    }
    public final void setupTabs() {
        View.OnClickListener clickListener = this::onTabClick;
        for (int i = 0; i < tabViews.length; i++) {
            View view = tabViews[i];
            view.setTag(i);
            view.setOnClickListener(clickListener);
        }
    }

    public final void findViews() {
        viewPager = findViewById(R.id.view_pager);
        tabViews = new View[]{findViewById(R.id.tab_type), findViewById(R.id.tab_file)};
    }

    public final void updateTabs(int position) {
        boolean active;
        for (int i = 0; i < tabViews.length; i++) {
            active = i == position;
            tabViews[i].setSelected(active);
            // Only the selected tab takes focus; every other tab is just deselected.
            if (active) tabViews[i].requestFocus();
        }
    }


    public final void postShowFragment(int index, boolean isRefresh) {
        // Runs the switch later from the pager's message queue rather than inside the listener
        // call; isRefresh plays no part.
        viewPager.post(() -> showFragment(index));
    }

    private void showFragment(int index) {
        setCurrentFragment(fragments.get(index));
    }

}
