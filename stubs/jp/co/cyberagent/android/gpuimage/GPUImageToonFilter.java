// Stand-in for GPUImage 1.x's GPUImageToonFilter (cartoon): holds the edge threshold and colour levels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {
    private final float threshold;
    private final float quantizationLevels;

    public GPUImageToonFilter(float threshold, float quantizationLevels) {
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;
    }
}
