/*
 * Tests the focus-blur screen. The sharp source stays sharp inside a circle or square focus while
 * the blurred picture shows around it, and the focus follows a touch. Done saves a source-sized
 * picture and hands it to the listener, close writes the editor's pendingBitmap, and a missing
 * working copy shows an invalid-image message and closes. open() swaps the screen's blurred
 * bitmaps for solid blue, so a single pixel's colour tells focus from background.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.blur.BlurEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurScreenTest extends WorkingCopy {
    /**
     * Red marks the source and blue the blurred layer, so any pixel shows which of the two was
     * drawn there.
     */
    private static final int SHARP = Color.RED, BLURRED = Color.BLUE;

    @Override
    int sourceColor() {
        // The source picture is solid red (SHARP), which is what the centre checks expect.
        return SHARP;
    }

    /** Opens the screen, waits for its own blur (transparent under Robolectric) and hands the editor a blurred picture. */
    private static dadhiBlurActivity open() throws Exception {
        dadhiBlurActivity screen = Robolectric.buildActivity(dadhiBlurActivity.class).setup().get();
        // The latest dialog exists and no longer shows only after the screen has opened and closed
        // its loading dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // blurEditor is private, so reflection reaches it to replace its bitmaps.
        Field field = dadhiBlurActivity.class.getDeclaredField("blurEditor");
        field.setAccessible(true);
        // The blurred bitmap has the source's W×H size, so the saved picture keeps the source
        // size.
        Bitmap blurred = solid(BLURRED, W, H);
        ((BlurEditor) field.get(screen)).setBitmaps(false, blurred, blurred);
        return screen;
    }

    private static Bitmap shot(RelativeLayout layout) {
        // The shot has the layout's on-screen size, not the source size, so the coordinates below
        // are layout pixels.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void focusStaysSharpInCircleOrSquareAndFollowsTheTouch() throws Exception {
        dadhiBlurActivity screen = open();
        RelativeLayout layout = screen.findViewById(R.id.layout_blur);
        // d is a fifth of the shorter side. For a 500×400 layout, d is 80, and the point (w/2+d,
        // h/2+d) lies about 113 px from the centre along the diagonal. The assertions show that
        // this point falls outside the circle but inside the square.
        int w = layout.getWidth(), h = layout.getHeight(), d = Math.min(w, h) / 5;

        screen.findViewById(R.id.iv_circular).performClick();
        Bitmap circular = shot(layout);
        assertEquals(SHARP, circular.getPixel(w / 2, h / 2));
        // (w-2, h-2) stays inside the bitmap, whose last pixel is w-1, and lies well outside
        // either focus.
        assertEquals(BLURRED, circular.getPixel(w - 2, h - 2));
        assertEquals(BLURRED, circular.getPixel(w / 2 + d, h / 2 + d));

        screen.findViewById(R.id.iv_square).performClick();
        Bitmap square = shot(layout);
        assertEquals(SHARP, square.getPixel(w / 2 + d, h / 2 + d));
        assertEquals(BLURRED, square.getPixel(w - 2, h - 2));

        // A lone ACTION_DOWN at a quarter of each side moves the focus. The true result shows the
        // layout consumed the touch.
        assertTrue(layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4f, h / 4f, 0)));
        Bitmap moved = shot(layout);
        assertEquals(SHARP, moved.getPixel(w / 4, h / 4));
        // The point that was sharp in the square around the old centre is blurred once the focus
        // has moved.
        assertEquals(BLURRED, moved.getPixel(w / 2 + d, h / 2 + d));
    }

    @Test
    public void doneSavesTheFocusedPictureAtSourceSizeForTheEditor() throws Exception {
        dadhiBlurActivity screen = open();
        List<Bitmap> received = new ArrayList<>();
        screen.setResultListener(received::add);
        screen.findViewById(R.id.iv_done).performClick();
        await(() -> !received.isEmpty());
        // saved() reads back the file the screen wrote, so these checks are in source pixels
        // (W×H), not layout pixels.
        Bitmap saved = saved();
        assertEquals(W, saved.getWidth());
        assertEquals(H, saved.getHeight());
        assertEquals(SHARP, saved.getPixel(W / 2, H / 2));
        // (2, 2) is near the source's corner, far from the centred focus.
        assertEquals(BLURRED, saved.getPixel(2, 2));
        assertEquals(W, received.get(0).getWidth());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeWritesThePendingBitmapAndFinishes() throws Exception {
        dadhiBlurActivity screen = open();
        // pendingBitmap is static on the editor. Its 40×30 size differs from W×H, so the saved
        // width shows which bitmap was written.
        dadhifinal_Activity.pendingBitmap = solid(Color.GREEN, 40, 30);
        screen.findViewById(R.id.iv_close).performClick();
        await(screen::isFinishing);
        assertEquals(40, saved().getWidth());
        assertEquals(Color.GREEN, saved().getPixel(1, 1));
    }

    @Test
    public void missingWorkingCopyShowsInvalidAndCloses() throws Exception {
        // Deleting the file before the screen is built makes it open without its input.
        new File(Constants.editedImagePath).delete();
        dadhiBlurActivity screen = Robolectric.buildActivity(dadhiBlurActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.snackbar_text) != null);
        // The message is compared with the string resource rather than a literal.
        assertEquals(screen.getString(R.string.image_invalid), ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(screen.isFinishing());
    }
}
