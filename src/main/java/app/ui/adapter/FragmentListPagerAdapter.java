/*
 * Serves a fixed list of fragments to a pager. Each time the pager asks for a page, the fragment's
 * position is recorded under the key "__fragment_position" through `AppActivityManager`.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.List;

import app.util.fn.compare.AppActivityManager;

/**
 * 从fragment列表中构造一个FragmentStatePagerAdapter
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
    public final List<? extends Fragment> fragments;

    public FragmentListPagerAdapter(@NonNull FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public FragmentListPagerAdapter(@NonNull FragmentManager fm, Fragment[] fragments) {
        // Arrays.asList gives a fixed-size list backed by the given array.
        this(fm, Arrays.asList(fragments));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public @NonNull
    Fragment getItem(int position) {
        // `FragmentStatePagerAdapter` calls this when it needs a fragment for a page, so the
        // stored position is refreshed on each request.
        Fragment fragment = fragments.get(position);
        // 存储将要读取的位置
        AppActivityManager.putInt(fragment, "__fragment_position", position);
        return fragment;
    }
}
