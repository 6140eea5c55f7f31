// Stand-in for the photo-filters library's SaturationSubfilter: mixes each pixel with its grey
// (luminance) by the level: 0 gives grey, 1 leaves it, above 1 strengthens the colours.
package com.zomato.photofilters.imageprocessors.subfilters;

public class SaturationSubfilter extends PixelSubFilter {
    private final float saturation;

    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    int filterPixel(int r, int g, int b) {
        float grey = 0.299f * r + 0.587f * g + 0.114f * b;
        return rgb(grey + (r - grey) * saturation, grey + (g - grey) * saturation, grey + (b - grey) * saturation);
    }
}
