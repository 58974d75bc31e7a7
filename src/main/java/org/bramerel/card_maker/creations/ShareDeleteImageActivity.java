/*
 * Shows one saved creation and lets the user share or delete it. The creation is chosen by the
 * position extra, used as an index into CreationsFragment.imagePaths. onCreate decodes a
 * downsampled bitmap of that file into the ImageView. The share button copies the bitmap into the
 * gallery through BitmapUtils and offers the resulting URI to a chooser. The delete menu item
 * opens a confirmation dialog whose positive button deletes the file, asks the media scanner to
 * rescan its path and returns to MyCreationsActivity. position must be a valid index into the
 * static list both when the activity is created and when a delete is confirmed.
 */
package org.bramerel.card_maker.creations;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import org.bramerel.frames.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bramerel.card_maker.utils.BitmapUtils;

public class ShareDeleteImageActivity extends AppCompatActivity {
    ImageView imageView;
    Bitmap bitmap;
    Button shareButton;
    int position;
    DisplayMetrics displayMetrics;
    int screenWidth, screenHeight;

    Point targetSize;

    private Toolbar toolbar;

    private SharedPreferences.Editor editor;



    /**
     * Decodes in two passes, the first reading only the dimensions and the second decoding at a
     * power-of-two sample size. It returns null when the file cannot be opened or read, since the
     * IOException is swallowed, or when decoding fails.
     */
    private Bitmap decodeSampledBitmap(File imgFile) {
        Bitmap decodedBitmap = null;
        try {

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            final int REQUIRED_SIZE = 300;

            int scale = 1;
            // The scale doubles while both dimensions, halved once more, would stay at least 300.
            // For a 1200x900 image: at scale 1 the halves are 600 and 450, so the scale becomes 2;
            // at 2 the halves are 300 and 225, so it stops and decodes at 600x450.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory keeps every scale-th pixel in each direction, so a scale of 2 gives a
            // quarter of the pixels.
            o2.inSampleSize = scale;
            in = new FileInputStream(imgFile);
            decodedBitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
        }
        return decodedBitmap;
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if ( toolbar != null ) {
            toolbar.setTitle("Share Creation");
            toolbar.setTitleTextColor(getResources().getColor(org.bramerel.frames.R.color.white));
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) { }
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.bramerel.frames.R.layout.activity_share_delete_image);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        setupToolbar();
        shareButton = (Button) findViewById(org.bramerel.frames.R.id.share_button);

        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        targetSize = new Point();
        // Five sixths of the screen in each direction; a 1080x1920 display gives 900x1600.
        targetSize.set((int) (screenWidth / 1.2), (int) (screenHeight / 1.2));
        Intent i = getIntent();
        // Throws if the intent carries no extras; a missing position key yields 0, the first path.
        position = i.getExtras().getInt("position");


        List<String>  imagePaths = new ArrayList<>();
        Collections.reverse(imagePaths);
        // An index outside the static list throws IndexOutOfBoundsException and ends the activity.
        File f = new File(CreationsFragment.imagePaths.get(position));

        bitmap = decodeSampledBitmap(f);

        imageView = (ImageView) findViewById(org.bramerel.frames.R.id.share_image_iv);
        imageView.setImageBitmap(bitmap);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or unreadable file left no bitmap to share.
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream());
                // A null URI means the gallery insert failed, which leads to the permission toast
                // below.
                Uri uri = BitmapUtils.insertIntoGallery(ShareDeleteImageActivity.this, bitmap);

                if (uri != null) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // NEW_TASK lets the chooser be started from this listener without depending on
                    // the activity's task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setType("image/png");
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(i, "Send Image via"));
                }

                else Toast.makeText(getApplicationContext(), "Looks like some issue here!, Please check write permission and try again", Toast.LENGTH_LONG).show();


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(org.bramerel.frames.R.menu.share_delete_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if( item.getItemId() == org.bramerel.frames.R.id.delete ) {

            final Dialog dialog = new Dialog(ShareDeleteImageActivity.this);
            // requestFeature has to come before setContentView, or the window rejects it.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setContentView(org.bramerel.frames.R.layout.alert_dialog_delete);

            // Not cancelable, so the back key and outside taps leave it open; only the two buttons
            // close it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.findViewById(org.bramerel.frames.R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The path is read again from the static list at confirmation time, using the
                    // position given at creation.
                    File f = new File(CreationsFragment.imagePaths.get(position));
                    // The scan broadcast lets the media store drop the deleted image.
                    f.delete();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                    // Reopens the creations screen so its list is rebuilt without the deleted
                    // file, clearing the old one with its stale list, then closes this one.
                    Intent intent = new Intent(getApplicationContext(), MyCreationsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ShareDeleteImageActivity.this.finish();
                }
            });
            dialog.findViewById(org.bramerel.frames.R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes without the back handling and returns false, since the activity is already
        // finishing.
        finish();
        return false;
    }
}
