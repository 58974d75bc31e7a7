/*
 * Lists the card's layers (sticker and text views) in a draggable list, each row showing a
 * preview, an optional background swatch and a lock toggle. Each item is a Pair whose Long is the
 * stable drag id and whose View is the live layer on the card. Binding reads the live view each
 * time, rendering child views into bitmaps, so rows reflect the layer's current size, flip and
 * colours. The lock toggle writes straight back to the layer's touchEnabled field, so the list and
 * the card share that state.
 */
package org.bramerel.card_maker.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

public class LayerListAdapter extends DragItemAdapter<Pair<Long, View>, LayerListAdapter.LayerViewHolder> {

    /**
     * Row layout inflated for every holder; it must contain the text, image1, auto_fit_edit_text
     * and lock_iv ids looked up in LayerViewHolder.
     */
    private int layoutId;
    /**
     * Passed to every holder so the drag library knows which child view starts a drag.
     */
    private int grabHandleId;
    private boolean dragOnLongPress;
    /**
     * Used to resolve background drawables by name in the text-layer branch of onBindViewHolder.
     */
    Activity activity;

    public LayerListAdapter(Activity activity, ArrayList<Pair<Long, View>> list
            , int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.activity = activity;
        this.dragOnLongPress = dragOnLongPress;
        // The list is handed to the base adapter, which exposes it as mItemList; reordering by
        // drag changes that list, so positions used below index its current order.
        setItemList(list);
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; true would attach it
        // twice.
        View view = inflater.inflate(layoutId, parent, false);
        return new LayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LayerViewHolder holder, int position) {
        // Base binding runs first, before this method fills the row's own views.
        super.onBindViewHolder(holder, position);

        // The layer view is captured final so the lock click listener acts on the layer this row
        // was bound to, not on whatever the position holds later.
        final View itemView = mItemList.get(position).second;

        // Any failure while rendering previews is logged and skipped, so the lock icon below is
        // still bound.
        try {
            if(itemView instanceof ResizableStickerView) {

                // Child 1 of a sticker view is treated as an ImageView by the casts below; a zero
                // width or height makes createBitmap throw, which the catch below absorbs.
                View toBeScreenShotView = ((ResizableStickerView) itemView).getChildAt(1);
                Bitmap originallyScreenshot = Bitmap.createBitmap(toBeScreenShotView.getWidth(), toBeScreenShotView.getHeight(), Bitmap.Config.ARGB_8888);

                final Canvas c = new Canvas(originallyScreenshot);
                toBeScreenShotView.draw(c);
                // Crop the rendered view down to the centred, scaled bounds of its drawable
                float[] matrixValues = new float[9];
                ((ImageView) toBeScreenShotView).getImageMatrix().getValues(matrixValues);
                float scaleX = matrixValues[Matrix.MSCALE_X];
                float scaleY = matrixValues[Matrix.MSCALE_Y];
                Drawable dd = ((ImageView) toBeScreenShotView).getDrawable();
                int intrinsicWidth = dd.getIntrinsicWidth();
                int intrinsicHeight = dd.getIntrinsicHeight();
                int scaledWidth = Math.round(scaleX * (float) intrinsicWidth);
                int scaledHeight = Math.round(scaleY * (float) intrinsicHeight);
                Bitmap cropScreenShot = Bitmap.createBitmap(originallyScreenshot, (originallyScreenshot.getWidth() - scaledWidth) / 2, (originallyScreenshot.getHeight() - scaledHeight) / 2, scaledWidth, scaledHeight);
                holder.imageView.setImageBitmap(cropScreenShot);
                // Copying the Y rotation makes a horizontally flipped sticker appear flipped in
                // its row too.
                holder.imageView.setRotationY(toBeScreenShotView.getRotationY());
                // The row image is tagged with the whole Pair so other code holding the view can
                // find its layer.
                holder.imageView.setTag(mItemList.get(position));
                // Alpha and the edit preview are reset because holders are recycled; a row last
                // bound to a text layer may carry a faded swatch and a text bitmap.
                holder.imageView.setAlpha(1f);
                holder.editPreview.setImageBitmap(null);

            }
            if(itemView instanceof AutofitTextRel){
                // A non-zero background colour wins over any drawable; a colour of 0 falls through
                // to the drawable checks.
                if(((AutofitTextRel) itemView).getTextInfo().getBgColor() != 0) {
                    // 150 is the swatch edge in pixels, matching the size requested for drawable
                    // backgrounds below.
                    final int dimension = 150;
                    Bitmap scaledPattern = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
                    final Canvas c = new Canvas(scaledPattern);
                    c.drawColor(((AutofitTextRel) itemView).getTextInfo().getBgColor());
                    holder.imageView.setImageBitmap(scaledPattern);
                    // bgAlpha is on a 0 to 255 scale, so dividing by 255f maps it to a view alpha;
                    // 128 gives about 0.5.
                    holder.imageView.setAlpha(((AutofitTextRel) itemView).getTextInfo().getBgAlpha() / 255f);
                }else if(((AutofitTextRel) itemView).getTextInfo().getBgDrawable().equals("0")){
                    holder.imageView.setImageBitmap(null);
                    holder.imageView.setAlpha(1f);
                }else {
                    // The background is stored as a drawable resource name and resolved to an id
                    // at bind time; an unknown name yields 0 from getIdentifier.
                    int resourceId = activity.getResources().getIdentifier(((AutofitTextRel) itemView).getTextInfo().getBgDrawable(), "drawable", activity.getPackageName());
                    holder.imageView.setImageBitmap(ViewUtils.decodeSampledBitmapFromResource(activity, resourceId, 150, 150));
                    holder.imageView.setAlpha(((AutofitTextRel) itemView).getTextInfo().getBgAlpha() / 255f);
                }

                // Child 2 of a text layer is rendered in full, uncropped, into the row's edit
                // preview.
                View toBeScreenShotView = ((AutofitTextRel) itemView).getChildAt(2);
                Bitmap originallyScreenshot = Bitmap.createBitmap(toBeScreenShotView.getWidth(), toBeScreenShotView.getHeight(), Bitmap.Config.ARGB_8888);

                final Canvas c = new Canvas(originallyScreenshot);
                toBeScreenShotView.draw(c);

                holder.editPreview.setImageBitmap(originallyScreenshot);

            }

        }catch (Exception e){
            e.printStackTrace();
        }


        // The lock icon mirrors the layer's current touchEnabled flag each time the row is bound;
        // ic_unlock means the layer still accepts touches.
        if(itemView instanceof ResizableStickerView){
            if(((ResizableStickerView) itemView).touchEnabled) {
                holder.lockView.setImageResource(R.drawable.ic_unlock);
            }else{
                holder.lockView.setImageResource(R.drawable.ic_lock);
            }
        }
        if(itemView instanceof AutofitTextRel){
            if(((AutofitTextRel) itemView).touchEnabled) {
                holder.lockView.setImageResource(R.drawable.ic_unlock);
            }else{
                holder.lockView.setImageResource(R.drawable.ic_lock);
            }
        }

        // A fresh listener is set on every bind, replacing the one from the holder's previous
        // item.
        holder.lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemView instanceof ResizableStickerView){
                    // The value setTouchEnabled returns is stored back into touchEnabled, so the
                    // field follows whatever the layer actually applied, and the icon is switched
                    // to match.
                    if(((ResizableStickerView) itemView).touchEnabled) {
                        ((ResizableStickerView) itemView).touchEnabled = ((ResizableStickerView) itemView).setTouchEnabled(false);
                        holder.lockView.setImageResource(R.drawable.ic_lock);
                    }else{
                        ((ResizableStickerView) itemView).touchEnabled = ((ResizableStickerView) itemView).setTouchEnabled(true);
                        holder.lockView.setImageResource(R.drawable.ic_unlock);
                    }
                }

