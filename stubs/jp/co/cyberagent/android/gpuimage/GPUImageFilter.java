// Stand-in for GPUImage 1.x's GPUImageFilter: the base of the filters (no shader here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
