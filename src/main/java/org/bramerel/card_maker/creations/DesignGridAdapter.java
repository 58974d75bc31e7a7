/*
 * Binds a list of CardDesign records to thumbnail cells in a RecyclerView grid, with selection
 * state kept by SelectableAdapter. For the MY_DESIGN_KEY category the design text is a path: text
 * containing "thumb" is loaded as an image file, and text containing "raw" is read as a serialized
 * ByteData whose bytes Glide decodes. Other categories treat the text as a drawable resource name.
 * A selected position gets a border. Holders size their container from static fields that the
 * constructor sets, and pass taps and long presses to an ItemClickListener.
 */
package org.bramerel.card_maker.creations;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.bramerel.card_maker.saveShare.ByteData;
import org.bramerel.card_maker.saveShare.CardDesign;
import org.bramerel.frames.R;

public class DesignGridAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    private final List<CardDesign> designs;
    /**
     * Static, like columnWidth, so the static DesignViewHolder can read it; each new adapter
     * overwrites both for all holders created afterwards.
     */
    static MyDesignsFragment fragment;
    String categoryKey;
    Context context;
    int thumbHeight;
    DesignViewHolder.ItemClickListener listener;
    static int columnWidth;

    public void bindThumbnail(final DesignViewHolder holder, final int position) {
        // Reset on every bind because holders are recycled; this replaces the square height the
        // holder constructor set.
        holder.imageContainer.getLayoutParams().height = thumbHeight;
        holder.thumbnail.getLayoutParams().height = thumbHeight;
        CardDesign design = designs.get(position);
        String id;
        if (categoryKey.equals("MY_DESIGN_KEY")) {
            try {

                // The "thumb" test runs first, so text containing both markers is loaded as a
                // file.
                if (design.getText().toString().contains("thumb")) {
                    File file = new File(design.getText()).getAbsoluteFile();
                    if (file != null) {
                        // skipMemoryCache makes Glide bypass its in-memory cache for this request;
                        // the default image shows while loading and on failure.
                        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).dontAnimate().skipMemoryCache(true).priority(Priority.HIGH);
                        Glide.with(context).asBitmap().load(file).apply(options).into(holder.thumbnail);
                    }
                } else if (design.getText().toString().contains("raw")) {
                    // readDesignFile returns null when the file is missing or unreadable; the
                    // .data access then throws NullPointerException, and the catch below sets the
                    // default image.
                    byte[] dataArray = readDesignFile(Uri.parse(design.getText()).getPath()).data;
                    if (dataArray != null) {
                        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).dontAnimate().skipMemoryCache(true).priority(Priority.HIGH);
                        Glide.with(context).asBitmap().load(dataArray).apply(options).into(holder.thumbnail);
                    }
                }
                // Resource 0 removes the background, so a recycled cell does not keep the border
                // of a previously selected position.
                try {
                    if (isSelected(position)) {
                        holder.imageContainer.setBackgroundResource(R.drawable.border_creations);
                    } else {
                        holder.imageContainer.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_image));
            }
        } else {
            id = design.getText();
            // getIdentifier looks the design text up as a drawable name in this app's package and
            // yields 0 when no such name exists.
            Integer resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
            if (resId != null) {
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).dontAnimate().skipMemoryCache(true).priority(Priority.HIGH);
                Glide.with(context).asBitmap().load(resId).apply(options).into(holder.thumbnail);
            }
            try {
                if (isSelected(position)) {
                    holder.imageContainer.setBackgroundResource(R.drawable.border_creations);
                } else {
                    holder.imageContainer.setBackgroundResource(0);
                }
            } catch (Exception e) {
            }
        }

    }


    @Override
    public int getItemCount() {
        return designs.size();
    }


    public DesignGridAdapter(Context context, MyDesignsFragment listFragment, DesignViewHolder.ItemClickListener listener, List<CardDesign> designs, String categoryKey, int thumbHeight, int screenWidth) {
        this.fragment = listFragment;
        this.listener = listener;
        this.columnWidth = screenWidth;
        this.designs = designs;
        this.context = context;
        this.categoryKey = categoryKey;
        this.thumbHeight = thumbHeight;
    }


    /**
     * Every holder is type 0, because neither this class nor SelectableAdapter overrides
     * getItemViewType, and RecyclerView's default returns 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                DesignViewHolder itemThumbnailHolder = (DesignViewHolder) holder;
                bindThumbnail(itemThumbnailHolder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type leaves vh null.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                vh = createThumbnailHolder(parent, viewType);
                break;

        }
        return vh;
    }


    public DesignViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new DesignViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_design_grid_item_thumb, parent, false), listener);
                break;
        }
        return (DesignViewHolder) holder;
    }

    /**
     * Deserializes one ByteData object from the file with Java serialization. Any open, read or
     * class-lookup error is printed and null is returned, so callers must handle null.
     */
    private ByteData readDesignFile(String filePath) {
        ByteData designData = null;
        try (FileInputStream file = new FileInputStream(new File(filePath));
             ObjectInputStream in = new ObjectInputStream(file)) {
            designData = (ByteData) in.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return designData;
    }

    static class DesignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView thumbnail;
        RelativeLayout imageContainer;
        private final ItemClickListener listener;


        public DesignViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.relative_layout_image);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            try {
                if (imageContainer != null) {
                    // 10 dp is converted to pixels with the fragment's display density. At density
                    // 3 the padding is 30, so a columnWidth of 1080 gives a 510 px square (1080 /
                    // 2 - 30). Any exception is swallowed and the container keeps its inflated
                    // size.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, fragment.getResources().getDisplayMetrics());
                    ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
                    params.width = (columnWidth / 2) - padding;
                    params.height = (columnWidth / 2) - padding;
                    imageContainer.setLayoutParams(params);
                }
            } catch (Exception e) {
            }
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        // Handles the row being being clicked
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(getLayoutPosition()); // forwards the click (layout position is the position of the row in the adapter's list)
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is attached, so the long press is not consumed.
            return listener != null && listener.onItemLongClick(getLayoutPosition());
        }

        /**
         * Positions passed here are layout positions from getLayoutPosition.
         */
        public interface ItemClickListener {
            void onItemClick(int adapterPosition);

            boolean onItemLongClick(int position);
        }


    }
}
