/*
 * Binds a list of filter thumbnails, each an image with a name, and reports taps through a
 * listener. A tap passes that item's filter to the listener, records the row as selected and
 * rebinds every row. After the rebind the selected row's name turns indigo and every other name
 * turns white. The first row starts out selected.
 */
package com.callavex.beard.photo.editor.beardphotomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    private FilterSelectListener listener;
    private List<ThumbnailItem> filters;
    /**
     * Index of the highlighted row. It starts at 0, so the first thumbnail is marked before any
     * tap, and it is never checked against the list size.
     */
    private int selectedPosition = 0;

    public FilterAdapter(Context context, List<ThumbnailItem> filters, FilterSelectListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    private void onFilterClick(ThumbnailItem filterItem, int position, View view) {
        listener.onFilterSelected(filterItem.filter);

        selectedPosition = position;
        // A full rebind is needed because the previously selected row must also lose its
        // highlight; tapping row 3 after row 0 recolors both rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }


    @Override
    public void onBindViewHolder(FilterViewHolder viewHolder, final int position) {
        final ThumbnailItem filter = filters.get(position);
        viewHolder.thumbnail.setImageBitmap(filter.image);
        // The lambda captures the position at bind time, so a click reports the item this row
        // showed when it was last bound.
        viewHolder.thumbnail.setOnClickListener(v -> onFilterClick(filter, position, v));
        viewHolder.nameView.setText(filter.filterName);
        if (selectedPosition == position) {
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textLightIndigo));
        } else {
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }


    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dadhithumbnail_list_item, parent, false);
        return new FilterViewHolder(view);
    }


    public interface FilterSelectListener {
        void onFilterSelected(Filter filterImageProcessor);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.filter_name);
        }

    }
}
