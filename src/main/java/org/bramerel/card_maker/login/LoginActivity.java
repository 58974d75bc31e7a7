/*
 * Checks the two fields locally, builds a UserLoginModel and posts it with createUser. Only a
 * successful response that carries a user changes any state. On success, both the session store
 * and AppController's current user are updated before the screen finishes. On any failure the
 * screen stays open with the typed values, so the button can be pressed again.
 */
package org.bramerel.card_maker.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.models.UserInfoResponse;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with a name and an e-mail address: the backend creates the user (or finds the
 * one with that address), which is stored as the logged-in user. The screen then finishes, which
 * returns to the screen that opened it.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The REST service, shared with LaunchScreenActivity; created by whichever screen needs it first.
     */
    public static IRetrofitRestService apiService;
    /**
     * The screen that opened the login screen, set by it before it starts this one. That screen is
     * under this one on the back stack, so finishing returns to it as it was.
     */
    public static Class<?> nextActivity;

    private EditText nameEdit;
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.login_name);
        emailEdit = findViewById(R.id.login_email);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty and is caught by
        // the checks below.
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError("Please enter your name");
            // The checks stop at the first empty field, name before e-mail, so only one error
            // shows at a time.
            return;
        }
        if (email.isEmpty()) {
            emailEdit.setError("Please enter your e-mail address");
            return;
        }
        UserLoginModel model = new UserLoginModel();
        model.setDisplayName(name);
        model.setEmail(email);
        // The e-mail address stands for the sign-in account, so the same address signs the same
        // user in again.
        model.setSocialId(email);
        // RetrofitClient.getService itself returns one cached instance, so either path gives the
        // same service object.
        if (apiService == null)
            apiService = RetrofitClient.getService(this);
        // The call is asynchronous; the callbacks run on the main thread through RetrofitClient's
        // executor, which lets them show toasts and finish the activity.
        apiService.createUser(model).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Nothing is stored unless the status is successful and both the body and its
                    // data are non-null.
                    UserSession.saveUserInfo(getApplicationContext(), response.body().getData());
                    // The stored user is read back, as it is marked logged in.
                    AppController.getInstance().setCurrentUser(UserSession.getUserInfo(getApplicationContext()));
                    // The toast uses the application context, so it is not tied to this activity,
                    // which finishes on the next line.
                    ToastHelper.showToast(getApplicationContext(), "You are logged in");
                    finish();
                } else {
                    // An answer without a user counts as a failed login; a transport failure gets
                    // the separate message below.
                    ToastHelper.showToast(LoginActivity.this, "Login failed, please try again");
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                ToastHelper.showToast(LoginActivity.this, "No Response from Server, Please try again");
            }
        });
    }
}
