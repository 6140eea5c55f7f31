package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

/**
 * Kind of a layer on the photo: a sticker or text added by the editor screen, or an emoji added by
 * LayerManager.handleAction.
 */
public enum LayerType {
    IMAGE,
    EMOJI
}
