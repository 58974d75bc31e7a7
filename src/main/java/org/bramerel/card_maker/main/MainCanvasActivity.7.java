package org.bramerel.card_maker.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Calendar;
import org.bramerel.card_maker.saveShare.CardDatabase;
import org.bramerel.card_maker.saveShare.CardDesign;
import org.bramerel.card_maker.saveShare.SavedCard;
import org.bramerel.card_maker.saveShare.Sticker;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.Quote;
import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.FileUtils;
import org.bramerel.card_maker.utils.FontUtils;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

/**
 * Editing screen for a card. Text items and icon stickers live in stickerContainer; image stickers
 * live in secondaryCanvasLayout. A visible border is what marks an item as selected.
 */
public class MainCanvasActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextDecoratorListener, AutofitTextRel.AutofitTextListener,
        ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {
	public static FloatingActionButton confirmFab;
	public static CanvasHelper canvasHelper;
	public static ImageView previewImage;
	public static LinearLayout colorPickerLayout, shareImageLayout;
	public static boolean imageSaved;
	public static RelativeLayout canvasLayout;
	public static int selectedPosition;
	static RelativeLayout overlayLayout;
	static Animation slideUpAnimation, slideDownAnimation, fadeInAnimation, fadeOutAnimation;
	Animation hideAnimation2, fadeAnimation, bottomBarSlideIn, bottomBarSlideOut;
	Bitmap originalBitmap;
	RelativeLayout bottomPanel;
	int bgColor, lastTextColor, stickerColor, scrollTarget, lastScrollTarget;
	float stickerOffsetY, lastScrollTopY;
	String author, colorModeName, bgAlpha, cardTitle, cardPath, cardFileName, backgroundPath;
	Paint paint;
	final int requestCode;
	private int textColor, shadowColor;
	private float scrollRatio;
	private ScrollView scrollView;
	private String orientation, categoryName;
	private LinearLayout creditsLayout, controlsLayout, layerPanel;
	private SeekBar alphaSeekBar;
	private RelativeLayout borderLayer, secondaryCanvasLayout;
	private Animation hideAnimation, showAnimation;
	private Typeface typeface;
	private RelativeLayout stickerContainer;


	public void clearBorders() {
		int count = stickerContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = stickerContainer.getChildAt(i);
			if (v instanceof AutofitTextRel) {
				((AutofitTextRel) v).setBorderVisibility(false);
			}
			if (v instanceof ResizableStickerView) {
				((ResizableStickerView) v).setBorderVisibility(false);
			}
		}
		int count2 = secondaryCanvasLayout.getChildCount();
		for (int i = 0; i < count2; i++) {
			View v = secondaryCanvasLayout.getChildAt(i);
			if (v instanceof ResizableStickerView) {
				((ResizableStickerView) v).setBorderVisibility(false);
			}
		}
	}

	private void hideTextOptions() {
		if (creditsLayout.getVisibility() == View.VISIBLE) {
			creditsLayout.setVisibility(View.GONE);
		}
	}

	// Scrolls the canvas so that the selected item is not covered by the bottom panel
	public void stickerScrollView(View v1) {
		if (v1 != null) {
			int[] location = new int[2];
			v1.getLocationOnScreen(location);
			float height = v1.getHeight();
			float width = v1.getWidth();
			boolean sticker = v1 instanceof ResizableStickerView;
			float rotation = sticker ? ((ResizableStickerView) v1).getRotation() : ((AutofitTextRel) v1).getRotation();
			int[] p = new int[2];
			scrollView.getLocationOnScreen(p);
			scrollRatio = p[1];
			float newX = v1.getX();
			// Converts the item's top from canvas space to screen space by adding the scroll
			// view's on-screen top, so it can be compared with the panel positions below.
			float oldY = v1.getY() + scrollRatio;
			stickerOffsetY = scrollRatio - ViewUtils.dpToPx(this, 50);
			Matrix matrix = new Matrix();
			RectF r2 = new RectF(newX, oldY, newX + width, oldY + height);
			// Rotating about the item's centre and then mapping the rect gives the screen bounds
			// of the rotated item, so a tilted item is measured by its lowest corner.
			matrix.postRotate(rotation, width / 2 + newX, height / 2 + oldY);
			matrix.mapRect(r2);
			int locationY = location[1];
			float sizeY = Math.max(r2.top, r2.bottom);
			if ((float) scrollView.getScrollY() > (float) 0) {
				sizeY = sizeY - (float) scrollView.getScrollY();
			}
			int[] loc = new int[2];
			if (sticker) {
				layerPanel.getLocationOnScreen(loc);
			} else {
				controlsLayout.getLocationOnScreen(loc);
			}
			float targetY = (float) loc[1];
			// Clamps the bottom to the visible end of the scroll view, so the overlap is never
			// larger than what is on screen.
			if (scrollRatio + scrollView.getHeight() < sizeY) {
				sizeY = scrollRatio + scrollView.getHeight();
			}
			if (sizeY > targetY) {
				scrollTarget = (int) (sizeY - targetY);
				lastScrollTarget = scrollTarget;
				// A small overlap (less than the scroll view's top minus 50dp) is handled by
				// sliding the whole scroll view up by the overlap. A larger one shrinks the view
				// by the excess and scrolls its content instead.
				if (scrollTarget < stickerOffsetY) {
					scrollView.setY(scrollRatio - ViewUtils.dpToPx(this, 50) - scrollTarget);
				} else {
					int scrollPoint = scrollView.getScrollY();
					scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					scrollView.postInvalidate();
					scrollView.requestLayout();
					int overflow = (int) (sizeY - stickerOffsetY - targetY);
					int newHeight = scrollView.getHeight() - overflow;
					scrollTarget = scrollPoint + overflow;
					scrollView.getLayoutParams().height = newHeight;
					scrollView.postInvalidate();
					scrollView.requestLayout();
				}
				// Posted so the scroll runs after the layout change requested above has been
				// applied.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, scrollTarget);
					}
				});
			}
		}
	}

	public void stickerRemoveScrollViewPosition(View v1) {
		int[] loc = new int[2];
		scrollView.getLocationOnScreen(loc);
		float targetY = (float) (loc[1]);
		float height = v1.getWidth();
		float width = v1.getHeight();
		float newX = v1.getX();
		// Subtracts scrollTarget to undo the scroll that stickerScrollView added.
		float oldY = v1.getY() + targetY - scrollTarget;
		float r = v1 instanceof ResizableStickerView ? ((ResizableStickerView) v1).getRotation() : ((AutofitTextRel) v1).getRotation();
		Matrix matrix = new Matrix();
		RectF r2 = new RectF(newX, oldY, newX + height, oldY + width);
		matrix.postRotate(r, height / 2 + newX, width / 2 + oldY);
		matrix.mapRect(r2);
		float bottomY = Math.min(r2.top, r2.bottom);
		if (targetY > bottomY) {
			try {
				float scrollY = scrollView.getScrollY();
				if (scrollY > 0) {
					// Scrolls back by a quarter of the distance the item's top sits above the
					// scroll view. For example, 200 - 120 = 80 gives a step of 20. The int cast
					// truncates before dividing, so 83 also gives 20.
					scrollY = scrollY - (int) (targetY - bottomY) / 4;
					if (scrollY >= 0) {
						scrollView.smoothScrollTo(0, (int) scrollY);
						// The height grows by the same quarter step, which gives back space taken
						// when the view was shrunk.
						scrollView.getLayoutParams().height = (int) (scrollView.getHeight() + (int) (targetY - bottomY) / 4.0F);
						scrollView.postInvalidate();
						scrollView.requestLayout();
					} else {
						scrollTarget = 0;
						scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						scrollView.postInvalidate();
						scrollView.requestLayout();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void displayBitmap(Bitmap bitmap, String type) {
		// A null bitmap leaves the previous AppController size in place, but it is still stored in
		// originalBitmap.
		if (bitmap != null) {
			AppController.bitmap = bitmap;
			AppController.width = bitmap.getWidth();
			AppController.height = bitmap.getHeight();
		}
		int []dimen;
		RelativeLayout.LayoutParams layoutParams;
		canvasHelper = new CanvasHelper(this);
		canvasHelper.prepare();
		dimen = fitToScreen(canvasHelper.getWidth(), canvasHelper.getHeight());
		layoutParams = new RelativeLayout.LayoutParams(dimen[0], dimen[1]);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		canvasLayout.setLayoutParams(layoutParams);
		canvasLayout.postInvalidate();
		canvasLayout.requestLayout();
		// With "done", the preview keeps its current image.
		if (!type.equalsIgnoreCase("done")) {
			previewImage.setImageBitmap(bitmap);
		}
		originalBitmap = bitmap;
		// Nested posts read the scroll view's screen top only after the resized canvas has been
		// laid out. scrollRatio and lastScrollTopY are the baseline for later scroll maths.
		canvasLayout.post(new Runnable() {
			@Override
			public void run() {
				try{
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							int []loc = new int[2];
							scrollView.getLocationOnScreen(loc);
							float newScrollVal = (float)loc[1];
							scrollRatio = newScrollVal;
							lastScrollTopY = scrollRatio;
						}
					});
				}catch (Exception e){

				}
			}
		});
	}

	// A color of 0 closes the color panels instead of applying a color
	public void applyTextColor(int color, String shaderType, int position) {
		// Zero is also Color.TRANSPARENT's value, so a fully transparent colour cannot be applied
		// through this method.
		if(color == 0) {
			hideBottomBar();
			if(bottomPanel.getVisibility() == View.VISIBLE){
				bottomPanel.startAnimation(hideAnimation);
				bottomPanel.setVisibility(View.GONE);
				showBottomBar();
			}

			if (borderLayer.getVisibility() == View.VISIBLE) {
				borderLayer.startAnimation(hideAnimation);
				borderLayer.setVisibility(View.GONE);
			}
		} else {
			// For shadow and background, the item at position is marked first. Then every text
			// whose border is visible gets the colour. For plain colour, only the item at position
			// is changed.
			int childCount = stickerContainer.getChildCount();
			if(shaderType.equals("txtShadow")){
				for (int i = 0; i < childCount; i++) {
					View view = stickerContainer.getChildAt(i);
					if (view instanceof AutofitTextRel) {
						((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
						final AutofitTextRel textView = (AutofitTextRel) view;
						boolean bVisible = textView.getBorderVisibility();
						if (bVisible) {
							shadowColor = color;
							textView.setTextShader(null);
							textView.setTextShadowColor(color);;

						}
					}
				}
			}else if(shaderType.equals("txtBg")){
				for (int i = 0; i < childCount; i++) {
					View view = stickerContainer.getChildAt(i);
					if (view instanceof AutofitTextRel) {
						((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
						final AutofitTextRel textView = (AutofitTextRel) view;
						boolean bVisible = textView.getBorderVisibility();
						if (bVisible) {
							bgColor = color;
							// A new background colour resets the stored background alpha to "0".
							bgAlpha = "0";
							textView.setBgColor(color);;

						}
					}
				}
			}else {
				View view = stickerContainer.getChildAt(position);
				if (view instanceof AutofitTextRel) {
					((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
					final AutofitTextRel textView = (AutofitTextRel) view;
					boolean bVisible = textView.getBorderVisibility();
					if (bVisible) {
						textColor = color;
						lastTextColor = color;
						textView.setTextShader(null);
						textView.setTextColor(color);;

					}
				}
				if (view instanceof ResizableStickerView) {
					((ResizableStickerView) stickerContainer.getChildAt(position)).setBorderVisibility(true);
					final ResizableStickerView sticker = (ResizableStickerView) view;
					boolean bVisible = sticker.getBorderVisbilty();
					if (bVisible) {
						stickerColor = color;
						sticker.setColor(color);
					}
				} else if (view instanceof ResizableStickerView) {
					((ResizableStickerView) secondaryCanvasLayout.getChildAt(position)).setBorderVisibility(true);
					final ResizableStickerView sticker = (ResizableStickerView) view;
					boolean bVisible = sticker.getBorderVisbilty();
					if (bVisible) {
						stickerColor = color;
						sticker.setColor(color);
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the last text with a visible border. It returns 0 when none is
	 * selected, which looks the same as child 0 being selected.
	 */
	public int findSelectedTextIndex(){
		int childCount = stickerContainer.getChildCount();
		int index=0;
		for (int i = 0; i < childCount; i++){
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				final AutofitTextRel textView = (AutofitTextRel) view;
				boolean bVisible = textView.getBorderVisibility();
				if (bVisible) {
					index = i;
				}
			}
		}
		return index;
	}


	/**
	 * Every text with a visible border is refreshed, not only the first one.
	 */
	public void refreshSelectedText(){
		int childCount = stickerContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				final AutofitTextRel textView = (AutofitTextRel) view;
				boolean bVisible = textView.getBorderVisibility();
				if (bVisible) {
					textView.refresh();
				}
			}
		}
	}

	private void addSticker(String face, String alignment, Bitmap bitmap, boolean icon) {
		if(borderLayer.getVisibility() == View.GONE){
			borderLayer.setVisibility(View.VISIBLE);
			borderLayer.startAnimation(showAnimation);
		}
		if(confirmFab.getVisibility() == View.GONE){
			confirmFab.setVisibility(View.VISIBLE);
		}
		// Opacity is read back from this progress below, so every new sticker starts at opacity 2.
		alphaSeekBar.setProgress(2);
		// Clears the other selections first so that the new view is the only item with a border.
		clearBorders();
		Sticker sticker = new Sticker();
		// Each value is half the canvas size minus 100dp, which centres the 200dp box. For
		// example, a 1000px-wide canvas at density 2 gives 500 - 200 = 300. When a side exactly
		// equals 200dp, or when both sides are smaller, no branch runs and the Sticker keeps its
		// default values.
		if (canvasLayout.getWidth() >= ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() >= ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() < ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() > ViewUtils.dpToPx(this, 200)) {
			sticker.setScale(0.0F);
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() > ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() < ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation(0.0F);
		}

		sticker.setZOrder(ViewUtils.dpToPx(this, 200));
		sticker.setSize(ViewUtils.dpToPx(this, 200));
		sticker.setShadowRadius(0.0f);
		sticker.setLabel(face);
		sticker.setBitmap(bitmap);
		sticker.setFontFamily(alignment);
		sticker.setFileName(colorModeName);
		if (icon) {
			sticker.setColor("STICKER");
		} else {
			sticker.setColor("IMAGE");
		}
		sticker.setAlpha(100);
		sticker.setOpacity(alphaSeekBar.getProgress());
		sticker.setHeight(45);
		sticker.setWidth(45);
		sticker.setDepth(180);
		sticker.setX(10);
		ResizableStickerView resizableStickerView = new ResizableStickerView(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		resizableStickerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		resizableStickerView.setContainerSize(canvasLayout.getWidth(), canvasLayout.getHeight());
		resizableStickerView.setComponentInfo(sticker);
		resizableStickerView.setId(View.generateViewId());
		resizableStickerView.setListener(this);
		resizableStickerView.setBorderVisibility(true);
		stickerContainer.addView(resizableStickerView);
		updateStickerControls();
	}

	private void addImageSticker(String face, String alignment, Bitmap bitmap) {
		if(borderLayer.getVisibility() == View.GONE){
			borderLayer.setVisibility(View.VISIBLE);
			borderLayer.startAnimation(showAnimation);
		}
		if(confirmFab.getVisibility() == View.GONE){
			confirmFab.setVisibility(View.VISIBLE);
		}
		alphaSeekBar.setProgress(2);
		clearBorders();
		Sticker sticker = new Sticker();
		if (canvasLayout.getWidth() >= ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() >= ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() < ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() > ViewUtils.dpToPx(this, 200)) {
			sticker.setScale(0.0F);
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() > ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() < ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation(0.0F);
		}
		// Image stickers use a 300dp box and go into secondaryCanvasLayout, not stickerContainer.
		sticker.setZOrder(ViewUtils.dpToPx(this, 300));
		sticker.setSize(ViewUtils.dpToPx(this, 300));
		sticker.setShadowRadius(0.0f);
		sticker.setLabel(face);
		sticker.setBitmap(bitmap);
		sticker.setFontFamily(alignment);
		sticker.setFileName(colorModeName);
		sticker.setColor("IMAGE");
		sticker.setAlpha(100);
		sticker.setOpacity(alphaSeekBar.getProgress());
		sticker.setHeight(45);
		sticker.setWidth(45);
		sticker.setDepth(180);
		sticker.setX(10);
		ResizableStickerView resizableStickerView = new ResizableStickerView(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		resizableStickerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		resizableStickerView.setContainerSize(canvasLayout.getWidth(), canvasLayout.getHeight());
		resizableStickerView.setComponentInfo(sticker);
		resizableStickerView.setId(View.generateViewId());
		resizableStickerView.setListener(this);
		resizableStickerView.setBorderVisibility(true);
		secondaryCanvasLayout.addView(resizableStickerView);
		// Dims the background preview so the added image stands out.
		previewImage.setImageAlpha(150);
		updateStickerControls();
	}

	private SavedCard saveData;

	private void collectSaveData(long cardId, CardDatabase db) {
		Quote mQuote;
		Sticker mSticker;
		int i;
		int j;
		int childCount = stickerContainer.getChildCount();
		// Clearing first keeps repeated saves on the same saveData from piling up duplicate
		// entries.
		saveData.quotes.clear();
		saveData.stickers.clear();
		for (i = 0; i < childCount; i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				mQuote = ((AutofitTextRel) view).getTextInfo();
				mQuote.setCardId(cardId);
				// The child index is stored as the position or layer, so reloading keeps the
				// stacking order.
				mQuote.setPosition(i);
				mQuote.setType("TEXT");
				saveData.quotes.add(mQuote);
			} else {
				collectStickerInfo(cardId, i, 5002, db);
			}
		}
		childCount = secondaryCanvasLayout.getChildCount();
		for (j = 0; j < childCount; j++) {
			if (secondaryCanvasLayout.getChildAt(j) != null) {
				mSticker = ((ResizableStickerView) secondaryCanvasLayout.getChildAt(j)).getComponentInfo();
				// The cast keeps only the low 32 bits of the millisecond card id.
				mSticker.setId((int) cardId);
				mSticker.setColor("IMAGE");
				mSticker.setLayer(j);
				// The bitmap is dropped before the sticker is stored in the database.
				mSticker.setBitmap(null);
				saveData.stickers.add(mSticker);
			}
		}
		db.saveCard(saveData);
	}

	public void collectStickerInfo(long cardId, int pos, int type, CardDatabase db) {
		Sticker mSticker;
		mSticker = ((ResizableStickerView) stickerContainer.getChildAt(pos)).getComponentInfo();
		mSticker.setId((int) cardId);
		mSticker.setColor("STICKER");
		mSticker.setLayer(pos);
		mSticker.setBitmap(null);
		saveData.stickers.add(mSticker);
	}

	private void saveCanvasImage() {

		// Captures the canvas on the UI thread before the worker starts. The copy is needed
		// because the drawing cache is released when caching is turned off on the next line.
		canvasLayout.setDrawingCacheEnabled(true);
		final Bitmap canvasBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);
		final ProgressDialog dialog = ProgressDialog.show(this, "", FileUtils.getStyledText(this, FontUtils.getTypeface(this), R.string.please_wait), true);
		dialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CardDatabase db = null;
				try {
					// The untouched source bitmap is written only when cardTitle is empty, so
					// cardFileName stays as it is for a titled card.
					if (cardTitle.equals("")) {
						cardFileName = BitmapUtils.saveRawBitmap(originalBitmap);
					}
					// The thumbnail is one third of the canvas size in each dimension, for example
					// 1200x900 gives 400x300.
					Bitmap thumbnail = ViewUtils.scaleBitmap(canvasBitmap, canvasHelper.getWidth() / 3, canvasHelper.getHeight() / 3);

					String path = BitmapUtils.saveThumbnail(MainCanvasActivity.this, thumbnail);
					if (path != null) {
						CardDesign cardDesign = new CardDesign();
						cardDesign.setText(path);
						cardDesign.setName(author);
						cardDesign.setFont(cardTitle);
						cardDesign.setBackground(cardPath);
						cardDesign.setLayout("USER");
						cardDesign.setBorder(cardFileName);
						cardDesign.setOrientation(orientation);
						cardDesign.setTexture(categoryName);
						cardDesign.setCaption(backgroundPath);
						db = CardDatabase.getInstance(getApplicationContext());
						saveData.design = cardDesign;
						// The save time in milliseconds becomes both the card id and the design's
						// card id.
						saveData.setId(Calendar.getInstance().getTimeInMillis());
						saveData.design.setCardId(saveData.getId());
						collectSaveData(saveData.getId(), db);
						imageSaved = true;
					}
					if (db != null) {
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (db != null) {
						db.close();
					}
				} catch (Throwable t) {
					if (db != null) {
						db.close();
					}
				}
				// The progress dialog is always dismissed, whether or not the save succeeded.
				try {
					dialog.dismiss();
				} catch (Exception ignored) {
				}
			}
		}).start();

		// Runs on any dismissal of the progress dialog. imageSaved shows whether the save reached
		// the database.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				final Dialog dialog1 = new Dialog(MainCanvasActivity.this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setCancelable(true);
				dialog1.setContentView(R.layout.design_saved_success_dialog);
				dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView headerTxt = (TextView) dialog1.findViewById(R.id.header_txt);
				headerTxt.setTypeface(FontUtils.getTypeface(MainCanvasActivity.this));
				TextView tempTxt = (TextView) dialog1.findViewById(R.id.design_saved_txt);
				tempTxt.setTypeface(typeface);
				Button okBtn = (Button) dialog1.findViewById(R.id.ok_btn);
				okBtn.setTypeface(typeface, Typeface.BOLD);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
			}
		});
	}
}
