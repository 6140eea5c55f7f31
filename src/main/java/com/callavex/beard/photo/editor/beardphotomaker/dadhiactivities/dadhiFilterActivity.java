/*
 * Shows the edited image with one tab of preset filters and one tab of brightness, contrast and
 * saturation sliders, and saves the result as a PNG. Three bitmaps hold the state: originalBitmap
 * is the decoded image, adjustedBitmap is the original with the chosen filter, and previewBitmap
 * is the current result. Choosing a filter rebuilds adjustedBitmap and previewBitmap and resets
 * the slider levels. While a slider moves, one sub-filter is drawn over a copy of previewBitmap;
 * on release, previewBitmap is rebuilt from adjustedBitmap with all three levels. Save writes
 * previewBitmap and passes it to the static saveListener, while back and home write
 * dadhifinal_Activity.pendingBitmap instead.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.FragmentTabAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.fragments.EditImageFragment;
import com.callavex.beard.photo.editor.beardphotomaker.fragments.FiltersFragment;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ImageSaveListener;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class dadhiFilterActivity extends AppCompatActivity implements FiltersFragment.FilterListener,
        EditImageFragment.EditImageListener {

    /**
     * Static, so one listener set through setSaveListener is shared by every instance;
     * saveAndFinish calls it only when it is set.
     */
    static ImageSaveListener saveListener;
    private AppHelper uiHelper;

    static {
        // Loads the native library used by the photo filter processors, once when the class is
        // first used and before any Filter can run.
        System.loadLibrary("NativeImageProcessor");
    }

    ImageView previewImage;
    FiltersFragment filtersFragment;
    EditImageFragment editFragment;
    /**
     * Neutral starting levels: brightness 0 with contrast and saturation at 1.0 leave the image as
     * it is, and resetAdjustments restores these values.
     */
    int brightnessLevel = 0;
    float saturationLevel = 1.0f;
    float contrastLevel = 1.0f;
    Bitmap originalBitmap;
    Bitmap adjustedBitmap;
    Bitmap previewBitmap;
    TabLayout tabLayout;
    ViewPager viewPager;

    View snackbarAnchor;

    @Override
    public void onContrastChanged(float contrast) {

        contrastLevel = contrast;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        // Works on a fresh copy, so previewBitmap stays intact as the base for later moves. Only
        // the contrast change is drawn here; the combined result is built in onTrackingStopped.
        Bitmap bm = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(myFilter.processFilter(bm));
    }

    @Override
    public void onSaturationChanged(float saturation) {

        saturationLevel = saturation;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        // As with contrast, only saturation is drawn, over a copy of previewBitmap.
        Bitmap bm = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(myFilter.processFilter(bm));
    }

    @Override
    public void onFilterApplied(Filter filter) {

        // Choosing a filter drops the slider levels so they are not carried over onto the new
        // filter's output.
        resetAdjustments();
        // Each filter starts from the untouched original, so picking filter A and then filter B
        // gives B alone, not A plus B.
        adjustedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(filter.processFilter(adjustedBitmap));
        // previewBitmap is copied from adjustedBitmap after the filter has run on it, which gives
        // the slider callbacks their new base.
        previewBitmap = adjustedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setSaveListener(ImageSaveListener saveListener) {
        dadhiFilterActivity.saveListener = saveListener;
    }

    @Override
    public void onBrightnessChanged(int brightness) {

        brightnessLevel = brightness;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        // As with contrast, only brightness is drawn, over a copy of previewBitmap.
        Bitmap bm = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(myFilter.processFilter(bm));
    }

    @Override
    public void onTrackingStarted() {

    }

    @Override
    public void onBackPressed() {
        // Show loading dialog
        uiHelper.showLoading(getString(R.string.please_wait));
        // Saves the bitmap held by dadhifinal_Activity, not this screen's preview, under the
        // edited file name. When nothing is pending, nothing is written, and the screen still
        // closes.
        if (dadhifinal_Activity.pendingBitmap != null) {
            try {
                String photoName = Constants.editedFileName + ".png";
                String folder = uiHelper.getPicturesPath();
                File saveFile = new File(folder, photoName);
                saveFile.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                dadhifinal_Activity.pendingBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                // write the bytes in file
                FileOutputStream fos;
                fos = new FileOutputStream(saveFile);
                fos.write(bitmapdata);

                fos.flush();
                fos.close();
            } catch (IOException e) {
                // On a write error the toast is shown, but the screen still closes below.
                uiHelper.dismissDialog();
                uiHelper.showToast(getString(R.string.image_saving_failed));
            }
        }
        uiHelper.dismissDialog();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadhiactivity_filter);
        //get ui helper
        uiHelper = new AppHelper(this);
        uiHelper.logModuleName("Filter Activity");

        previewImage = findViewById(R.id.image_preview);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail at once; that exception is not caught
        // here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));
        // Load the edited image.
        String pathname = Constants.editedImagePath;
        File myFile = new File(pathname);
        String sdCardPath = myFile.getPath();
        try {
            // Tabs are set up only after a successful decode; an empty path or an unreadable file
            // shows a message and finishes instead.
            if (!sdCardPath.isEmpty()) {
                originalBitmap = BitmapFactory.decodeFile(sdCardPath);

                if (originalBitmap != null) {
                    setSourceBitmap(originalBitmap);
                    setupTabs(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    if (snackbarAnchor == null) {
                        uiHelper.showToast(getString(R.string.image_invalid));
                    } else {
                        uiHelper.showSnackbar(snackbarAnchor, getString(R.string.image_invalid));
                    }
                    finish();
                }
            } else {
                if (snackbarAnchor == null) {
                    uiHelper.showToast(getString(R.string.image_invalid));
                } else {
                    uiHelper.showSnackbar(snackbarAnchor, getString(R.string.image_invalid));
                }
                finish();
            }
        } catch (Exception e) {
            // Any exception while loading the image or building the tabs closes the screen without
            // a message.
            finish();
        }
    }

    private void setSourceBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        // Separate mutable copies keep originalBitmap unchanged for later filter choices.
        adjustedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        previewImage.setImageBitmap(this.originalBitmap);
    }

    private void resetAdjustments() {
        // Reset all adjustments to normal.
        if (editFragment != null) {
            // editFragment is null until setupTabs runs, so the slider reset is skipped before
            // then.
            editFragment.resetSliders();
        }
        brightnessLevel = 0;
        saturationLevel = 1.0f;
        contrastLevel = 1.0f;
    }


    private void setupTabs(ViewPager viewPager) {
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        filtersFragment = new FiltersFragment();
        filtersFragment.setFilterListener(dadhiFilterActivity.this);
        editFragment = new EditImageFragment();
        editFragment.setEditListener(dadhiFilterActivity.this);

        tabAdapter.addFragment(filtersFragment, getString(R.string.tab_filters));
        tabAdapter.addFragment(editFragment, getString(R.string.tab_edit));

        viewPager.setAdapter(tabAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_save) {
            // On an I/O error, saveAndFinish shows a toast and does not finish, so the user stays
            // on the screen.
            saveAndFinish();
            return true;

        } else if (item.getItemId() == android.R.id.home) {
            // Show loading dialog
            uiHelper.showLoading(getString(R.string.please_wait));

            // Home repeats the back-press save of the pending bitmap and then finishes; the event
            // is still passed to super afterwards.
            if (dadhifinal_Activity.pendingBitmap != null) {
                try {
                    String photoName = Constants.editedFileName + ".png";
                    String folder = uiHelper.getPicturesPath();
                    File saveFile = new File(folder, photoName);
                    saveFile.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    dadhifinal_Activity.pendingBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    // write the bytes in file
                    FileOutputStream fos;
                    fos = new FileOutputStream(saveFile);
                    fos.write(bitmapdata);

                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    uiHelper.dismissDialog();
                    uiHelper.showToast(getString(R.string.image_saving_failed));
                }
            }

            uiHelper.dismissDialog();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAndFinish() {
        // Saves the bitmap left by the last slider release or filter choice.
        if (previewBitmap != null) {
            try {
                String photoName = Constants.editedFileName + ".png";
                String folder = uiHelper.getPicturesPath();
                File saveFile = new File(folder, photoName);
                String path = saveFile.getPath();

                saveFile.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                previewBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos;
                fos = new FileOutputStream(saveFile);
                fos.write(bitmapdata);

                fos.flush();
                fos.close();

                // Only a non-empty save path passes previewBitmap to saveListener and closes the
                // screen.
                if (!path.equalsIgnoreCase("")) {
                    if (saveListener != null) {
                        saveListener.onImageSaved(previewBitmap);
                    }
                    finish();
                }
            } catch (IOException ignored) {
                uiHelper.showToast(getString(R.string.image_saving_failed));
            }

        }
    }

    @Override
    public void onTrackingStopped() {

        // Update the preview bitmap
        Bitmap bm = adjustedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Rebuilds from adjustedBitmap with all three levels, so moving brightness to 20 and then
        // contrast to 1.3 gives the filtered image plus brightness 20, contrast 1.3 and saturation
        // 1.0. The result replaces previewBitmap, which save writes and the next slider move
        // starts from.
        Filter myFilter = new Filter();

        myFilter.addSubFilter(new BrightnessSubFilter(brightnessLevel));
        myFilter.addSubFilter(new ContrastSubFilter(contrastLevel));
        myFilter.addSubFilter(new SaturationSubfilter(saturationLevel));

        previewBitmap = myFilter.processFilter(bm);


    }


}
