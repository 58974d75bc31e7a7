/*
 * Lists the image files saved under DCIM/FramesMaker, newest first, in a two-column RecyclerView,
 * or shows a help message when there are none. onCreate fills the static imagePaths list plus the
 * positions and imageNames lists that CreationsAdapter binds from. A tap opens
 * ShareDeleteImageActivity for that image. A long press starts a contextual action mode in which
 * taps toggle selection. Its menu either deletes the selected files after a confirmation dialog
 * and restarts MyCreationsActivity, or shares them through a chooser as FileProvider URIs.
 */
package org.bramerel.card_maker.creations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bramerel.frames.R;

public class CreationsFragment extends Fragment implements CreationsAdapter.CreationViewHolder.ItemListener {
	GridView gridView;
	TextView helpView;
	private Activity activity;
	Point thumbnailSize;
	private int selectedCount;
	SharedPreferences preferences;

	GridLayoutManager layoutManager;
	CreationsAdapter adapter;
	private ActionModeCallback actionModeCallback = null;
	private ActionMode actionMode;

	private RecyclerView recyclerView;
	/**
	 * Holds the full directory listing from the last loadImages call, before the "pic_" filter.
	 */
	static File[] imageFiles;
	/**
	 * Reused across share actions and cleared before each one.
	 */
	ArrayList<Uri> shareUris = new ArrayList<>();

	/**
	 * Copies imagePaths in the same order; the adapter uses it as its labels and item count.
	 */
	private List<String> imageNames = new ArrayList<String>();
	/**
	 * Identity map where entry i is i; this is the index sent to ShareDeleteImageActivity and used
	 * by the adapter in headerMode.
	 */
	private List<Integer> positions = new ArrayList<>();

	/**
	 * Appends without clearing, so it relies on running once, on fresh instance lists, right after
	 * loadImages.
	 */
	private void populateLists() {
		for (int i = 0; i < imagePaths.size(); i++) {
			positions.add(i, i);
			imageNames.add(imagePaths.get(i));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionModeCallback = new ActionModeCallback(this);
		// loadImages must run first, because populateLists copies from imagePaths.
		loadImages();
		populateLists();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_creations, container, false);
		final int width = getResources().getDisplayMetrics().widthPixels;

		gridView = (GridView)rootView.findViewById(R.id.creations_gridview);
		gridView.invalidateViews();
		helpView = (TextView)rootView.findViewById(R.id.help_message);
		thumbnailSize = new Point();
		thumbnailSize.set(200, 200);
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = activity.getSharedPreferences("CARD_PREFERENCES", 0);
		final int boundsWidth = getResources().getDisplayMetrics().widthPixels;

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

		// With no images, the adapter and layout manager are never built, so the null values set
		// below leave the list empty and only the help message shows.
		if(imagePaths.size() == 0){
			((MyCreationsActivity)activity).setToolbarTitle("My Creations");
			setHelpVisibility(View.VISIBLE);
		}
		else{
			setHelpVisibility(View.INVISIBLE);
			ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			recyclerView.setHasFixedSize(true);
			gridView.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);

			// Two spans per row, matching the half-screen-width tiles the holders size themselves
			// to.
			layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);

			List<Integer> positions = this.positions;
			List<String> labels = this.imageNames;

            // The raw lists are cast to List<Object> to fit the adapter's constructor; headerMode
            // is true whenever a network is connected or connecting.
            adapter = new CreationsAdapter(this, this, (List) positions, (List) labels, width, networkInfo != null && networkInfo.isConnectedOrConnecting());

