/*
 * Binds menu-style rows of a title and a Glide-loaded icon, tinting the selected row indigo and
 * all others with the main color. The selection lives in a static field, so every instance of this
 * adapter reads the same value. setSelectedPosition changes that value without refreshing any
 * list.
 */
package com.callavex.beard.photo.editor.beardphotomaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.model.ListItem;

import java.util.List;

public class FirstHeaderAdapter extends RecyclerView.Adapter<FirstHeaderAdapter.FirstHeaderViewHolder> {
    private Activity activity;
    private List<ListItem> items;

    /**
     * The value -1 matches no position, since rows start at 0, so no row is highlighted; the field
     * is shared by all instances.
     */
    private static int selectedPosition = -1;

    /**
     * Only stores the value; the caller must rebind rows, for example with notifyDataSetChanged,
     * before the new highlight shows.
     */
    public static void setSelectedPosition(int selectedPosition) {
        FirstHeaderAdapter.selectedPosition = selectedPosition;
    }

    public FirstHeaderAdapter(Activity activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
        // Building a new adapter clears the shared selection, and any other instance still on
        // screen loses its highlight the next time it binds.
        selectedPosition = -1;
    }

    class FirstHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        private LinearLayout itemLayout;

        FirstHeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_item);
            icon = view.findViewById(R.id.iv_item);
            itemLayout = view.findViewById(R.id.ll_item);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FirstHeaderViewHolder holder, final int position) {
        ListItem item = items.get(position);

        holder.title.setText(item.getTitle());
        Glide.with(activity)
                .load(item.getIcon())
                .into(holder.icon);
        // Both the icon tint and the text color are set in each branch because a recycled holder
        // keeps the colors of its previous row.
        if (selectedPosition == position) {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
        } else {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
        }
    }

    @Override
    public FirstHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dadhiitem_first_header, parent, false);
        return new FirstHeaderViewHolder(view);
    }
}
