/*
 * Hosts the screen where a finished card image is previewed and sent to other apps. The image
 * comes from the static AppController.sharedBitmap; each share path first writes it to the media
 * store through saveBitmapToUri and then hands the returned content uri to an ACTION_SEND or
 * ACTION_ATTACH_DATA intent. onCreate sets the orientation, ads, layout size and every listener.
 * The MoPub interstitial exists only for eligible users and is offered from onBackPressed. The
 * lifecycle methods keep the SDK informed and reload the ad when it is not ready.
 */
package org.bramerel.card_maker.saveShare;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.frames.R;

public class SaveShareCard extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener {
	/**
	 * Per-app share buttons; facebookShortcut and whatsappShortcut are later bound to the same
	 * view ids as facebookButton and whatsappButton.
	 */
	ImageView shareImageView, facebookButton, whatsappButton, twitterButton, instagramButton, mailButton, moreButton, fullImageView,
			 facebookShortcut, whatsappShortcut;
	private Toolbar toolbar;
	/**
	 * Filled in onCreate from the default display; screenWidth caches its widthPixels for sizing
	 * imageLayout.
	 */
	DisplayMetrics displayMetrics;
	int screenWidth;
	RelativeLayout imageLayout;
	/**
	 * Holds the "ORIENTATION" extra: "Landscape", "Portrait" or "Square" as compared in onCreate.
	 */
	private String orientation;

	/**
	 * Reassigned on each preview tap, so the dismiss listeners always close the most recently
	 * opened dialog.
	 */
	private Dialog imageDialog;
	/**
	 * Shared by both shortcut buttons; its end listener reads pendingShareTarget to know which
	 * share to start.
	 */
	Animation bounceAnimation;
	/**
	 * Created and shut down within onCreate's last step.
	 */
	ScheduledExecutorService scheduler;

	// Which share shortcut was tapped: 1 = Facebook, 2 = WhatsApp
	private int pendingShareTarget;

