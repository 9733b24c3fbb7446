/*
 * Turns a vertical drag on the packs list into a reorder. Each step of a drag swaps two
 * neighbouring entries in the adapter's list, tells the RecyclerView, and writes the whole
 * settings to storage.
 */
package com.brilelin.adblockerforbrowser.ui.packs;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brilelin.adblockerforbrowser.FileHelper;
import com.brilelin.adblockerforbrowser.MainActivity;

import java.util.Collections;

/** Lets a pack row be dragged up or down; each move is applied to the list and saved. */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemRecyclerViewAdapter adapter;

    public ItemTouchHelperCallback(ItemRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag up or down is allowed; the swipe flags are 0, so rows cannot be swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The saved settings show the new order only if adapter.items is the list that
        // MainActivity.config holds.
        Collections.swap(adapter.items, from, to);
        adapter.notifyItemMoved(from, to);
        // The settings are written on every step of a drag, not once when the drag ends.
        FileHelper.writeSettings(recyclerView.getContext(), MainActivity.config);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
