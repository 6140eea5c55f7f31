// Stand-in for GPUImage 1.x's GPUImage: the OpenGL renderer is not rebuilt; the filter is kept and
// getBitmapWithFilterApplied gives a copy of the image it was given.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (image == null)
            return null;
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
