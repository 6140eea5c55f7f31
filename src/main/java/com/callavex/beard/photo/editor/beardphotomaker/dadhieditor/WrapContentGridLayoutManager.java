/*
 * Passes context and span count straight to GridLayoutManager and adds no behaviour, so it lays
 * out as a plain grid.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout of the saved-photos screen.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
