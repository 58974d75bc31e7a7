/*
 * getService builds the service on its first call and caches it in a static field. Later calls
 * return the same object and ignore their context, so the base URL is read from resources only
 * once. The method is synchronized, so two threads calling at once cannot both build a service.
 */
package org.bramerel.card_maker.network.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import org.bramerel.frames.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST service on the base URL of the backend_base_url setting. The models mark
 * their JSON fields with @Expose, so Gson reads and writes only those. Callbacks run on the main
 * thread, where the screens touch their views.
 */
public class RetrofitClient {

    private static IRetrofitRestService service;

    public static synchronized IRetrofitRestService getService(Context context) {
        if (service == null) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // A handler on the main looper; every Retrofit callback is posted to it.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.backend_base_url))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // post queues the callback, so it runs after the current main-thread
                            // work, even when execute is called on the main thread.
                            mainHandler.post(command);
                        }
                    })
                    .build();
            service = retrofit.create(IRetrofitRestService.class);
        }
        return service;
    }
}
