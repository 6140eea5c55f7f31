/*
 * Tests the main editor end to end. It covers opening from an "editedFile" extra, the two tool
 * bars, text and sticker layers, saving, the results of the hue, blur and filter screens, reset,
 * and the reward lock on two header filters. Each test writes a solid blue photo and opens the
 * editor on it. The gray sourceColor differs from that blue, so a blue working copy shows the
 * editor rewrote it from the photo. Helpers read the private layerManager by reflection and drive
 * the bars and layers with raw touch events.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.EditorView;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.LayerManager;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.TextArtView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest extends WorkingCopy {
    private static final int PHOTO = Color.BLUE;
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Override
    int sourceColor() {
        return Color.GRAY;
    }

    @Before
    public void writePhoto() throws Exception {
        // Storage permissions are granted up front, so the editor's permission checks pass without
        // a prompt.
        shadowOf(app).grantPermissions(Constants.storagePermissions);
        // The emoji pack counts as downloaded, so the editor does not fetch it.
        new File(Constants.editedDirPath + Constants.emojiType).mkdirs();
        // The photo is kept in the cache folder, apart from the edited folder where the working
        // copy lives.
        photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless and ignores the quality value, so every pixel reads back as exactly
            // PHOTO.
            solid(PHOTO, W, H).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private dadhifinal_Activity open(File file) throws Exception {
        Intent intent = new Intent(app, dadhifinal_Activity.class).putExtra("editedFile", file.getPath());
        dadhifinal_Activity editor = Robolectric.buildActivity(dadhifinal_Activity.class, intent).setup().get();
        // Idling runs the work the editor posted while opening, before any assertion looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static Bitmap shown(dadhifinal_Activity editor) {
        EditorView view = editor.findViewById(R.id.photoEditorView);
        // Tests compare these bitmaps by identity (== and !=) to see when the editor has set a new
        // one.
        return ((BitmapDrawable) view.getSource().getDrawable()).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static List<View> layers(dadhifinal_Activity editor) throws Exception {
        Field field = dadhifinal_Activity.class.getDeclaredField("layerManager");
        field.setAccessible(true);
        // The live list is returned, so later adds and removes show in its size.
        return ((LayerManager) field.get(editor)).layers;
    }

    /** Taps a tool of the header or bottom bar as a finger would. */
    private static void tap(dadhifinal_Activity editor, int bar, int position) throws Exception {
        RecyclerView list = editor.findViewById(bar);
        // findViewByPosition is null until the item is laid out, so the tap waits for it.
        await(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View item = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the list, which is the frame the events dispatched to
        // the list use.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point 10 ms apart count as a click, not as a drag or a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a finger from the middle of the layer by (dx, dy); (0, 0) is a tap. */
    private static void drag(View layer, float dx, float dy) {
        // These coordinates are in the layer's own frame. A move of (40, 30) is seen later as the
        // same translation.
        float x = layer.getWidth() / 2f, y = layer.getHeight() / 2f;
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text field of the text dialog, once it shows. */
    private static EditText textDialog() throws Exception {
        // Requiring et_text makes sure the text dialog is the one matched and not some other
        // dialog that showed earlier.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_text) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.et_text);
    }

    /** Types the text in the text dialog showing, picks the colour at index color and taps Done. */
    private static void typeText(String text, int color) throws Exception {
        textDialog().setText(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.ll_colors)).getChildAt(color).performClick();
        dialog.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsThePhotoAndBothBarsAndWritesTheWorkingCopy() throws Exception {
        dadhifinal_Activity editor = open(photo);
        assertEquals(PHOTO, centre(shown(editor)));
        assertEquals(PHOTO, centre(saved()));
        assertEquals(W, saved().getWidth());
        RecyclerView header = editor.findViewById(R.id.rv_header), bottom = editor.findViewById(R.id.rv_bottom);
        // Both bars show five tools. Header position 4 is reset and bottom position 3 is save; the
        // tests tap these same positions.
        await(() -> header.getChildCount() == 5 && bottom.getChildCount() == 5);
        assertEquals(editor.getString(R.string.reset), ((TextView) header.getChildAt(4).findViewById(R.id.tv_item)).getText());
        assertEquals(editor.getString(R.string.save), ((TextView) bottom.getChildAt(3).findViewById(R.id.tv_item)).getText());
    }

    @Test
    public void aFileThatDoesNotDecodeShowsImageInvalidAndFinishes() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes are not an image, so decoding the file fails.
            out.write("not a picture".getBytes());
        }
        dadhifinal_Activity editor = open(broken);
        // Finishing is checked right after opening, while the message is awaited because it may
        // show later.
        assertTrue(editor.isFinishing());
        await(() -> shows(editor, editor.getString(R.string.image_invalid)));
    }

    @Test
    public void typedTextBecomesALayerThatEditsMovesAndRemoves() throws Exception {
        dadhifinal_Activity editor = open(photo);
        // Bottom bar position 1 opens the text dialog.
        tap(editor, R.id.rv_bottom, 1);
        typeText("Hi", 2);
        assertEquals(1, layers(editor).size());
        TextArtView layer = (TextArtView) layers(editor).get(0);
        TextView text = layer.findViewById(R.id.tv_text);
        assertEquals("Hi", text.getText().toString());
        // The expected colour is taken from the same resource array the dialog uses, not written
        // as a number.
        int red = app.getResources().getIntArray(R.array.text_colors)[2];
        assertEquals(red, text.getCurrentTextColor());

        // A TextArtView's first click selects it and a click while selected calls onEdit, so two
        // taps reach the edit dialog.
        drag(layer, 0, 0); // selects it
        drag(layer, 0, 0); // asks to edit it: the dialog comes back filled in
        assertEquals("Hi", textDialog().getText().toString());
        typeText("Bye", 4);
        // The layer keeps its TextView and is updated in place, so the reference held from before
        // shows the new text.
        assertEquals("Bye", text.getText().toString());
        assertEquals(app.getResources().getIntArray(R.array.text_colors)[4], text.getCurrentTextColor());

        // The taps before this did not move the layer, so the translation it ends with equals the
        // drag offset.
        drag(layer, 40, 30);
        assertEquals(40f, layer.getTranslationX(), 0.01f);
        assertEquals(30f, layer.getTranslationY(), 0.01f);

        // Close removes the view from its parent and reports onRemoved, which takes it out of the
        // editor's layer list.
        layer.findViewById(R.id.iv_close).performClick();
        assertEquals(0, layers(editor).size());
        assertNull(layer.getParent());
    }

    @Test
    public void saveWritesTheLayersIntoANewPngAndRemovingAStickerDropsIt() throws Exception {
        dadhifinal_Activity editor = open(photo);
        // The sticker sheet's callback is called directly with a 60×60 green bitmap.
        editor.onStickerSelected(solid(Color.GREEN, 60, 60));
        assertEquals(1, layers(editor).size());
        View sticker = layers(editor).get(0);

        tap(editor, R.id.rv_bottom, 3);
        await(() -> shows(editor, editor.getString(R.string.image_saved_successfully)));
        // Exactly one PNG in the app folder shows that a single save wrote a single file.
        File[] saved = new File(new AppHelper(app).getAppFolderPath()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.GREEN, centre(png));
        // A point 100 px below the centre lies outside the 60 px sticker and shows the photo.
        assertEquals(PHOTO, png.getPixel(png.getWidth() / 2, png.getHeight() / 2 + 100));

        // The sticker is tapped before its close icon is pressed, as a user would do.
        sticker.performClick();
        sticker.findViewById(R.id.iv_close).performClick();
        assertEquals(0, layers(editor).size());
        assertNull(sticker.getParent());
    }

    @Test
    public void eachToolScreensResultReplacesThePhotoAndBecomesTheWorkingCopy() throws Exception {
        dadhifinal_Activity editor = open(photo);
        // These static callbacks are set once the editor has opened. Calling them directly stands
        // in for the hue, blur and filter screens returning.
        dadhiHueActivity.resultCallback.onResult(solid(Color.RED, W, H));
        assertEquals(Color.RED, centre(shown(editor)));
        assertEquals(Color.RED, centre(saved()));
        dadhiBlurActivity.resultListener.onBitmapReady(solid(Color.YELLOW, W, H));
        assertEquals(Color.YELLOW, centre(shown(editor)));
        assertEquals(Color.YELLOW, centre(saved()));
        dadhiFilterActivity.saveListener.onImageSaved(solid(Color.CYAN, W, H));
        assertEquals(Color.CYAN, centre(shown(editor)));
        assertEquals(Color.CYAN, centre(saved()));
    }

    @Test
    public void resetBringsTheOriginalPhotoBack() throws Exception {
        dadhifinal_Activity editor = open(photo);
        // Changing the photo first gives reset something to undo.
        editor.onResult(solid(Color.RED, W, H));
        tap(editor, R.id.rv_header, 4);
        assertEquals(PHOTO, centre(shown(editor)));
        assertEquals(PHOTO, centre(saved()));
        await(() -> shows(editor, editor.getString(R.string.image_reset_successfully)));
    }

    /** Yes to saving first: the capture, sticker and all, shows, then the filter's result of it. */
    private static void filterAppliedToTheSavedCapture(dadhifinal_Activity editor) throws Exception {
        // Yes to the save-first prompt first shows the capture, whose centre is the green sticker.
        // A different bitmap object then marks the filter's result.
        Screens.clickPositive();
        Bitmap captured = shown(editor);
        assertEquals(Color.GREEN, centre(captured));
        await(() -> shown(editor) != captured);
        assertEquals(Color.GREEN, centre(shown(editor)));
    }

    @Test
    public void oilPaintIsLockedUntilTheRewardThenAppliedAndWithAStickerBothFiltersApplyToTheSavedCapture() throws Exception {
        dadhifinal_Activity editor = open(photo);
        Bitmap before = shown(editor);
        // Header position 1 is locked until rewarded. The same bitmap object still showing proves
        // the tap changed nothing.
        tap(editor, R.id.rv_header, 1);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(editor.getString(R.string.filter_locked_title), title.getText().toString());
        assertTrue(before == shown(editor));

        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(editor);
        // With the network on and a video loaded, yes on the lock dialog plays it, which leaves
        // the video no longer loaded.
        Screens.network(true);
        video.setLoadedForTest(true);
        Screens.clickPositive();
        assertTrue(!video.isLoaded());
        video.rewardForTest(null);
        // The reward is recorded as "true" under oilFilterName, used both as the preferences file
        // name and as the key.
        assertEquals("true", editor.getSharedPreferences(Constants.oilFilterName, Context.MODE_PRIVATE)
                .getString(Constants.oilFilterName, ""));
        await(() -> shown(editor) != before);
        assertEquals(PHOTO, centre(shown(editor)));

        // With a layer on the photo, both the already-unlocked filter and header position 2, after
        // its own reward, ask to save first.
        editor.onStickerSelected(solid(Color.GREEN, 60, 60));
        tap(editor, R.id.rv_header, 1);
        filterAppliedToTheSavedCapture(editor);
        tap(editor, R.id.rv_header, 2);
        video.setLoadedForTest(true);
        Screens.clickPositive();
        video.rewardForTest(null);
        filterAppliedToTheSavedCapture(editor);
    }
}
