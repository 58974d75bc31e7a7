/*
 * Screen that lets the user pick a sticker for the current frame category and returns it to the
 * caller. onCreate resolves the user id and category and starts the asynchronous sticker request.
 * It then picks a RecyclerView backed by StickersAdapter when a network connection is active, and
 * a GridView backed by StickerAdapter otherwise. fullImageNames and placeholders are the same list
 * objects StickersAdapter holds, so populateStickers, called from the request callback, appends to
 * them and then notifies the adapter. A chosen sticker goes back through setResult with its
 * position and FULL_IMAGE_NAME before the activity finishes.
 */
package org.bramerel.card_maker.sticker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.bramerel.frames.R;

import java.util.ArrayList;
import java.util.List;

import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.models.StickerInfo;
import org.bramerel.card_maker.models.StickersResponse;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickersActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Shared with StickersAdapter, whose item count is this list's size; it stays empty until the
	 * request succeeds.
	 */
	private List<String> fullImageNames = new ArrayList<String>();
	private List<Object> placeholders = new ArrayList<Object>();

	GridView gridView;
	StickersAdapter adapter;
	private RecyclerView recyclerView;
	private Toolbar toolbar;
	private ProgressBar progressBar;
	/**
	 * Set only by a successful response that has data; null until then.
	 */
	private StickersResponse stickersResponse;
	private SharedPreferences preferences;

	private void setupToolbar() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("Select Sticker");
			toolbar.setTitleTextColor(getResources().getColor(org.bramerel.frames.R.color.white));
			setSupportActionBar(toolbar);
			// An exception from the action bar calls is swallowed, leaving the toolbar with its
			// title but without the up arrow.
			try {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Adds one image name and one null placeholder per sticker, in response order. The adapter is
	 * refreshed only when there is at least one sticker; the offline grid has none.
	 */
	private void populateStickers() {
		// Appends without clearing, so each call adds the whole response after any earlier
		// entries.
		for (int i = 0; i < stickersResponse.getData().size(); i++) {
			StickerInfo info = stickersResponse.getData().get(i);
			fullImageNames.add(info.getFullImage());
			placeholders.add(null);
		}

		if (stickersResponse.getData().size() > 0 && adapter != null) {
			adapter.setStickersResponse(stickersResponse);
			adapter.notifyDataSetChanged();
		}
	}


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so the closing activity uses the left_in and right_out slide
        // animations.
        overridePendingTransition(org.bramerel.frames.R.anim.left_in, org.bramerel.frames.R.anim.right_out);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(org.bramerel.frames.R.layout.activity_stickers_cards);

		setupToolbar();

		UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
		String userId = "0"; // instead of null.
		if (userInfo != null) {
			userId = userInfo.getUserId();
		}

		progressBar = (ProgressBar) findViewById(org.bramerel.frames.R.id.main_progress);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);

		// -1 means no category is held in memory, so the stored CATEGORY_ID is used; if that is
		// also missing, -1 is sent as the category.
		if (AppController.categoryId == -1) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			AppController.categoryId = preferences.getInt("CATEGORY_ID", -1);
		}

		// The request is asynchronous. Its callback reads adapter, which is created later in this
		// method when online.
		loadStickers(userId, AppController.categoryId);

		gridView = (GridView) findViewById(org.bramerel.frames.R.id.gridview_items2);
		gridView.setWillNotDraw(true);
		gridView.setFocusableInTouchMode(true);
		gridView.setClickable(true);

		StickerAdapter stickerAdapter = new StickerAdapter(this, null, getResources(), "horizontal");

		// Full screen width in pixels, which StickersAdapter keeps as its column width; a 1080
		// pixel wide portrait screen gives 540 by 540 pixel images.
		int width=getResources().getDisplayMetrics().widthPixels;

		recyclerView = (RecyclerView) findViewById(org.bramerel.frames.R.id.recyclerView);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // The view is chosen once, at creation; a later change in connectivity does not switch it.
        if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
		{

			int orientation = getResources().getConfiguration().orientation;    // Checks the orientation of the screen to change the layout accordingly

			recyclerView.setHasFixedSize(true);
			gridView.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);

			GridLayoutManager layoutManager;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutManager=new GridLayoutManager(getApplicationContext(),4);
			} else {
				layoutManager=new GridLayoutManager(getApplicationContext(),2);		// Span count in default portrait mode is 2
			}

			adapter = new StickersAdapter(this, fullImageNames, placeholders, width);

			// Each position's span comes from its view type: a CELL takes one column and an ADS
			// item two. The adapter reports every position as CELL, so two stickers share a row in
			// portrait and four in landscape.
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

				@Override
				public int getSpanSize(int position) {
					switch (adapter.getItemViewType(position)) {
					case StickersAdapter.CELL:
						return 1;
					case StickersAdapter.ADS:
						return 2;
					default:
						return -1;
					}
				}
			});

			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		} else {	// Without a connection, use the grid view instead of the recycler view
			gridView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
			gridView.setAdapter(stickerAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> a,View v,int position,long id){

					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("FULL_IMAGE_NAME", stickersResponse.getData().get(position).getFullImage());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int iMenuItemId = item.getItemId();

		// The toolbar's up arrow goes through onBackPressed, so it gets the same slide animation;
		// returning true marks the item handled.
		if (iMenuItemId == android.R.id.home) {
			onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onSupportNavigateUp() {

		// Finishes directly, without the slide animation that onBackPressed adds.
		finish();

		return false;
	}
    
    public void loadStickers(String userId, int nCategoryId) {

    	// When no service is returned, no request is made and the progress bar stays visible.
    	IRetrofitRestService retro = RetrofitClient.getService(getApplicationContext());
    	if (retro != null) {
    		Call<StickersResponse> call = retro.stickersByFrameCategory(userId, nCategoryId);
    		call.enqueue(new Callback<StickersResponse>() {
				
				@Override
				public void onResponse(Call<StickersResponse> call, Response<StickersResponse> response) {
					
					// The progress bar is hidden for every response. Only a successful response
					// with a non-null body and data list replaces stickersResponse and fills the
					// grid, and other responses show no message.
					progressBar.setVisibility(View.GONE);
			        
			        if (response.isSuccessful()) {
			        	if ( response.body() != null && response.body().getData() != null ) {
			        		stickersResponse = response.body();
	
					        // Finally, Populate the images in grid...
					        // ---------------------------------------
					        populateStickers();
			        	}
			        }
				}
				
				@Override
				public void onFailure(Call<StickersResponse> call, Throwable throwable) {
					
					progressBar.setVisibility(View.GONE);
					// Retrofit calls onFailure for transport problems such as no connection or a
					// timeout; error status codes arrive in onResponse instead.
					Toast.makeText(StickersActivity.this, "No Response from Server, Please try again", Toast.LENGTH_LONG).show();
				}
			});
    	}
    }

}
