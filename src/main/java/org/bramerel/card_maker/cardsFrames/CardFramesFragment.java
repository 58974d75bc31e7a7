/*
 * Fetches the card frames of one category in the Square orientation and shows them. onCreate reads
 * CATEGORY_ID and calls fetchCards with the session user's id, or "0" when there is no session.
 * onCreateView checks connectivity once: when connected it shows a RecyclerView backed by
 * CardFramesAdapter with 2 or 4 columns, otherwise a GridView backed by StickerAdapter. When the
 * fetch succeeds, populateAdapter fills the lists shared with the adapter and hands it the
 * response. The activity field set in onAttach is used throughout, and onDetach clears it.
 */
package org.bramerel.card_maker.cardsFrames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.CardResponse;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.sticker.StickerAdapter;
import org.bramerel.frames.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// this will handle the grid view and recycler view of the card frames
public class CardFramesFragment extends Fragment {

    /**
     * These list instances are handed to the adapter, so items appended here appear after the
     * adapter is notified.
     */
    private List<String> thumbnails = new ArrayList<>();
    /**
     * Passed to the adapter as holderList, with one null per card.
     */
    private List<Object> placeholders = new ArrayList<>();
    private List<String> fullImages = new ArrayList<>();
    GridView gridView;
    CardFramesAdapter adapter;
    /**
     * Null until a fetch succeeds with data.
     */
    CardResponse cardResponse;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, both of which use it.
     */
    private Activity activity;
    private int categoryId;

    // method to initialize our arrays.
    private void populateAdapter() {
        // Each card appends to all three lists, so index i in each list matches index i in the
        // response data, which the adapter relies on.
        if (cardResponse != null) {
            for (int i = 0; i < cardResponse.getData().size(); i++) {
                fullImages.add(i, cardResponse.getData().get(i).getFullImage());
                thumbnails.add(cardResponse.getData().get(i).getThumbnail());
                placeholders.add(null);
            }
        }
        // The adapter may have been created before the response arrived, so it is given the
        // lock data here. The offline view has none; an adapter made later takes the lists and
        // the response as they are.
        if (adapter != null) {
            // Hands the adapter the response with the lock data and rebinds every item.
            adapter.setCardResponse(cardResponse);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry CATEGORY_ID; getInt returns 0 when the key is missing.
        categoryId = getArguments().getInt("CATEGORY_ID");
        final UserInfo userInfo = UserSession.getUserInfo(activity.getApplicationContext());

        // "0" is sent as the user id when no session exists.
        fetchCards(userInfo != null ? userInfo.getUserId() : "0", categoryId, "Square");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.square_fragment, container, false);
        gridView = rootView.findViewById(R.id.design_gridview);
        StickerAdapter stickerAdapter = new StickerAdapter(activity, null, getResources(), "Square");
        // The screen width in pixels is passed to the adapter as the card size.
        int width = getResources().getDisplayMetrics().widthPixels;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connectivity is checked only here, so the choice of view is fixed when the view is
        // created.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            //Using RecyclerView
            recyclerView.setHasFixedSize(true);
            gridView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses 4 columns and portrait uses 2.
                gridLayoutManager = new GridLayoutManager(activity, 4);
            } else {
                gridLayoutManager = new GridLayoutManager(activity, 2);
            }

            // The response may still be null at this point; populateAdapter supplies it to the
            // adapter when the fetch completes.
            adapter = new CardFramesAdapter(activity, fullImages, thumbnails, placeholders, cardResponse, width);

            // Set the GridLayoutManager.SpanSizeLookup to adapter
            // to handle different view type instances
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Type 0 spans one column; since the adapter returns only 0, each frame fills
                    // one cell.
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            // Binding the recycler view with the adapter
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(this.adapter);
        } else {
            // Offline, StickerAdapter fills the grid, and a tap opens the editor with frametype 1
            // and the tapped index as the position.
            gridView.setAdapter(stickerAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainCanvasActivity.class);
                    intent.putExtra("position", i);
                    intent.putExtra("ORIENTATION", "Square");
                    intent.putExtra("frametype", 1);
                    // The full image name is read from the fetched response at the tapped index.
                    intent.putExtra("FULL_IMAGE_NAME", cardResponse.getData().get(i).getFullImage());
                    startActivity(intent);
                }
            });
        }

        return rootView;
    }

    public void fetchCards(String userId, int categoryId, String orientation) {
        IRetrofitRestService iRetrofitRestService = RetrofitClient.getService(activity.getApplicationContext());
        if(iRetrofitRestService != null) {
            // Requests the cards for this user, category and orientation; the callback runs later,
            // after the request completes.
            Call<CardResponse> call = iRetrofitRestService.getCardsByCategoryOrientation(userId, categoryId, orientation);
            call.enqueue(new Callback<CardResponse>() {
                @Override
                public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                    // Only a successful response with a body and data is kept; any other result or
                    // a failure leaves the lists empty.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        cardResponse = response.body();
                        populateAdapter();
                    }
                }

                @Override
                public void onFailure(Call<CardResponse> call, Throwable t) {
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context only when it is an Activity.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        activity = null;
    }
}
