/*
 * Checks the hue screen on the working copy WorkingCopy prepares: the filter starts at hue 180, a
 * seekbar move installs a new filter with the mapped hue, and apply saves the picture and passes
 * it to the result callback. The filter and its hue are read straight from private fields by
 * reflection.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.callavex.beard.photo.editor.beardphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class HueScreenTest extends WorkingCopy {
    /**
     * Every channel differs, so any change to the saved picture's colours would show at the
     * checked pixel.
     */
    private static final int SRC = Color.rgb(200, 60, 40);

    @Override
    int sourceColor() {
        return SRC;
    }

    /** The hue filter the view's GPUImage holds (the GPUImage stand-in renders nothing to read). */
    private static GPUImageHueFilter filter(GPUImageView view) throws Exception {
        // Reflection on the library's private field; renaming it in the library makes this throw
        // NoSuchFieldException.
        Field field = GPUImage.class.getDeclaredField("filter");
        field.setAccessible(true);
        return (GPUImageHueFilter) field.get(view.getGPUImage());
    }

    private static float hue(GPUImageHueFilter filter) throws Exception {
        Field field = GPUImageHueFilter.class.getDeclaredField("hue");
        field.setAccessible(true);
        return field.getFloat(filter);
    }

    @Test
    public void showsWorkingCopyBarSetsMappedHueAndApplyHandsTheResultBack() throws Exception {
        dadhiHueActivity screen = Robolectric.buildActivity(dadhiHueActivity.class).setup().get();
        GPUImageView view = screen.findViewById(R.id.gpuImageView);
        assertEquals(SRC, view.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5));
        GPUImageHueFilter first = filter(view);
        assertEquals(180f, hue(first), 0.001f);

        ((SeekBar) screen.findViewById(R.id.seekBar_cursor)).setProgress(25);
        // SeekBar reports only a changed progress, so 25 must differ from the start; assertNotSame
        // shows the screen installs a new filter object rather than changing the first one's hue.
        assertNotSame(first, filter(view));
        assertEquals(90f, hue(filter(view)), 0.001f);

        List<Bitmap> received = new ArrayList<>();
        // Apply may finish later, so the test collects the bitmap here and waits below until the
        // list has an entry.
        screen.setResultCallback(received::add);
        screen.findViewById(R.id.iv_apply).performClick();
        await(() -> !received.isEmpty());
        assertEquals(W, saved().getWidth());
        assertEquals(SRC, saved().getPixel(5, 5));
        assertEquals(SRC, received.get(0).getPixel(5, 5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingWorkingCopyShowsInvalid() {
        // The shared missing-copy check from WorkingCopy, run for this screen.
        assertRefusesMissingCopy(dadhiHueActivity.class);
    }
}
