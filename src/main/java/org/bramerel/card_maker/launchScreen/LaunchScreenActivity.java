/*
 * Home screen of the card maker app. On creation it counts the bundled fonts and sets up the
 * billing helpers. It then asks for storage access and wires the start, creations, credits and
 * premium tiles, plus a navigation drawer. The drawer menu switches between sign-in and sign-out
 * versions based on the AppController current user and UserSession. User details are fetched
 * through the Retrofit service and shown in the drawer header by updateNavData. Billing results
 * reach the helpers through onActivityResult, and the subscription helpers are disposed in
 * onDestroy.
 */
package org.bramerel.card_maker.launchScreen;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import org.bramerel.card_maker.cardCategory.SelectCategoryActivity;
import org.bramerel.card_maker.creations.MyCreationsActivity;
import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserInfoResponse;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.payment.BillingManager;
import org.bramerel.card_maker.payment.CreditsPurchaseHelper;
import org.bramerel.card_maker.payment.GoPremiumActivity;
import org.bramerel.card_maker.payment.MonthlySubscriptionHelper;
import org.bramerel.card_maker.payment.YearlySubscriptionHelper;
import org.bramerel.card_maker.rewards.CreditsDescActivity;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.tasks.ImageDownloadTask;
import org.bramerel.card_maker.utils.MoreAppsLauncher;
import org.bramerel.card_maker.utils.NetworkUtils;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;
import org.bramerel.util.IabHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own drawer item listener; onCreate registers it on the NavigationView, so
 * drawer taps arrive in onNavigationItemSelected.
 */
