package com.callavex.beard.photo.editor.beardphotomaker.model;

/**
 * One tool of the editor's bars: its label and its icon.
 */
public class ListItem {
    private String title;
    /**
     * Second value given by the bars, always "". Nothing reads it.
     */
    private String extra;
    private int icon;

    public ListItem(String title, String extra, int icon) {
        this.title = title;
        this.extra = extra;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The drawable resource id of the tool's icon.
     */
    public int getIcon() {
        return icon;
    }
}
