/*
 * RecyclerView adapter that shows sticker images in a grid and handles picking and unlocking them.
 * It holds the image-name list shared with StickersActivity, which sets the item count, and the
 * StickersResponse set later, which gives each sticker's lock flag, cost and id by the same index.
 * Binding starts an image download and shows or hides the lock overlay. A click on an unlocked
 * sticker returns it to the activity. A locked one leads to a credit check, a confirmation and
 * chargeAndUnlock, or to a login prompt when no user is stored.
 */
package org.bramerel.card_maker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.bramerel.card_maker.models.ChargeResponseModel;
import org.bramerel.card_maker.models.StickerInfo;
import org.bramerel.card_maker.models.StickersResponse;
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

class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Null until StickersActivity passes the server response; its entries match fullImageNames by
	 * index, since both are filled in the same loop.
	 */
	StickersResponse stickersResponse;

	/**
	 * Asks the server to charge for stickerId. When the server reports status true, it marks the
	 * position unlocked, deducts cost locally, returns the sticker and finishes the activity. A
	 * false status or unsuccessful response shows a toast; every failure binds the cell again, so
	 * its lock overlay returns.
	 */
	public void chargeAndUnlock(String userId, String stickerId, int position, int cost) 
    {
    	ProgressDialog progressDialog = null;
    	
    	// If showing the dialog throws, the request still goes out. dialog may then be null, and the
    	// later dismiss failure is caught.
    	try {
    		progressDialog = new ProgressDialog(activity);
    		progressDialog.setMessage("Please wait.....");
    		progressDialog.setCancelable(false);
    		progressDialog.setIndeterminate(true);
    		progressDialog.show();
    	}catch(Exception e) {
    	}
    	
    	// If no service is returned, no request is sent and the progress dialog stays on screen.
    	IRetrofitRestService retro = RetrofitClient.getService(activity.getApplicationContext());
    	if (retro != null) {
    		Call<ChargeResponseModel> call = retro.chargeForSticker(userId, stickerId);
        	
        	// The anonymous callbacks need an effectively final reference, hence this copy of
        	// progressDialog.
        	final ProgressDialog dialog = progressDialog;
        	call.enqueue(new Callback<ChargeResponseModel>() {

    			@Override
    			public void onFailure(Call<ChargeResponseModel> call, Throwable throwable) {
    				
    				try {
    					dialog.dismiss();
    				}catch(Exception e) {
    				}
    				notifyItemChanged(position);
    			}

    			@Override
    			public void onResponse(Call<ChargeResponseModel> call, Response<ChargeResponseModel> response) {
    				
    				try {
    					dialog.dismiss();
    				}catch(Exception e) {
    				}
    				
    				// If successful, unlock the sticker
    		        if (response.isSuccessful() && response.body() != null) {
    		        	ChargeResponseModel charge = response.body();
    		        	
    		        	if (charge.getStatus()) {
    		        		
    		        		// unlock the sticker
    					    stickersResponse.getData().get(position).setIsLocked(0);
    					    
    					    // The cost is passed negated, so a cost of 20 goes in as -20.
    					    UserSession.addCredits(activity, -cost);
    					    
    				        Intent intent = new Intent();
    				        intent.putExtra("position", position);
    				        // position is the adapter position captured at confirm time, and it
    				        // indexes fullImageNames in the same order as the response.
    				        intent.putExtra("FULL_IMAGE_NAME", fullImageNames.get(position));
    				        activity.setResult(Activity.RESULT_OK, intent);
    				        activity.finish();
    		        		
    		        	}else {
    		        		
    		        		ToastHelper.showToast (activity, "Transaction failed, please retry!! ");
    		        		notifyItemChanged(position);
    		        	}
    		        }else {
    		        	
    		        	// show Toast
    		        	ToastHelper.showToast (activity, "Transaction failed, please retry!! ");
    		        	notifyItemChanged(position);
    		        }
    			}
        	});
    	} 
    }
	
	public void setStickersResponse(StickersResponse stickersResponse) {
		this.stickersResponse = stickersResponse;
	}

	/**
	 * Holds the views of one sticker cell and sizes its image from the adapter's column width when
	 * it is created.
	 */
	private class StickerViewHolder extends RecyclerView.ViewHolder {

		StickersAdapter adapter;
		private ImageView image, lockIcon, lockBackground;
		private Button viewsButton;
		private TextView viewsText;
		private ProgressBar progressBar;


		StickerViewHolder(final StickersAdapter ad, View view) {

			super(view);

			this.adapter = ad;

			image = (ImageView) itemView.findViewById(R.id.cards_iv);
			lockIcon = (ImageView) itemView.findViewById(R.id.lock_iv);
			lockBackground = (ImageView) itemView.findViewById(R.id.lock_back_iv);
			viewsButton = (Button) itemView.findViewById(R.id.cadViewsButt);
			viewsText = (TextView) itemView.findViewById(R.id.cadViewsTxt);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);

			// Zero dp, so padding is 0 pixels and the sizes below are just fractions of the column
			// width.
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, ad.activity.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams lP = null;
			
			int orientation = activity.getResources().getConfiguration().orientation;
			// Landscape cells are wider than they are tall: a 1920 pixel width gives 960 by 548
			// pixels (1920 / 3.5 = 548.57, truncated). Portrait cells are square, 540 by 540 on a
			// 1080 pixel width.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lP = new RelativeLayout.LayoutParams((int) (ad.columnWidth / 2 - padding), (int) ((float) (ad.columnWidth / 3.5) - padding));
			} else { 
				lP = new RelativeLayout.LayoutParams((int) (ad.columnWidth / 2 - padding), (int) (ad.columnWidth / 2 - padding));
			}
			image.setLayoutParams(lP);
			
			// Wrap content lets the item follow the image size set above.
			RecyclerView.LayoutParams Params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(Params);

		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder vh = null;

		// Only CELL produces a holder and any other type returns null; getItemViewType always
		// answers CELL, so every position gets one.
		switch (viewType) {

		case CELL:

			vh = new StickerViewHolder(this,
					LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker_item_container, parent, false));

			break;
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		switch (getItemViewType(position)) {

		case CELL:

			final StickerViewHolder viewHolder = (StickerViewHolder) holder;

			try {

				// A new download task starts on every bind, and THREAD_POOL_EXECUTOR lets several
				// cells load in parallel instead of one after another. Any exception here is
				// caught, and the lock state below is still applied.
				final String userImageThumb = fullImageNames.get(holder.getAdapterPosition());

				if (userImageThumb != null) {

					ImageDownloadTask imageLoadTask2 = new ImageDownloadTask(activity, userImageThumb, viewHolder.image, viewHolder.progressBar);
					imageLoadTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userImageThumb);
				}

			} catch (Exception e) {
			}

			// The overlay shows only for a lock flag of exactly 1; any other value, or no response
			// yet, shows the sticker unlocked.
			if (stickersResponse != null && stickersResponse.getData() != null
					&& stickersResponse.getData().get(viewHolder.getAdapterPosition()).getIsLocked() == 1) {
				// show Locked
				try {
					// Both branches set every overlay view because recycled holders keep the
					// previous cell's state.
					Bitmap myBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_lock);
				    viewHolder.lockIcon.setImageBitmap(myBitmap);
				    
				    viewHolder.lockBackground.setVisibility(View.VISIBLE);
				    viewHolder.viewsButton.setVisibility(View.VISIBLE);
				    viewHolder.viewsText.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			} else {
				// show Unlocked
				try {
					viewHolder.lockBackground.setVisibility(View.GONE);
					viewHolder.lockIcon.setImageBitmap(null);
					viewHolder.viewsButton.setVisibility(View.GONE);
					viewHolder.viewsText.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			// A new listener replaces the previous one on each bind. It reads the lock flag at
			// click time, so an unlock made since binding is seen.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// If not Locked, select the sticker
					if (stickersResponse != null && stickersResponse.getData() != null
							&& stickersResponse.getData().get(viewHolder.getAdapterPosition()).getIsLocked() == 0) {
						// Reached only for a flag of exactly 0; other values, such as 1, take the
						// unlock path below.
						Intent intent = new Intent();
						intent.putExtra("position", viewHolder.getAdapterPosition() );
						intent.putExtra("FULL_IMAGE_NAME", fullImageNames.get(position));
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else {
						// If Locked, prompt the user......
						
						UserInfo user = UserSession.getUserInfo(activity.getApplicationContext());
						// A stored user is needed to check and charge credits; without one, a
						// login dialog is shown instead.
						if (user != null) {
							long credits = user.getCredits();
							int cost = stickersResponse.getData().get(viewHolder.getAdapterPosition()).getCost();
							// Credits must cover the cost: with 20 credits and a cost of 20, the
							// sticker unlocks.
							if (credits >= cost) {
								
								// Nothing is charged until YES is pressed; NO cancels the dialog
								// and leaves the cell locked.
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	                        	builder.setTitle("Unlock Sticker?");
	                        	builder.setMessage("Unlock this Sticker for " + cost + " credits")
	                            .setCancelable(false)
	                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialogInterface, int i) {
	                                	try {
	                                		// The lock overlay is hidden before the server
	                                		// answers; a failed charge binds the cell again,
	                                		// which shows it.
	                                		viewHolder.lockBackground.setVisibility(View.GONE);
											viewHolder.lockIcon.setImageBitmap(null);
											viewHolder.viewsButton.setVisibility(View.GONE);
											viewHolder.viewsText.setVisibility(View.GONE);
											
											// The sticker id and position are read again at
											// confirm time from the holder's current adapter
											// position.
											chargeAndUnlock (user.getUserId(), 
													stickersResponse.getData().get(viewHolder.getAdapterPosition()).getId(), viewHolder.getAdapterPosition(), cost);
											
	                                	}catch(Exception ex) {
	                                		ex.printStackTrace();
	                                	}
	                                    
	                                    dialogInterface.dismiss();
	                                }
	                            })
	                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialogInterface, int i) {
	                                    dialogInterface.cancel();
	                                }
	                            });
	                            AlertDialog alertDialog = builder.create();
	                            
	                            alertDialog.show();
								
							}else {
								// show Toast......
								ToastHelper.showToast (activity, "You don't have enough credits to unlock, Please earn credits to unlock!!");
							}
						}else {
							// No user?
							Dialog dialog_login = new Dialog (activity);
							// The no-title feature must be requested before setContentView, or
							// Android throws.
							dialog_login.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog_login.setContentView(R.layout.alert_dialog_login);
							dialog_login.setCancelable(false);
							
							TextView alertInfo = (TextView) dialog_login.findViewById(R.id.message);
							alertInfo.setText(Html.fromHtml("<font color='#000000'>Earn credits to unlock. Login to earn 100 credits.</font>"));

							// A transparent window background lets the layout's own shape show in
							// place of the default dialog frame.
							dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							
							dialog_login.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									dialog_login.cancel();
									
									Intent login = new Intent(activity, LoginActivity.class);
									// SINGLE_TOP reuses a LoginActivity already at the top of the
									// task instead of stacking another.
									login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									LoginActivity.nextActivity = StickersActivity.class;
									activity.startActivity(login);
								}
							});
							
							dialog_login.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									dialog_login.dismiss();
								}
							});
							
							dialog_login.show();
							
						}
					}

				}

			});

			break;

		}

	}

	@Override
	public int getItemCount() {

		// Zero until populateStickers appends names, so the grid stays empty before the response
		// arrives.
		return fullImageNames.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Every position is a sticker cell; ADS is never returned here.
		return CELL;
	}

	/**
	 * ADS is read by the span lookup in StickersActivity, where it maps to two columns.
	 */
	public static final int ADS = 1;
	public static final int CELL = 0;
	private final StickersActivity activity;
	private final int columnWidth;
	private final List<String> fullImageNames;

	/**
	 * width becomes columnWidth, and fullImageNames is kept as the same list the activity fills,
	 * not a copy.
	 */
	StickersAdapter(StickersActivity activity, List<String> fullImageNames, List<Object> frames, int width) {
		super();
		this.activity = activity;
		this.columnWidth = width;
		this.fullImageNames = fullImageNames;
	}

}
