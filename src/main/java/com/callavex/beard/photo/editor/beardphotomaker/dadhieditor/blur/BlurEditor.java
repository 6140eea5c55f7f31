package com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws the blurred picture over the whole host layout, except a clear circle or square at the
 * focus point, through which the sharp picture (the layout's background) shows. A touch moves the
 * focus point.
 */
public class BlurEditor {
    /**
     * Modes as dadhiBlurActivity sets them.
     */
    public static final int MODE_ORIGINAL = 0;
    public static final int MODE_SQUARE = 1;
    public static final int MODE_CIRCULAR = 2;
    /**
     * Half the side of the square, or the circle's radius, as a share of the view's shorter side.
     */
    private static final float FOCUS_SIZE = 0.25f;

    private final FocusView focusView;
    private Bitmap circularBlur;
    private Bitmap squareBlur;
    private int mode = MODE_CIRCULAR;
    /**
     * The focus point as a share of the view's width and height, so it stays in place when the
     * layout is measured again at another size (as the capture on done does).
     */
    private float focusX = 0.5f;
    private float focusY = 0.5f;

    public BlurEditor(Activity activity, RelativeLayout layout) {
        focusView = new FocusView(activity);
        layout.addView(focusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the blurred pictures for the circular and the square mode. A blur that does not come
     * from the radius bar is a fresh start, so the focus goes back to the centre.
     */
    public void setBitmaps(boolean seekChanged, Bitmap circularBlur, Bitmap squareBlur) {
        this.circularBlur = circularBlur;
        this.squareBlur = squareBlur;
        if (!seekChanged) {
            focusX = 0.5f;
            focusY = 0.5f;
        }
    }

    public void refresh() {
        focusView.invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        focusView.invalidate();
    }

    /**
     * Moves the focus point to the touch while a blur is shown; in the original mode, or before
     * any blur, the touch is left to others.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (mode == MODE_ORIGINAL || circularBlur == null || focusView.getWidth() <= 0 || focusView.getHeight() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            focusX = Math.max(0f, Math.min(1f, event.getX() / focusView.getWidth()));
            focusY = Math.max(0f, Math.min(1f, event.getY() / focusView.getHeight()));
            focusView.invalidate();
        }
        return true;
    }

    private class FocusView extends View {
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();

        FocusView(Activity activity) {
            super(activity);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap blurred = mode == MODE_SQUARE ? squareBlur : circularBlur;
            int width = getWidth();
            int height = getHeight();
            if (mode == MODE_ORIGINAL || blurred == null || blurred.isRecycled() || width <= 0 || height <= 0) {
                return;
            }
            // The blurred picture is stretched over the view as the background stretches the
            // sharp one, then the focus shape is cut out of it on its own layer.
            int layer = canvas.saveLayer(0, 0, width, height, null);
            bounds.set(0, 0, width, height);
            canvas.drawBitmap(blurred, null, bounds, bitmapPaint);
            float x = focusX * width;
            float y = focusY * height;
            float size = Math.min(width, height) * FOCUS_SIZE;
            if (mode == MODE_CIRCULAR) {
                canvas.drawCircle(x, y, size, clearPaint);
            } else {
                canvas.drawRect(x - size, y - size, x + size, y + size, clearPaint);
            }
            canvas.restoreToCount(layer);
        }
    }
}
