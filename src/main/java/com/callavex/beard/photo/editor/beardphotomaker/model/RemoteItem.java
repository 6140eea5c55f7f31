package com.callavex.beard.photo.editor.beardphotomaker.model;

import java.util.List;

/**
 * The remote app data kept by the start screen.
 */
public class RemoteItem {
    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
