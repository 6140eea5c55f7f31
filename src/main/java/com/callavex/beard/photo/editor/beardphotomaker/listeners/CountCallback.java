package com.callavex.beard.photo.editor.beardphotomaker.listeners;

/**
 * Tells the editor which emoji was picked in the sticker sheet.
 */
public interface CountCallback {
    void onEmojiSelected(String emoji);
}
