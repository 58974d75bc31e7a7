/*
 * Fetches the category list once, when the screen is created, and keeps two lists in step:
 * categories holds the CategoryInfo objects and the adapter holds their names, so a row's position
 * indexes both. A tap writes the chosen id to AppController.categoryId and to the default shared
 * preferences under CATEGORY_ID. It then starts CardsSelectionActivity with the same id as an
 * extra. An unsuccessful, empty-bodied or failed request only shows a toast and leaves the list as
 * it was.
 */
package org.bramerel.card_maker.cardCategory;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.bramerel.card_maker.cardsFrames.CardsSelectionActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.models.CategoriesResponse;
import org.bramerel.card_maker.models.CategoryInfo;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the frame categories of the backend. A tap stores the category, where the stickers and
 * the editor read it, and opens its frames.
 */
public class SelectCategoryActivity extends AppCompatActivity {

    /**
     * Parallel to the adapter's rows: entry i here is row i there, which onItemClick relies on.
     */
    private final List<CategoryInfo> categories = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        ListView listView = (ListView) findViewById(R.id.category_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories directly; this holds because loadCategories appends
                // to both lists in the same order.
                openCategory(categories.get(position).getId());
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        // The request runs asynchronously, and the callbacks arrive on the main thread through
        // RetrofitClient's executor, so they can touch the adapter directly.
        RetrofitClient.getService(this).getAllCategories().enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                // A successful status alone is not enough: a null body or a null data list is
                // handled like a server failure.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Entries are appended to whatever is already listed; nothing clears either
                    // list first.
                    for (CategoryInfo category : response.body().getData()) {
                        categories.add(category);
                        adapter.add(category.getName());
                    }
                } else {
                    ToastHelper.showToast(SelectCategoryActivity.this, "No Response from Server, Please try again");
                }
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                ToastHelper.showToast(SelectCategoryActivity.this, "No Response from Server, Please try again");
            }
        });
    }

    private void openCategory(int categoryId) {
        // The static field serves the running process, while the preference, written
        // asynchronously by apply(), keeps the choice after the process ends.
        AppController.categoryId = categoryId;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("CATEGORY_ID", categoryId).apply();
        Intent intent = new Intent(this, CardsSelectionActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
        startActivity(intent);
    }
}
