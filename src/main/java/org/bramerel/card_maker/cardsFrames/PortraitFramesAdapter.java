/*
 * Lists card frames for portrait cards in a RecyclerView. Each row shows a downloaded thumbnail
 * and, when the server data marks the frame locked, a lock overlay. Rows are matched by adapter
 * position across thumbnailNames, fullImageNames and the items of cardResponse.getData(), which
 * must line up. Tapping an unlocked row opens MainCanvasActivity with the frame's full image name
 * and "Portrait". Tapping a locked row leads to a login prompt, a toast or a confirm dialog,
 * depending on login state and credits. Confirming calls unlockFrame, whose server callback either
 * opens the canvas and finishes the host activity or rebinds the row.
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

import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.CardInfo;
import org.bramerel.card_maker.models.CardResponse;
import org.bramerel.card_maker.models.ChargeResponseModel;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.tasks.ImageDownloadTask;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PortraitFramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an Activity, because the success callback and the login button cast it to Activity
     * and all dialogs here are created on it.
     */
    private final Context context;

    /**
     * Both name lists are indexed by adapter position. The row count comes from thumbnailNames, so
     * fullImageNames and the card data need at least that many entries.
     */
    private final List<String> fullImageNames;
    private final List<String> thumbnailNames;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Preview width in pixels; the holder computes the preview height from it and the screen
     * orientation.
     */
    private final int itemSize;

    /**
     * Source of each row's lock flag, cost and id. A successful unlock edits its CardInfo in
     * place, so the new flag shows on later binds and taps.
     */
    private CardResponse cardResponse;

    /**
     * Charges the user for one frame on the server. Only a successful response whose status is
     * true unlocks the row, takes the cost off local credits and opens the canvas. Any other
     * outcome closes the progress dialog and binds the row again, so its lock overlay returns.
     */
    public void unlockFrame(final String userId, final String imageId, final int position, final int cost) {
        // Not cancelable, so the user waits on this dialog until a callback dismisses it.
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait.....");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        IRetrofitRestService retrofitService = RetrofitClient.getService(context.getApplicationContext());
        if (retrofitService != null) {
            Call<ChargeResponseModel> call = retrofitService.chargeForFrame(userId, imageId);
            // The request runs off the main thread, and on Android Retrofit calls back on the main
            // thread, so both callbacks can touch dialogs and views directly.
            call.enqueue(new Callback<ChargeResponseModel>() {
                @Override
                public void onResponse(Call<ChargeResponseModel> call, Response<ChargeResponseModel> response) {
                    // Dismissing can throw if the host activity's window is gone by the time the
                    // answer arrives, so that failure is swallowed and handling continues.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // The null check on the body guards getStatus(), so an empty body counts as a
                    // failure; a non-2xx status such as 500 also goes to the else branch.
                    if (response.isSuccessful() && (response.body() != null) && response.body().getStatus()) {
                        //Mark the frame as unlocked
                        CardInfo cardInfo = cardResponse.getData().get(position);
                        // Clearing the flag on the shared CardInfo makes bind and click treat this
                        // row as unlocked from here on.
                        cardInfo.setIsLocked(0);

                        UserSession.addCredits(context, -cost);

                        //Open the canvas with the unlocked frame
                        Intent intent = new Intent(context, MainCanvasActivity.class);
                        // Same extras as a tap on an unlocked frame sends, so the canvas opens the
                        // same way after a purchase; the name is read with the position captured
                        // when the unlock began.
                        intent.putExtra("position", 0);
                        intent.putExtra("ORIENTATION", "Portrait");
                        intent.putExtra("frametype", 0);
                        intent.putExtra("FULL_IMAGE_NAME", fullImageNames.get(position));

                        // Starting the canvas before finishing the host activity means the list is
                        // not left on the back stack after a purchase.
                        context.startActivity(intent);

                        ((Activity) context).finish();
                    } else {
                        // Rebinding while the flag is still 1 restores the overlay that the
                        // confirm button hid before sending the request.
                        notifyItemChanged(position);
                    }
                }

                @Override
                public void onFailure(Call<ChargeResponseModel> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    // Network or conversion failures end the same way: the row is rebound and its
                    // lock shows again.
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Swaps the lock data without notifying the adapter; rows already on screen keep their overlay
     * until they are rebound.
     */
    public void setCardResponse(CardResponse response) {
        this.cardResponse = response;
    }

    /**
     * Lists and response are stored by reference, so later changes to them appear on the next
     * bind.
     */
    PortraitFramesAdapter(Context context, List<String> fullImageNames, List<String> thumbnailNames, List<Object> frames, CardResponse cardResponse, int itemSize) {
        this.context = context;
        this.itemSize = itemSize;

        this.thumbnailNames = thumbnailNames;
        this.fullImageNames = fullImageNames;

        this.cardResponse = cardResponse;

    }

    @Override
    public int getItemCount() {
        return thumbnailNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // getItemViewType returns VIEW_TYPE_ITEM for each position, so every row goes through the
        // item branch with a PortraitFrameHolder.
        switch (getItemViewType(position)) {

            case VIEW_TYPE_ITEM:

                final PortraitFrameHolder frameHolder = (PortraitFrameHolder) holder;

                // Captured at bind time for the click listener; the listener's other lookups use
                // the position at the moment of the tap.
                final String fullImageName = fullImageNames.get(frameHolder.getAdapterPosition());

                // Each bind starts a fresh download, also for recycled holders, filling this
                // holder's preview and progress bar.
                final ImageDownloadTask task = new ImageDownloadTask(context, thumbnailNames.get(frameHolder.getAdapterPosition()).toString(), frameHolder.preview, frameHolder.progressBar);
                // THREAD_POOL_EXECUTOR runs downloads in parallel rather than queueing them on
                // AsyncTask's default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbnailNames.get(frameHolder.getAdapterPosition()).toString());

                // The overlay appears only for a flag of exactly 1. A missing response, missing
                // data or any other flag draws the row unlocked.
                if ((cardResponse != null) && (cardResponse.getData() != null) && (cardResponse.getData().get(frameHolder.getAdapterPosition()).getIsLocked() == 1)) {
                    try {
                        frameHolder.lockBackView.setVisibility(View.VISIBLE);

                        // The lock bitmap is decoded from resources on each bind of a locked row.
                        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lock);
                        frameHolder.lockIcon.setImageBitmap(b);

                        frameHolder.cadViewsButton.setVisibility(View.VISIBLE);
                        frameHolder.cadViewsText.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }
                } else {

                    // Because holders are recycled, every lock view must be hidden and the icon
                    // cleared here, or a previous locked row's overlay would stay visible.
                    try {
                        frameHolder.lockBackView.setVisibility(View.GONE);
                        frameHolder.lockIcon.setImageBitmap(null);
                        frameHolder.cadViewsButton.setVisibility(View.GONE);
                        frameHolder.cadViewsText.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                // The listener set here replaces the one from the holder's previous binding.
                frameHolder.preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A flag of 0 opens the canvas straight away; any other value leads into
                        // the unlock flow.
                        if ((cardResponse != null) && (cardResponse.getData() != null) && (cardResponse.getData().get(frameHolder.getAdapterPosition()).getIsLocked() == 0)) {
                            Intent intent = new Intent(context, MainCanvasActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("ORIENTATION", "Portrait");
                            intent.putExtra("frametype", 0);
                            intent.putExtra("FULL_IMAGE_NAME", fullImageName);
                            context.startActivity(intent);
                        } else {
                            //Here you unlock the frame
                            final UserInfo userInfo = UserSession.getUserInfo(context.getApplicationContext());
                            // No stored UserInfo means not logged in, which shows the login prompt
                            // instead.
                            if (userInfo != null) {
                                //Logged in: offer to unlock the frame with credits
                                long credits = userInfo.getCredits();
                                final int cost = cardResponse.getData().get(frameHolder.getAdapterPosition()).getCost();

                                // Credits are a long and cost an int. For example, 30 credits
                                // against a cost of 30 passes and shows the dialog, while 29 shows
                                // the toast.
                                if (credits >= cost) {
                                    //You have required credits
                                    final Dialog dialog = new Dialog(context);
                                    // The title feature must be requested before setContentView
                                    // adds the layout.
                                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                                    dialog.setContentView(R.layout.dialog_unlock_card);
                                    // Back presses and outside taps can't close it; only the
                                    // positive and negative buttons do.
                                    dialog.setCancelable(false);

                                    TextView textView = (TextView) dialog.findViewById(R.id.message);
                                    // The message is rendered in black, with the cost inserted as
                                    // a number, e.g. "Unlock this frame for  30  credits".
                                    textView.setText(Html.fromHtml("<font color='#000000'>Unlock this frame for  " + cost + "  credits</font>"));
                                    // The transparent window background lets only the layout's own
                                    // background show.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The overlay is hidden before the server answers.
                                                // The lock flag itself changes only in a successful
                                                // onResponse; otherwise the row is bound again.
                                                frameHolder.lockBackView.setVisibility(View.GONE);
                                                frameHolder.lockIcon.setImageBitmap(null);
                                                frameHolder.cadViewsButton.setVisibility(View.GONE);
                                                frameHolder.cadViewsText.setVisibility(View.GONE);

                                                // The image id and position are taken from the
                                                // holder at tap time; cost is the value the dialog
                                                // displayed.
                                                unlockFrame(userInfo.getUserId(), cardResponse.getData().get(frameHolder.getAdapterPosition()).getId(), frameHolder.getAdapterPosition(), cost);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Dismissed even if unlockFrame threw; otherwise the
                                            // progress dialog from unlockFrame covers the wait.
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // No request is sent and the row stays locked.
                                    ToastHelper.showToast(context, "You don't have enough credits to unlock, Please earn credits to unlock!!");
                                }
                            } else {
                                //User not logged in
                                final Dialog dialog = new Dialog(context);
                                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                                // Used when the user is not logged in, offering login instead of
                                // an unlock.
                                dialog.setContentView(R.layout.alert_dialog_login);
                                dialog.setCancelable(false);

                                TextView textView = (TextView) dialog.findViewById(R.id.message);
                                textView.setText(Html.fromHtml("<font color='#000000'>Earn credits to unlock. Login to earn 100 credits.</font>"));
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // FLAG_ACTIVITY_SINGLE_TOP reuses a LoginActivity already
                                        // at the top of the stack rather than stacking another.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // The static field is set before the start, so
                                        // LoginActivity already holds this class when it opens.
                                        LoginActivity.nextActivity = CardsSelectionActivity.class;

                                        ((Activity) context).startActivity(intent);
                                    }
                                });
                                dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing leaves the row locked and changes nothing
                                        // else.
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });
                break;

            case VIEW_TYPE_LOADING:

                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false since RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_frame_item_container, parent, false);

        return new PortraitFrameHolder(this, view);

    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * A non-static inner class, so it can use the outer adapter's context directly as well as
     * through adapter; both are the same object, because onCreateViewHolder passes this.
     */
    private class PortraitFrameHolder extends RecyclerView.ViewHolder {

        PortraitFramesAdapter adapter;
        ProgressBar progressBar = null;
        private ImageView preview;
        private ImageView lockBackView;
        private Button cadViewsButton;
        private TextView cadViewsText;
        private ImageView lockIcon;

        PortraitFrameHolder(PortraitFramesAdapter adapter, View itemView) {

            super(itemView);

            this.adapter = adapter;
            this.preview = itemView.findViewById(R.id.cards_iv);

            this.lockBackView = itemView.findViewById(R.id.lock_back_iv);
            this.cadViewsButton = itemView.findViewById(R.id.cadViewsButt);
            this.cadViewsText = itemView.findViewById(R.id.cadViewsTxt);

            this.lockIcon = itemView.findViewById(R.id.lock_iv);
            this.progressBar = itemView.findViewById(R.id.progressbar);

            // 0 dp converts to 0 px, so subtracting px does not change the sizes below.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, adapter.context.getResources().getDisplayMetrics());

            //Size the preview from the item size and the screen orientation
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape screens get a 4:3 preview and others 2:1. For example, itemSize 300
                // gives 300x225 or 300x150; with 301 the integer math gives 903/4 = 225 high, or
                // 301/2 = 150 high.
                this.preview.setLayoutParams(new RelativeLayout.LayoutParams((int) (adapter.itemSize - px),
                        (int) (adapter.itemSize * 3 / 4 - px)));
            } else {
                this.preview.setLayoutParams(new RelativeLayout.LayoutParams((int) (adapter.itemSize - px),
                        (int) (adapter.itemSize / 2 - px)));
            }

            // Wrap-content lets the row size itself around the fixed-size preview.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

        }
    }

}
