// Stand-in for GPUImage 1.x's GPUImageKuwaharaFilter (oil paint): holds the radius.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private final int radius;

    public GPUImageKuwaharaFilter(int radius) {
        this.radius = radius;
    }
}