	// Finish with the fade / zoom-out transition when navigating up
	@Override
	public boolean onSupportNavigateUp() {
		// The fade/zoom-out transition is applied right after finish so it replaces the default
		// exit animation.
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.zoomout);
		return false;
	}

	// Show the Interstitial Ad when Back button Pressed
	@Override
	public void onBackPressed() {
		// Called before super so a ready ad can show while the activity finishes; with no
		// interstitial created it does nothing.
		showInterstitialAd();
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.zoomout);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Lock the screen orientation to the one passed in the intent
		orientation = intent.getExtras().getString("ORIENTATION");

		try {
			// "Landscape" locks landscape; any other value, "Square" included, locks portrait, and
			// the catch swallows a failed lookup.
			if (orientation.equals("Landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
		}

		// Show the Rating Dialog if the rating flag is set
		if (RatingState.pendingRating) {
			// showRatingDialog clears RatingState.pendingRating, so the dialog appears once per
			// time the flag is set.
			showRatingDialog();
		} else {
			RatingState.pendingRating = false;
		}

		// The "isSubscribedUser" key defaults to false, so a user with no stored value is treated
		// as unsubscribed.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());

		// Show the Ads only if user is not a Subscribed User and has role 3 (a logged-out user has none)
		// Mopub Initialization and Interstitial Ad Intialisation is done here
		if (!preferences.getBoolean("isSubscribedUser", false) && userInfo != null && userInfo.getRole() == 3) {
			// The same unit id string configures the SDK and the interstitial; load is called
			// right away rather than from the initialization callback.
			MoPub.initializeSdk(SaveShareCard.this, new SdkConfiguration.Builder(getResources().getString(R.string.mopub_interstitial_unit_id)).build(), createSdkListener());
			interstitial = new MoPubInterstitial(SaveShareCard.this, getResources().getString(R.string.mopub_interstitial_unit_id));

			interstitial.setInterstitialAdListener(SaveShareCard.this);

			// Loading starts here so the ad may be ready by the time onBackPressed calls
			// showInterstitialAd.
			interstitial.load();
		}

		// Must run before any findViewById below, which would otherwise return null.
		setContentView(R.layout.activity_save_share_card);

		setupToolbar();

		// Size the image layout from the screen width
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;

		facebookButton = (ImageView) findViewById(R.id.facebook);
		whatsappButton = (ImageView) findViewById(R.id.whatsapp);
		twitterButton = (ImageView) findViewById(R.id.twitter);
		instagramButton = (ImageView) findViewById(R.id.instagram);
		mailButton = (ImageView) findViewById(R.id.mail);
		moreButton = (ImageView) findViewById(R.id.more);
		fullImageView = (ImageView) findViewById(R.id.full_image);
		shareImageView = (ImageView) findViewById(R.id.share_imageview);

		orientation = intent.getExtras().getString("ORIENTATION");
		
		// Only Portrait and Square resize imageLayout; Landscape keeps the size from the layout
		// file.
		if (orientation.equals("Portrait")) {
			imageLayout.getLayoutParams().width = (int) (screenWidth / 1.5);
			// For a 1080 px wide screen: width = (int)(1080 / 1.5) = 720, height = (int)(1080 *
			// 1.5) * 3 / 4 = 1620 * 3 / 4 = 1215.
			imageLayout.getLayoutParams().height = (int) (screenWidth * 1.5) * 3 / 4;
		}
		if (orientation.equals("Square")) {
			// A square card fills the full screen width, e.g. 1080 x 1080 on a 1080 px screen.
			imageLayout.getLayoutParams().width = (screenWidth / 1);
			imageLayout.getLayoutParams().height = (screenWidth / 1);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The preview shows the bitmap shared through AppController; if it is null the view stays
		// empty and the share buttons later report no image.
		shareImageView.setImageBitmap(AppController.sharedBitmap);

		// Set the touch listener, change the appearance of button on press and
		// perform the
		// share functionality on the specific social network
		facebookButton.setOnTouchListener(new View.OnTouchListener() {
			// Every per-app button follows this pattern: tint white on press, share on release,
			// and clear the tint on release or cancel.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					facebookButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

					break;
				case MotionEvent.ACTION_UP:

					// saveBitmapToUri returns null for a null bitmap, so the next check covers
					// both a missing image and a failed media store insert; each release adds a
					// new image to the media store.
					Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
					if(AppController.sharedBitmap==null || imageUri==null){
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					else {
						if (isAppInstalled("com.facebook.katana")) {

							// The target app is opened first, then a chooser limited to its
							// package is shown on top with the image as EXTRA_STREAM.
							startActivity(getPackageManager().getLaunchIntentForPackage("com.facebook.katana"));
							final Intent shareIntent = new Intent(

							Intent.ACTION_SEND);
							shareIntent.putExtra(

							Intent.EXTRA_STREAM, imageUri);
							shareIntent.setType("image/jpeg");
							shareIntent.setPackage("com.facebook.katana");
							startActivity(Intent.createChooser(shareIntent, "Share Image"));
						} else {

							Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();

						}

					}
					break;
				}
				// Clearing on ACTION_CANCEL as well keeps the button from staying tinted when the
				// gesture is aborted.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					facebookButton.getDrawable().clearColorFilter();
				// Returning true consumes the whole gesture so this view keeps receiving MOVE, UP
				// and CANCEL after DOWN.
				return true;
			}
		});
		whatsappButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					whatsappButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

					break;
				case MotionEvent.ACTION_UP:
					Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
					if(AppController.sharedBitmap==null || imageUri==null){
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					else {

						if (isAppInstalled("com.whatsapp")) {

							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setPackage("com.whatsapp");
							// The text is built from share_text, the app name, share_text1 and a
							// store address ending in this app's package name.
							sendIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											getResources().getString(
													R.string.share_text)
													+ " "
													+ getResources().getString(R.string.app_name)+ ". "+ getResources().getString(R.string.share_text1)+
													"https://play.google.com/store/apps/details?id="
													+ getPackageName());
							sendIntent.putExtra(Intent.EXTRA_STREAM,
									imageUri);
							sendIntent.setType("image/jpeg");
							// Lets the receiving app read the media store content uri.
							sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(sendIntent);

						} else {
							Toast.makeText(
									getApplicationContext(),
									"WhatsApp is not currently installed on your phone",
									Toast.LENGTH_LONG).show();
						}
					}

					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					whatsappButton.getDrawable().clearColorFilter();
				return true;
			}
		});
		twitterButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					twitterButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

					break;
				case MotionEvent.ACTION_UP:

					// Same flow as the first button: save the image, open the app, then a chooser
					// limited to its package.
					Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
					if(AppController.sharedBitmap==null || imageUri==null){
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					else {

						if (isAppInstalled("com.twitter.android")) {

							startActivity(getPackageManager().getLaunchIntentForPackage("com.twitter.android"));
							final Intent shareIntent = new Intent(

							Intent.ACTION_SEND);
							shareIntent.putExtra(

							Intent.EXTRA_STREAM, imageUri);
							shareIntent.setType("image/jpeg");
							shareIntent.setPackage("com.twitter.android");
							startActivity(Intent.createChooser(shareIntent, "Share Image"));
						} else {
							Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
						}

					}
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					twitterButton.getDrawable().clearColorFilter();
				return true;
			}
		});
		moreButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moreButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

					break;
				case MotionEvent.ACTION_UP:
					// Only the bitmap is checked here; shareToOtherApps does its own save and
					// reports a null uri itself.
					if(AppController.sharedBitmap!=null){
						shareToOtherApps("image/*", "Image");
						
					}
					else {
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					moreButton.getDrawable().clearColorFilter();
				return true;
			}
		});

		instagramButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					instagramButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
					if(AppController.sharedBitmap==null || imageUri==null){
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					else {
						if(isAppInstalled("com.instagram.android")){
							// Unlike the other buttons this sends the intent directly to the
							// package without a chooser, after opening the app.
							startActivity(getPackageManager().getLaunchIntentForPackage("com.instagram.android"));
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							shareIntent.putExtra(Intent.EXTRA_TITLE,"YOUR TEXT HERE");
							shareIntent.setPackage("com.instagram.android");

							startActivity(shareIntent);
						}
						else {
							Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
						}

					}
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					instagramButton.getDrawable().clearColorFilter();
				return true;
			}
		});

		mailButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mailButton.getDrawable()
					.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
					if(AppController.sharedBitmap==null || imageUri==null){
						Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
					}
					else {
						// Any Throwable from building or starting the chooser is shown in a toast
						// with its toString text.
						try {

							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("plain/text");
							if (imageUri != null) {
								shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);

							}
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									getResources().getString(
											R.string.share_text)
											+ " "
											+ getResources().getString(R.string.app_name)+ ". "+ getResources().getString(R.string.share_text1)+
											"https://play.google.com/store/apps/details?id="
											+ getPackageName());
							// The chooser lists every app that accepts this ACTION_SEND, with the
							// image attached and the same promotional text as the second button.
							startActivity(Intent.createChooser(shareIntent,
									"Sending email..."));
						}
						catch (Throwable t) {
							Toast.makeText(
									getApplicationContext(),
									"Request failed try again: " + t.toString(),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					mailButton.getDrawable().clearColorFilter();
				return true;
			}
		});

		// Click listener on the shared image to zoom the image and view it in
		// full screen
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh dialog is built for each tap; requestWindowFeature has to come before
				// setContentView or the platform throws.
				imageDialog = new Dialog(SaveShareCard.this);

				// Customise the dialog layout
				imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				imageDialog.setContentView(R.layout.image_dialog);
				// The dialog window is widened to fill the screen width and centred.
				imageDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
				imageDialog.getWindow().setGravity(Gravity.CENTER);

				// Set the properties of dialog, is it cancelable and canclable
				// on touch outside
				imageDialog.setCancelable(true);
				// Tapping outside or pressing back closes the dialog, as does tapping the image
				// below.
				imageDialog.setCanceledOnTouchOutside(true);
				ImageView imageView = (ImageView) imageDialog.findViewById(R.id.image_dialog);

				imageView.setImageBitmap(AppController.sharedBitmap);

				// Again click listener on the image, to dismiss the dialog
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageDialog.dismiss();
					}
				});
				imageDialog.show();

			}
		});

		// Click listener on the full image button to zoom the image and view it in
		// full screen
		fullImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same preview dialog as the image tap, plus a cancel view in the dialog layout
				// that also dismisses it.
				imageDialog = new Dialog(SaveShareCard.this);

				// Customise the dialog layout
				imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				imageDialog.setContentView(R.layout.image_dialog);
				imageDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
				imageDialog.getWindow().setGravity(Gravity.CENTER);

				// Set the properties of dialog, is it cancelable and canclable
				// on touch outside
				imageDialog.setCancelable(true);
				imageDialog.setCanceledOnTouchOutside(true);
				ImageView imageView = (ImageView) imageDialog.findViewById(R.id.image_dialog);
				ImageView cancelButton = (ImageView) imageDialog.findViewById(R.id.cancel);

				imageView.setImageBitmap(AppController.sharedBitmap);

				// Again click listener on the image, to dismiss the dialog
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageDialog.dismiss();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageDialog.dismiss();
					}
				});
				imageDialog.show();

			}
		});
		// Click listener for facebook shortcut button, it starts
		// bouncing the button with in built bounce animation

		facebookShortcut = (ImageView) findViewById(R.id.facebook);
		facebookShortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is stored before the bounce starts; the share happens only in
				// bounceAnimation's onAnimationEnd.
				pendingShareTarget = 1;
				facebookShortcut.startAnimation(bounceAnimation);
			}
		});

		// Click listener for whatsapp shortcut button, it starts
		// bouncing the button with in built bounce animation

		whatsappShortcut = (ImageView) findViewById(R.id.whatsapp);
		whatsappShortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Value 2 routes onAnimationEnd to the profile-picture attach flow for the second
				// shortcut.
				pendingShareTarget = 2;
				whatsappShortcut.startAnimation(bounceAnimation);
			}
		});

		// Hide the shortcut buttons of facebook and whatsapp
		// if those apps are not installed in the device

		hideUnavailableShareButtons();

		// Instantiate the Animation class and set the listener over it, the
		// listener will be used to perform the actions
		// (launch that specific social network) after bouncing stops

		bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// pendingShareTarget keeps its last value, so it reflects the most recent shortcut
				// tap when the animation ends.
				if (pendingShareTarget == 1) {
					if (isAppInstalled("com.facebook.katana")) {
						Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
						// A null uri, from a missing bitmap or failed insert, ends this branch
						// silently with no toast.
						if (imageUri != null) {

							startActivity(getPackageManager().getLaunchIntentForPackage("com.facebook.katana"));
							final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							shareIntent.setType("image/jpeg");
							shareIntent.setPackage("com.facebook.katana");
							// The app is opened and then a chooser limited to its package is
							// offered with the saved image.
							startActivity(Intent.createChooser(shareIntent, "Set Profile Picture"));
						}
					} else {
						Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
					}
				}
				if (pendingShareTarget == 2) {
					// This second bounce uses a fresh animation without a listener, so its end
					// does not re-enter this method.
					whatsappShortcut.startAnimation(AnimationUtils
							.loadAnimation(getApplicationContext(), R.anim.bounce)

					);
					if (isAppInstalled("com.whatsapp")) {
						Uri imageUri = saveBitmapToUri(SaveShareCard.this, AppController.sharedBitmap);
						if (imageUri != null) {
							// ACTION_ATTACH_DATA with the uri as data asks the receiver to use the
							// image, here limited to one package through a chooser.
							final Intent shareIntent = new Intent(
									Intent.ACTION_ATTACH_DATA);
							shareIntent.setPackage("com.whatsapp");
							shareIntent.setDataAndType(imageUri, "image/jpg");
							shareIntent.putExtra("mimeType", "image/jpg");
							startActivity(Intent.createChooser(shareIntent,"Profile Pic"));
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"WhatsApp is not installed!",
								Toast.LENGTH_LONG).show();
					}
				}
				if (pendingShareTarget == 3) {
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)

				!= PackageManager.PERMISSION_GRANTED)
		{
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			}
		}

		// A pool of 5 threads ticks every 2 seconds starting at once; each tick hops to the UI
		// thread and schedules shutdownNow 500 ms later.
		scheduler = Executors.newScheduledThreadPool(5);
		scheduler.scheduleAtFixedRate
		  (new Runnable() {
		     public void run() {
		      try {
		       runOnUiThread(new Runnable() {
		        public void run() {
		              // Stop the scheduler shortly after its first run
		              Handler handler = new Handler();
		             handler.postDelayed(new Runnable() {
		              public void run() {
		               // shutdownNow cancels the repeating task, so only the tick at time zero
		               // runs in practice.
		               scheduler.shutdownNow();
		              }
		             }, 500);
		        }
		       });
		      } catch (Exception e) {
		       e.printStackTrace();
		      }
		     }
		    }, 0, 2, TimeUnit.SECONDS);
	}
 
	private void showRatingDialog() {
		// The threshold, star size, theme colour and an empty listener are passed to RatingState's
		// builder.
		final RatingState.RatingDialogBuilder customBuilder = new RatingState.RatingDialogBuilder(this)
		.setThreshold(4)
		.setStarSize(3.0F)
		.setThemeColor(R.color.colorPrimary)
		.setListener(new RatingState.RatingDialogBuilder.RatingListener() {
			@Override
			public void onRatingSelected(String feedback) {
			}
		});
		customBuilder.build().show();
		// Cleared after showing so a later onCreate does not show the dialog again.
		RatingState.pendingRating = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishes like back but skips showInterstitialAd.
		case R.id.action_done:   // Performs the same job as pressing back button
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.zoomout);
			break;
		case R.id.action_home:  // On press home button and call Launch Activity
			Intent intent = new Intent(getApplicationContext(),LaunchScreenActivity.class);
			// CLEAR_TOP removes activities stacked above an existing LaunchScreenActivity instead
			// of adding a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.zoomout);
			break;
		case R.id.home: // Same as Done button
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.zoomout);
			break;

		}
		// super is called for every item, the handled ones included.
		return super.onOptionsItemSelected(item);
	}

	public void shareToOtherApps(String fileType, String sharetaking) {
		
		// Each call inserts another copy of the bitmap into the media store.
		Uri imageUri = saveBitmapToUri(this, AppController.sharedBitmap);
		
		// A null uri here is reported as a write permission problem, the likely cause of
		// insertImage failing.
		if (imageUri!=null){

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType(fileType);
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			// The sharetaking argument is sent as EXTRA_TEXT next to the image.
			share.putExtra(Intent.EXTRA_TEXT, sharetaking);
			startActivity(Intent.createChooser(share, "Share to"));

		} else {
			Toast.makeText(
					this, 

					"Please check write permission and try again", 

					Toast.LENGTH_LONG).show();
		}
	}
	/************************************************************MOPUB*****************************************************/

	private MoPubInterstitial interstitial;
	/**
	 * Default shared preferences, read in onCreate for the subscription flag.
	 */
	private SharedPreferences preferences;

	/**
	 * The listener does nothing; initialization completion is not waited on before the
	 * interstitial loads.
	 */
	private SdkInitializationListener createSdkListener() {
		return new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle override forwards to the matching MoPub call after super.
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
		// Reloads on every start when no ad is ready, for example after one was shown or failed.
		if (interstitial != null) {
			if (!interstitial.isReady())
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
		// Destroyed before super so the ad releases its resources while the activity is still
		// valid.
		if (interstitial != null)
			interstitial.destroy();
		super.onDestroy();
	}

	public void showInterstitialAd() {
		// Shows a ready ad; otherwise starts a load so a later call may find one ready.
		if (interstitial != null && interstitial.isReady()) {

			interstitial.show();
		} else if (interstitial != null) {
			interstitial.load();
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitialAd) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitialAd) {

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitialAd, MoPubErrorCode errorCode) {

	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitialAd) {

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitialAd) {

	}
	/*******************************************************END MOPUB*************************************************/

	private boolean isAppInstalled(String packageName) {

		try {

			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			this.getPackageManager().getPackageInfo(packageName,

					PackageManager.GET_ACTIVITIES);

			return true;

		} catch (PackageManager.NameNotFoundException e) {

			return false;

		} catch (Exception e) {

			// Any other failure is also reported as not installed.
			return false;

		}

	}

	private void hideUnavailableShareButtons() {

		try {

			boolean boolWhatsApp = isAppInstalled("com.whatsapp");

			boolean boolFacebook = isAppInstalled("com.facebook.katana");

			// Each shortcut is hidden when its app is missing; the try swallows failures such as a
			// shortcut field not yet assigned.
			if (!boolWhatsApp && !boolFacebook) {

				whatsappShortcut.setVisibility(View.GONE);

				facebookShortcut.setVisibility(View.GONE);

			}

			if (!boolWhatsApp)

				whatsappShortcut.setVisibility(View.GONE);

			if (!boolFacebook)

				facebookShortcut.setVisibility(View.GONE);

		} catch (Exception e) {
		}

	}

	// Inserts the bitmap into the media store and returns its content uri, or null
	private Uri saveBitmapToUri(Context context, Bitmap b) {
		// Returns null for a null bitmap, a null result from insertImage, or any exception during
		// the insert.
		Uri uri=null;
		if(b!=null)
		{
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream());

					// insertImage stores the bitmap with title "Title" and no description and
					// returns the new content uri as a string, or null.
					String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "Title", null);

					if(url!=null)
						uri = Uri.parse(url);
					else
						uri=null;

				} catch (Exception e) {
					uri=null;
				}
		}
		
		return uri;
	} 

	private void setupToolbar() {
		// With no toolbar in the layout the method does nothing; exceptions from the action bar
		// setup are swallowed.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("Share Pic");
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			setSupportActionBar(toolbar);
			try {
				// Enables the up arrow, whose press reaches onSupportNavigateUp.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} catch (Exception e) {
			}

		}

	}

}
