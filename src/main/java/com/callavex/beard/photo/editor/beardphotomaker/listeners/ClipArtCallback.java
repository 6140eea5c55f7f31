package com.callavex.beard.photo.editor.beardphotomaker.listeners;

/**
 * Tells the editor that the sticker sheet was hidden or cancelled.
 */
public interface ClipArtCallback {
    void onSheetDismissed();
}
