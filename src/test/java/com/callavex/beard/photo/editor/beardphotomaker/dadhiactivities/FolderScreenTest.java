/*
 * Tests the saved-pictures screen under Robolectric by writing solid-colour PNGs into the folder
 * AppHelper reports, opening dadhifoldActivity on them and tapping grid items with real touch
 * events. Each picture's single colour, read back from the zoom dialog, tells which file a grid
 * position holds. The share, delete, return-to-caller and permission-rationale paths are driven
 * through the dialogs the screen shows, so the helpers rely on ShadowDialog's latest dialog being
 * the one just opened. setUp reports no network before any screen is built.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    /**
     * Indexed by file number minus one, so save can write at most three files; n above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private Application app;
    private String folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the reported network to none before any screen opens, so every test starts from the
        // same connectivity.
        Screens.network(false);
        // The tests write and check files only in this folder, and the screen's grid is expected
        // to list it.
        folder = new AppHelper(app).getAppFolderPath();
    }

    /** Saves img_1.png … img_n.png, each one solid colour. */
    private List<File> save(int n) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(folder, "img_" + (i + 1) + ".png");
            // 8x8 is enough, because zoomed reads back only pixel (0,0).
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality argument, so the exact colour survives
                // the round trip.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
        }
        return files;
    }

    private static dadhifoldActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the grid exists before the test
        // touches it.
        return Robolectric.buildActivity(dadhifoldActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.rv_saved_images);
    }

    /** A finger tap on the grid's item at the position, once the grid is laid out. */
    private static void tap(Activity screen, int position) {
        // Advancing the main looper a second lets queued layout and posted loading run; without it
        // findViewByPosition can return null and item.getLeft() would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = grid(screen);
        View item = grid.getLayoutManager().findViewByPosition(position);
        // An item's left and top are relative to the grid, which is also where the event is
        // dispatched, so this is the item's centre in the grid's coordinates.
        touch(grid, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, well under the long-press timeout,
        // so the view sees a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger tap on the zoom dialog's share button; returns what it started, if anything. */
    private static Intent tapShare(Activity screen) {
        // The event goes straight to the button, so (1,1) is relative to the button itself.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.img_share), 1, 1);
        // Idles so the click handler's posted work runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when nothing was started, which is how a share that is
        // not ready yet shows up.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The colour of the picture the zoom dialog shows. */
    private static int zoomed() {
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.imageView1);
        // Each saved picture is one colour, so the top-left pixel tells which file the dialog
        // opened.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        // The delete button only asks; clickPositive accepts the confirmation and idles the
        // looper.
        Screens.clickPositive();
    }

    private static boolean emptyViewShown(Activity screen) {
        // Needs both the placeholder visible and the grid gone, so a screen showing both does not
        // count as empty.
        return screen.findViewById(R.id.ll_nofav).getVisibility() == View.VISIBLE
                && grid(screen).getVisibility() == View.GONE;
    }

    @Test
    public void emptyFolderShowsNoDataViewAndSavedPngsFillTheGridHighestNumberFirst() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertTrue(emptyViewShown(open(new Intent())));

        save(3);
        // A fresh screen lists the folder after the three files exist.
        dadhifoldActivity screen = open(new Intent());
        assertEquals(3, grid(screen).getAdapter().getItemCount());
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            tap(screen, i);
            shown[i] = zoomed();
        }
        // Positions 0, 1, 2 show blue, green, red, that is img_3, img_2, img_1; comparing the
        // Arrays.toString forms gives a readable failure message.
        assertEquals(Arrays.toString(new int[]{Color.BLUE, Color.GREEN, Color.RED}), Arrays.toString(shown));
    }

    @Test
    public void tapWritesShareFileShareSendsProviderUriAndDeletingTheLastShowsNoDataView() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        List<File> files = save(2);
        dadhifoldActivity screen = open(new Intent());
        // The share file the screen is expected to write in the cache before sharing can work.
        File share = new File(app.getCacheDir(), "images/share.jpg");
        tap(screen, 0);
        assertNull(tapShare(screen)); // before the picture is in the share file
        await(share::isFile);

        // Share acts only once its button is enabled, so the file existing is not enough to go on.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_share).isEnabled());
        Intent chooser = tapShare(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the stream is read from that
        // inner intent.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content URI under the package's provider authority, not a file URI.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());

        // The dialog still shows position 0, which is img_2 because the highest number comes
        // first, so files.get(1) is the one deleted.
        confirmDelete();
        assertFalse(files.get(1).exists());
        assertEquals(1, grid(screen).getAdapter().getItemCount());
        assertFalse(emptyViewShown(screen));
        // Only img_1 is left, now at position 0.
        tap(screen, 0);
        confirmDelete();
        assertFalse(files.get(0).exists());
        assertTrue(emptyViewShown(screen));

        // A picture that does not decode never gets into the share file, so the last one is not shared for it.
        Files.write(new File(folder, "img_1.png").toPath(), "not a picture".getBytes());
        // Opened fresh so the grid lists the rewritten, unreadable img_1.png.
        dadhifoldActivity again = open(new Intent());
        tap(again, 0);
        // Gives the screen a second to try writing the share file before share is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(tapShare(again));
    }

    @Test
    public void postStartReturnsTheTappedPath() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        File only = save(1).get(0);
        // With the from extra set to Post, a tap hands the file's path back to the caller and
        // finishes.
        dadhifoldActivity screen = open(new Intent().putExtra("from", "Post"));
        tap(screen, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(only.getPath(), shadowOf(screen).getResultIntent().getStringExtra("filePath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedPermissionShowsRationaleAndReturnFromSettingsLoadsTheGrid() throws Exception {
        // No permissions are granted, so the screen's Dexter request is its next started activity,
        // which refuseStorage answers.
        dadhifoldActivity screen = Robolectric.buildActivity(dadhifoldActivity.class).setup().get();
        Screens.refuseStorage(screen);
        Screens.grantFromRationale(screen);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        save(1);
        // The result code does not matter here: the return from settings alone makes the screen
        // load the grid now that access exists.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, grid(screen).getAdapter().getItemCount());

        // save(2) rewrites img_1 and adds img_2; a second return reloads again, so reloading
        // happens on each return and not only the first.
        save(2);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid(screen).getAdapter().getItemCount());
    }
}
