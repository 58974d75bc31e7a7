/*
 * Hosts the user's creations in tabbed pages and, for some users, shows a MoPub interstitial ad on
 * leaving. onCreate uses the preferences and the session to decide whether to create and load the
 * interstitial, then sets up the toolbar, a ViewPager with a depth transformer, and its TabLayout.
 * Fragments call setNormalMode around their selection mode; this hides the action bar, disables
 * the tabs and, through dispatchTouchEvent, keeps the pager from swiping. The lifecycle callbacks
 * forward to MoPub, reload an ad that is not ready on start, and destroy the interstitial at the
 * end.
 */
package org.bramerel.card_maker.creations;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.bramerel.frames.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.cardsFrames.CardsSelectionActivity;
import org.bramerel.card_maker.transformers.DepthPageTransformer;
import org.bramerel.card_maker.models.UserInfo;

public class MyCreationsActivity extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public Toolbar toolbar;
    private SharedPreferences preferences;
    private MoPubInterstitial interstitial;

    private CardView tabCard;
    /**
     * Starts true. setNormalMode changes it, and dispatchTouchEvent reads it on every touch.
     */
    private boolean normalMode = true;

    private final String selectionActivityName = CardsSelectionActivity.class.getSimpleName();


    /**
     * The completion callback is empty; onCreate calls load right after initializeSdk without
     * waiting for it.
     */
    private SdkInitializationListener createSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            }
        };
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("My Creations");
            toolbar.setTitleTextColor(getResources().getColor(org.bramerel.frames.R.color.white));
            setSupportActionBar(toolbar);
            // Any exception here, such as a null action bar, is swallowed and leaves the up button
            // off.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) {
            }
        }

    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

    }

    /**
     * Hides or shows the whole action bar, not only the button. getSupportActionBar is not
     * null-checked here, so setNormalMode calls this only once a toolbar was found.
     */
    public void setHomeButtonVisible(boolean isVisible) {
        if (isVisible)
            getSupportActionBar().show();
        else getSupportActionBar().hide();
    }

    /**
     * Leaves normal mode (false) while a fragment's selection action mode runs and restores it
     * (true) after: the toolbar makes way for the action mode bar, and the tabs and the paging are
     * blocked so the selection stays on its page.
     */
    public void setNormalMode(boolean isNormalMode) {
        normalMode = isNormalMode;
        if (toolbar != null) {
            setHomeButtonVisible(isNormalMode);
        }
        if (tabLayout != null) {
            // The tab views sit in the TabLayout's first child. Disabling each one blocks taps on
            // tabs while the pager is locked.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setEnabled(isNormalMode);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // Outside normal mode the pager may not take a gesture over from its page. The flag is
        // set after each event because the pager clears it on every new touch.
        if (!normalMode && viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        // Shows a ready ad or starts loading one, then runs the normal back handling, so the
        // activity closes while the ad is on screen.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        UserInfo info = UserSession.getUserInfo(getApplicationContext());
        // The interstitial is created only for users who are not subscribed and have role 3.
        // Otherwise it stays null, and every later ad call checks for that. UserSession returns
        // null while nobody is logged in.
        if(!preferences.getBoolean("isSubscribedUser", false) && info != null && info.getRole() == 3){
            // The same interstitial unit id string configures the SDK and the interstitial itself.
            MoPub.initializeSdk(this, new SdkConfiguration.Builder(getResources().getString(org.bramerel.frames.R.string.mopub_interstitial_unit_id)).build(), createSdkListener());
             interstitial = new MoPubInterstitial(this, getResources().getString(org.bramerel.frames.R.string.mopub_interstitial_unit_id));
            interstitial.setInterstitialAdListener(this);
            interstitial.load();
        }
        setContentView(org.bramerel.frames.R.layout.activity_my_creation);
        setupToolbar();
        viewPager = (ViewPager) findViewById(org.bramerel.frames.R.id.viewpager);
        // Passing true draws pages in reverse order, which lets the transformer place the outgoing
        // page correctly under the incoming one.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        tabLayout = (TabLayout) findViewById(org.bramerel.frames.R.id.tabs);
        tabCard = (CardView) findViewById(org.bramerel.frames.R.id.tab_card);
        tabCard.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(10);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#991D1B"));
        viewPager.setAdapter(new MyCreationsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home, which AppCompat sends on to
        // onSupportNavigateUp; this branch matches the app's own home id.
        if (id == org.bramerel.frames.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already closed the screen, so returning false asks for no further up
        // handling.
        return false;
    }

    // mopub fullscreen show code
    public void showInterstitial(){
        // With no interstitial (subscribed users, other roles or no session) nothing happens. An
        // ad that is not ready only starts loading, so a later call can show it.
        if(interstitial != null && interstitial.isReady()){
            interstitial.show();
        }else if(interstitial != null){
            interstitial.load();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MoPub.onStart(this);
        // Reloads when returning to the activity, for example after an ad was shown and is no
        // longer ready.
        if (interstitial != null && !interstitial.isReady()) {
            interstitial.load();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the ad stops holding the activity.
        if(interstitial != null) {
            interstitial.destroy();
        }
        super.onDestroy();
    }



    // mopub listeners
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {}
    /**
     * The listener callbacks are empty; ad state is checked only through isReady in
     * showInterstitial and onStart.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {}
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {}
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {}
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {}
}
