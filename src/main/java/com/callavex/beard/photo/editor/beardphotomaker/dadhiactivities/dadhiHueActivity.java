/*
 * Shows the image stored at Constants.editedImagePath through a GPU hue filter whose hue follows a
 * seek bar. On apply, it writes the filtered bitmap as a PNG named Constants.editedFileName under
 * the pictures path. The write runs on an RxJava io thread and reports back on the main thread,
 * where the bitmap goes to the static resultCallback before the activity finishes. Back press
 * instead writes dadhifinal_Activity.pendingBitmap to that same file on the main thread and
 * closes. The CompositeDisposable ties the save subscription to the activity's lifetime.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.callbacks.ActivityCallback;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class dadhiHueActivity extends AppCompatActivity {
    AppCompatSeekBar cursorSeekBar;
    private GPUImageView gpuImageView;
    private AppHelper utils;
    /**
     * Static, so a callback set through setResultCallback on any instance is the one every
     * instance delivers to.
     */
    static ActivityCallback resultCallback;
    /**
     * Holds the save subscription so onDestroy can cancel a save that is still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    View snackbarAnchor;
    ImageView applyButton;

    /**
     * Runs on the main thread. A non-null, unrecycled bitmap is passed to resultCallback (if set)
     * and the screen closes. An error only hides the loading dialog and shows a toast, leaving the
     * screen open for another try.
     */
    private DisposableObserver<Bitmap> createSaveObserver() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                utils.dismissDialog();
                // A null or recycled bitmap still dismisses the dialog but leaves the activity
                // open.
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (resultCallback != null) {
                        resultCallback.onResult(bitmap);
                    }
                    finish();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                utils.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }
        };
    }

    /**
     * Emits one true value and maps it through saveBitmapToFile, so the file write happens on the
     * scheduler chosen by subscribeOn. RxJava 3 rejects a null from map, so when saveBitmapToFile
     * returns null the stream ends in onError instead of onNext.
     */
    private Observable<Bitmap> buildSaveObservable(final Bitmap bitmap) {
        return Observable.just(true).map(saveNeeded -> saveBitmapToFile(bitmap, saveNeeded));
    }

    /**
     * Returns the same bitmap on success. It returns null for a null input or for any Exception or
     * OutOfMemoryError during the write, and that null becomes onError upstream.
     */
    private Bitmap saveBitmapToFile(Bitmap bitmap, Boolean saveNeeded) {
        Bitmap savedBitmap = null;
        if (bitmap != null) {
            try {
                String name = utils.getPicturesPath();
                File imageFile = new File(name, Constants.editedFileName+ ".png");
                // createNewFile does nothing when the file already exists; the FileOutputStream
                // below then overwrites its contents.
                imageFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; the whole image is encoded
                // into memory before the file is opened.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] imageData = bytes.toByteArray();
                FileOutputStream output = new FileOutputStream(imageFile);
                output.write(imageData);
                output.flush();
                output.close();
                savedBitmap = bitmap;
            } catch (Exception | OutOfMemoryError ignored) {

            }
        }
        return savedBitmap;
    }

    /**
     * Takes the bitmap from GPUImage with the current hue filter baked in and hands it to the
     * background save.
     */
    private void onApplyClicked(View v) {
        if (gpuImageView != null) {
            utils.showLoading(getString(R.string.please_wait));
            applyFilterAndSave(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
        }
    }

    private void applyFilterAndSave(Bitmap bitmap) {
        utils.showLoading(getString(R.string.please_wait));
        DisposableObserver<Bitmap> saveObserver = createSaveObserver();
        buildSaveObservable(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveObserver);

        // Added so onDestroy's dispose() also cancels this save; CompositeDisposable disposes
        // anything added after it has itself been disposed.
        disposables.add(saveObserver);
    }
    /**
     * Linear map of a 0–100 progress onto [min, max]: with min 0 and max 360, progress 50 gives
     * 50*360/100 + 0 = 180, progress 0 gives 0 and 100 gives 360. The multiplication is done in
     * float, so no integer truncation occurs.
     */
    protected float mapProgress(int progress, float min, float max) {
        float range = max - min;
        return ((progress * range) / 100) + min;
    }

    public void setResultCallback(ActivityCallback callback) {
        resultCallback = callback;
    }

    @SuppressLint("WrongThread")
    @Override
    public void onBackPressed() {
        utils.showLoading(getString(R.string.please_wait));
        if (dadhifinal_Activity.pendingBitmap != null) {

            try {
                String name = utils.getPicturesPath();
                File imageFile = new File(name, Constants.editedFileName + ".png");
                imageFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG ignores the quality value, so 0 still gives a lossless file with the same
                // name the apply path writes.
                dadhifinal_Activity.pendingBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] imageData = bytes.toByteArray();
                FileOutputStream output = new FileOutputStream(imageFile);
                output.write(imageData);
                output.flush();
                output.close();
            } catch (IOException ignored) {
                utils.dismissDialog();
                utils.showToast(getString(R.string.image_saving_failed));
            }

        }
        utils.dismissDialog();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadhiactivity_hue);

        utils = new AppHelper(this);
        utils.logModuleName("Hue Activity");



        gpuImageView = findViewById(R.id.gpuImageView);
        applyButton = findViewById(R.id.iv_apply);
        cursorSeekBar = findViewById(R.id.seekBar_cursor);

        // File.getPath() normalizes the stored path; an empty path stays empty and takes the else
        // branch.
        String imgPath = new File(Constants.editedImagePath).getPath();
        if (!imgPath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null)
                gpuImageView.setImage(bitmap);
            else {
                // Image cannot be decoded
                if (snackbarAnchor == null)
                    utils.showToast(getString(R.string.image_invalid));
                else
                    utils.showSnackbar(snackbarAnchor, getString(R.string.image_invalid));
                // finish() only schedules the close, so the listener and filter setup below still
                // run on this instance.
                finish();
            }
        } else {
            // Image path is empty, finish
            if (snackbarAnchor == null)
                utils.showToast(getString(R.string.image_invalid));
            else
                utils.showSnackbar(snackbarAnchor, getString(R.string.image_invalid));
            finish();
        }

        applyButton.setOnClickListener(v -> {
            onApplyClicked(v);
        });

        // Progress 50 maps to hue 180, the same value the initial filter gets, so the bar and the
        // preview agree from the start.
        cursorSeekBar.setProgress(50);
        GPUImageHueFilter filter = new GPUImageHueFilter();
        filter.setHue(mapProgress(50, 0f, 360f));
        gpuImageView.setFilter(filter);
        gpuImageView.requestRender();

        cursorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A fresh filter per change; setFilter swaps it in and requestRender redraws the
                // preview with the new hue.
                GPUImageHueFilter filterHue = new GPUImageHueFilter();
                filterHue.setHue(mapProgress(progress, 0f, 360f));
                gpuImageView.setFilter(filterHue);
                gpuImageView.requestRender();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops delivery of a pending save result to this destroyed activity.
        disposables.dispose();
    }
}
