/*
 * Shows a list of host-pack items as rows, each with a title, a location subtitle and a logo
 * chosen by title. The item's state is shown either as a checked or unchecked switch or as a state
 * icon, depending on the stateChoices value given at construction. A click on the switch sets the
 * state to 0 or 2. A click on the row opens MainActivity's editor, whose callback removes or
 * replaces the item in the list. Both paths then write MainActivity.config through
 * FileHelper.writeSettings. The context is captured when the first view holder is created, and
 * later drawable and string lookups use it.
 */
package com.brilelin.adblockerforbrowser.ui.packs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.brilelin.adblockerforbrowser.Configuration;
import com.brilelin.adblockerforbrowser.FileHelper;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;

import java.util.List;

public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference, so removals and replacements made from the row editor change the caller's
     * own list in place.
     */
    public final List<Configuration.Item> items;
    /**
     * The value 2 makes updateState drive the switch; any other value makes it set a state icon
     * instead. The value is also passed on to the editor.
     */
    private final int stateChoices; // which state choices to use.
    /**
     * Null until onCreateViewHolder runs, so GetDrawable and updateState must not be called before
     * a holder exists.
     */
    private Context context;

    public ItemRecyclerViewAdapter(List<Configuration.Item> items, int stateChoices) {
        this.items = items;
        this.stateChoices = stateChoices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Must be set before updateState, which reads item.state.
        holder.item = items.get(position);
        holder.titleView.setText(items.get(position).title);
        holder.subtitleView.setText(items.get(position).location);
        // In switch mode this logo stays; in icon mode updateState replaces it with a state icon
        // right after.
        holder.iconView.setImageDrawable(
                GetDrawable(items.get(position).title)
        );
        holder.updateState();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Titles must match exactly, including case. For example "oisd" matches no case and gets the
     * fallback logo. A null title throws NullPointerException from the string switch.
     */
    Drawable GetDrawable(final String title) {
        switch (title) {
            case "Steven Black":
                return context.getResources().getDrawable(R.drawable.steven);
            case "Energized":
                return context.getResources().getDrawable(R.drawable.energized);
            case "Exodus Privacy":
                return context.getResources().getDrawable(R.drawable.exodusprivacy);
            case "OISD":
                return context.getResources().getDrawable(R.drawable.oisd);
            case "Goodbye Ads":
                return context.getResources().getDrawable(R.drawable.goodbyeads);
            case "AdAway":
                return context.getResources().getDrawable(R.drawable.adaway);
            case "1hosts":
                return context.getResources().getDrawable(R.drawable.hosts);
            case "d3host":
                return context.getResources().getDrawable(R.drawable.d3host);
            case "Phishing Army":
                return context.getResources().getDrawable(R.drawable.phishingarmy);
            case "spam404":
                return context.getResources().getDrawable(R.drawable.spam404);
        }
        // Fallback for any title not listed above.
        return context.getResources().getDrawable(R.drawable.phishingarmy);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final View view;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;
        public Configuration.Item item;
        public SwitchMaterial switchMaterial;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = view.findViewById(R.id.item_title);
            subtitleView = view.findViewById(R.id.item_subtitle);
            iconView = view.findViewById(R.id.item_enabled);
            switchMaterial = view.findViewById(R.id.switchMaterial);
            // Row and switch share one listener; onClick tells them apart by comparing the clicked
            // view.
            view.setOnClickListener(this);
            switchMaterial.setOnClickListener(this);
        }

        void updateState() {
            // 0 = enabled
            // 1 = allow list item
            // 2 = disabled
            iconView.setImageAlpha(221);
            // Switch mode. State 1 leaves the switch as it was last set, which on a recycled
            // holder is the previous item's value.
            if (stateChoices == 2) {
                switch (item.state) {
                    case 0:
                        switchMaterial.setChecked(true);
                        break;
                    case 1:
                        break;
                    case 2:
                        switchMaterial.setChecked(false);
                        break;
                }
            } else {
                switch (item.state) {
                    case 0:
                        iconView.setImageDrawable(context.getDrawable(R.drawable.ic_state_deny));
                        break;
                    case 1:
                        iconView.setImageDrawable(context.getDrawable(R.drawable.ic_state_allow));
                        break;
                    case 2:
                        iconView.setImageDrawable(context.getDrawable(R.drawable.ic_state_ignore));
                        // 128 - 32 = 96 of 255, so ignored items look dimmer than the 221 used for
                        // the other states.
                        iconView.setImageAlpha(128 - 32);
                        break;
                }
                // The item_states array is indexed by state, so it needs entries 0 to 2. A state
                // outside that range throws ArrayIndexOutOfBoundsException.
                iconView.setContentDescription(context.getResources().getStringArray(R.array.item_states)[item.state]);
            }
        }

        @Override
        public void onClick(View v) {
            // Read at click time and captured by the editor callback, which uses it later to
            // remove or replace the entry.
            final int adapterPosition = getAdapterPosition();
            if (v == switchMaterial) {
                // The switch has already toggled when the click reaches here. Checked maps to 0
                // (enabled) and unchecked maps to 2 (disabled).
                if (switchMaterial.isChecked())
                    item.state = 0;
                else
                    item.state = 2;

                // update the UI state of this list item
                updateState();

                // Saved at once, so the toggle persists without any further action.
                FileHelper.writeSettings(itemView.getContext(), MainActivity.config);
            } else if (v == view) {
                // open the item editor
                ((MainActivity) v.getContext()).editItem(stateChoices, item, item -> {
                    if (item == null) {
                        // remove from items
                        items.remove(adapterPosition);
                        // notify
                        notifyItemRemoved(adapterPosition);
                    } else {
                        // apply changes from item to items
                        items.set(adapterPosition, item);
                        // update the GUI (state icon)
                        notifyItemChanged(adapterPosition);
                    }

                    // save the changes to the settings
                    FileHelper.writeSettings(itemView.getContext(), MainActivity.config);
                });
            }

        }

    }
}
