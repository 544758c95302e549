package app.ui;

import I0.a_2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. addFragment keeps them the same length, and g() counts
 * titles.
 */
public class TitledFragmentAdapter extends a_2 {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TitledFragmentAdapter(g_2 host) {
        super(host);
    }

    @Override
    public Fragment H(int position) {
        return fragments.get(position);
    }

    /**
     * A page's position equals the order in which it was added.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int g() {
        return titles.size();
    }
}
