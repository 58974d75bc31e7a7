package org.bramerel.card_maker.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.bramerel.card_maker.models.QuotesModel;
import org.bramerel.card_maker.models.QuotesModelResponse;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.saveShare.CardDatabase;
import org.bramerel.card_maker.saveShare.CardDesign;
import org.bramerel.card_maker.saveShare.SaveShareCard;
import org.bramerel.card_maker.saveShare.Sticker;
import org.bramerel.card_maker.spotsdialog.SpotsDialog;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.Quote;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;

import retrofit2.Call;
import retrofit2.Response;

public class MainCanvasActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TextDecoratorListener,
        AutofitTextRel.AutofitTextListener,
        ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {

    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    static Animation slideOutAnimation;
    static Animation slideInAnimation;

    Animation panelShowAnimation;
    Animation panelHideAnimation;
    Animation menuShowAnimation;
    Animation menuHideAnimation;
    Animation toolAnimation;

    public static CanvasHelper canvasHelper;
    public static RelativeLayout canvasLayout;
    private Bitmap mainBitmap;
    int permissionType = 0;
    public static ResizableStickerView mainStickerView;
    final int requestCode;
    private SharedPreferences.Editor prefsEditor;


    DesignAdapter quotesAdapter;

    public SpotsDialog progressDialog;

    private int frameType;

    private int textColor;

    private String orientation;

    String fontName;
    private int shadowColor;
    int shadowState;
    int textAlpha;
    String bgAlpha;
    int bgAlpha2;
    float shadowSpread;
    int bgColor;
    private String textGravity;
    private String categoryName;
    HashMap<Integer, Object> itemsById;
    private ProgressBar progressBar;

    private long cardId;
    int filterIndex;

    boolean allStickersLoaded;
    private RelativeLayout stickerContainer, secondaryCanvasLayout;
    private String imagePath;
    String currentFontName;
    String cardPath;

    String cardTitle;

    String cardFileName;
    String author;

    boolean awaitingThumbnail;


    private class LoadCardTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadCardData(params);
        }

        protected Boolean loadCardData(String... params) {
            try {
                CardDesign cardDesign;
                // A non-numeric id or a database failure is swallowed. The card fields keep their
                // previous values and the task still reports true, so onCardLoaded always runs.
                cardDesign = CardDatabase.getInstance(MainCanvasActivity.this).loadDesign(Long.parseLong(params[0]), 1);
                if (cardDesign != null) {
                    cardId = cardDesign.getCardId();
                    author = cardDesign.getName();
                    cardFileName = cardDesign.getBorder();
                    cardTitle = cardDesign.getFont();
                    cardPath = cardDesign.getBackground();
                    orientation = cardDesign.getOrientation();
                    // A design with no background path gets the placeholder "Temp_Path", so
                    // applyFrame never receives null here.
                    if (cardPath == null) {
                        cardPath = "Temp_Path";
                    }
                    cardDesign.getFrame();
                    categoryName = cardDesign.getTexture();
                }
            } catch(Exception e){

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCardLoaded(result);
        }

        protected  void onCardLoaded(Boolean cardTask){
            super.onPostExecute(cardTask);
            // currentFontName takes the value read from getName() on the design, not a font field.
            currentFontName = author;
            applyFrame(cardTitle, author, cardPath, "created");
            try {
                // cardId is passed as a string only to satisfy the task's parameter type.
                // loadCardItems reads the cardId field and ignores its params.
                new LoadCardItemsTask().execute(cardId + "");

            } catch (Exception e) {
            }
        }
    }

    private class LoadCardItemsTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadCardItems(params);
        }

        /**
         * Quotes are keyed by getId() and stickers by getBorderWidth(), all in one map. A sticker
         * whose key equals a quote id overwrites that quote, because stickers are put after
         * quotes. Only one item survives per key.
         */
        protected Boolean loadCardItems(String... params) {
            CardDatabase database = CardDatabase.getInstance(getApplicationContext());
            ArrayList<Quote> quotes = database.loadQuotes(cardId);
            ArrayList<Sticker> stickers = database.loadStickers(cardId, "STICKER");
            // The database is closed once both lists are read. The map is built here but only read
            // later on the UI thread in onPostExecute.
            database.close();
            itemsById = new HashMap<>();
            for (Quote quote : quotes) {

                itemsById.put(quote.getId(), quote);
            }
            for (Sticker sticker : stickers) {
                itemsById.put(sticker.getBorderWidth(), sticker);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            addCardItems(result);
        }

        protected  void addCardItems (Boolean cardTask){
            super.onPostExecute(cardTask);

            // items are placed in the order of their keys
            List<Integer> itemsId = new ArrayList<>(itemsById.keySet());
            // Keys are sorted ascending and each view is appended to its container, so an item
            // with a higher key draws above lower ones in the same container. For example, keys 3,
            // 1, 2 are added in the order 1, 2, 3.
            Collections.sort(itemsId);
            for (int i = 0, s = itemsId.size(); i < s; i++) {
                Object item = itemsById.get(itemsId.get(i));
                String stickerColor;
                if (item instanceof  Sticker){
                    Sticker sticker = (Sticker) item;
                    String stickerLocation = sticker.getFontFamily();
                    stickerColor = sticker.getColor();
                    // An empty location means the sticker is rebuilt from its stored component
                    // info alone, with no file check.
                    if (stickerLocation.equals("")){
                        final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                        // A color value of "STICKER" (any case) puts the view in stickerContainer.
                        // Any other value puts it in secondaryCanvasLayout.
                        if (stickerColor.equalsIgnoreCase("STICKER")) {
                            stickerContainer.addView(stickerView);
                        } else {
                            secondaryCanvasLayout.addView(stickerView);
                        }
                        stickerView.setPosition(canvasHelper.getCanvasX(), canvasHelper.getCanvasY());
                        // canvasLayout must already be laid out; before that, getWidth() and
                        // getHeight() return 0.
                        stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        stickerView.setComponentInfo((Sticker) item);
                        stickerView.setId(View.generateViewId());
                        stickerView.setStickerListener(MainCanvasActivity.this);
                        stickerView.setBorderVisibility(false);
                        filterIndex += 1;
                    } else {
                        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "FramesMaker/stickers");
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                Log.d("", "Can't create directory to save image.");
                                Toast.makeText(MainCanvasActivity.this, getResources().getString(R.string.err_create_dir), Toast.LENGTH_LONG).show();
                                // Returning here stops the loop, so the remaining items are not
                                // added. The progress bar hide at the end of this method is also
                                // skipped.
                                return;
                            }
                        }
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "FramesMaker/stickers");
                        if (file.exists()){
                            final File fileCheck = new File(stickerLocation);
                            boolean fileCheckExists = fileCheck.exists();
                            try{
                                if (fileCheckExists){
                                    final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                                    if (stickerColor.equalsIgnoreCase("STICKER")) {
                                        stickerContainer.addView(stickerView);
                                    } else {
                                        secondaryCanvasLayout.addView(stickerView);
                                    }
                                    stickerView.setPosition(canvasHelper.getCanvasX(), canvasHelper.getCanvasY());
                                    stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    stickerView.setComponentInfo((Sticker) item);
                                    stickerView.setId(View.generateViewId());
                                    stickerView.setStickerListener(MainCanvasActivity.this);
                                    stickerView.setBorderVisibility(false);
                                    filterIndex += 1;
                                } else {
                                    String filename = fileCheck.getName();
                                    filename = filename.replace(".png", "");
                                    // The file name has every ".png" removed before its length is
                                    // tested. A stem under 7 characters (e.g. "12345.png" ->
                                    // "12345", length 5) is fetched by StickerLoadTask. That
                                    // sticker is not counted in filterIndex here.
                                    if (filename.length() < 7){
                                        allStickersLoaded = false;
                                        new StickerLoadTask(item).execute(new String[]{filename});
                                    } else {
                                        // A missing sticker with a stem of 7 or more characters is
                                        // counted but never drawn. The retrieve error appears only
                                        // while awaitingThumbnail is set, and the flag is cleared
                                        // so the error shows at most once per load.
                                        if (awaitingThumbnail){
                                            allStickersLoaded = true;
                                            showRetrieveError();
                                            awaitingThumbnail = false;
                                        }
                                        filterIndex += 1;
                                    }

                                }
                            }catch (Exception e){
                            }
                        } else {
                            try{
                                final File fileCheck = new File(stickerLocation);
                                if (fileCheck.exists()){
                                    final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                                    if (stickerColor.equalsIgnoreCase("STICKER")) {
                                        stickerContainer.addView(stickerView);
                                    } else {
                                        secondaryCanvasLayout.addView(stickerView);
                                    }
                                    stickerView.setPosition(canvasHelper.getCanvasX(), canvasHelper.getCanvasY());
                                    stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    stickerView.setComponentInfo((Sticker) item);
                                    stickerView.setId(View.generateViewId());
                                    stickerView.setStickerListener(MainCanvasActivity.this);
                                    stickerView.setBorderVisibility(false);
                                    filterIndex += 1;
                                } else {
                                    String filename = fileCheck.getName();
                                    filename = filename.replace(".png", "");
                                    if (filename.length() < 7){
                                        allStickersLoaded = false;
                                        new StickerLoadTask(item).execute(new String[]{filename});
                                    } else {
                                        if (awaitingThumbnail){
                                            allStickersLoaded = true;
                                            showRetrieveError();
                                            awaitingThumbnail = false;
                                        }
                                        filterIndex += 1;
                                    }
                                }
                            }catch (Exception e){
                            }
                        }
                    }
                } else {
                    try{
                        final AutofitTextRel autofitTextRel = new AutofitTextRel(
                                MainCanvasActivity.this);
                        stickerContainer.addView(autofitTextRel);
                        autofitTextRel.setQuote((Quote) item, false);
                        autofitTextRel.setId(View.generateViewId());
                        autofitTextRel.setAutofitListener(MainCanvasActivity.this);
                        autofitTextRel.setBounds(canvasLayout.getWidth(), canvasLayout.getHeight());
                        autofitTextRel.refresh();
                        // Posted so it runs after the view is attached. The border is toggled on
                        // and then off, so it ends hidden.
                        autofitTextRel.post(new Runnable() {
                            @Override
                            public void run() {
                                autofitTextRel.setBorderVisibility(true);
                                autofitTextRel.setBorderVisibility(false);
                            }
                        });
                        // These fields are overwritten for every quote, so they end up holding the
                        // style of the quote with the highest key.
                        fontName = ((Quote) item).getFontName();
                        textColor = ((Quote) item).getTextColor();
                        shadowColor = ((Quote) item).getShadowColor();
                        shadowState = ((Quote) item).getShadowState();
                        textAlpha = ((Quote) item).getTextAlpha();
                        bgAlpha = ((Quote) item).getFontFamily();
                        bgAlpha2 = ((Quote) item).getBgAlpha2();
                        shadowSpread = ((Quote) item).getShadowSpread();
                        bgColor = ((Quote) item).getBgColor();
                        textGravity = (((Quote) item).getTextGravity());
                        filterIndex += 1;
                    }catch (Exception e){
                    }


                }
            }
            // filterIndex equals the map size only when no sticker was handed to StickerLoadTask.
            // It also starts from whatever value the field already had.
            if (itemsById.size() == filterIndex){
                if (allStickersLoaded){
                }
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

    }

    public class SaveCardTask extends AsyncTask<Void, Void, Void> {

        MainCanvasActivity activity;

        public SaveCardTask(MainCanvasActivity mainCanvas) {
            this.activity = mainCanvas;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return renderAndStore(params);
        }

        /**
         * capturedBitmap is assigned even when the capture is null. A failed capture therefore
         * clears any earlier bitmap instead of letting onSaveFinished reuse it.
         */
        protected Void renderAndStore(Void[] params) {
            Bitmap bitmaps = activity.captureLayout(canvasLayout);
            if (bitmaps != null) {
                // Orientation and frame type are stored before the gallery save. SaveShareCard
                // receives the same values again as intent extras.
                activity.prefsEditor.putString("ORIENTATION", activity.orientation).apply();
                activity.prefsEditor.putInt("frametype", activity.frameType).apply();
                activity.saveBitmapToGallery((bitmaps));
            }
            AppController.capturedBitmap = bitmaps;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(Void v) {
            activity.progressDialog.dismiss();
            if (AppController.capturedBitmap != null) {
                Intent intent = new Intent(activity, SaveShareCard.class);
                intent.putExtra("ORIENTATION", activity.orientation);
                intent.putExtra("frametype", activity.frameType);
                activity.startActivity(intent);
            } else {
                Toast.makeText(MainCanvasActivity.this, "OOPs! There is issue, Please try again if it persist, please send a mail.", Toast.LENGTH_LONG).show();

            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progressDialog must be non-null here; it is shown here and dismissed in
            // onSaveFinished.
            activity.progressDialog.show();

        }

    }


    @SuppressLint("NewApi")
    private class EditImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(MainCanvasActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(final Void... args) {

            return createThumbnail(args);
        }

        /**
         * imagePath is not cleared when mainStickerView is null or the save throws. In that case,
         * any path from an earlier run is shared again.
         */
        protected Void createThumbnail(Void[] args) {
            try {
                if (mainStickerView != null) {

                    mainBitmap = mainStickerView.getMainImageBitmap();
                    // The main sticker image is rotated 90 degrees before saving; the returned
                    // path is what gets shared.
                    imagePath = saveRotatedBitmap(90, mainBitmap);
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onThumbnailCreated(aVoid);
        }

        protected void onThumbnailCreated(Void aVoid) {

            try {
                // The dialog is dismissed only if it is still showing, then dropped so a later
                // call does not dismiss it twice.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (imagePath != null) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        shareImageFile(uri);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * count stays 0 until setQuotes is called, so the list shows no rows and the null quotes list
     * is never read before then.
     */
    class DesignAdapter extends BaseAdapter {
        private Context context;
        List<QuotesModel> quotes;
        public int count;


        public DesignAdapter(Context context) {
            this.context = context;
        }

        public Object getItem(int i) {
            return getQuote2(i);
        }

        public void setQuotes(List<QuotesModel> quotes) {
            this.quotes = quotes;
            // A null list passed here throws before count is updated.
            count = quotes.size();
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public int getCount() {
            return count;
        }

        public QuotesModel getQuote2(int position) {
            return quotes.get(position);
        }

        public View getView(final int position, View view, ViewGroup parent) {
            try {
                String quote = quotes.get(position).getQuote();
                // A new row is inflated on every call and the recycled view is not reused. If
                // anything throws, the incoming view (possibly null) is returned.
                View itemView = getLayoutInflater().inflate(R.layout.quotes_list_item, null);
                TextView quoteName = itemView.findViewById(R.id.quoteName);
                quoteName.setText(quote);
                // Rows alternate colors: even positions (0, 2, ...) are teal and odd positions are
                // black.
                if (position % 2 != 0) {
                    quoteName.setTextColor(getResources().getColor(R.color.black));

                } else {
                    quoteName.setTextColor(getResources().getColor(R.color.material_teal));

                }
                quoteName.setTextSize(25);
                final AssetManager am = context.getAssets();
                // The font is loaded from assets for every row.
                final Typeface font = Typeface.createFromAsset(am, "default.ttf");
                quoteName.setTypeface(font);
                view = itemView;
            } catch (Exception e) {
            }
            return view;
        }

        public void loadQuotesByCategory(int catId) {
            // If getService returns null, no request is made and the progress bar is left as it
            // is.
            IRetrofitRestService jsonClient = RetrofitClient.getService(getApplicationContext());
            if (jsonClient != null) {
                retrofit2.Call<QuotesModelResponse> sessionCall = jsonClient.quotesByFrameCategory(catId);
                sessionCall.enqueue(new retrofit2.Callback<QuotesModelResponse>() {
                    // Retrofit delivers these callbacks on the main thread on Android, so views
                    // can be touched directly.
                    public void onResponse(Call<QuotesModelResponse> call, final Response<QuotesModelResponse> quotesModelResponse) {
                        progressBar.setVisibility(View.GONE);
                        // An unsuccessful response or empty body only hides the progress bar; no
                        // message is shown. Only onFailure shows a toast.
                        if (quotesModelResponse.isSuccessful() && quotesModelResponse.body() != null) {
                            if (quotesModelResponse.body().getData() != null) {
                                QuotesModelResponse response3 = quotesModelResponse.body();
                                if (response3 != null) {
                                    // Results go to the quotesAdapter field. setQuotes refreshes
                                    // count before notifyDataSetChanged so the list sees the new
                                    // size.
                                    quotesAdapter.setQuotes(response3.getData());
                                    quotesAdapter.notifyDataSetChanged();
                                    showQuoteDialog(response3.getData());
                                }
                            }

                        }
                    }

                    public void onFailure(Call<QuotesModelResponse> call2, Throwable th) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainCanvasActivity.this.getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

}
