/*
 * Supplies the two tabs of the creations screen, building a fresh fragment for each page the pager
 * asks for.
 */
package org.bramerel.card_maker.creations;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fixed two-page adapter. Page order must match titles, since getPageTitle indexes titles with the
 * same position.
 */
public class MyCreationsPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles = {"Creations", "Designs"};

    /**
     * numOfTabs is not used; the page count always comes from titles.length.
     */
    public MyCreationsPagerAdapter(FragmentManager fm, int numOfTabs){
        super(fm);
    }

    @Override
    public int getCount() {
        // Adding a title without a matching case in getItem would make the pager ask for a page
        // that returns null.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new CreationsFragment();
            case 1:
                return new MyDesignsFragment();
        }
        // Only positions 0 and 1 map to a fragment; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
