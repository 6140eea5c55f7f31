// Stand-in for the photo-filters library's BrightnessSubFilter: adds the level to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

public class BrightnessSubFilter extends PixelSubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    int filterPixel(int r, int g, int b) {
        return rgb(r + brightness, g + brightness, b + brightness);
    }
}
