/*
 * Shows the user's saved card designs in a two-column grid and lets the user open or delete them.
 * onCreateView computes the thumbnail size and starts a LoadDesignsTask. That task reads designs
 * from CardDatabase off the main thread; then showDesigns takes the new list, builds a fresh
 * DesignGridAdapter and shows or hides the empty-state message. A tap opens MainCanvasActivity
 * unless an action mode is active, in which case taps and long presses toggle selection. The
 * mode's delete item asks for confirmation, deletes each selected design's row and file, and
 * reloads. The activity field, set in onAttach and cleared in onDetach, backs every call that
 * needs a context.
 */
package org.bramerel.card_maker.creations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.saveShare.CardDatabase;
import org.bramerel.card_maker.saveShare.CardDesign;
import org.bramerel.card_maker.utils.AnimationHelper;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

public class MyDesignsFragment extends Fragment implements DesignGridAdapter.DesignViewHolder.ItemClickListener {
    /**
     * Default when no argument sets the category; only this value shows the empty-state message.
     */
    String categoryKey = "MY_DESIGN_KEY";
    private RecyclerView recyclerView;
    /**
     * Replaced in onCreateView by half the usable screen width and passed to the adapter as
     * thumbHeight.
     */
    int thumbSize = 50;
    private DesignGridAdapter adapter;
    private Activity activity;
    ProgressBar progressBar;
    LoadDesignsTask loadTask = null;
    private ArrayList<CardDesign> designs = new ArrayList<>();
    Typeface typeface;
    TextView messageText;
    RelativeLayout messageLayout;
    /**
     * Non-null only while selection mode is active; it decides whether a tap opens a design or
     * toggles its selection.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = null;
    GridLayoutManager mGridLayoutManager;
    private int selectedCount;
    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionModeCallback = new ActionModeCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_designs, container, false);

        if (getArguments() != null) {
            // Pages built by CreationsPagerAdapter pass their page key here.
            categoryKey = getArguments().getString("CATEGORY_NAME_KEY");
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half of the screen width minus ViewUtils.dpToPx(activity, 10). For example, a 1080 px
        // screen where that call gives 30 yields (1080 - 30) / 2 = 525.
        thumbSize = (int) ((float) (dm.widthPixels - ViewUtils.dpToPx(activity, 10)) / 2);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        messageLayout = (RelativeLayout) view.findViewById(R.id.message_rl);
        messageText = (TextView) view.findViewById(R.id.message_txt);
        showAnimation = AnimationHelper.createSlideUpAnimation(activity);
        hideAnimation = AnimationHelper.createSlideDownAnimation(activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mGridLayoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);

        loadTask = new LoadDesignsTask();
        // The single empty-string argument reaches loadDesigns, which does not read it.
        loadTask.execute(new String[]{""});
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back cancels a pending load, so onPostExecute and with it showDesigns do not
                // run; returning false leaves the back press to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                }
                return false;
            }
        });
        return view;

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {
            super.setMenuVisibility(menuVisible);
        } else {
            super.setMenuVisibility(menuVisible);
        }
    }

    //for deleting designs
    private boolean deleteDesignFile(Uri file_uri) {
        // Makes up to three attempts in turn, each only if the file still exists: a plain delete,
        // a delete of the canonical path, then Context.deleteFile by name, which targets the app's
        // private files directory. The result reflects the last attempt made. The media scanner
        // broadcast asks the system to rescan the path. Any exception shows an error toast and
        // returns the flag as it stood.
        boolean deleted = false;
        try {
            File file = new File(file_uri.getPath());
            deleted = file.delete();
            if (file.exists()) {
                try {
                    deleted = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    deleted = activity.getApplicationContext().deleteFile(file.getName());
                }
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return deleted;
    }

    public void deleteDesign(int position) {
        try {
            // The database row goes first, and the file only after that succeeds. The designs list
            // itself is not changed, so the other positions of a batch still point at the same
            // designs until the reload replaces the list. Exceptions are swallowed.
            if (designs.size() >= position) {
                CardDesign design = designs.get(position);
                if (design != null) {
                    CardDatabase cardDatabase = CardDatabase.getInstance(activity);
                    boolean deleted = cardDatabase.deleteCard(design.getCardId());
                    cardDatabase.close();
                    if (deleted) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        deleteDesignFile(Uri.parse(design.getText()));
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.del_error_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(int position) {
        if (actionMode == null) {
            // Outside selection mode a tap opens the editor with the design's id, orientation and
            // category; 7878 is the request code for the result delivered to the host activity.
            long selectedDesignId = designs.get(position).getCardId();
            String selectedDesignOrientation = designs.get(position).getOrientation();
            Intent intent = new Intent(activity, MainCanvasActivity.class);
            intent.putExtra("DESIGN_ID_KEY", selectedDesignId);
            intent.putExtra("LOAD_USER_DESIGN_KEY", true);
            intent.putExtra("ORIENTATION", selectedDesignOrientation);
            intent.putExtra("DESIGN_TYPE_KEY", categoryKey);
            activity.startActivityForResult(intent, 7878);
        } else {
            if (adapter.getItemViewType(position) == 0) {
                updateSelection(position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The first qualifying long press starts selection mode through the host, which must be a
        // MyCreationsActivity; returning true consumes the press so no click follows.
        if (adapter.getItemViewType(position) == 0) {
            if (actionMode == null) {
                actionMode = ((MyCreationsActivity) activity).startSupportActionMode(actionModeCallback);
            }
            updateSelection(position);
        }
        return true;
    }

    private void updateSelection(int position) {
        // When the count reaches zero, finishing the mode runs onDestroyActionMode, which clears
        // the selection and resets actionMode to null; for example, toggling off the only selected
        // item ends the mode.
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (!hasCheckedItems) {
            actionMode.finish();
        } else {
            int selectedCount = adapter.getSelectedCount();
            if (selectedCount == 1) {
                actionMode.setSubtitle(String.valueOf(selectedCount) + " item selected");
            } else {
                actionMode.setSubtitle(String.valueOf(selectedCount) + " items selected");
            }
            actionMode.invalidate();
        }
    }

    /**
     * doInBackground runs loadDesigns on a worker thread and onPostExecute runs showDesigns on the
     * main thread. An AsyncTask instance runs only once, so every reload creates a new task.
     */
    public class LoadDesignsTask extends AsyncTask {
        /**
         * Starts as the list currently shown, so if loading throws NullPointerException,
         * showDesigns keeps the previous designs.
         */
        private ArrayList<CardDesign> loaded = designs;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDesigns((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDesigns((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        protected String loadDesigns(String... args) {
            try {
                CardDatabase designDatabase = CardDatabase.getInstance(activity);
                // A new list object, taken on by showDesigns on the main thread, so the grid and
                // taps keep the old list until then. showDesigns rebuilds the adapter over it.
                loaded = designDatabase.loadAllDesigns("USER");
                designDatabase.close();
            } catch (NullPointerException e) {
            }
            // Returns "yes" even after a caught failure; showDesigns does not read its argument.
            return "yes";
        }

        protected void showDesigns(String args) {
            designs = loaded;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            // With no designs, no adapter is created unless the grid shows one; that one is
            // rebuilt over the empty list.
            if (designs.size() != 0 || adapter != null) {
                adapter = new DesignGridAdapter(activity, MyDesignsFragment.this, MyDesignsFragment.this, designs,
                        categoryKey, thumbSize, screenWidth);
                recyclerView.setLayoutManager(mGridLayoutManager);
                // Type 0 items take one of the two columns and type 1 would take the full row; all
                // items from DesignGridAdapter are type 0, giving two thumbnails per row.
                mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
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
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            if (!categoryKey.equals("MY_DESIGN_KEY")) {
                return;
            }
            // With no designs the message slides in; with more than four it slides out if it is
            // visible; with one to four its visibility stays as it was.
            if (designs.size() == 0) {
                messageText.setText(activity.getResources().getString(R.string.no_designs_saved));
                messageLayout.setVisibility(View.VISIBLE);
                messageLayout.startAnimation(showAnimation);
            } else if (designs.size() > 4) {
                if (messageLayout.getVisibility() == View.VISIBLE) {
                    messageLayout.startAnimation(hideAnimation);
                    messageLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped, a later showDesigns over an empty list creates no adapter.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache, cancels a load that is still running, and drops view and
        // animation references. designs.clear empties the list object the adapter was built over.
        // Any exception, including OutOfMemoryError, is printed rather than thrown.
        try {
            Glide.get(activity).clearMemory();
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
            }
            adapter = null;
            designs.clear();
            progressBar = null;
            messageText = null;
            typeface = null;
            showAnimation = null;
            hideAnimation = null;
            messageLayout = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the context is an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        MyDesignsFragment fragment;

        private ActionModeCallback(MyDesignsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemID = item.getItemId();
            // Snapshot of the selected positions, taken when the item is clicked, in ascending
            // order because SparseBooleanArray keeps its keys sorted; the confirm handler deletes
            // from this copy.
            ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
            for (int i = 0; i < fragment.adapter.getSelectedItems().size(); i++) {
                selectedPositions.add(fragment.adapter.getSelectedItems().get(i));
            }
            fragment.selectedCount = selectedPositions.size();
            if (itemID == R.id.delete_pic) {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_dialog_delete);
                // Not cancelable, so only the two buttons close the dialog.
                dialog.setCancelable(false);
                TextView messageText = (TextView) dialog.findViewById(R.id.message);
                // Any count other than 1 uses the plural message with the number, e.g. 3 gives
                // "delete 3 designs?".
                if (fragment.selectedCount != 1) {
                    messageText.setText(Html.fromHtml("<font color='#000000'>Sure you want to delete </font></font><font color='#000000'>" + fragment.selectedCount + "<font color='#000000'> designs? </font>"));
                } else {
                    messageText.setText(Html.fromHtml("<font color='#000000'>Sure you want to delete this design?</font>"));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                (dialog.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Each selected design is deleted, then a new load task rebuilds the grid
                        // from the database, and finishing the mode clears the selection and
                        // restores the host's normal mode.
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            deleteDesign(selectedPositions.get(i));
                        }
                        loadTask = new LoadDesignsTask();
                        loadTask.execute(new String[]{""});
                        mode.finish();
                    }
                });
                (dialog.findViewById(R.id.negative_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; selection mode and its selection remain.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            return true;
        }

        //inflate the selection menu items
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // updateSelection replaces this subtitle right after the first long press.
            mode.setTitle("Select design");
            mode.setSubtitle("1 design selected");
            try {
                // Switches the host out of normal mode; if the host is not a MyCreationsActivity,
                // the ClassCastException is only printed.
                MyCreationsActivity activity = (MyCreationsActivity) fragment.activity;
                activity.setNormalMode(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.my_designs_toolbar_options, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the mode finishes after a delete, at zero selections, or when the user
            // closes it; nulling actionMode makes taps open designs again.
            fragment.adapter.clearSelection();
            ((MyCreationsActivity) fragment.activity).setNormalMode(true);
            fragment.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports the menu as unchanged, so invalidate leaves the inflated
            // items as they are.
            return false;
        }
    }
}
