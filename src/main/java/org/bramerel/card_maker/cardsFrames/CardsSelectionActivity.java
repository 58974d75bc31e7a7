/*
 * Hosts the tabbed card picker for a single category. onCreate reads the category id from the
 * launch intent, links a ViewPager to a TabLayout and fills the pager with CardsPagerAdapter. For
 * unsubscribed users whose role is 3, it also sets up a MoPub interstitial. That ad is reloaded on
 * start when it is not ready, and the activity tries to show it when the user leaves through the
 * home button or the back key. The lifecycle callbacks pass their events on to the matching MoPub
 * hooks, and the selected tab is saved and restored across recreation under EXTRA_POSITION.
 */
package org.bramerel.card_maker.cardsFrames;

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
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import org.bramerel.card_maker.transformers.DepthPageTransformer;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.frames.R;

public class CardsSelectionActivity extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener {

    /**
     * Bundle key that onSaveInstanceState writes the selected tab position to and
     * onRestoreInstanceState reads it back from.
     */
    public static String EXTRA_POSITION = "POSITION";
    private final String tag = CardsSelectionActivity.class.getSimpleName();
    private int categoryId;
    private TabLayout tabLayout;
    private CardView tabCard;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private SharedPreferences preferences;
    /**
     * Stays null unless the ad condition in onCreate held. Every method that uses it checks for
     * null first, so for other users the ad calls do nothing.
     */
    private MoPubInterstitial interstitial;

    /**
     * Passed to MoPub.initializeSdk. Its completion callback is empty, and onCreate calls load
     * right after initializeSdk without waiting for it to finish.
     */
    private SdkInitializationListener createInitializationListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            }
        };
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.selection_toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.card_selection_title);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            // Any exception from the action bar calls is swallowed, so the toolbar is still shown,
            // just without the up arrow.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoPub.onCreate(this);
        // The "isSubscribedUser" flag is read from the default shared preferences; a missing key
        // counts as not subscribed.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
        // Interstitial ads are only set up for unsubscribed users with role 3
        if (!preferences.getBoolean("isSubscribedUser", false) && userInfo != null && userInfo.getRole() == 3L) {

            // The same unit id string configures the SDK and creates the interstitial.
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getResources().getString(R.string
                    .mopub_interstitial_unit_id)).build();
            MoPub.initializeSdk(this, sdkConfiguration, createInitializationListener());
            interstitial = new MoPubInterstitial(this, getResources().getString(R.string.mopub_interstitial_unit_id));
            interstitial.setInterstitialAdListener(this);
            interstitial.load();
        }
        setContentView(R.layout.activity_card_selection);
        setupToolbar();
        Bundle extras = getIntent().getExtras();
        // The category id must come from the launch intent; when it is absent, finish() is
        // requested.
        if (extras != null && extras.containsKey("CATEGORY_ID")) {
            categoryId = extras.getInt("CATEGORY_ID", 0);
        } else {
            finish();
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Passing true makes the ViewPager draw pages from last to first while the transformer
        // animates them.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabCard = (CardView) findViewById(R.id.tab_card);
        tabCard.setVisibility(View.VISIBLE);
        // Once linked, the TabLayout builds its tabs from the adapter's page titles when
        // setAdapter is called below, and its selection follows the pager.
        tabLayout.setupWithViewPager(viewPager);
        // The height is given in pixels.
        tabLayout.setSelectedTabIndicatorHeight(10);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#991D1B"));
        viewPager.setAdapter(new CardsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), categoryId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // The home arrow tries the interstitial first and then leaves the screen through
            // onBackPressed, which tries it again.
            case android.R.id.home:
                showInterstitial();
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the activity directly and does not call showInterstitial.
        finish();
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (viewPager != null) {
            // If the saved bundle has no position, getInt returns 0 and the first tab is selected.
            viewPager.setCurrentItem(savedInstanceState.getInt(EXTRA_POSITION));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The TabLayout selection equals the current pager page, because the two views were linked
        // in onCreate.
        outState.putInt(EXTRA_POSITION, tabLayout.getSelectedTabPosition());
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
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
        // Loading again here means an ad can be ready by the next time the user goes back.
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
        if (interstitial != null) {
            // The ad is released before the activity is torn down.
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
    }

    /**
     * Shows the ad only if it has finished loading; otherwise it starts a load and returns.
     * Navigation never waits for either.
     */
    public void showInterstitial() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
        } else if (interstitial != null) {
            interstitial.load();
        }
    }

    /**
     * All five listener callbacks are empty, so ad events do not change anything on this screen.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

    }
}
