/*
 * Before every test, writes a 200×150 solid bitmap in the subclass's sourceColor() to
 * Constants.editedImagePath as a PNG and keeps that bitmap in source. A test can call saved() to
 * decode the same path back and compare it with what a screen left there. assertRefusesMissingCopy
 * deletes the file the @Before step wrote, launches the screen, and expects the image_invalid
 * toast and the screen finishing.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The tool screens' common start: the editor's working copy edited.png in the app's Pictures dir. */
abstract class WorkingCopy {
    static final int W = 200, H = 150;
    Bitmap source;

    @Before
    public void writeWorkingCopy() throws Exception {
        // Cleared first because a static field keeps its value from one test to the next.
        dadhifinal_Activity.pendingBitmap = null;
        source = solid(sourceColor(), W, H);
        try (FileOutputStream out = new FileOutputStream(Constants.editedImagePath)) {
            // PNG is lossless and ignores the quality argument.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    abstract int sourceColor();

    static Bitmap solid(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap saved() {
        return BitmapFactory.decodeFile(Constants.editedImagePath);
    }

    /** Without the working copy, the screen toasts image_invalid and closes. */
    static void assertRefusesMissingCopy(Class<? extends Activity> screenClass) {
        new File(Constants.editedImagePath).delete();
        // setup() drives the activity through create, start and resume, so the refusal must happen
        // during those steps for the checks below to see it.
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        assertEquals(screen.getString(R.string.image_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
