/*
 * Subclass of ImageDownloadTask that, after the shared preview and progress-bar handling, also
 * passes a loaded bitmap on to the editor activity.
 */
package org.bramerel.card_maker.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.bramerel.card_maker.main.MainCanvasActivity;

/**
 * Loads the editor's frame picture from its backend URL (the imageName handed to execute) into the
 * preview and hides the progress bar, as ImageDownloadTask does, then hands the picture to the
 * editor's displayBitmap, which sizes the canvas to it ("done": the preview already shows it).
 */
public class ImageLoadTask extends ImageDownloadTask {

    private Activity activity;

    public ImageLoadTask(Activity activity, String imageName, ImageView imageView, ProgressBar progressBar) {
        super(activity, imageName, imageView, progressBar);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Super runs first so the preview shows the picture and the spinner is hidden before
        // displayBitmap runs.
        super.onPostExecute(bitmap);
        // Only a loaded picture reaches the editor; the activity given to the constructor must be
        // a MainCanvasActivity, or the cast below fails.
        if (bitmap != null) {
            ((MainCanvasActivity) activity).displayBitmap(bitmap, "done");
        }
    }
}
