/*
 * Supplies the statistics pager with one new list fragment per tab and the matching tab titles.
 */
package com.brilelin.adblockerforbrowser.ui.stats;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;

/** The statistics pages All, Allowed and Blocked, one per tab. */
public class TabsAdapter extends FragmentStatePagerAdapter {
    /**
     * The order must match getItem: position 0 All, 1 Allowed, 2 Blocked.
     */
    private static final int[] TITLES = {R.string.tab_all, R.string.tab_allowed, R.string.tab_blocked};
    private final int tabCount;

    public TabsAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 gives the All list.
        switch (position) {
            case 1:
                return new StatAllowedListFragment();
            case 2:
                return new StatBlockedListFragment();
            default:
                return new StatAllListFragment();
        }
    }

    @Override
    public int getCount() {
        // Positions at or above 3 have no entry in TITLES, so tabCount must not be more than 3.
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the static activity, so it must be set before the tabs ask for
        // titles.
        return MainActivity.mainActivity.getString(TITLES[position]);
    }
}
