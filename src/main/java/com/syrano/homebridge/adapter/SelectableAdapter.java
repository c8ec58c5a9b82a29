/*
 * Subclasses read isSelected when binding a row. toggleSelection, selectAllItems and
 * clearSelection change the set and then ask the RecyclerView to rebind.
 */
package com.syrano.homebridge.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe adapter that keeps a set of selected positions; each change rebinds the rows it touches.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerSwipeAdapter<VH> {

    /**
     * Only true entries are stored, because deselecting deletes the key, so size() equals the
     * number of selected positions.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    public void toggleSelection(int position) {
        // get returns false for a position that was never stored, so an unseen position is treated
        // as unselected.
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Selects positions from (inclusive) to to (exclusive).
     */
    public void selectAllItems(int from, int to) {
        // When from is not below to, nothing is selected, but the whole list is still rebound.
        for (int i = from; i < to; i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // keyAt walks the keys in the sorted order that SparseBooleanArray keeps them in.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
