package com.callavex.beard.photo.editor.beardphotomaker.listeners;

import android.graphics.Bitmap;

/**
 * Hands the focus screen's saved picture back to the editor.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
