/*
 * Tracks which layout positions are selected for a RecyclerView adapter and refreshes only the
 * rows that change through notifyItemChanged, so onBindViewHolder can draw their new state.
 * Deselecting deletes the key instead of storing false, so the array holds only selected positions
 * and its size is the selected count.
 */
package org.bramerel.card_maker.creations;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SparseBooleanArray selectedPositions;

    public SelectableAdapter() {
        selectedPositions = new SparseBooleanArray();
    }

    public boolean isSelected(int layoutPosition) {
        return getSelectedItems().contains(layoutPosition);
    }

    public void toggleSelection(int layoutPosition) {
        if (selectedPositions.get(layoutPosition, false)) {
            selectedPositions.delete(layoutPosition);
        } else {
            selectedPositions.put(layoutPosition, true);
        }
        notifyItemChanged(layoutPosition);
    }

    public void clearSelection() {
        // The list is taken before clearing so those rows can still be refreshed afterwards.
        List<Integer> selection = getSelectedItems();
        selectedPositions.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selectedPositions.size());
        // Keys come out in ascending order; for example, selecting 5 then 2 yields [2, 5].
        for (int i = 0; i < selectedPositions.size(); i++) {
            positions.add(selectedPositions.keyAt(i));
        }
        return positions;
    }

}
