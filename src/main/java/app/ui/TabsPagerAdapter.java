/*
 * Feeds a FragmentPagerAdapter from a list, creating a new ImageFragment for each page with the
 * image of the TrickItem at that position. The constructor sets the page count to the list size.
 */
package app.ui;

import app.fragments.ImageFragment;
import app.model.TrickItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The starting value of 3 is replaced in the constructor through setPageCount.
     */
    int pageCount = 3;
    ArrayList items = new ArrayList();
    ImageFragment fragment;

    public TabsPagerAdapter(FragmentManager manager, ArrayList items) {
        super(manager);
        this.items = items;
        setPageCount(this.items.size());
    }

    @Override
    public Fragment getItem(final int position) {
       fragment = new ImageFragment();

       // A position past the end of the list gets a fragment with no image set. This can happen
       // only after setPageCount raises the count above the list size.
       if (items.size()>position)
           fragment.setImageResId(((TrickItem)items.get(position)).getImageResId());

       return fragment.withPosition(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
