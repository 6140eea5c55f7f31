package com.callavex.beard.photo.editor.beardphotomaker.models;

import java.util.List;

/**
 * Answer of getStickers: status "1" carries the sticker paths, relative to the server's image folder.
 */
public class StickerResponse {
    private String status;
    private List<String> data;

    public String getStatus() {
        return status;
    }

    public List<String> getData() {
        return data;
    }
}
