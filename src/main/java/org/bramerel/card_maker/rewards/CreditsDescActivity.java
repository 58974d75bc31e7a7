/*
 * Reads the stored user once and shows its credits if there is one. It then asks the backend for
 * the history of that user id and appends one row per entry. Without a stored user, the total
 * keeps the text the layout gives it, and the request goes out with the id "0". An unsuccessful or
 * empty answer shows a toast and adds no rows.
 */
package org.bramerel.card_maker.rewards;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.bramerel.card_maker.models.CreditsDesc;
import org.bramerel.card_maker.models.CreditsDescResponse;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's credits and the history of how they were earned and spent, from the backend.
 */
public class CreditsDescActivity extends AppCompatActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_desc);
        UserInfo user = UserSession.getUser(getApplicationContext());
        String userId = "0"; // instead of null.
        if (user != null) {
            userId = user.getUserId();
            ((TextView) findViewById(R.id.credits_total)).setText("Credits = " + user.getCredits());
        }
        ListView listView = findViewById(R.id.credits_history);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        loadCreditsDesc(userId);
    }

    private void loadCreditsDesc(String userId) {
        RetrofitClient.getService(this).getCreditsDesc(userId).enqueue(new Callback<CreditsDescResponse>() {
            @Override
            public void onResponse(Call<CreditsDescResponse> call, Response<CreditsDescResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    for (CreditsDesc entry : response.body().getData()) {
                        // A positive amount gets an explicit plus sign, a negative one already
                        // carries its minus from String.valueOf, and 0 shows with no sign: 5
                        // becomes "+5" and -3 stays "-3".
                        String credits = entry.getCredits() > 0 ? "+" + entry.getCredits() : String.valueOf(entry.getCredits());
                        // Each row is the amount, two spaces and the description, then a newline
                        // and the date; the list item shows both lines.
                        adapter.add(credits + "  " + entry.getDescription() + "\n" + entry.getDate());
                    }
                } else {
                    // A successful status with no body or a null data list gets the same message
                    // as a network failure.
                    ToastHelper.showToast(CreditsDescActivity.this, "No Response from Server, Please try again");
                }
            }

            @Override
            public void onFailure(Call<CreditsDescResponse> call, Throwable t) {
                ToastHelper.showToast(CreditsDescActivity.this, "No Response from Server, Please try again");
            }
        });
    }
}
