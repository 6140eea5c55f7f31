/*
 * Binds rows of a title and a Glide-loaded icon into the first-header layout, tinting the selected
 * row indigo and the rest with the main color. The selection is a static field shared by every
 * instance and set through setSelectedPosition, which does not refresh the list. Failures while
 * binding are caught and shown to the user as a toast through AppHelper instead of crashing.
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
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.model.ListItem;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {


    private Activity activity;
    private List<ListItem> items;
    private String type = "";

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        private LinearLayout itemLayout;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_item);
            icon = view.findViewById(R.id.iv_item);
            itemLayout = view.findViewById(R.id.ll_item);
        }
    }

    /**
     * Starts at -1, which matches no row. Unlike FirstHeaderAdapter, this constructor does not
     * reset it, so a value set earlier carries over to new instances.
     */
    private static int selectedPosition = -1;

    public static void setSelectedPosition(int selectedPosition) {
        HeaderAdapter.selectedPosition = selectedPosition;
    }

    public HeaderAdapter(Activity activity, List<ListItem> items, String type) {
        this.activity = activity;
        this.items = items;
        this.type = type;
        // The helper is created for each adapter and used only for the toast shown when binding
        // fails.
        errorReporter = new AppHelper(activity);
    }

    private AppHelper errorReporter;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, final int position) {
        // An exception anywhere in this block, such as an out-of-range position, leaves the row
        // partly bound and shows a generic error toast.
        try {
            ListItem item = items.get(position);


            holder.title.setText(item.getTitle());

            Glide.with(activity)
                    .load(item.getIcon())
                    .into(holder.icon);
            // Colors are set in both branches because a recycled holder keeps the tint of the row
            // it showed before.
            if (selectedPosition == position) {
                holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
            } else {
                holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
            }
        } catch (Exception e) {
            errorReporter.showToast(activity.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = LayoutInflater.from(type.equalsIgnoreCase("first") ? parent.getContext() : parent.getContext())
                    .inflate(R.layout.dadhiitem_first_header, parent, false);
        } catch (Exception e) {
        }
        return new HeaderViewHolder(view);
    }
}
