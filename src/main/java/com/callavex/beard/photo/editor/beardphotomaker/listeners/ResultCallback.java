package com.callavex.beard.photo.editor.beardphotomaker.listeners;

import android.graphics.Bitmap;

/**
 * Tells the editor which sticker was picked in the sticker sheet.
 */
public interface ResultCallback {
    void onStickerSelected(Bitmap bitmap);
}
