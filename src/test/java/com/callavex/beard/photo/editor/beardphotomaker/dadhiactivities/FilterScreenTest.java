/*
 * Tests the filter screen on a working copy of solid rgb(90, 120, 150). The strip shows the
 * unfiltered "normal" entry first, then the filter pack in order. Each preset is applied to the
 * original rather than on top of the last, and the brightness, contrast and saturation bars adjust
 * the preview together. Save writes the result, hands it on and closes. Expected pixels come from
 * running the same library filters on a mutable copy of the source.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest extends WorkingCopy {
    /**
     * Every channel sits well below 255, so a brightness rise of 50 can lift red from 90 to 140
     * and blue from 150 to 200 without clipping.
     */
    private static final int SRC = Color.rgb(90, 120, 150);

    @Override
    int sourceColor() {
        return SRC;
    }

    private static int preview(Activity screen) {
        ImageView view = screen.findViewById(R.id.image_preview);
        // The picture is solid, so the pixel at (5, 5) stands for all of them.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private static TextView name(RecyclerView strip, int i) {
        return strip.getChildAt(i).findViewById(R.id.filter_name);
    }

    @Test
    public void opensWorkingCopyWithThumbnailsAndEachPresetStartsFromTheOriginal() throws Exception {
        dadhiFilterActivity screen = Robolectric.buildActivity(dadhiFilterActivity.class).setup().get();
        assertEquals(SRC, preview(screen));
        RecyclerView strip = screen.findViewById(R.id.recycler_view);
        // More than two children guarantees that strip positions 0, 1 and 2 exist.
        await(() -> strip.getChildCount() > 2);
        List<Filter> pack = FilterPack.getFilterPack(screen);
        assertEquals(screen.getString(R.string.filter_normal), name(strip, 0).getText().toString());
        // Strip index i+1 shows pack entry i, because index 0 holds the normal entry.
        assertEquals(pack.get(0).getName(), name(strip, 1).getText().toString());

        strip.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        assertNotEquals(SRC, preview(screen));
        // The second preset's expected pixel is computed from a fresh copy of the source. A match
        // shows that the first preset was not kept underneath.
        strip.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        // The mutable ARGB_8888 copy is what gets filtered, so the shared source is left as it is.
        int expected = pack.get(1).processFilter(source.copy(Bitmap.Config.ARGB_8888, true)).getPixel(5, 5);
        assertEquals(expected, preview(screen));
    }

    @Test
    public void barsAdjustThePreviewAndSaveHandsAllThreeLevelsToTheEditor() throws Exception {
        dadhiFilterActivity screen = Robolectric.buildActivity(dadhiFilterActivity.class).setup().get();
        List<Bitmap> received = new ArrayList<>();
        screen.setSaveListener(received::add);
        // The test waits until the saturation bar exists before driving it and the other bars.
        await(() -> screen.findViewById(R.id.seekbar_saturation) != null);
        SeekBar saturation = screen.findViewById(R.id.seekbar_saturation);

        ((SeekBar) screen.findViewById(R.id.seekbar_brightness)).setProgress(150);
        // Both red and blue must rise above the source's 90 and 150.
        assertTrue(Color.red(preview(screen)) > Color.red(SRC) && Color.blue(preview(screen)) > Color.blue(SRC));
        ((SeekBar) screen.findViewById(R.id.seekbar_contrast)).setProgress(10);
        // A tap at the saturation bar's end sets it to 3.0 and releases it.
        float x = saturation.getWidth(), y = saturation.getHeight() / 2f;
        saturation.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        saturation.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Progress 30 is the value that stands for saturation 3.0, matched below by
        // SaturationSubfilter(3f).
        assertEquals(30, saturation.getProgress());
        // Save is an options-menu item, so it is clicked through the activity's menu.
        shadowOf(screen).clickMenuItem(R.id.action_save);

        // The subfilters are added in the order brightness, contrast, saturation, and the expected
        // pixel depends on that order.
        Filter all = new Filter();
        all.addSubFilter(new BrightnessSubFilter(50));
        all.addSubFilter(new ContrastSubFilter(2f));
        all.addSubFilter(new SaturationSubfilter(3f));
        int expected = all.processFilter(source.copy(Bitmap.Config.ARGB_8888, true)).getPixel(5, 5);
        assertEquals(expected, saved().getPixel(5, 5));
        assertEquals(expected, received.get(0).getPixel(5, 5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingWorkingCopyShowsInvalidAndCloses() {
        // The shared check builds the screen without its working copy and expects it to refuse.
        assertRefusesMissingCopy(dadhiFilterActivity.class);
    }
}
