package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

/**
 * Makes the styles of the layers the editor screen puts on the photo. There is one style of each
 * kind, so every name gives it.
 */
public class ArtFactory {

    /**
     * Style of a sticker layer: its side in dp, before ScreenScaler scales it.
     */
    public static class ClipArtType {
        final int size;

        ClipArtType(int size) {
            this.size = size;
        }
    }

    /**
     * Style of a text layer: its text size in dp, before ScreenScaler scales it.
     */
    public static class TextArtType {
        final int size;

        TextArtType(int size) {
            this.size = size;
        }
    }

    public static ClipArtType createClipArt(String name) {
        return new ClipArtType(120);
    }

    public static TextArtType createTextArt(String name) {
        return new TextArtType(32);
    }
}
