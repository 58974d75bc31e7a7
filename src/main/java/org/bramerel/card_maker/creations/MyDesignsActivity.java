/*
 * Shows the user's designs in a ViewPager backed by CreationsPagerAdapter and refreshes it when
 * another screen flags a change. The flag is the shared preference DESIGN_IS_CHANGED. When it is
 * set, onResume notifies the adapter, moves to the first page, detaches and reattaches that page's
 * fragment so its view is rebuilt, then clears the flag. onActivityResult passes results to the
 * fragment of the current page.
 */
package org.bramerel.card_maker.creations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import org.bramerel.card_maker.utils.DialogTypefaces;
import org.bramerel.frames.R;

public class MyDesignsActivity extends AppCompatActivity {
    ViewPager pager;
    CreationsPagerAdapter pagerAdapter;
    SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    boolean designChanged = false;

    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_designs);

        typeface = DialogTypefaces.getTextTypeface(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Read here as well as in onResume, which runs right after onCreate and acts on the flag.
        designChanged = preferences.getBoolean("DESIGN_IS_CHANGED", false);
        boolean isSubscribedUser = preferences.getBoolean("isSubscribedUser", false);
        setupPager();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setupPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new CreationsPagerAdapter(this, getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();
        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        designChanged = preferences.getBoolean("DESIGN_IS_CHANGED", false);
        if ( designChanged  ) {
            pagerAdapter.notifyDataSetChanged();
            // After this call the current item is 0, so the detach and attach below act on the
            // first page's fragment.
            pager.setCurrentItem(0, true);
            // Detach and attach in one transaction destroy and recreate the fragment's view while
            // keeping the same instance, so it reloads its content.
            getSupportFragmentManager().beginTransaction().detach(pagerAdapter.getFragment(pager.getCurrentItem())).attach(pagerAdapter.getFragment(pager.getCurrentItem())).commit();
            pager.postInvalidate();
            editor.putBoolean("DESIGN_IS_CHANGED", false);
            // commit writes the cleared flag synchronously, so later resumes do not rebuild the
            // page again until another screen sets it.
            editor.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no page views in the pager there is no current fragment to forward to, and the
        // result is dropped.
        if (pager.getChildCount() != 0)
            pagerAdapter.getFragment(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pager = null;
        typeface = null;
        pagerAdapter = null;
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
