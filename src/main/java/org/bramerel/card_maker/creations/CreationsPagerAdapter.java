/*
 * Supplies a one-page tab pager of MyDesignsFragment instances, one per entry in titles, and gives
 * each page its pageKeys entry as the CATEGORY_NAME_KEY argument. The constructor fills fragments
 * with one argument-less placeholder per title. getItem swaps a freshly configured fragment into
 * that position, so getFragment returns the placeholder until the pager has asked getItem for that
 * page.
 */
package org.bramerel.card_maker.creations;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import org.bramerel.frames.R;

public class CreationsPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private String[] titles;
    String[] pageKeys = {"MY_DESIGN_KEY"};
    ArrayList<Fragment> fragments;

    public CreationsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<Fragment>();
        MyDesignsFragment fragment = new MyDesignsFragment();
        titles = new String[]{context.getResources().getString(R.string.my_designs)};
        for (int i = 0; i < titles.length; i++) {
            fragments.add(fragment);
        }
    }


    @Override
    public Fragment getItem(int position) {
        // pageKeys needs at least as many entries as titles, because getCount comes from titles
        // and position reaches titles.length - 1.
        String pageKey = pageKeys[position];
        MyDesignsFragment fragment = new MyDesignsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_NAME_KEY", pageKey);
        fragment.setArguments(bundle);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override

    public int getCount() {
        return titles.length;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
