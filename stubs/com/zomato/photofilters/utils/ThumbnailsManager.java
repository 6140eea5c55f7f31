// Stand-in for the photo-filters library's ThumbnailsManager: collects thumbnails, then gives each its
// filter applied to its own copy of its image.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static synchronized void addThumb(ThumbnailItem thumbnailItem) {
        thumbs.add(thumbnailItem);
    }

    public static synchronized void clearThumbs() {
        thumbs.clear();
    }

    /** Filters every added thumbnail (one without a filter keeps a plain copy) and clears the list. */
    public static synchronized List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem thumb : thumbs) {
            if (thumb.image != null) {
                Bitmap copy = thumb.image.copy(Bitmap.Config.ARGB_8888, true);
                thumb.image = thumb.filter == null ? copy : thumb.filter.processFilter(copy);
            }
            processed.add(thumb);
        }
        thumbs.clear();
        return processed;
    }
}
