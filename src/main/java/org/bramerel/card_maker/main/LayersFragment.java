/*
 * bind must be called before the view is created: onCreateView wires the close icon to layersFrame
 * and applyButton, and calls reset, which lists nothing while stickerContainer is null. Each row
 * pairs the child's index with the live child view, so moving rows moves references to the real
 * views. restack runs only when a drag ends at a new position, and it applies the whole list order
 * to the container, not just the moved row.
 */
package org.bramerel.card_maker.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.woxthebox.draglistview.DragListView;

import org.bramerel.frames.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's layers panel, shown in layersFrame: the items of the sticker container, topmost
 * first, through LayerListAdapter. Dragging a row by its preview restacks the items in the
 * container; the lock icon locks an item against touches. The close icon hides the panel and
 * brings back the button that opens it.
 */
public class LayersFragment extends Fragment {

    private RelativeLayout stickerContainer;
    private FrameLayout layersFrame;
    private Button applyButton;
    private DragListView dragListView;

    public void bind(RelativeLayout stickerContainer, FrameLayout layersFrame, Button applyButton) {
        this.stickerContainer = stickerContainer;
        this.layersFrame = layersFrame;
        this.applyButton = applyButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layers, container, false);
        dragListView = (DragListView) view.findViewById(R.id.layers_drag_list);
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows move only up and down, which is the only direction that changes stacking order.
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drag that ends where it began leaves the stacking untouched.
                if (fromPosition != toPosition) {
                    restack();
                }
            }
        });
        view.findViewById(R.id.layers_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layersFrame.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
            }
        });
        reset();
        return view;
    }

    /** Lists the container's items again, topmost first. */
    public void reset() {
        // Returns without doing anything before the view exists or before bind.
        if (dragListView == null || stickerContainer == null) {
            return;
        }
        ArrayList<Pair<Long, View>> items = new ArrayList<>();
        // Walks from the last child down, because a later child draws on top; children A, B, C
        // become rows C(2), B(1), A(0).
        for (int i = stickerContainer.getChildCount() - 1; i >= 0; i--) {
            items.add(new Pair<>((long) i, stickerContainer.getChildAt(i)));
        }
        // A new adapter is built on every call, from the container's current children; the ids
        // keep the indices from this call even after a restack changes the order.
        dragListView.setAdapter(new LayerListAdapter(getActivity(), items, R.layout.layer_list_item, R.id.image1, false), false);
    }

    /** Stacks the container's items in the list's order, the first row on top. */
    private void restack() {
        List<Pair<Long, View>> items = ((LayerListAdapter) dragListView.getAdapter()).getItemList();
        // Walks from the bottom row up, bringing each view to the front, so the first row is
        // brought last and ends on top. For example, rows B, C, A give the calls A, C, B, which
        // leave B topmost and A lowest.
        for (int i = items.size() - 1; i >= 0; i--) {
            items.get(i).second.bringToFront();
        }
        // Asks the container to redraw in its new child order.
        stickerContainer.invalidate();
    }
}
