/*
 * Serves pages from a caller-supplied fragment list, indexing it directly by position, so the page
 * count and content follow that list.
 */
package aot.aaoott.addon;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TN7_PagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Fragment> tn7_fragments;

    public TN7_PagerAdapter(FragmentManager fm, ArrayList<Fragment> tn7_fragments) {
        super(fm);
        this.tn7_fragments=tn7_fragments;
    }

    @Override
    public Fragment getItem(int position) {

        return tn7_fragments.get(position);
    }

    @Override
    public int getCount() {

        return tn7_fragments.size();
    }

    /**
     * Does the same lookup as getItem. An out-of-range pos throws IndexOutOfBoundsException.
     */
    public Fragment getCurrentFragment(int pos) {
        return tn7_fragments.get(pos);
    }

}
