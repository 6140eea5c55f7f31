package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The photo being edited, with its layers laid over it as further children. Drawn as a whole, it
 * gives the photo with every layer on it.
 */
public class EditorView extends RelativeLayout {
    private ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The ImageView showing the photo, under every layer.
     */
    public ImageView getSource() {
        return source;
    }
}
