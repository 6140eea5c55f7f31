// Stand-in for GPUImage 1.x's GPUImageHueFilter: holds the hue angle in degrees.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue;

    public GPUImageHueFilter() {
    }

    public void setHue(float hue) {
        this.hue = hue;
    }
}
