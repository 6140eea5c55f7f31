/*
 * Lists typefaces as rows that each show the same sample string, R.string.abc, rendered in that
 * row's typeface. A tap looks up the row's current adapter position and passes that typeface to a
 * listener set with setOnTypefaceSelectListener.
 */
package com.callavex.beard.photo.editor.beardphotomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;

import java.util.List;

public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {
    private Context context;
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private TypefaceSelectListener listener;
    private List<Typeface> typefaces;

    public TypefaceAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
    }

    public void setOnTypefaceSelectListener(TypefaceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    @Override
    public void onBindViewHolder(TypefaceViewHolder viewHolder, int position) {
        Typeface typeface = typefaces.get(position);
        viewHolder.label.setText(context.getResources().getString(R.string.abc));
        viewHolder.label.setTypeface(typeface);
    }

    @Override
    public TypefaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dadhiitem_typeface_font, parent, false);
        return new TypefaceViewHolder(view);
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TypefaceViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_font);
            // The click handler is attached once per holder rather than on each bind, so it reads
            // the position at tap time instead of capturing it.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // getAdapterPosition reflects any inserts or removals made since the row was
                // bound, so the reported typeface matches the row's current data.
                listener.onTypefaceSelected(typefaces.get(getAdapterPosition()));
            }
        }
    }

    public interface TypefaceSelectListener {
        void onTypefaceSelected(Typeface typeface);
    }
}
