package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callavex.beard.photo.editor.beardphotomaker.R;

/**
 * A sticker layer. A tap selects it, showing its border and close icon; the close icon reports
 * onRemoved, and the listener takes the view off the photo.
 */
public class ClipArtView extends FrameLayout {
    public boolean selected;
    private ScreenScaler frameSize;
    private FrameLayout border;
    private ImageView image;
    private ImageView close;
    private ClipArtListener listener;

    public interface ClipArtListener {
        void onRemoved(View clipArt);

        void onSelected(View view);
    }

    /**
     * frameSize is null until the editor view has been measured.
     */
    public ClipArtView(Context context, ScreenScaler frameSize) {
        super(context);
        this.frameSize = frameSize;
        inflate(context, R.layout.dadhilayer_clipart, this);
        border = findViewById(R.id.fl_border);
        image = findViewById(R.id.iv_clipart);
        close = findViewById(R.id.iv_close);
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRemoved(this);
            }
        });
    }

    /**
     * kind and name (e.g. Constants.stickerType and "") describe the picture for accessibility.
     */
    public void setup(ArtFactory.ClipArtType type, Bitmap bitmap, String kind, String name) {
        int size = ScreenScaler.scaleDimension(getContext(), type.size);
        if (frameSize != null && frameSize.getScaledWidth() > 0) {
            // Never wider than half the photo frame.
            size = Math.min(size, frameSize.getScaledWidth() / 2);
        }
        image.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        image.setImageBitmap(bitmap);
        setContentDescription((kind + " " + name).trim());
    }

    public void setOnClipArtListner(ClipArtListener listener) {
        this.listener = listener;
    }

    public void hideBorder() {
        border.setBackgroundResource(0);
        close.setVisibility(INVISIBLE);
    }

    @Override
    public boolean performClick() {
        selected = true;
        border.setBackgroundResource(R.color.white_trans);
        close.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onSelected(this);
        }
        return super.performClick();
    }
}
