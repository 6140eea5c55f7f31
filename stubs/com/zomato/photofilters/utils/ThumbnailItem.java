// Stand-in for the photo-filters library's ThumbnailItem: one thumbnail of the filter strip.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    /** An item given no filter (the strip's "normal" one) holds an empty filter, which changes nothing. */
    public Filter filter = new Filter();

    public ThumbnailItem() {
    }
}
