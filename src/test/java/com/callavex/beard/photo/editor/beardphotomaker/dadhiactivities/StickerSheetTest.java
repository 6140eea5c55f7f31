/*
 * Tests the editor's sticker sheet and the emoji asset pack against a local AppServer in a
 * temporary directory, with the server URL also written to preferences so the app asks that
 * server. Stickers are PNGs under Constants.editedDirPath plus Constants.emojiType; when that
 * folder has none, the sheet is expected to take the server's list, or when offline to unpack
 * emoji.zip from editedDirPath. The helpers open the sheet with a real tap on the bottom bar, find
 * the showing StickerDialog among the editor's fragments, and find each tab's grid by the type of
 * its adapter.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.fragments.StickerDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import server.AppServer;

/** The sticker sheet opened from the editor's bottom bar (stickers and emoji), and the asset pack. */
@RunWith(RobolectricTestRunner.class)
public class StickerSheetTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File serverDir, emoji;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        serverDir = Files.createTempDirectory("server").toFile();
        server = AppServer.start(serverDir, 0);
        Constants.baseUrl = server.baseUrl();
        // Stored without baseUrl's last character, the same form StartScreenTest sees the app
        // store; commit writes at once, so the value is in place before any editor starts.
        ctx.getSharedPreferences(Constants.appUrlPrefKey, 0).edit()
                .putString("BeardPhotoEditor", server.baseUrl().substring(0, server.baseUrl().length() - 1)).commit();
        // The sticker folder the sheet lists; each test creates or fills it to choose which source
        // the sheet uses.
        emoji = new File(Constants.editedDirPath + Constants.emojiType);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void png(File file, int color) throws Exception {
        // Creates missing parents, so the sticker folder or the server folder can be written into
        // before it exists.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private dadhifinal_Activity editor() throws Exception {
        // Each call writes a grey PNG and opens a new editor on its path, so one test can start
        // the editor more than once.
        File photo = new File(ctx.getCacheDir(), "photo.png");
        png(photo, Color.GRAY);
        return Robolectric.buildActivity(dadhifinal_Activity.class,
                new Intent(ctx, dadhifinal_Activity.class).putExtra("editedFile", photo.getPath())).setup().get();
    }

    /** Taps the bottom bar's Sticker item and waits for the sheet. */
    private static StickerDialog openSheet(dadhifinal_Activity editor) throws Exception {
        RecyclerView bar = editor.findViewById(R.id.rv_bottom);
        // The bar fills after setup; waiting keeps getChildAt(0) from being null.
        await(() -> bar.getChildCount() > 0);
        View item = bar.getChildAt(0);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at the item's centre, in the bar's coordinates, so the bar's
        // touch handling sees a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The dialog fragment may show after the tap returns, so the test waits until sheet finds
        // it showing.
        await(() -> sheet(editor) != null);
        return sheet(editor);
    }

    private static StickerDialog sheet(dadhifinal_Activity editor) {
        // Only a StickerDialog whose dialog is showing counts, so a dismissed one still in the
        // fragment list is skipped.
        for (Fragment f : editor.getSupportFragmentManager().getFragments())
            if (f instanceof StickerDialog && ((StickerDialog) f).getDialog() != null && ((StickerDialog) f).getDialog().isShowing())
                return (StickerDialog) f;
        return null;
    }

    /** The sheet's grid whose adapter is of that type, once it has one. */
    private static RecyclerView grid(StickerDialog sheet, Class<?> adapter) {
        ViewPager pager = sheet.getDialog().findViewById(R.id.bottom_sheet_viewpager);
        // Only pages the pager has created are its children, so a tab's grid may be missing until
        // its page exists.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page is expected to hold an rvEmoji grid; the adapter type tells the sticker
            // page from the emoji page.
            RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rvEmoji);
            if (adapter.isInstance(rv.getAdapter()))
                return rv;
        }
        return null;
    }

    private static int count(StickerDialog sheet, Class<?> adapter) {
        RecyclerView rv = grid(sheet, adapter);
        // -1 means no grid of that type, which keeps it apart from a grid with zero items.
        return rv == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Depth-first, parents before children; returns the first view that passes the test, or null.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static int png(File folder) {
        String[] names = folder.list((d, n) -> n.endsWith(".png"));
        // folder.list gives null for a folder that does not exist, which counts as zero.
        return names == null ? 0 : names.length;
    }

    @Test
    public void stickersOnDiskAreListedAndATapAddsAClipArtLayerAndAnEmojiTapAnEmojiLayer() throws Exception {
        png(new File(emoji, "s_1.png"), Color.RED);
        png(new File(emoji, "s_2.png"), Color.GREEN);
        dadhifinal_Activity editor = editor();
        StickerDialog sheet = openSheet(editor);
        // Two PNGs on disk give two items without any server files.
        assertEquals(2, count(sheet, StickerDialog.StickerAdapter.class));

        // Waits until both item views are laid out, so getChildAt(0) is a real item.
        await(() -> grid(sheet, StickerDialog.StickerAdapter.class).getChildCount() == 2);
        grid(sheet, StickerDialog.StickerAdapter.class).getChildAt(0).performClick();
        await(() -> sheet(editor) == null);
        assertEquals(1, editor.clipArts.size());
        ImageView picture = editor.clipArts.get(0).findViewById(R.id.iv_clipart);
        // Item 0 is s_1.png: the red pixel shows the clip-art layer got the first file.
        assertEquals(Color.RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4));

        StickerDialog emojiSheet = openSheet(editor);
        ((TabLayout) emojiSheet.getDialog().findViewById(R.id.bottom_sheet_tabs)).getTabAt(1).select();
        // Tab 1 is selected on the line above; its page's emoji grid may need a moment to fill.
        await(() -> grid(emojiSheet, StickerDialog.EmojiAdapter.class).getChildCount() > 0);
        grid(emojiSheet, StickerDialog.EmojiAdapter.class).getChildAt(0).performClick();
        await(() -> sheet(editor) == null);
        // The text expected in the layer the first emoji item adds to the photo editor view.
        String smile = new String(Character.toChars(0x1F600));
        assertNotNull(find(editor.findViewById(R.id.photoEditorView),
                v -> v instanceof TextView && smile.contentEquals(((TextView) v).getText())));
    }

    @Test
    public void withNoneOnDiskTheServersListFillsTheGrid() throws Exception {
        // An existing but empty sticker folder makes the sheet turn to the server, whose three e_
        // files make up the list.
        emoji.mkdirs();
        for (int i = 1; i <= 3; i++)
            png(new File(serverDir, "e_" + i + ".png"), Color.BLUE);
        StickerDialog sheet = openSheet(editor());
        await(() -> count(sheet, StickerDialog.StickerAdapter.class) == 3);
    }

    @Test
    public void offlineTheZipIsUnpackedAndListedElseNoInternetAndAZipWithoutStickersLeavesTheGridEmpty() throws Exception {
        emoji.mkdirs();
        // An inactive default network makes the app see the device as offline.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        dadhifinal_Activity editor = editor();
        StickerDialog sheet = openSheet(editor);
        String noInternet = ctx.getString(R.string.no_internet);
        await(() -> find(sheet.getDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && noInternet.contentEquals(((TextView) v).getText())) != null);
        // Offline with no zip, no sticker grid appears at all.
        assertEquals(-1, count(sheet, StickerDialog.StickerAdapter.class));
        sheet.dismiss();
        await(() -> sheet(editor) == null);

        // A zip whose only entry is not a PNG: the sheet still gets no sticker grid.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Constants.editedDirPath + "emoji.zip"))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("no stickers".getBytes());
        }
        StickerDialog none = openSheet(editor);
        assertEquals(-1, count(none, StickerDialog.StickerAdapter.class));
        none.dismiss();
        await(() -> sheet(editor) == null);

        // Overwrites emoji.zip with two PNG entries named by file name only.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Constants.editedDirPath + "emoji.zip"))) {
            for (int i = 1; i <= 2; i++) {
                File entry = new File(ctx.getCacheDir(), "z_" + i + ".png");
                png(entry, Color.YELLOW);
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
            }
        }
        StickerDialog offline = openSheet(editor);
        await(() -> count(offline, StickerDialog.StickerAdapter.class) == 2);
        // Both entries now sit as PNGs in the sticker folder.
        assertEquals(2, png(emoji));
    }

    @Test
    public void firstStartDownloadsThePackOnceAndAFailedAnswerWritesNothing() throws Exception {
        // Gives the data directory 100000 blocks, all free and available, so a free-space query on
        // it sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File zip = new File(Constants.editedDirPath + "emoji.zip");
        // The server folder is still empty, so this start's download can only fail.
        editor();
        // A fixed 25 rounds of 20 ms instead of await, because the expected outcome is that
        // nothing appears.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A failed answer leaves neither the zip nor the sticker folder behind.
        assertFalse(zip.exists() || emoji.exists());

        png(new File(serverDir, "p_1.png"), Color.RED);
        png(new File(serverDir, "p_2.png"), Color.BLUE);
        // Another start, now with two PNGs on the server, downloads and unpacks the pack.
        editor();
        await(() -> png(emoji) == 2);
        // Extra time after the unpack before the zip itself is read.
        Thread.sleep(300);
        try (ZipFile pack = new ZipFile(zip)) {
            assertEquals(2, pack.size());
        }
        // The unpacked bytes equal the server's file, so entries arrive unchanged.
        assertArrayEquals(Files.readAllBytes(new File(serverDir, "p_2.png").toPath()),
                Files.readAllBytes(new File(emoji, "p_2.png").toPath()));
    }
}
