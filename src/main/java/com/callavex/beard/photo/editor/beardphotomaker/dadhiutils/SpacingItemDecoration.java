package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts spacingPx before every item of a horizontal list, and after the last one as well.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacingPx;

    public SpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacingPx;
        outRect.right = parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? spacingPx : 0;
    }
}
