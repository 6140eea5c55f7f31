/*
 * Lets the user blur a photo loaded from Constants.editedImagePath, pick a circular or square
 * focus shape and a blur strength, then save the result. onCreate decodes the image and sets it as
 * the layout background. The posted setupViews builds the BlurEditor, attaches the listeners and
 * starts the first blur. Blurring, closing and saving each run as a one-item Observable on the io
 * scheduler and report back on the main thread to a DisposableObserver kept in its own
 * CompositeDisposable. The shape flags and blurRadius are shared between the click handlers and
 * the blur observer, which re-applies the chosen mode after each blur.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.blur.BlurEditor;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.BitmapCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class dadhiBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so a listener set through setResultListener is shared by every instance and outlives
     * the activity; saveObserver passes the saved bitmap to it only when it is not null.
     */
    public static BitmapCallback resultListener;
    /**
     * One holder per kind of work (save, close, blur). Each started observer is added to its
     * holder, and all three are disposed of in onDestroy.
     */
    private final CompositeDisposable saveSubscriptions = new CompositeDisposable();
    private final CompositeDisposable closeSubscriptions = new CompositeDisposable();
    private final CompositeDisposable blurSubscriptions = new CompositeDisposable();
    private RelativeLayout blurLayout;
    private ImageView closeButton;
    private ImageView doneButton;
    private ImageView squareButton;
    private ImageView circularButton;
    private BlurEditor blurEditor;
    private Bitmap sourceBitmap;
    private AppHelper uiHelper;
    private TextView circularLabel, squareLabel;
    /**
     * These flags choose the editor mode after each blur: isOriginal gives MODE_ORIGINAL,
     * circularSelected MODE_CIRCULAR and squareSelected MODE_SQUARE. Circular is the default,
     * matching the highlight set in setupViews.
     */
    private boolean circularSelected = true;
    private boolean squareSelected;
    private boolean isOriginal;
    /**
     * Starts at the seek bar's first progress of 30. blurBitmap clamps it into the range 0.1 to
     * 25, so a value of 40 blurs with radius 25 and a value of 0 blurs with 0.1.
     */
    private int blurRadius = 30;
    private AppCompatSeekBar seekBar;
    /**
     * Becomes true on the first progress change and is not cleared in this class; it is handed to
     * BlurEditor.setBitmaps with each blur result.
     */
    private boolean seekChanged;
    private AdView adView;

    public void setResultListener(BitmapCallback listener) {
        resultListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: closeAndSave writes the pending bitmap on a background
        // thread, and closeObserver finishes the activity afterwards.
        closeAndSave();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_close:
                closeAndSave();
                break;
            case R.id.iv_done:
                try {
                    // The seek bar is hidden while the layout is captured and saved, and is shown
                    // again here or in saveObserver.onError if that fails.
                    seekBar.setVisibility(View.GONE);
                    Bitmap bitmap = uiHelper.captureView(blurLayout, blurLayout.getWidth(), blurLayout.getHeight());
                    // The capture has the layout's on-screen size, so it is scaled back to the
                    // source image's pixel size; a 1080 by 1440 layout over a 3000 by 4000 photo
                    // yields a 3000 by 4000 result.
                    Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                    saveBitmapAsync(resultBitmap);
                } catch (Exception | OutOfMemoryError ignored) {
                    seekBar.setVisibility(View.VISIBLE);
                    uiHelper.showToast(getString(R.string.image_saving_failed));
                }
                break;
            case R.id.iv_square:
                resetIndicators();
                squareButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                isOriginal = false;
                circularSelected = false;
                squareSelected = true;
                // If the blur layout has no child views yet, a fresh blur is run and blurObserver
                // applies MODE_SQUARE from the flags just set; otherwise the editor switches mode
                // without blurring again.
                if (blurLayout.getChildCount() <= 0) {
                    startBlurTask();
                } else {
                    blurEditor.setMode(BlurEditor.MODE_SQUARE);
                }
                break;
            case R.id.iv_circular:
                resetIndicators();
                circularButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                isOriginal = false;
                circularSelected = true;
                squareSelected = false;
                // Same choice as for square, but here the flags make blurObserver apply
                // MODE_CIRCULAR.
                if (blurLayout.getChildCount() <= 0) {
                    startBlurTask();
                } else {
                    blurEditor.setMode(BlurEditor.MODE_CIRCULAR);
                }


                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadhiactivity_blur);

        // Get UI helper.
        uiHelper = new AppHelper(this);

        uiHelper.logModuleName("Focus Activity");

        // Content root used as the snackbar anchor; when it is null the message falls back to a
        // toast.
        View view = findViewById(android.R.id.content);

        // Relative Layout for Blur Layout.
        blurLayout = findViewById(R.id.layout_blur);

        // Close and done buttons.
        closeButton = findViewById(R.id.iv_close);
        doneButton = findViewById(R.id.iv_done);

        // Other Views.
        squareButton = findViewById(R.id.iv_square);
        circularButton = findViewById(R.id.iv_circular);
        circularLabel = findViewById(R.id.tv_circular);
        squareLabel = findViewById(R.id.tv_square);
        seekBar = findViewById(R.id.sb_blur);

        // Set source bitmap.
        try {
            Bitmap sourceBM;
            String imagePath = Constants.editedImagePath;
            File imgFile = new File(imagePath);

            String path = imgFile.getPath();
            // An empty path is treated the same as a file that fails to decode.
            if (!path.isEmpty()) {
                sourceBM = BitmapFactory.decodeFile(path);
                if (sourceBM != null) {
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBM, sourceBM.getWidth(), sourceBM.getHeight(), true);
                } else {
                    if (view == null) {
                        uiHelper.showToast(getString(R.string.image_invalid));
                    } else {
                        uiHelper.showSnackbar(view, getString(R.string.image_invalid));
                    }
                    // finish() only schedules the close, so onCreate runs on to its end with
                    // sourceBitmap still null, and the background is not set.
                    finish();
                }
            } else {
                if (view == null) {
                    uiHelper.showToast(getString(R.string.image_invalid));
                } else {
                    uiHelper.showSnackbar(view, getString(R.string.image_invalid));
                }
                finish();
            }
        } catch (Throwable ignored) {
            // Any Throwable here, including an OutOfMemoryError while decoding a large file,
            // leaves sourceBitmap null and the layout without a background.
            sourceBitmap = null;
        }
        if (sourceBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), sourceBitmap);

            blurLayout.setBackground(drawable);
        }
        // Run at layout ready.
        blurLayout.post(this::setupViews);

        // The banner AdView is created in code and added to this container, then sized and loaded
        // by loadAd.
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_google));
        bannerContainer.addView(adView);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy() runs first. Disposing the three holders afterwards stops pending
        // observers from calling back into the finished activity, for example a blur result that
        // arrives after the screen has closed. Any exception from this cleanup is swallowed.
        try {
            super.onDestroy();
            uiHelper.dismissDialog();
            blurSubscriptions.dispose();
            closeSubscriptions.dispose();
            saveSubscriptions.dispose();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // indicates change of Seek Bar
        this.blurRadius = i;
        seekChanged = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Blurring on release rather than in onProgressChanged gives one blur per drag instead of one
     * per progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // apply blur task
        startBlurTask();
    }

    /**
     * Called by TouchForwarder; the editor's return value tells the layout whether it consumed the
     * gesture. blurEditor is set in setupViews, which is also where the forwarder is attached, so
     * no touch reaches here before the editor exists.
     */
    final boolean handleTouch(MotionEvent motionEvent) {
        return blurEditor.handleTouchEvent(motionEvent);
    }

    // to Start blur task
    private void startBlurTask() {
        // The loading dialog stays up until blurObserver's onNext or onError dismisses it.
        uiHelper.showLoading(getString(R.string.please_wait));
        DisposableObserver<Bitmap[]> blurObserver = blurObserver();
        createBlurObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(blurObserver);
        // Adding the observer lets onDestroy dispose of it if the blur is still running.
        blurSubscriptions.add(blurObserver);
    }

    public void resetIndicators() {
        circularButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    }

    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so the requested radius is clamped
     * into that range first.
     */
    private Bitmap blurBitmap(Bitmap bitmap, float f) {
        if (f <= 0) {
            f = 0.1f;
        } else if (f > 25) {
            f = 25f;
        }

        // The output matches the input's size and uses ARGB_8888 to fit the U8_4 element the
        // script works on.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // A new RenderScript context is made on each call and destroyed after the copy, so nothing
        // is held between blurs.
        RenderScript rs = RenderScript.create(dadhiBlurActivity.this);
        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outBitmap);

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(input);

        // Set the blur radius
        scriptIntrinsicBlur.setRadius(f);

        // Run the blur and copy the output Allocation to the output bitmap.
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(outBitmap);

        // Destroy RenderScript to free up resources.
        rs.destroy();

        return outBitmap;
    }

    private DisposableObserver<Bitmap[]> blurObserver() {
        return new DisposableObserver<Bitmap[]>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // A null from blurImages is rejected by RxJava's map operator and arrives here, so
                // a failed blur ends with this generic error toast.
                uiHelper.dismissDialog();
                uiHelper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap[] bitmaps) {
                uiHelper.dismissDialog();
                if (bitmaps != null) {
                    // Both slots hold the same blurred bitmap, as built in blurImages.
                    blurEditor.setBitmaps(seekChanged, bitmaps[0], bitmaps[1]);
                    blurEditor.refresh();
                    // The mode is re-applied after each new bitmap, so the shape the user picked
                    // survives a change of blur strength.
                    if (isOriginal) {
                        blurEditor.setMode(BlurEditor.MODE_ORIGINAL);
                    } else if (circularSelected) {
                        blurEditor.setMode(BlurEditor.MODE_CIRCULAR);
                    } else if (squareSelected) {
                        blurEditor.setMode(BlurEditor.MODE_SQUARE);
                    }
                }
            }
        };
    }

    private DisposableObserver<Boolean> closeObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                uiHelper.dismissDialog();
                uiHelper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Finishing here, after the background write, is what ends the activity for back
                // and close. saveFilteredImage always returns true, so this also runs when the
                // write failed.
                uiHelper.dismissDialog();
                finish();
            }
        };
    }


    private DisposableObserver<Bitmap> saveObserver() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                seekBar.setVisibility(View.VISIBLE);
                uiHelper.dismissDialog();
                uiHelper.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(Bitmap bitmap) {
                uiHelper.dismissDialog();
                // The activity closes only with a usable bitmap. saveBitmap returns null on any
                // failure, which RxJava turns into onError, and that handler shows the seek bar
                // again.
                if ((bitmap != null) && !bitmap.isRecycled()) {
                    if (resultListener != null) {
                        resultListener.onBitmapReady(bitmap);
                    }
                    finish();
                }
            }
        };
    }

    //Blur Images on task
    private Observable<Bitmap[]> createBlurObservable() {
        // just(true) is only a trigger: the real work runs inside map, so the caller's
        // subscribeOn(io) moves it off the main thread.
        return Observable.just(true)
                .map(this::blurImages);
    }


    private Observable<Boolean> createCloseObservable() {
        return Observable.just(true)
                .map(this::saveFilteredImage);
    }

    private Observable<Bitmap> createSaveObservable(Bitmap bitmap) {
        return Observable.just(true)
                .map(aBoolean -> saveBitmap(bitmap, aBoolean));
    }

    /**
     * Copies the source into a mutable ARGB_8888 bitmap, so the allocation in blurBitmap fits its
     * U8_4 element and the source itself is left untouched. Returns null on any Throwable, such as
     * an OutOfMemoryError.
     */
    private Bitmap[] blurImages(Boolean aBoolean) {
        Bitmap[] bitmaps;
        try {
            Bitmap outBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap blurredImage = blurBitmap(outBitmap, blurRadius);
            bitmaps = new Bitmap[2];
            bitmaps[0] = blurredImage;
            bitmaps[1] = blurredImage;
            return bitmaps;
        } catch (Throwable ignored) {
        }
        bitmaps = null;
        return bitmaps;
    }

    private Boolean saveFilteredImage(Boolean flag) {
        // Writes the bitmap held by dadhifinal_Activity, not this screen's blur, under the edited
        // file name; when nothing is pending, nothing is written. I/O errors are ignored, and true
        // is still returned.
        if (dadhifinal_Activity.pendingBitmap != null) {
            try {
                String photoName = Constants.editedFileName + ".png";
                String folder = uiHelper.getPicturesPath();
                File saveFile = new File(folder, photoName);
                saveFile.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so a quality argument of 0 has no effect on the output.
                dadhifinal_Activity.pendingBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos;
                fos = new FileOutputStream(saveFile);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

            } catch (IOException ignored) {
            }
        }

        return true;
    }

    /**
     * Writes the bitmap as a PNG to the pictures folder under Constants.editedFileName, replacing
     * any earlier file of that name. It returns the same bitmap so saveObserver can pass it on,
     * and returns null for a null bitmap or any failure while writing.
     */
    private Bitmap saveBitmap(Bitmap bitmap, Boolean flag) {

        String photoName = Constants.editedFileName + ".png";
        if (bitmap != null) {

            try {
                String folder = uiHelper.getPicturesPath();
                File saveFile = new File(folder, photoName);
                saveFile.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                // write the bytes in file
                FileOutputStream fos;
                fos = new FileOutputStream(saveFile);
                fos.write(bitmapdata);

                fos.flush();
                fos.close();
                return bitmap;
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
        return null;
    }


    /**
     * Runs from the posted call in onCreate, so BlurEditor is built after the layout has been laid
     * out. Click and seek bar listeners are attached here, after blurEditor exists, so no click
     * can reach it while it is null.
     */
    private void setupViews() {
        // Setup the editor.
        blurEditor = new BlurEditor(this, blurLayout);
        // Setup touch events.
        blurLayout.setOnTouchListener(new TouchForwarder());

        // Blur the source image.
        startBlurTask();

        squareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        circularButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // setProgress(30) runs before setMax(70) and before the listener is set. The value
        // therefore fits the default maximum of 100 and does not trigger onProgressChanged, so
        // seekChanged stays false until the user drags.
        seekBar.setProgress(30);
        seekBar.setMax(70);
        seekBar.setOnSeekBarChangeListener(this);
        // Circular is highlighted to match the default value of circularSelected.
        circularButton.setColorFilter(ContextCompat.getColor(this, R.color.textLightIndigo));
        circularLabel.setTextColor(ContextCompat.getColor(this, R.color.textLightIndigo));
    }

    private void loadAd() {
        try {
            // A NullPointerException from sizing or loading the ad is swallowed, and the banner
            // stays empty.
            AdSize adSize = AppHelper.getAdSize(this);
            adView.setAdSize(adSize);
            adView.loadAd(AppHelper.buildAdRequest());
            adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
        }
    }

    private void closeAndSave() {
        uiHelper.showLoading(getString(R.string.please_wait));
        DisposableObserver<Boolean> closeObserver = closeObserver();
        createCloseObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(closeObserver);
        closeSubscriptions.add(closeObserver);
    }

    /**
     * Used only by the done button; saveObserver hands the saved bitmap to resultListener and then
     * finishes the activity.
     */
    private void saveBitmapAsync(Bitmap bitmap) {
        uiHelper.showLoading(getString(R.string.please_wait));
        DisposableObserver<Bitmap> saveObserver = saveObserver();
        createSaveObservable(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveObserver);
        saveSubscriptions.add(saveObserver);
    }


    /**
     * Passes every touch on the blur layout to the editor through handleTouch.
     */
    final class TouchForwarder implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return handleTouch(motionEvent);
        }
    }
}
