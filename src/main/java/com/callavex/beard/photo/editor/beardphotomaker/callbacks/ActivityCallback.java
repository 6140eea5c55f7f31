package com.callavex.beard.photo.editor.beardphotomaker.callbacks;

import android.graphics.Bitmap;

/**
 * Hands the hue screen's saved picture back to the editor.
 */
public interface ActivityCallback {
    void onResult(Bitmap bitmap);
}
