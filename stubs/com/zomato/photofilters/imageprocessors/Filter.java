// Stand-in for the photo-filters library's (com.zomato.photofilters) Filter: a named list of sub-filters
// applied in order, in pure Java instead of the library's native code.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Applies the sub-filters in the order they were added. A mutable bitmap is changed in place
     * and returned; an immutable one is copied first.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null)
            return null;
        Bitmap outputImage = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter subFilter : subFilters)
            outputImage = subFilter.process(outputImage);
        return outputImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