            // Type 0 tiles take one of two spans and type 1 takes the full row; since every item
            // is type 0, all tiles are half width.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	            @Override
	            public int getSpanSize(int position) {
		            switch (adapter.getItemViewType(position)) {
			            case 0:
				            return 1;
			            case 1:
				            return 2;
			            default:
				            return -1;
		            }
	            }
            });
		}

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gridNetworkInfo = connManager.getActiveNetworkInfo();
		recyclerView.setVisibility(View.VISIBLE);

		// Uses imageNames, so the text matches whether any creations were found.
		if (imageNames.size() > 0)
			helpView.setText(activity.getResources().getString(R.string.design_options_instruction));
		else
			helpView.setText(activity.getResources().getString(R.string.no_creations));
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity)
			this.activity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	/**
	 * Static so the adapter can read paths directly; it is shared by every instance of this
	 * fragment.
	 */
	static ArrayList<String> imagePaths = new ArrayList<>();

	public void loadImages() {
		// Clears the list so a reload starts fresh instead of appending duplicates.
		imagePaths.removeAll(imagePaths);
		File imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FramesMaker");
		// If the directory does not exist, imagePaths stays empty and the help message is shown.
		if (imagesDir.isDirectory()) {
			imageFiles = imagesDir.listFiles();

			// newest files first
			Arrays.sort(imageFiles, new Comparator() {
                public int compare(Object o1, Object o2) {
	                // Returns -1 when o1 is newer, so larger lastModified values sort first; equal
	                // timestamps compare as 0.
	                return ((File) o1).lastModified() > ((File) o2).lastModified() ? -1 : ((File) o1).lastModified() < ((File) o2).lastModified() ? 1 : 0;
                }
            });

			for (File file : imageFiles) {
				// Matches "pic_" anywhere in the absolute path, not only at the start of the file
				// name.
				if(file.getAbsolutePath().contains("pic_")){
					imagePaths.add(file.getAbsolutePath());
				}
			}
		}
	}

	public void setHelpVisibility(int visibility) {
		// helpView is null until onCreateView has run.
		if(helpView != null)
			helpView.setVisibility(visibility);
	}

	@Override
	public void onItemClick(int position) {
		// Outside action mode a tap opens the image; inside it, the tap toggles selection instead.
		if (actionMode == null) {
			if (adapter.getItemViewType(position) != 1) {
				if (adapter.getItemViewType(position) == 0) {
					Intent i = new Intent(activity.getApplicationContext(), ShareDeleteImageActivity.class);
					// Sends the mapped index, which equals the adapter position because positions
					// is an identity map.
					i.putExtra("position", positions.get(position).intValue());
					startActivity(i);
				}
			}
		} else {
			if (adapter.getItemViewType(position) == 0) {
				toggleSelection(position);
			}
		}
	}

	@Override
	public boolean onItemLongClick(int position) {
		// only image items can be selected
		if (adapter.getItemViewType(position) != 0) {
			// Returning true consumes the long press, so no click is delivered for the same touch.
			return true;
		}

		// start the action mode on the first selection
		if (actionMode == null) {
			// Only the first long press starts the mode; later ones reuse it and just toggle.
			actionMode = ((MyCreationsActivity)activity).startSupportActionMode(actionModeCallback);
		}

		toggleSelection(position);
		return true;
	}

	/**
	 * Updates the selection, then keeps the action mode's subtitle in step with the count.
	 */
	private void toggleSelection(int position) {
		adapter.toggleSelection(position);

		int count = adapter.getSelectedCount();

		if (count == 0) {
			// Deselecting the last item ends the mode, which triggers onDestroyActionMode to clear
			// state and null actionMode.
			actionMode.finish();
		} else {
			if (count == 1)
				actionMode.setSubtitle(String.valueOf(count) + " item selected");
			else
				actionMode.setSubtitle(String.valueOf(count) + " items selected");
			actionMode.invalidate();
		}
	}

	private class ActionModeCallback implements ActionMode.Callback {
		CreationsFragment fragment;

		private ActionModeCallback(CreationsFragment innerFragment) {
			fragment = innerFragment;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the selection and nulling actionMode here lets the next long press start a
			// fresh mode.
			fragment.adapter.clearSelection();
			((MyCreationsActivity)fragment.activity).setNormalMode(true);
			fragment.actionMode = null;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			final int id = item.getItemId();
			final ArrayList<String> selectedNames = new ArrayList<>();

			// Converts selected adapter indexes into file paths through getItem, that is, through
			// imageNames.
			for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
				selectedNames.add((String) fragment.adapter.getItem((Integer) fragment.adapter.getSelectedItems().get(i)));
			}
			fragment.selectedCount = selectedNames.size();
			if (id == R.id.delete_pic) {
				// The dialog cannot be cancelled by back or an outside touch, so only its two
				// buttons close it.
				final Dialog dialog = new Dialog(activity);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_dialog_delete);
				dialog.setCancelable(false);
				TextView messageText = (TextView) dialog.findViewById(R.id.message);
				if (fragment.selectedCount != 1)
					messageText.setText(Html.fromHtml("<font color='#000000'>Sure you want to delete </font></font><font color='#000000'>"
							+ fragment.selectedCount + "<font color='#000000'> creations? </font>"));
				else
					messageText
							.setText(Html.fromHtml("<font color='#000000'>Sure you want to delete this creation?</font>"));
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				View yesBtn = dialog.findViewById(R.id.positive_button);
				yesBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.cancel();
						for (int i = 0; i < selectedNames.size(); i++) {
							File selectedFile = new File(selectedNames.get(i));
							selectedFile.delete();
							// The media-scan broadcast tells the media index that the path has
							// changed, so the deleted file drops out of gallery listings; the
							// selection is still intact here because mode.finish runs only after
							// the loop.
							fragment.activity.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(new File((String) fragment.adapter.getItem((Integer) fragment.adapter
											.getSelectedItems().get(i))))));
						}

						// Rather than updating the adapter, the activity relaunches itself so the
						// list is rebuilt from disk.
						fragment.startActivity(new Intent(activity.getApplicationContext(), MyCreationsActivity.class));
						mode.finish();
						fragment.activity.finish();
					}

				});

				View noBtn = dialog.findViewById(R.id.negative_button);
				noBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else if (id == R.id.share_pic_rl) {
				fragment.shareUris.removeAll(fragment.shareUris);
				for (int i = 0; i < selectedNames.size(); i++) {
					// Wraps each path in a content URI under the app's FileProvider authority so
					// the receiving app can read the file.
					Uri imageUri = FileProvider.getUriForFile(activity, "org.bramerel.frames.fileprovider", new File(selectedNames.get(i)));
					fragment.shareUris.add(imageUri);
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fragment.shareUris);
				shareIntent.setType("image/*");
				fragment.startActivity(Intent.createChooser(shareIntent, "Share images to..."));
				mode.finish();
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle("Select Pics");
			mode.setSubtitle("1 Pic selected");
			try {
				((MyCreationsActivity)fragment.activity).setNormalMode(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.my_creations_toolbar_options, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed, so it keeps the one
			// inflated in onCreateActionMode.
			return false;
		}
	}
}
