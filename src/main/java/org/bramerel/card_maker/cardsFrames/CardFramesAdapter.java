/*
 * Shows frame thumbnails in a grid and draws a lock overlay over frames whose entry in the card
 * response has isLocked equal to 1. Each thumbnail is loaded in the background by
 * ImageDownloadTask. Tapping an unlocked frame opens MainCanvasActivity with that frame's full
 * image name. Tapping a locked frame checks the session user: with enough credits a confirm dialog
 * calls unlockFrame, without enough credits a toast is shown, and with no user a login dialog
 * appears. The thumbnail list, the full image list and the response data are all read at the same
 * adapter position, so the three must stay index-aligned.
 */
package org.bramerel.card_maker.cardsFrames;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.bramerel.card_maker.tasks.ImageDownloadTask;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.CardInfo;
import org.bramerel.card_maker.models.CardResponse;
import org.bramerel.card_maker.models.ChargeResponseModel;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the card frames of a category; locked frames can be unlocked with credits.
 */
class CardFramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources and starting activities; the login and unlock paths cast it to Activity,
     * so it must be one there.
     */
    private final Context context;
    /**
     * Its size is the item count, so items appear only as the caller fills this shared list.
     */
    private final List<String> thumbnails;
    /**
     * Full image names, read at the same index as thumbnails and passed to the editor.
     */
    private final List<String> fullImages;
    /**
     * The size argument; FrameViewHolder derives the image width and height from it.
     */
    private final int cardWidth;
    /**
     * Supplies the lock flag, cost and card id per position; it may be null until setCardResponse
     * is called.
     */
    private CardResponse cardResponse;

    CardFramesAdapter(Context context, List<String> fullImages, List<String> thumbnails, List<Object> holderList,
                      CardResponse cardResponse, int size) {
        this.context = context;
        cardWidth = size;
        this.thumbnails = thumbnails;
        this.fullImages = fullImages;
        this.cardResponse = cardResponse;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, which binds as a frame and gets span 1 in the fragment's
        // span lookup.
        return 0;
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Every view type reaches the default branch, so all items use the frame container layout.
        switch (viewType) {
            default:
                view = layoutInflater.inflate(R.layout.card_frame_item_container, parent, false);
                return new FrameViewHolder(this, view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Case 0 is the only type getItemViewType returns, so every item is bound here.
        switch (getItemViewType(position)) {
            case 0:
                final FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
                final String fullImageName = fullImages.get(frameViewHolder.getAdapterPosition());
                // The task is given the thumbnail URL, the target ImageView and the progress bar
                // to update.
                ImageDownloadTask imageLoadTask = new ImageDownloadTask(
                        context,
                        thumbnails.get(frameViewHolder.getAdapterPosition()).toString(), frameViewHolder.cardImage,
                        frameViewHolder.progressBar);
                // Running on the thread pool lets several thumbnails download at once, rather than
                // in sequence as plain AsyncTask.execute would.
                imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        thumbnails.get(frameViewHolder.getAdapterPosition()).toString());

                // The overlay is shown only when response data exists and the flag is 1. The else
                // branch hides it again because holders are recycled, and a view last used for a
                // locked frame would otherwise keep the lock.
                if(cardResponse != null && cardResponse.getData() != null &&
                        cardResponse.getData().get(frameViewHolder.getAdapterPosition()).getIsLocked() == 1) {
                    try {
                        frameViewHolder.lockBackImage.setVisibility(View.VISIBLE);
                        Bitmap lockBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_lock);
                        frameViewHolder.lockImage.setImageBitmap(lockBitmap);
                        frameViewHolder.viewsButton.setVisibility(View.VISIBLE);
                        frameViewHolder.viewsText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        frameViewHolder.lockBackImage.setVisibility(View.GONE);
                        frameViewHolder.lockImage.setImageBitmap(null);
                        frameViewHolder.viewsButton.setVisibility(View.GONE);
                        frameViewHolder.viewsText.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }

                // The listener is set on each bind and reads the lock flag at tap time, so it
                // follows a flag cleared by unlockFrame.
                frameViewHolder.cardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a flag of exactly 0 opens the editor directly; a null response or
                        // any other flag takes the unlock path.
                        if(cardResponse != null && cardResponse.getData() != null &&
                                cardResponse.getData().get(frameViewHolder.getAdapterPosition()).getIsLocked() == 0){
                            // These are the same extras that unlockFrame sends after a successful
                            // charge: position 0, Square, frametype 0 and the full image name.
                            Intent intent = new Intent(context, MainCanvasActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("ORIENTATION", "Square");
                            intent.putExtra("frametype", 0);
                            intent.putExtra("FULL_IMAGE_NAME", fullImageName);
                            context.startActivity(intent);
                        } else {
                            // A null user means no session, which leads to the login dialog in the
                            // last branch.
                            final UserInfo userInfo = UserSession.getUserInfo(context.getApplicationContext());
                            if(userInfo != null) {
                                long credits = userInfo.getCredits();
                                final int cost = cardResponse.getData().get(frameViewHolder.getAdapterPosition()).getCost();
                                // Equal credits are enough: with 100 credits, a cost of 100 shows
                                // the confirm dialog, while a cost of 150 shows the toast.
                                if (credits >= cost) {
                                    // The dialog cannot be cancelled by back or an outside touch,
                                    // so only its two buttons close it.
                                    final Dialog dialog = new Dialog(context);
                                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_unlock_card);
                                    dialog.setCancelable(false);

                                    TextView textView = (TextView) dialog.findViewById(R.id.message);
                                    // The message is built as HTML so it renders in black with the
                                    // cost inserted.
                                    textView.setText(Html.fromHtml("<font color='#000000'>Unlock this Frame for " +" "+ cost + " "+" credits</font>"));

                                    // The transparent window background leaves only the inflated
                                    // layout visible.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // The overlay is hidden before the server answers.
                                                // isLocked changes only when the charge succeeds, so
                                                // after a failed charge the frame still takes the
                                                // unlock path and unlockFrame binds it again, which
                                                // brings the overlay back.
                                                frameViewHolder.lockBackImage.setVisibility(View.GONE);
                                                frameViewHolder.lockImage.setImageBitmap(null);
                                                frameViewHolder.viewsButton.setVisibility(View.GONE);
                                                frameViewHolder.viewsText.setVisibility(View.GONE);
                                                // The card id and position are read again at tap
                                                // time and passed to unlockFrame with the cost.
                                                unlockFrame(userInfo.getUserId(), cardResponse.getData().get(frameViewHolder.getAdapterPosition()).getId(),
                                                        frameViewHolder.getAdapterPosition(), cost);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The dialog closes whether or not unlockFrame threw.
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancelling sends nothing and leaves the lock and
                                            // credits as they were.
                                            dialog.cancel();

                                        }
                                    });

                                    dialog.show();
                                } else {
                                    // earn credits
                                    ToastHelper.showToast(context, "You don't have enough credits to unlock, Please earn credits to unlock!!");
                                }
                            } else {
                                // Login to proceed
                                final Dialog dialog = new Dialog(context);
                                // The login prompt uses the same untitled, non-cancellable,
                                // transparent-window dialog setup as the unlock prompt.
                                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.alert_dialog_login);
                                dialog.setCancelable(false);

                                TextView tv = (TextView) dialog.findViewById(R.id.message);
                                tv.setText(Html.fromHtml("<font color='#000000'>Earn credits to unlock. Login to earn 100 credits.</font>"));

                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Closes the prompt before leaving for login.
                                        dialog.cancel();
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // SINGLE_TOP keeps a LoginActivity already at the top from
                                        // being launched a second time.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // The static nextActivity is set to the card selection
                                        // screen before LoginActivity starts, for LoginActivity to
                                        // read.
                                        LoginActivity.nextActivity = CardsSelectionActivity.class;
                                        ((Activity) context).startActivity(intent);
                                    }
                                });

                                dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Declining login only closes the dialog.
                                        dialog.dismiss();

                                    }
                                });

                                dialog.show();
                            }

                        }
                    }
                });
        }
    }

    // Charges the frame's cost on the server, then opens the unlocked frame in the editor
    public void unlockFrame(String userId, String cardId, final int positon, final int cost) {
        // The indeterminate, non-cancellable progress dialog blocks input until one of the
        // callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait.....");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // enqueue runs the charge request off the main thread, and Retrofit on Android delivers
        // both callbacks on the main thread.
        IRetrofitRestService iRetrofitRestService = RetrofitClient.getService(context.getApplicationContext());
        if(iRetrofitRestService != null) {
            Call<ChargeResponseModel> call = iRetrofitRestService.chargeForFrame(userId, cardId);
            call.enqueue(new Callback<ChargeResponseModel>() {
                @Override
                public void onResponse(Call<ChargeResponseModel> call, Response<ChargeResponseModel> response) {
                    try {
                        // Any exception thrown while dismissing is ignored, so the result handling
                        // below still runs.
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }

                    // Only a successful HTTP response whose body status is true unlocks. Any other
                    // result closes the progress dialog and binds the frame again, leaving the lock
                    // flag and credits unchanged.
                    if(response.isSuccessful() && response.body() != null && response.body().getStatus()) {
                        // Clears the lock flag in memory and passes the negative cost to
                        // addCredits; for example, 100 credits and a cost of 30 give
                        // addCredits(context, -30).
                        cardResponse.getData().get(positon).setIsLocked(0);
                        UserSession.addCredits(context, -cost);

                        // Opens the editor with the unlocked frame, then finishes the hosting
                        // activity.
                        Intent intent = new Intent(context, MainCanvasActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("ORIENTATION", "Square");
                        intent.putExtra("frametype", 0);
                        intent.putExtra("FULL_IMAGE_NAME", fullImages.get(positon));
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    } else {
                        // Rebinding while the flag is still 1 restores the lock overlay hidden by
                        // the confirm button.
                        notifyItemChanged(positon);
                    }
                }

                @Override
                public void onFailure(Call<ChargeResponseModel> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // A network failure is handled the same way as a refused charge: the item is
                    // rebound with its lock unchanged.
                    notifyItemChanged(positon);

                }
            });
        }
    }

    /**
     * Replaces only the reference; the caller must notify the adapter, as the fragment's
     * populateAdapter does.
     */
    public void setCardResponse(CardResponse cardResponse) {
        this.cardResponse = cardResponse;
    }

    /**
     * Looks up the item's views once and sizes the frame image when the holder is created.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView cardImage;
        private ProgressBar progressBar = null;
        private ImageView lockBackImage;
        private Button viewsButton;
        private TextView viewsText;
        private ImageView lockImage;
        /**
         * Gives the holder access to the adapter's context and cardWidth.
         */
        CardFramesAdapter adapter;

        FrameViewHolder(CardFramesAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            cardImage = (ImageView) itemView.findViewById(R.id.cards_iv);

            lockBackImage = (ImageView) itemView.findViewById(R.id.lock_back_iv);
            viewsButton = (Button) itemView.findViewById(R.id.cadViewsButt);
            viewsText = (TextView) itemView.findViewById(R.id.cadViewsTxt);
            lockImage = (ImageView) itemView.findViewById(R.id.lock_iv);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);

            // Converts 0 dp to pixels, which is 0, so the image size comes from cardWidth alone.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                    adapter.context.getResources().getDisplayMetrics());
            // Landscape height is 3/4 of the width and portrait height is 1/2, using integer
            // division; for example, a cardWidth of 1080 in portrait gives 1080 by 540.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (adapter.cardWidth - padding),
                        (int) ((adapter.cardWidth * 3 / 4) - padding));
                cardImage.setLayoutParams(rl);
            } else {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (adapter.cardWidth - padding),
                        (int) ((adapter.cardWidth / 2) - padding));
                cardImage.setLayoutParams(rl);
            }

            // The item wraps its content, so its size follows the image's fixed layout params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

}
