package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor;

/**
 * Hears what happens to the layers on the photo of a LayerManager.
 */
public interface EditorListener {
    void onLayerSelected(LayerType type);

    /**
     * A layer was put on the photo or moved. selectedLayerViewIndex is its place among the layers.
     */
    void onLayerChanged(LayerType type, int selectedLayerViewIndex);

    void onLayerRemoved(LayerType type);

    /**
     * counter is the number of layers now on the photo.
     */
    void onCountChanged(int counter);
}
