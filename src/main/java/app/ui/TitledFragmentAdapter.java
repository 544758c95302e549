/*
 * Feeds a ViewPager2 from fragments that were registered together with their titles, indexed by
 * position.
 */
package app.ui;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. addFragment keeps them the same length, and getItemCount() counts
 * titles.
 */
public class TitledFragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TitledFragmentAdapter(FragmentActivity host) {
        super(host);
    }

    @Override
    public Fragment createFragment(int position) {
        // The stored instance is returned rather than a new one, and a position out of range
        // throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
