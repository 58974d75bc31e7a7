/*
 * Feeds a ViewPager three card-list fragments, one per orientation. getItem builds a new fragment
 * each time it is asked and passes the category id in its arguments bundle under "CATEGORY_ID".
 * getCount and getPageTitle both read the titles array, so the number of pages and the tab labels
 * always match.
 */
package org.bramerel.card_maker.cardsFrames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class CardsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Order must match the cases in getItem(int): 0 portrait, 1 landscape, 2 square.
     */
    private String[] titles = {"Portrait", "Landscape", "Square - DP"};

    /**
     * Copied into the arguments of every fragment that getItem creates, so each page lists cards
     * from the same category.
     */
    private int categoryId;

    public CardsPagerAdapter(FragmentManager fm, int NumOfTabs, int categoryId) {
        super(fm);
        this.categoryId = categoryId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                PortraitCardsFragment portraitframe = new PortraitCardsFragment();
                Bundle args = new Bundle();
                args.putInt("CATEGORY_ID", categoryId);
                portraitframe.setArguments(args);
                return portraitframe;
            case 1:
                LandscapeCardsFragment landscape = new LandscapeCardsFragment();
                Bundle frameArguments = new Bundle();
                frameArguments.putInt("CATEGORY_ID", categoryId);
                landscape.setArguments(frameArguments);
                return landscape;
            case 2:
                CardFramesFragment squareFrame = new CardFramesFragment();
                Bundle squareArguments = new Bundle();
                squareArguments.putInt("CATEGORY_ID", categoryId);
                squareFrame.setArguments(squareArguments);
                return squareFrame;
        }
        // getCount returns 3, so the ViewPager only asks for positions 0 to 2 and never reaches
        // this null.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
