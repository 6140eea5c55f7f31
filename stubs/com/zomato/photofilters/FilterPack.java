// Stand-in for the photo-filters library's FilterPack: a few preset filters made of the brightness,
// contrast and saturation sub-filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    /**
     * The context is unused here, and these six presets and their names belong to this stub, not
     * to the library's pack.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", new BrightnessSubFilter(40)));
        filters.add(filter("Dusk", new BrightnessSubFilter(-40), new ContrastSubFilter(1.1f)));
        filters.add(filter("Vivid", new SaturationSubfilter(1.8f)));
        filters.add(filter("Punch", new ContrastSubFilter(1.5f), new SaturationSubfilter(1.3f)));
        filters.add(filter("Faded", new ContrastSubFilter(0.7f), new SaturationSubfilter(0.5f)));
        filters.add(filter("Mono", new SaturationSubfilter(0f), new ContrastSubFilter(1.2f)));
        return filters;
    }

    private static Filter filter(String name, SubFilter... subFilters) {
        Filter filter = new Filter();
        filter.setName(name);
        for (SubFilter subFilter : subFilters)
            filter.addSubFilter(subFilter);
        return filter;
    }
}
