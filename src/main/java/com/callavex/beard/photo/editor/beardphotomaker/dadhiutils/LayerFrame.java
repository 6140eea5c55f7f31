package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callavex.beard.photo.editor.beardphotomaker.R;

/**
 * A layer over the photo, inflated from a layout holding fl_border and iv_close, that shows its
 * border and close icon while it is selected.
 */
public abstract class LayerFrame extends FrameLayout {
    public boolean selected;
    final FrameLayout border;
    final ImageView close;

    LayerFrame(Context context, int layout) {
        super(context);
        inflate(context, layout, this);
        border = findViewById(R.id.fl_border);
        close = findViewById(R.id.iv_close);
    }

    void select() {
        selected = true;
        border.setBackgroundResource(R.color.white_trans);
        close.setVisibility(VISIBLE);
    }

    public void hideBorder() {
        border.setBackgroundResource(0);
        close.setVisibility(INVISIBLE);
    }
}
