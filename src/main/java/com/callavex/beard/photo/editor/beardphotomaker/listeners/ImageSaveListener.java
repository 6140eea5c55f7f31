package com.callavex.beard.photo.editor.beardphotomaker.listeners;

import android.graphics.Bitmap;

/**
 * Hands the filter screen's saved picture back to the editor.
 */
public interface ImageSaveListener {
    void onImageSaved(Bitmap bitmap);
}