                if(itemView instanceof AutofitTextRel){
                    if(((AutofitTextRel) itemView).touchEnabled) {
                        ((AutofitTextRel) itemView).touchEnabled = ((AutofitTextRel) itemView).setTouchEnabled(false);
                        holder.lockView.setImageResource(R.drawable.ic_lock);
                    }else{
                        ((AutofitTextRel) itemView).touchEnabled = ((AutofitTextRel) itemView).setTouchEnabled(true);
                        holder.lockView.setImageResource(R.drawable.ic_unlock);
                    }
                }
            }
        });

    }

    @Override
    public long getUniqueItemId(int position) {
        // The Long in the Pair is unboxed as the item's stable id; the drag list relies on it
        // staying unique for each layer.
        return mItemList.get(position).first;
    }

    /**
     * Holds the four row views, looked up once when the row is created, so binding need not search
     * the layout again.
     */
    class LayerViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        ImageView imageView;
        ImageView editPreview;
        ImageView lockView;

        LayerViewHolder(final View itemView) {
            // The grab handle id and long-press flag come from the enclosing adapter, so every row
            // drags the same way.
            super(itemView, grabHandleId, dragOnLongPress);
            titleView = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image1);
            editPreview = (ImageView)itemView.findViewById(R.id.auto_fit_edit_text);
            lockView = (ImageView) itemView.findViewById(R.id.lock_iv);
        }

        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click.
            return true;
        }
    }
}
