/*
 * Shows the landscape cards of one category. onCreate reads the category id from the fragment
 * arguments and starts an asynchronous Retrofit request. When a successful reply with data
 * arrives, populateCards adds each card's full image and thumbnail strings, plus a null
 * placeholder, to three parallel lists and refreshes the adapter. onCreateView chooses a view by
 * connectivity: online it uses a RecyclerView grid backed by LandscapeFramesAdapter over those
 * lists; offline it uses a GridView with StickerAdapter, whose item click opens
 * MainCanvasActivity. The activity field is set in onAttach and cleared in onDetach, and both
 * onCreate and onCreateView depend on it.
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
import android.util.DisplayMetrics;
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

public class LandscapeCardsFragment extends Fragment {
    /**
     * The last successful reply body; it stays null until the request returns.
     */
    CardResponse response;
    GridView gridView;
    LandscapeFramesAdapter adapter;
    private int categoryId;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * The three lists are parallel: index i refers to the same card in each. The same list objects
     * are passed to the adapter constructor and are later added to by populateCards.
     */
    private List<String> thumbnails = new ArrayList<>();
    private List<Object> placeholders = new ArrayList<>();
    private List<String> fullImages = new ArrayList<>();

    private void populateCards() {
        if (response != null) {
            for (int i = 0; i < response.getData().size(); i++) {
                // Starting from empty lists, add(i, ...) with i = 0, 1, 2 puts three cards at
                // indexes 0 to 2, matching the plain appends to the other two lists.
                fullImages.add(i, response.getData().get(i).getFullImage());
                thumbnails.add(response.getData().get(i).getThumbnail());
                // Adding one null per card keeps placeholders the same length as the other two
                // lists.
                placeholders.add(null);
            }
        }
        // The offline view has no adapter; an adapter made later takes the lists and the
        // response as they are.
        if (adapter != null) {
            adapter.setCardResponse(response);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CardsPagerAdapter puts this key in the arguments.
        categoryId = getArguments().getInt("CATEGORY_ID");
        UserInfo userInfo = UserSession.getUserInfo(activity.getApplicationContext());
        // When no user is stored in the session, the request is sent with user id "0".
        String userId = userInfo != null ? userInfo.getUserId() : "0";
        // The request starts before the view exists, so the reply may arrive before or after
        // onCreateView; populateCards handles both cases.
        loadCards(userId, categoryId, "Landscape");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.landscape_fragement, container, false);
        gridView = (GridView) rootView.findViewById(R.id.design_gridview);
        // Built on every call, but only the offline branch uses it.
        StickerAdapter frameLandscapeAdapter = new StickerAdapter(activity, null, getResources(), "Landscape");
        DisplayMetrics dimension = getResources().getDisplayMetrics();
        int width = dimension.widthPixels;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // A network that is connected or still connecting is enough to choose the online grid.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            recyclerView.setHasFixedSize(true);
            gridView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager;
            // With span count 2 (device in landscape), view type 0 items sit two to a row and a
            // view type 1 item fills a whole row; in portrait there is one column.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridLayoutManager = new GridLayoutManager(activity, 2);
            } else {
                gridLayoutManager = new GridLayoutManager(activity, 1);
            }
            // Receives the response as it is at this moment, which is null if the request has not
            // returned yet.
            adapter = new LandscapeFramesAdapter(activity, fullImages, thumbnails, placeholders, response, width);
            // View type 0 takes one span, view type 1 takes two
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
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
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // The offline grid shows StickerAdapter content for the "Landscape" orientation.
            gridView.setAdapter(frameLandscapeAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainCanvasActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("ORIENTATION", "Landscape");
                    intent.putExtra("frametype", 0);
                    // The full image name is looked up in response at the position of the clicked
                    // grid item.
                    intent.putExtra("FULL_IMAGE_NAME",response.getData().get(position).getFullImage());
                    startActivity(intent);
                    // The host activity is closed once the canvas is started; the check covers a
                    // fragment that has already been detached.
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
        return rootView;
    }

    public void loadCards(String userId, int categoryId, String orientation) {
        // If no service is returned, no request is made and the lists stay empty.
        IRetrofitRestService service = RetrofitClient.getService(activity.getApplicationContext());
        if (service != null) {
            Call<CardResponse> call = service.getCardsByCategoryOrientation(userId, categoryId, orientation);
            call.enqueue(new Callback<CardResponse>() {
                @Override
                public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                    // Error responses, empty bodies and bodies without data leave the fragment
                    // unchanged, and onFailure ignores the error as well.
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            // On Android, Retrofit runs this callback on the main thread, so
                            // populateCards can update the adapter directly.
                            LandscapeCardsFragment.this.response = response.body();
                            populateCards();
                        }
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
        // Only an Activity context is kept; onCreate and loadCards use it to get the application
        // context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to an activity it is no longer
        // attached to.
        activity = null;
    }
}
