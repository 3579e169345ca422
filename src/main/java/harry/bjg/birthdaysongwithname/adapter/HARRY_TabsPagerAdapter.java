/*
 * Pages the online song fragments by tab position, each page being the instance added through
 * addFragment.
 */
package harry.bjg.birthdaysongwithname.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import harry.bjg.birthdaysongwithname.fragment.HARRY_Fragment_Online_Song;

import java.util.ArrayList;

/**
 * One page for each online song category, in the order the categories were added.
 */
public class HARRY_TabsPagerAdapter extends FragmentPagerAdapter {
    ArrayList<HARRY_Fragment_Online_Song> fragments = new ArrayList<>();

    public HARRY_TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(HARRY_Fragment_Online_Song fragment) {
        fragments.add(fragment);
    }

    /**
     * Returns the same held instance that getItem gives for that position, so callers can reach
     * the page's view and methods.
     */
    public HARRY_Fragment_Online_Song getCurrentFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