public class LaunchScreenActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    LinearLayout startLayout, myCreationsLayout;
    int requestCode = 5;
    Dialog permissionsDialog;
    static SharedPreferences prefs;
    /**
     * Its default value of 0 equals Context.MODE_PRIVATE when passed to getSharedPreferences in
     * onCreate.
     */
    static int preferencesMode;
    /**
     * Loaded in onCreate; being static, the loaded animations stay reachable after this instance
     * is gone.
     */
    static Animation rightScaleAnim, leftScaleAnim;
    /**
     * Public static, so the value lives for the whole process; 60 is the fallback used when the
     * assets fonts folder cannot be listed.
     */
    public static int fontCount = 60;

    CardView addReminderCard;
    CardView quotesCard;
    DisplayMetrics displayMetrics;
    BillingManager paymentInitializer;
    private DrawerLayout drawerLayout;
    private LinearLayout earnCreditsLayout;
    private LinearLayout premiumFeaturesLayout;
    private Intent sharingIntent;

    private int screenHeight;
    private int screenWidth;
    private Uri storeUri;
    private NavigationView navigationView;
    private UserInfo userInfo;
    private CircleImageView avatarView;
    private TextView creditsText = null;
    private YearlySubscriptionHelper subscriptionHelper;
    private CreditsPurchaseHelper creditPurchase;
    private MonthlySubscriptionHelper monthlySubscriptionHelper;
    /**
     * Selects the permission dialog wording: 0 gives the save-and-get text, 1 the get-only text
     * plus a toast when the user declines. Every path in this class sets 0 before asking.
     */
    int storagePermissionMode = 0;

    static {
        // Runs once when the class is first loaded, before any instance exists; if the native
        // library cannot be found, the class fails to load with UnsatisfiedLinkError.
        System.loadLibrary("ImageFilters");
    }

    /**
     * Asks for both storage permissions with request code 0, either directly or behind an
     * explanatory dialog whose continue button issues the same request.
     */
    private void requestStoragePermissions() {
        // shouldShowRequestPermissionRationale is false both on the first request and after the
        // user chose not to be asked again, so both cases go straight to the system prompt without
        // the custom dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        // A new dialog is built on each call and stored in the field, so the listeners below
        // dismiss the one currently showing.
        permissionsDialog = new Dialog(this);
        permissionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionsDialog.setContentView(R.layout.permissions_dialog);
        TextView negativeText = permissionsDialog.findViewById(R.id.negative_tv);
        TextView dialogText = permissionsDialog.findViewById(R.id.dialog_text);
        if (storagePermissionMode == 0)
            dialogText.setText("To Save images and get Photos on your device, allow App to Access photos");
        else
            dialogText.setText("To Get Photos from your device, allow App to Access photos");
        TextView continueText = permissionsDialog.findViewById(R.id.continue_tv);
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the get-only mode warns that access must be granted in settings before
                // dismissing.
                if (storagePermissionMode == 1) {
                    Toast.makeText(getApplicationContext(), "Please allow storage permission in app settings, to see images", Toast.LENGTH_SHORT).show();
                }
                permissionsDialog.dismiss();
            }
        });
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(LaunchScreenActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                permissionsDialog.dismiss();
            }
        });

        permissionsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every helper that was created gets the result, so a purchase started by any of them can
        // finish; a helper throwing is swallowed so the request-code check below still runs.
        try {
            // Forward the result to the billing helpers
            if (creditPurchase != null)
                creditPurchase.handleActivityResult(requestCode, resultCode, data);
            if (subscriptionHelper != null)
                subscriptionHelper.handleActivityResult(requestCode, resultCode, data);
            if (monthlySubscriptionHelper != null)
                monthlySubscriptionHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
        // A successful result for request code 10 closes this screen.
        if(requestCode == 10 && resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * Back first closes an open drawer; only when it is already closed does it finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_page);

        try {
            // Counts the entries under the fonts assets folder, e.g. 72 font files give 72; any
            // failure keeps the count at 60.
            fontCount = getAssets().list("fonts").length;
        } catch (Exception e) {
            fontCount = 60;
        }
        // Billing Initialization
        try {
            // The steps run in order inside one try, so an exception in one step leaves every
            // later helper null; onActivityResult checks each one for null for this reason.
            paymentInitializer = new BillingManager();
            paymentInitializer.initialize(getApplicationContext());
            subscriptionHelper = new YearlySubscriptionHelper(this);
            subscriptionHelper.setUp();
            monthlySubscriptionHelper = new MonthlySubscriptionHelper(this);
            monthlySubscriptionHelper.setUp();
            creditPurchase = new CreditsPurchaseHelper(this);
            creditPurchase.setUp();

        } catch (Exception e) {
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);

        addReminderCard = findViewById(R.id.add_reminder_cardview);
        quotesCard = findViewById(R.id.quotes_cardview);
        //  Toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Stored in the static animation fields.
        rightScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rightscale);
        leftScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftscale);

        // Request storage permissions if they are not granted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionMode = 0;
                requestStoragePermissions();
            }

        Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        startLayout = findViewById(R.id.start);
        myCreationsLayout = findViewById(R.id.my_creations);
        earnCreditsLayout = findViewById(R.id.earn_credits_ll);
        premiumFeaturesLayout = findViewById(R.id.premium_features_ll);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size in pixels, kept in fields.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && !extras.containsKey(Intent.EXTRA_STREAM)) {
            prefs = getApplicationContext().getSharedPreferences("CARD_PREFERENCES", preferencesMode);
        } else {
            prefs = getApplicationContext().getSharedPreferences("CARD_PREFERENCES", preferencesMode);
        }
        // The permission check is repeated on every tap because access can be revoked after
        // launch; without it the click asks for access and returns instead of opening the
        // creations screen.
        myCreationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        storagePermissionMode = 0;
                        requestStoragePermissions();
                        return;
                    }
                startActivity(new Intent(getApplicationContext(), MyCreationsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        startLayout.setOnClickListener(new View.OnClickListener() {
            LaunchScreenActivity launchActivity = LaunchScreenActivity.this;

            @Override
            public void onClick(View view) {
                // Category selection needs a connection; without one only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(LaunchScreenActivity.this)) {
                    Intent intent = new Intent(launchActivity.getApplicationContext(), SelectCategoryActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(LaunchScreenActivity.this, "Please check your Internet Connection!!", Toast.LENGTH_LONG).show();
            }
        });
        earnCreditsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Credits also need a connection; openCreditsOrLogin then picks the login or
                // credits screen.
                if (NetworkUtils.isNetworkAvailable(LaunchScreenActivity.this)) {
                    openCreditsOrLogin();
                } else
                    Toast.makeText(LaunchScreenActivity.this, "Please check your Internet Connection!!", Toast.LENGTH_LONG).show();


            }
        });
        premiumFeaturesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to premium Page
                Intent intent = new Intent(LaunchScreenActivity.this, GoPremiumActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses GoPremiumActivity if it is already on top of the
                // task instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        navigationView = findViewById(R.id.nav_view);
        // getSupportActionBar returns the toolbar set earlier with setSupportActionBar, so that
        // call must come first for this not to be null. The home button then reaches
        // onOptionsItemSelected, which opens the drawer.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Reload the stored user if the API service or the user is not available yet
                if (NetworkUtils.isNetworkAvailable(LaunchScreenActivity.this) && (LoginActivity.apiService == null || UserSession.getUser(getApplicationContext()) == null)) {
                    UserSession.getUser(getApplicationContext());
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

        });
        // Drawer item taps go to onNavigationItemSelected on this activity.
        navigationView.setNavigationItemSelectedListener(this);

        // Fix Navigation Drawer icon tint
        navigationView.setItemIconTintList(null);

        // Show the sign-in or sign-out drawer menu
        if (AppController.getInstance().getCurrentUser() == null) {
            // inflateMenu adds items to the current menu, so the menu is cleared first; otherwise
            // items from both the sign-in and sign-out menus would show together.
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.launch_page_drawer_signin);
        } else if (AppController.getInstance().getCurrentUser() != null) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.launch_page_drawer_signout);
        }

        // Header view 0 is the drawer's first header; its avatar and credits views are the ones
        // updateNavData writes to.
        avatarView = navigationView.getHeaderView(0).findViewById(R.id.avatar);
        creditsText = navigationView.getHeaderView(0).findViewById(R.id.tv_credits);
        // With a stored user, the details request starts here, and the header is filled when the
        // response arrives.
        if (UserSession.getUser(getApplicationContext()) != null) {
            // Service called here
            loadUserDetails(UserSession.getUser(getApplicationContext()).getUserId());
        } else if (UserSession.getUser(getApplicationContext()) != null) {
            loadUserDetails(UserSession.getUser(getApplicationContext()).getUserId());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launch_page, menu);
        return true;
    }

    /**
     * Returns false in every case, so NavigationView does not mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.login_logout:
                signOutOrLogin();
                break;

            case R.id.nav_purchase_credits:
                try {
                    // creditPurchase is null if billing setup failed in onCreate; the catch then
                    // absorbs the NullPointerException and the tap does nothing.
                    creditPurchase.purchaseCredits();

                } catch (Exception e) {
                }
                break;


            case R.id.nav_earn_credits:
                openCreditsOrLogin();
                break;

            case R.id.nav_go_premium:
                Intent intent = new Intent(this, GoPremiumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case R.id.nav_more_apps:
                MoreAppsLauncher.openMoreApps(this, 0);
                break;

            case R.id.nav_rate:
                // Opens the store page for this app's own package id, built from getPackageName,
                // in whatever app handles the view intent.
                storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
                sharingIntent = new Intent(Intent.ACTION_VIEW);
                sharingIntent.setData(storeUri);
                startActivity(sharingIntent);
                break;

            case R.id.nav_share:
                String shareTitle = getString(R.string.share_title);
                String prefix = getString(R.string.share_text_prefix);
                String content = getString(R.string.share_text_content);

                // Plain-text share whose body joins the prefix and content strings; the chooser is
                // titled with the activity title.
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, prefix + content);

                startActivity(Intent.createChooser(sharingIntent, getTitle()));
                break;
        }
        return false;
    }

    private void openCreditsOrLogin() {
        // The login screen opens when there is no stored user or the stored one must log in again.
        // Every other case goes to the credits screen.
        if (UserSession.getUser(getApplicationContext()) == null || UserSession.isLoginRequired(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Single-top keeps repeated taps from stacking login screens; the toast appears while
            // the login screen opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            ToastHelper.showToast(getApplicationContext(), "Please Login to see your Credits!");
        } else {
            startActivity(new Intent(this, CreditsDescActivity.class));
        }
    }

    /**
     * The home button opens the drawer and consumes the event; other items fall through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A confirmation dialog appears only when AppController has a current user and UserSession
     * does not require a new login; every other case opens the login screen.
     */
    private void signOutOrLogin() {
        if (AppController.getInstance().getCurrentUser() != null && !UserSession.isLoginRequired(this)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sign_out_confirmation_title)).setMessage(
                            getString(R.string.sign_out_confirmation)).setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                if (AppController.getInstance().getCurrentUser() != null) {
                                    // Sign-out order: remove the stored user by id, clear the
                                    // AppController user and userInfo, refresh the header, then
                                    // swap in the sign-in menu. If the stored user is null here,
                                    // getUserId throws, the catch logs it, and none of the later
                                    // steps run.
                                    UserSession.removeUser(getApplicationContext(), UserSession.getUser(LaunchScreenActivity.this).getUserId());

                                    AppController.getInstance().setCurrentUser(null);
                                    userInfo = null;
                                    updateNavData();
                                    ToastHelper.showToast(LaunchScreenActivity.this, "You are logged out");
                                    navigationView.getMenu().clear();
                                    navigationView.inflateMenu(R.menu.launch_page_drawer_signin);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }).setNegativeButton(getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("MainActivity", "Sign out confirm no ");

                        }
                    }).create();
            alertDialog.show();
            // getButton returns null until the dialog is shown, so the button colors can only be
            // set after show.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.grey_header_text));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Runs on every return to this screen, for example after login, so credits, avatar and menu
     * are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView != null) {
            // Fix Navigation Drawer icon tint
            navigationView.setItemIconTintList(null);
            if (UserSession.getUser(getApplicationContext()) != null)
                loadUserDetails(UserSession.getUser(getApplicationContext()).getUserId());

            // Unlike onCreate, the sign-out menu also needs isLoggedIn true. A current user with
            // isLoggedIn false and no login required matches neither branch, so the menu keeps its
            // previous items.
            if (AppController.getInstance().getCurrentUser() == null || UserSession.isLoginRequired(this)) {
                navigationView.getMenu().clear();

                navigationView.inflateMenu(R.menu.launch_page_drawer_signin);
            } else if (AppController.getInstance().getCurrentUser() != null && AppController.getInstance().getCurrentUser().isLoggedIn()) {
                navigationView.getMenu().clear();

                navigationView.inflateMenu(R.menu.launch_page_drawer_signout);
            }
        }
    }

    /**
     * Does nothing without a network connection. Otherwise it creates the shared service on
     * LoginActivity's static field if that is still null, then requests the user's details
     * asynchronously. onResponse stores the result in userInfo and calls updateNavData; a failed
     * call changes nothing, so the header keeps its previous values.
     */
    public void loadUserDetails(String userId) {
        try {

            if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                if (LoginActivity.apiService == null)
                    LoginActivity.apiService = RetrofitClient.getService(this);
                Call<UserInfoResponse> call = LoginActivity.apiService.getUserDetails(userId);
                try {
                    call.enqueue(new Callback<UserInfoResponse>() {
                        @Override
                        public void onResponse(final Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                            if (response != null) {
                                try {
                                    // Retrofit gives a null body for non-2xx responses; getData
                                    // then throws, and the catch logs it without touching the
                                    // header.
                                    UserInfoResponse userInfoWrapper = response.body();
                                    userInfo = userInfoWrapper.getData();
                                    updateNavData();

                                } catch (Exception e) {
                                    Log.d("onResponse", "There is an error");
                                    e.printStackTrace();
                                }
                            }
                        }


                        @Override
                        public void onFailure(final Call<UserInfoResponse> call, Throwable t) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With a stored user, saves userInfo into the session (even when it is null) and, if it is
     * present, shows its credits and loads its avatar, e.g. 15 credits show as "Credits = 15".
     * Without a stored user, the header resets to 0 credits and the default image. Any exception
     * is only logged.
     */
    public void updateNavData() {

        try {
            if (UserSession.getUser(getApplicationContext()) != null) {
                UserSession.saveUserInfo(getApplicationContext(), userInfo);
                if (userInfo != null) {
                    // Setting navigation header data
                    creditsText.setText("Credits = " + userInfo.getCredits());
                    String userImage = userInfo.getProfileImage();
                    loadAvatar(avatarView, userImage);
                }
            } else {
                creditsText.setText("Credits = " + 0);
                avatarView.setImageResource(R.drawable.ic_default_image);
            }
        }
        catch (Exception e) {
            Log.i("updateNavData", "mUserInfo is null");
        }
    }

    private void loadAvatar(CircleImageView view, String userImage) {
        // The image URL goes both to the task's constructor and to its execute parameters.
        ImageDownloadTask task = new ImageDownloadTask(this, userImage, view);
        // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userImage);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // disposeHelper throws IabAsyncInProgressException while a billing operation is still
            // running. If the yearly helper throws, the monthly helper is not disposed. A null
            // helper is caught by the outer catch.
            try {
                subscriptionHelper.disposeHelper();
                monthlySubscriptionHelper.disposeHelper();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prefs.getBoolean("isSubscribedUser", false);
        }
    };

}
