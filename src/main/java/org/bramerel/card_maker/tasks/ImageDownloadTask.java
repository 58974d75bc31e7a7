/*
 * Downloads one image in the background. doInBackground fetches and decodes it on a worker thread,
 * then onPostExecute, back on the main thread, updates the views. The URL can come from the
 * constructor or from execute. The optional progress bar is hidden whether or not a picture
 * arrived.
 */
package org.bramerel.card_maker.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at a URL (a frame thumbnail, a sticker or an avatar) and shows it in an
 * ImageView, then hides the progress bar, if one was given. A null URL or a failed download leaves
 * the ImageView as it was. The context is not needed for the download itself.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private String url;
    private ImageView imageView;
    private ProgressBar progressBar;

    public ImageDownloadTask(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        this.url = url;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    public ImageDownloadTask(Context context, String url, ImageView imageView) {
        this(context, url, imageView, null);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The URL handed to execute wins; the one given to the constructor is the fallback.
        String imageUrl = params != null && params.length > 0 && params[0] != null ? params[0] : url;
        // An empty URL is treated like null: no request is made.
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        InputStream input = null;
        try {
            input = new URL(imageUrl).openStream();
            // decodeStream returns null for data that is not an image, which onPostExecute treats
            // like a failed download.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.d("ImageDownloadTask", "Could not load " + imageUrl + ": " + e);
            return null;
        } finally {
            if (input != null) {
                // A failure while closing is ignored so it cannot replace the bitmap already
                // returned.
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (progressBar != null) {
            // Runs even when bitmap is null, so a failed load still stops the spinner.
            progressBar.setVisibility(View.GONE);
        }
    }
}
