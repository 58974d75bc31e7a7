/*
 * Shows saved creations as square thumbnail tiles in a two-column grid, each captioned with the
 * file's last-modified date and time. Its constructor stores the fragment and screen width in
 * static fields, which every CreationViewHolder reads while sizing its tile, so the adapter must
 * be built before any holder is created. Binding reads file paths from
 * CreationsFragment.imagePaths by index and decodes a downsampled bitmap from disk on each bind.
 * Clicks and long clicks on a tile go through ItemListener to the fragment. Selection state comes
 * from SelectableAdapter, and a selected tile gets a border.
 */
package org.bramerel.card_maker.creations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bramerel.frames.R;

public class CreationsAdapter extends SelectableAdapter {

	/**
	 * Item paths; its size is the item count, and getItem returns its entries, so it must stay
	 * index-aligned with positions.
	 */
	private final List<Object> labels;
	/**
	 * Integer indexes into CreationsFragment.imagePaths, consulted only when headerMode is true.
	 */
	private final List<Object> positions;

	CreationViewHolder.ItemListener listener;

	boolean headerMode;

	/**
	 * Static so the static nested holder class can reach them; each new adapter overwrites the
	 * values for all holders.
	 */
	static CreationsFragment fragment;
	static int screenWidth;

	public static class CreationViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener {

		private final ItemListener listener;

		public static interface ItemListener {
			public void onItemClick(int position);

			public boolean onItemLongClick(int position);
		}

		TextView dateText;
		ImageView thumbnail;
		RelativeLayout container;

		public CreationViewHolder(View itemView, ItemListener listener) {
			super(itemView);

			dateText = (TextView) itemView.findViewById(R.id.date_time_text);
			thumbnail = (ImageView) itemView.findViewById(R.id.creation_iv);
			container = (RelativeLayout) itemView.findViewById(R.id.container_ll);
			if (container != null) {
				// The tile is a square of half the screen width minus 10dp; for example, 1080px
				// wide at density 3 gives 540 - 30 = 510px per side.
				int imageSize = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, fragment.getResources().getDisplayMetrics());
				ViewGroup.LayoutParams contatinerParms = container.getLayoutParams();
				contatinerParms.width = screenWidth / 2 - imageSize;
				contatinerParms.height = screenWidth/ 2 - imageSize;
				container.setLayoutParams(contatinerParms);
			}
			this.listener = listener;

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The layout position is handed to the listener, which treats it as an adapter
				// index.
				listener.onItemClick(getLayoutPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				return listener.onItemLongClick(getLayoutPosition());
			}
			return false;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((CreationViewHolder)holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return createItemHolder(viewGroup, position);
	}

	public CreationsAdapter(CreationViewHolder.ItemListener listener,CreationsFragment frag,
	                        List<Object> positions,
	                        List<Object> labels,
	                        int screenWidth,
	                        boolean headerMode) {
		this.listener = listener;
		fragment = frag;
		this.headerMode = headerMode;
		this.screenWidth = screenWidth;
		this.labels = labels;
		this.positions = positions;
	}

	private Bitmap decodeThumbnail(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass fills in only outWidth and outHeight, without allocating pixels, so the
			// scale can be chosen cheaply.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Doubles while both halved sides stay at least 70px; a 1000x800 image goes 2, 4, 8,
			// then stops because 1000/8/2 = 62, giving about 125x100.
			while (o.outWidth / scale / 2 >= 70 && o.outHeight / scale / 2 >= 70) {
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
		}
		// A missing or unreadable file yields null, which clears the ImageView.
		return null;
	}

	@Override
	public int getItemCount() {
		return labels.size();
	}

	public Object getItem(int position) {
		return labels.get(position);
	}

	public void bindItem(CreationViewHolder h, int p) {
		if (getItemViewType(p) != 0) {
			return;
		}
		// Each entry must be an Integer, or the cast throws; the lookup happens even when
		// headerMode is false.
		int mappedPosition = (Integer) positions.get(p);
		int position = p;
		if (headerMode == true) {
			position = mappedPosition;
		}

		File file = new File(CreationsFragment.imagePaths.get(position));
		Date lastModDate = new Date(file.lastModified());
		// Caption is abbreviated month, day of month, then 12-hour time, for example "Mar 5 03:20
		// PM".
		String month = (String) DateFormat.format("MMM", lastModDate);
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

		h.dateText.setText(month + " " + lastModDate.getDate() + " "
				+ formatter.format(lastModDate));
		h.thumbnail.setImageBitmap(decodeThumbnail(new File(CreationsFragment.imagePaths.get(position))));
		// Selection is checked against the resolved index, not the raw adapter position.
		if (this.isSelected(position)) {
            h.container.setBackgroundResource(R.drawable.border_creations);

		} else {
            h.container.setBackgroundResource(0);
		}
	}

	public CreationViewHolder createItemHolder(ViewGroup p, int type) {

		View itemView;

		// Without headerMode every view type gets the gallery tile; with it, only type 0 gets a
		// holder and other types get null.
		if(!headerMode) {
			itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.my_creations_gallery_item, p, false);
		} else {

			switch (type) {
				case 0:
					itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.my_creations_gallery_item, p, false);
					return new CreationViewHolder(itemView, listener);
				default:
					return null;
			}
		}

		return new CreationViewHolder(itemView, listener);
	}

	@Override
	public int getItemViewType(int p) {
		// Every item reports type 0, so the type checks in bindItem and in the fragment's span
		// lookup always take the image-tile path.
		return 0;
	}

}
