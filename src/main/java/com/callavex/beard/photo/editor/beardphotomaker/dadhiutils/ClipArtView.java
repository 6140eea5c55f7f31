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
public class ClipArtView extends LayerFrame {
    private ScreenScaler frameSize;
    private ImageView image;
    private ClipArtListener listener;

    public interface ClipArtListener {
        void onRemoved(View clipArt);

        void onSelected(View view);
    }

    /**
     * frameSize is null until the editor view has been measured.
     */
    public ClipArtView(Context context, ScreenScaler frameSize) {
        super(context, R.layout.dadhilayer_clipart);
        this.frameSize = frameSize;
        image = findViewById(R.id.iv_clipart);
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

    public void setOnClipArtListener(ClipArtListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        select();
        if (listener != null) {
            listener.onSelected(this);
        }
        return super.performClick();
    }
}
