package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.FirstHeaderAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.HeaderAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.fragments.StickerDialog;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.EditorView;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.EditorListener;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.LayerManager;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.LayerType;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.TextInputDialog;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ArtFactory;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ClipArtView;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ImageUnzipper;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.ScreenScaler;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.TextArtView;
import com.callavex.beard.photo.editor.beardphotomaker.callbacks.ActivityCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.BitmapCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ClipArtCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.CountCallback;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ImageSaveListener;
import com.callavex.beard.photo.editor.beardphotomaker.listeners.ResultCallback;
import com.callavex.beard.photo.editor.beardphotomaker.model.ListItem;
import com.callavex.beard.photo.editor.beardphotomaker.model.ProgressHolder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class dadhifinal_Activity extends AppCompatActivity implements ActivityCallback, EditorListener, CountCallback, ResultCallback, ClipArtCallback, ImageSaveListener, BitmapCallback {
    /**
     * Decoded image from the launching file, set in onCreate; the reset tool (top bar position 4)
     * puts it back into the editor. Being static, it outlives this activity instance until the
     * next successful onCreate replaces it.
     */
    public static Bitmap originalBitmap;
    /**
     * Filled by the apply*AfterSave handlers from the file at Constants.editedImagePath when that
     * decode succeeds, and set back to null when a "filterApplied" capture is written without
     * error.
     */
    public static Bitmap pendingBitmap;
    /**
     * The three tags are the only values onRewarded acts on; whichever one pendingFilter holds
     * chooses the SharedPreferences file that gets the "true" unlock string.
     */
    public static String oilTag = "oil";
    public static String toonTag = "toon";
    public static String hueTag = "hue";
    private AppHelper uiHelper;
    public InterstitialAd interstitialAd;
    RewardedVideoAd rewardAd;
    View rootView;
    StickerDialog toolDialog;
    RecyclerView headerList;
    RecyclerView bottomList;
    private EditorView editorView;
    private LayerManager layerManager;
    dadhiFilterActivity filterScreen;
    dadhiBlurActivity blurScreen;
    dadhiHueActivity hueScreen;
    HeaderAdapter headerAdapter;
    FirstHeaderAdapter bottomAdapter;
    /**
     * Empty means no unlock is pending; onRewarded does nothing while it is empty. Each
     * locked-tool tap and each rewardUnlock* handler overwrites it.
     */
    public String pendingFilter = "";
    /**
     * Both lists are cleared and refilled on every refreshUi, so their order is the tap-position
     * contract used by onToolSelected.
     */
    List<ListItem> headerItems = new ArrayList<>();
    List<ListItem> bottomItems = new ArrayList<>();
    /**
     * Incremented before use, so the first layer gets id 1, the second id 2, and so on; the
     * onRemoved listeners match layers to views by this id.
     */
    int idCounter = 0;
    /**
     * Null until initFrameSize runs after the first layout pass; clip art and text art built
     * before then receive null.
     */
    ScreenScaler frameSize;
    ArrayList<ClipArtView> clipArts = new ArrayList<>();
    ArrayList<TextArtView> textArts = new ArrayList<>();
    /**
     * appPrefs records whether the storage-permission prompt has already been shown; the three
     * filter prefs each hold the unlock string for one tool under a key equal to the file name.
     */
    private SharedPreferences appPrefs;
    private SharedPreferences oilPrefs;
    private SharedPreferences toonPrefs;
    private SharedPreferences huePrefs;
    /**
     * Tag of the most recent prepareEdit call. Kept as a field so onRequestPermissionsResult and
     * onActivityResult can rerun exactly the action that was waiting for storage permission.
     */
    private String pendingAction = "";

    /**
     * hasFilterEdit marks that the oil filter has been shown, hasToonEdit that the cartoon filter
     * has; reset clears both, and tools use them to decide whether to offer saving the current
     * view first.
     */
    private boolean hasFilterEdit = false;
    private boolean hasToonEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps in a thread policy that permits every operation, so the file reads and writes done
        // on the main thread in this class are not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.dadhiactivity_final);

        uiHelper = new AppHelper(this);
        uiHelper.logModuleName("Final Activity");
        // Must come before loadInterstitialAd below, because that method calls rewardAd.isLoaded()
        // and would fail on a null rewardAd.
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        //Ads Initialize
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();

        // Mode 0 is MODE_PRIVATE; one preferences file per filter keeps each unlock flag separate.
        appPrefs = getSharedPreferences(Constants.appNameKey, 0);
        oilPrefs = getSharedPreferences(Constants.oilFilterName, 0);
        toonPrefs = getSharedPreferences(Constants.toonFilterName, 0);
        huePrefs = getSharedPreferences(Constants.hueFilterName, 0);

        rootView = findViewById(android.R.id.content);
        headerList = findViewById(R.id.rv_header);
        bottomList = findViewById(R.id.rv_bottom);
        editorView = findViewById(R.id.photoEditorView);
        // The blur, filter and hue objects and the sticker dialog are only given this activity as
        // their listener here; each result callback (onResult, onImageSaved, onBitmapReady) ends
        // by showing the bitmap and calling prepareEdit("filterApplied").
        hueScreen = new dadhiHueActivity();
        toolDialog = new StickerDialog();
        toolDialog.setDismissListener(this);
        toolDialog.setStickerListener(this);
        toolDialog.setEmojiListener(this);
        filterScreen = new dadhiFilterActivity();
        blurScreen = new dadhiBlurActivity();
        hueScreen.setResultCallback(this);
        filterScreen.setSaveListener(this);
        blurScreen.setResultListener(this);
        // Builds the layer manager over the same EditorView whose source image this activity sets,
        // so layers draw on top of it and are included when the view is captured.
        LayerManager.LayerManagerBuilder builder = new LayerManager.LayerManagerBuilder(dadhifinal_Activity.this, editorView);
        builder.setEnabled(true);
        layerManager = builder.build();
        // Posting defers initFrameSize until after layout, when getWidth() and getHeight() return
        // the laid-out size instead of 0.
        editorView.post(this::initFrameSize);
        refreshUi();
        // Three outcomes: a null extra skips the whole block and the screen stays open with no
        // image; an empty path such as "" gives File("").getPath() == "" and finishes with an
        // invalid-image message; a path that fails to decode also shows the message and finishes.
        String data = getIntent().getStringExtra("editedFile");
        File file = null;
        if (data != null) {
            file = new File(data);
        }
        if (file != null) {
            data = file.getPath();
        }
        if (data != null) {
            if (!data.isEmpty()) {

                Bitmap bitmap = BitmapFactory.decodeFile(data);
                if (bitmap != null) {
                    // Writes a PNG copy of the decoded image as editedFileName.png under the
                    // pictures path before it is shown.
                    saveEditedImage(bitmap);
                    Typeface.createFromAsset(getAssets(), "emojione-android.ttf");

                    // originalBitmap is only replaced when decoding succeeds, so a failed launch
                    // leaves any earlier value in place.
                    originalBitmap = bitmap;
                    editorView.getSource().setImageBitmap(bitmap);
                    // The editor listener is attached only on a successful load.
                    layerManager.setEditorListener(this);
                } else {
                    // rootView is the window content view, so the snackbar is the usual path and
                    // the toast is the fallback when it is null.
                    if (rootView == null) {
                        uiHelper.showToast(getString(R.string.image_invalid));
                    } else {
                        uiHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                    }
                    finish();
                }
            } else {
                if (rootView == null) {
                    uiHelper.showToast(getString(R.string.image_invalid));
                } else {
                    uiHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                }
                finish();
            }
        }
        //here checking if assets are already downloaded or not
        String path = uiHelper.getPicturesPath();
        File checkAssetsDir = new File(path + Constants.emojiType);
        if (!checkAssetsDir.exists()) {
            downloadAssetPack();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isPermissionOn ends true only when every entry is granted and there is at least one;
        // [GRANTED, DENIED] breaks at the second entry with false, and an empty array (a cancelled
        // request) also leaves it false.
        if (requestCode == Constants.storageRequestCode) {
            boolean isPermissionOn = false;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermissionOn = false;
                    break;
                }
                isPermissionOn = true;
            }
            if (isPermissionOn) {
                // Replays the action that was waiting, for example "save" after the user tapped
                // save without permission.
                prepareEdit(pendingAction);
            } else {
                // When neither permission may show a rationale, asking again would not show the
                // system prompt, so only a message is given; otherwise a dialog lets the user
                // trigger the request again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[1])) {
                    if (rootView != null)
                        uiHelper.showSnackbar(rootView, getString(R.string.unable_to_get_permission));
                    else
                        uiHelper.showToast(getString(R.string.unable_to_get_permission));
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.need_storage_permission));
                    alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                    alertDialog.setPositiveButton(getString(R.string.grant), (dialog, which) -> requestStoragePermission(dialog, which));
                    alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    alertDialog.show();
                }
            }
        }
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        dialog.cancel();
        ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storageRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // openAppSettings starts the settings screen with galleryRequestCode, so coming back from
        // settings lands here and retries the pending action once the first storage permission is
        // granted.
        if (requestCode == Constants.galleryRequestCode) {
            if (ContextCompat.checkSelfPermission(this, Constants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                prepareEdit(pendingAction);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // loadRewardAd also installs the reward listener again, and refreshUi rebuilds both bars
        // with no item highlighted when the user returns from another screen.
        loadRewardAd();
        refreshUi();
        super.onResume();
    }

    @Override
    public void onSheetDismissed() {
        refreshUi();
    }

    @Override
    public void onEmojiSelected(String action) {
        layerManager.handleAction(action);
    }

    @Override
    public void onLayerSelected(LayerType type) {
    }

    @Override
    public void onLayerChanged(LayerType type, int selectedLayerViewIndex) {
    }

    @Override
    public void onLayerRemoved(LayerType type) {
    }

    @Override
    public void onCountChanged(int counter) {
    }

    /**
     * Hides the selection border of every clip art, text art and layer view. onToolSelected calls
     * it first, so borders and close icons are not visible when prepareEdit later captures the
     * editor view.
     */
    private void clearSelections() {
        if (clipArts != null && clipArts.size() > 0) {
            for (int i = 0; i < clipArts.size(); i++) {
                if (clipArts.get(i) != null) {
                    clipArts.get(i).selected = false;
                    clipArts.get(i).hideBorder();
                }
            }
        }
        if (textArts != null && textArts.size() > 0) {
            for (int i = 0; i < textArts.size(); i++) {
                if (textArts.get(i) != null) {
                    textArts.get(i).selected = false;
                    textArts.get(i).hideBorder();
                }
            }
        }
        if (layerManager != null) {
            ArrayList<View> views = layerManager.getLayerViews();
            if (views != null && views.size() > 0) {
                for (int i = 0; i < views.size(); i++) {
                    View v = views.get(i);
                    // Each layer view is expected to contain tv_emoji, fl_border and iv_close; the
                    // close icon is made INVISIBLE so it keeps its space in the layout.
                    TextView textView = v.findViewById(R.id.tv_emoji);
                    FrameLayout frameLayout = v.findViewById(R.id.fl_border);
                    ImageView img_close = v.findViewById(R.id.iv_close);
                    img_close.setVisibility(View.INVISIBLE);
                    // Resource id 0 removes the border background.
                    frameLayout.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Creates a sticker layer sized by frameSize, gives it the next id and records it in clipArts,
     * in the manager's views via addLayer, and in layerManager.layers, whose size is what the
     * tools check to decide whether to offer saving first.
     */
    private void addClipArt(final ArtFactory.ClipArtType type, final Bitmap path) {
        final ClipArtView clipArtView = new ClipArtView(this, frameSize);
        clipArtView.setup(type, path, Constants.stickerType, "");
        int id = (idCounter += 1);
        clipArtView.setId(id);
        clipArts.add(clipArtView);
        layerManager.addLayer(clipArtView, LayerType.IMAGE);
        layerManager.layers.add(clipArtView);
        clipArtView.setOnClipArtListener(new ClipArtView.ClipArtListener() {
            @Override
            public void onRemoved(View clipArt) {
                ((ViewGroup) clipArt.getParent()).removeView(clipArt);
                if (layerManager.layers.size() > 0) {
                    for (int i = 0; i < layerManager.layers.size(); i++) {
                        if (layerManager.layers.get(i).getId() == clipArt.getId()) {
                            layerManager.layers.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onSelected(View view) {
            }
        });
        // Tapping a sticker raises it above the other children so it draws on top.
        clipArtView.setOnClickListener(view -> {
            clipArtView.bringToFront();
        });
    }

    /**
     * Same registration as addClipArt (new id, tracked in textArts, addLayer and layers) for a
     * text layer; the trailing 1 is passed to init and later to update unchanged.
     */
    private void addTextArt(ArtFactory.TextArtType type, String text, int color, Typeface font) {
        final TextArtView textArtView = new TextArtView(dadhifinal_Activity.this, frameSize);
        textArtView.init(type, text, color, font, 1);
        int id = (idCounter += 1);
        textArtView.setId(id);
        textArts.add(textArtView);
        layerManager.addLayer(textArtView, LayerType.IMAGE);
        layerManager.layers.add(textArtView);
        textArtView.setOnClickListener(view -> {
            onItemTapped(view);
        });
        textArtView.setOnTextArtListener(new TextArtView.TextArtListener() {
            @Override
            public void onRemoved(View textArt) {
                // Unlike the clip-art listener, this one only drops the matching layers entry and
                // does not detach the view from its parent here.
                if (layerManager.layers.size() > 0) {
                    for (int i = 0; i < layerManager.layers.size(); i++) {
                        if (layerManager.layers.get(i).getId() == textArt.getId()) {
                            layerManager.layers.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onEdit(View textArt, String text, int color, Typeface font) {
                // Reopens the text dialog prefilled with the current text, color and font; on
                // confirm the same view is updated, and any exception from update is dropped,
                // leaving the earlier text shown.
                final TextInputDialog textInputDialog = TextInputDialog.newInstance(dadhifinal_Activity.this, text, color, font);
                textInputDialog.setTextInputListener((string, textColor, textFont) -> {
                    try {
                        textArtView.update(string, textColor, textFont, 1);
                    } catch (Exception ignored) {
                    }
                });
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadAssetPack() {
        // Enqueues the asset-pack request through Retrofit. The anonymous handler is both the
        // Retrofit callback and a ResultHandler, so the DadhiCallable built in onResponse receives
        // it together with the response.
        uiHelper.api.fetchAssetPack().enqueue(new ResultHandler() {
            // Writes the body once through downloadZip
            private Object downloadBody(Response response) {
                    try {
                            if (response.body() != null) {
                                downloadZip((ResponseBody) response.body(), Constants.emojiType);
                            }
                    } catch (IOException e) {
                    }
                // Always returns TRUE, whether the body was null, written, or failed with an
                // IOException that is dropped.
                return Boolean.TRUE;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses are ignored. For success,
                // subscribeOn(Schedulers.computation()) runs the callable on a computation-pool
                // thread, keeping the byte copy and unzip away from the thread that delivered
                // onResponse.
                if (response.isSuccessful()) {
                    Observable.fromCallable(new DadhiCallable(this, response)).subscribeOn(Schedulers.computation()).subscribe();

                }
            }

            // Public entry required by ResultHandler; it just forwards to downloadBody.
            public Object handle(Response response) {
                return downloadBody(response);
            }
        });
    }

    /**
     * Adds one handle method to Retrofit's Callback, so a single object can both receive the HTTP
     * result and perform the download step.
     */
    public interface ResultHandler extends Callback<ResponseBody> {
        Object handle(Response response);
    }

    /**
     * Encodes the bitmap to PNG in memory, then writes the bytes to editedFileName.png under the
     * pictures path, replacing any earlier copy. A null bitmap does nothing; an IOException shows
     * the invalid-image toast.
     */
    private void saveEditedImage(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                String path = uiHelper.getPicturesPath();
                File file = new File(path, Constants.editedFileName + ".png");
                // createNewFile returns false when the file already exists instead of throwing;
                // the FileOutputStream below truncates and overwrites it either way.
                file.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] imageData = bytes.toByteArray();
                FileOutputStream output = new FileOutputStream(file);
                output.write(imageData);
                output.flush();
                output.close();
                refreshUi();
            } catch (IOException e) {
                uiHelper.showToast(getString(R.string.image_invalid));
            }
        }
    }

    /**
     * Streams the response to <attachment>.zip under the pictures path in 4096-byte chunks, then
     * unzips it. Nothing is written unless free storage exceeds the content length plus a
     * 50,000,000-byte margin: a 20,000,000-byte pack needs more than 70,000,000 bytes free.
     */
    private void downloadZip(ResponseBody body, String attachment) throws IOException {
        byte[] buffer = new byte[4096];
        long fileSize = body.contentLength();
        if (AppHelper.getAvailableStorage() > (fileSize + 50 * 1000 * 1000)) {
            InputStream is = new BufferedInputStream(body.byteStream(), 8192);
            String path = uiHelper.getPicturesPath();
            File finalFile = new File(path, attachment + ".zip");
            OutputStream output = new FileOutputStream(finalFile);
            long total = 0;
            //for speed calculation
            long startTime = System.currentTimeMillis();
            int count = 0;
            int p = 1;
            while ((count = is.read(buffer)) != -1) {
                total += count;
                // Sizes use 1024 * 1024 bytes per MB: a 5,242,880-byte pack gives totalMb 5, and
                // 2,621,440 bytes read gives current 3.0 after Math.round of 2.5.
                int totalMb = (int) (fileSize / Math.pow(1024, 2));
                double current = Math.round(total / (Math.pow(1024, 2)));

                // Percent of bytes read: 2,621,440 of 5,242,880 gives (262,144,000 / 5,242,880) =
                // 50.
                int progress = (int) ((total * 100) / fileSize);
                Log.d("progress", "" + progress);
                long elapsedTime = System.currentTimeMillis() - startTime;
                ProgressHolder pro = new ProgressHolder();
                pro.setTotalMb(totalMb);
                // p counts whole seconds, so done MB and percent are filled in at most about once
                // per second: with p = 2, an elapsed time of 2300 ms updates the holder and moves
                // p to 3.
                if (elapsedTime > (1000 * p)) {
                    pro.setDoneMb((int) current);
                    pro.setPercent(progress);
                    p++;
                }

                output.write(buffer, 0, count);
            }

            // Extraction starts only after the read loop has reached end of stream.
            ImageUnzipper imageUnzipper = new ImageUnzipper(dadhifinal_Activity.this, finalFile);
            imageUnzipper.unzip();

            output.flush();
            output.close();
            is.close();
        }
    }

    /**
     * Saves a capture of the whole editor view and lets saveBitmapAndRoute decide the next step
     * from caller. caller is stored first, so a permission prompt shown from the else branch can
     * later replay it.
     */
    private void prepareEdit(String caller) {
        pendingAction = caller;
        if (uiHelper.hasStoragePermission()) {
            uiHelper.showLoading(getString(R.string.please_wait));
            String location = uiHelper.getPicturesPath();
            File finalFile = null;
            // Seven tags (filter, focus, hue, oil, toon, reset, filterApplied) overwrite the
            // shared editedFileName.png; any other tag, such as "save" from the bottom bar, writes
            // a new file in the app folder named by the current time in milliseconds plus .png.
            if (pendingAction.equalsIgnoreCase("filter")) {
                // The path is built by plain string joining, so getPicturesPath and
                // getAppFolderPath must end with a separator for the file to land inside those
                // folders.
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else if (pendingAction.equalsIgnoreCase("focus")) {
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else if (pendingAction.equalsIgnoreCase("hue")) {
                finalFile = new File(location + Constants.editedFileName + ".png");

            } else if (pendingAction.equalsIgnoreCase("oil")) {
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else if (pendingAction.equalsIgnoreCase("toon")) {
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else if (pendingAction.equalsIgnoreCase("reset")) {
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                finalFile = new File(location + Constants.editedFileName + ".png");
            } else {
                String appFolderPath = uiHelper.getAppFolderPath();
                String name = System.currentTimeMillis() + ".png";
                finalFile = new File(appFolderPath + name);
            }
            try {
                finalFile.createNewFile();
                // A second gate on WRITE_EXTERNAL_STORAGE alone; without it the method returns
                // before any capture is made.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // viewToBitmap renders editorView, so the saved PNG holds the base image together
                // with every sticker and text layer on top.
                Bitmap bitmap = AppHelper.viewToBitmap(editorView);
                saveBitmapAndRoute(bitmap, finalFile.getAbsolutePath());
            } catch (IOException e) {
                uiHelper.dismissDialog();
                uiHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
            }
        } else {
            // Without permission: if both permissions may show a rationale, the first time
            // requests them directly and later times offer the app settings screen; otherwise a
            // dialog offers a direct request. Either way the flag under the first permission name
            // is then set to true, which is what makes later calls pick the settings dialog.
            SharedPreferences.Editor edit = appPrefs.edit();
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[1])) {
                boolean permissionStatus = appPrefs.getBoolean(Constants.storagePermissions[0], false);
                if (permissionStatus) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.need_storage_permission));
                    alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                    alertDialog.setPositiveButton(getString(R.string.grant), (dialog, which) -> openAppSettings(dialog, which));
                    alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storageRequestCode);
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.need_storage_permission));
                alertDialog.setMessage(getString(R.string.suit_need_storage_permission));
                alertDialog.setPositiveButton(getString(R.string.grant), (dialog, which) -> requestStoragePermissionAgain(dialog, which));
                alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                alertDialog.show();
            }
            edit.putBoolean(Constants.storagePermissions[0], true);
            edit.apply();
        }
    }

    private void requestStoragePermissionAgain(DialogInterface dialog, int which) {
        dialog.cancel();
        ActivityCompat.requestPermissions(this, Constants.storagePermissions, Constants.storageRequestCode);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Uses galleryRequestCode so onActivityResult rechecks permission and replays
        // pendingAction on return.
        startActivityForResult(intent, Constants.galleryRequestCode);
        uiHelper.showToast(getString(R.string.go_to_setting_grant_location_permission));
    }

    /**
     * Writes the captured bitmap as PNG at quality 90 to name, closes the loading dialog and
     * rebuilds the bars, then branches on pendingAction to open the next screen or update the
     * editor. The stream is flushed and closed only after the branch has run.
     */
    private void saveBitmapAndRoute(Bitmap bitmap, String name) {
        File targetFile = new File(name);
        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            uiHelper.dismissDialog();
            refreshUi();
            if (pendingAction.equalsIgnoreCase("filter")) {
                // When an interstitial is ready, the filter screen opens from onAdClosed instead
                // of at once; loadInterstitialAd there sets a new plain listener, which is why
                // each show() call installs its own listener afterwards.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitialAd();
                            Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
                    startActivity(intent);
                }
            } else if (pendingAction.equalsIgnoreCase("focus")) {
                Intent intent = new Intent(dadhifinal_Activity.this, dadhiBlurActivity.class);
                startActivity(intent);
            } else if (pendingAction.equalsIgnoreCase("hue")) {
                Intent intent = new Intent(dadhifinal_Activity.this, dadhiHueActivity.class);
                startActivity(intent);
            } else if (pendingAction.equalsIgnoreCase("oil")) {
                // The captured bitmap, which already contains the layers, becomes the editor's
                // source image and hasFilterEdit is set, matching what the oil showResult does.
                hasFilterEdit = true;
                editorView.getSource().setImageBitmap(bitmap);
                uiHelper.dismissDialog();
                refreshUi();
                if (layerManager != null) {
                    layerManager.clearSelection();
                }
            } else if (pendingAction.equalsIgnoreCase("toon")) {
                // Same as the oil branch, but sets hasToonEdit.
                hasToonEdit = true;
                editorView.getSource().setImageBitmap(bitmap);
                uiHelper.dismissDialog();
                refreshUi();
                if (layerManager != null) {
                    layerManager.clearSelection();
                }
            } else if (pendingAction.equalsIgnoreCase("reset")) {
                uiHelper.showSnackbar(rootView, getString(R.string.image_reset_successfully));
            } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                // A successful "filterApplied" write clears the static pendingBitmap.
                pendingBitmap = null;
            } else {
                uiHelper.showSnackbar(rootView, getString(R.string.image_saved_successfully));
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            uiHelper.dismissDialog();
            refreshUi();
            if (pendingAction.equalsIgnoreCase("filter")) {
                uiHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else if (pendingAction.equalsIgnoreCase("reset")) {
                refreshUi();
                uiHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else if (pendingAction.equalsIgnoreCase("filterApplied")) {
                uiHelper.showSnackbar(rootView, getString(R.string.something_went_wrong));
            } else {
                uiHelper.showSnackbar(rootView, getString(R.string.image_saving_failed));
            }
        }
    }

    private void openStickerDialog() {
        final StickerDialog toolDialog = new StickerDialog();
        toolDialog.show(getSupportFragmentManager(), toolDialog.getTag());
    }

    @Override
    public void onResult(Bitmap bitmap) {
        if (layerManager != null) {
            layerManager.clearSelection();
            editorView.getSource().setImageBitmap(bitmap);
            prepareEdit("filterApplied");
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (layerManager != null) {
            layerManager.clearSelection();
            editorView.getSource().setImageBitmap(bitmap);
            prepareEdit("filterApplied");
        }
    }

    private void onItemTapped(View view) {
        int id = view.getId();
    }

    private void refreshUi() {
        // -1 means no highlighted cell in either adapter; the bars are then rebuilt from scratch.
        HeaderAdapter.setSelectedPosition(-1);
        FirstHeaderAdapter.setSelectedPosition(-1);
        setupHeaderBar();
        setupBottomBar();
    }

    /**
     * The five items fill a five-column grid, so the header is a single row; their order gives
     * positions 0 focus, 1 oil paint, 2 cartoon, 3 hue and 4 reset in onToolSelected.
     */
    private void setupHeaderBar() {
        if (headerItems.size() > 0) {
            headerItems.clear();
        }
        headerItems.add(new ListItem(getString(R.string.focus), "", R.drawable.ic_focus));
        headerItems.add(new ListItem(getString(R.string.oil_paint), "", R.drawable.ic_paint));
        headerItems.add(new ListItem(getString(R.string.cartoon), "", R.drawable.ic_cartoon));
        headerItems.add(new ListItem(getString(R.string.hue), "", R.drawable.ic_hue));
        headerItems.add(new ListItem(getString(R.string.reset), "", R.drawable.ic_refresh));
        headerAdapter = new HeaderAdapter(dadhifinal_Activity.this, headerItems, "final");
        headerList.setAdapter(headerAdapter);
        headerList.setLayoutManager(new GridLayoutManager(dadhifinal_Activity.this, 5));
        headerList.addOnItemTouchListener(new RecyclerItemClickListener(dadhifinal_Activity.this, headerList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Highlights the tapped header cell and clears the bottom highlight, so at most
                // one tool looks selected across both bars.
                HeaderAdapter.setSelectedPosition(position);
                FirstHeaderAdapter.setSelectedPosition(-1);
                headerAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                onToolSelected(position, Constants.topPosition);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Bottom bar order gives positions 0 sticker, 1 text, 2 filter, 3 save and 4 folder in
     * onToolSelected.
     */
    private void setupBottomBar() {
        if (bottomItems.size() > 0) {
            bottomItems.clear();
        }
        bottomItems.add(new ListItem(getString(R.string.sticker), "", R.drawable.sticker_btn));
        bottomItems.add(new ListItem(getString(R.string.text), "", R.drawable.ic_text));
        bottomItems.add(new ListItem(getString(R.string.filter), "", R.drawable.ic_filter));
        bottomItems.add(new ListItem(getString(R.string.save), "", R.drawable.save_btn));
        bottomItems.add(new ListItem(getString(R.string.folder), "", R.drawable.folder_btn));
        bottomAdapter = new FirstHeaderAdapter(dadhifinal_Activity.this, bottomItems);
        bottomList.setAdapter(bottomAdapter);
        bottomList.setLayoutManager(new GridLayoutManager(dadhifinal_Activity.this, 5));
        bottomList.addOnItemTouchListener(new RecyclerItemClickListener(dadhifinal_Activity.this, bottomList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Mirror of the header click: clears the header highlight, marks this cell, then
                // runs the tool.
                HeaderAdapter.setSelectedPosition(-1);
                FirstHeaderAdapter.setSelectedPosition(position);
                headerAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                onToolSelected(position, Constants.bottomPosition);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * barPosition picks the bar (Constants.topPosition or Constants.bottomPosition). position
     * is the tapped index and must match the order items are added in setupHeaderBar and
     * setupBottomBar. Any exception inside is caught and dropped, so a failing tool does nothing
     * further.
     */
    private void onToolSelected(int position, String barPosition) {
        try {
            // Borders are hidden before any branch can capture the editor view.
            clearSelections();
            if (barPosition.equalsIgnoreCase(Constants.topPosition)) {
                if (position == 0) {
                    // Focus asks to save first when layers exist or either filter has been
                    // applied; Yes runs applyFocusAfterSave, No opens the blur screen directly;
                    // with nothing added the blur screen opens at once.
                    if (layerManager.layers.size() > 0 || hasToonEdit || hasFilterEdit) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this);
                        alertDialog.setMessage(getString(R.string.sticker_added_on_image));
                        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> applyFocusAfterSave(dialog, which));
                        alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> openBlurScreen(dialog, which));
                        alertDialog.create().show();
                    } else {
                        Intent intent = new Intent(dadhifinal_Activity.this, dadhiBlurActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    // pendingFilter is set before the lock check so that, if the locked dialog
                    // leads to a rewarded ad, onRewarded knows to unlock oil.
                    pendingFilter = oilTag;
                    // Reopened on each tap so a value written by onRewarded is read here.
                    oilPrefs = getSharedPreferences(Constants.oilFilterName, 0);
                    String key = oilPrefs.getString(Constants.oilFilterName, "");
                    if (key == null) {
                        return;
                    }

                    // Unlocked only when the oil prefs hold "true" (any case) under oilFilterName,
                    // as written by onRewarded in loadRewardAd. Anything else shows the locked dialog.
                    if (!key.equalsIgnoreCase("") && key.equalsIgnoreCase("true")) {
                        // The save-first prompt here checks layers and hasToonEdit only, so
                        // applying oil twice in a row on a plain image skips the prompt and
                        // filters the stored file again.
                        if (layerManager.layers.size() > 0 || hasToonEdit) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this);
                            alertDialog.setMessage(getString(R.string.sticker_added_on_image));
                            alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> applyOilAfterSave(dialog, which));
                            alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> applyOilFilterAsync(dialog, which));
                            alertDialog.create().show();
                        } else {
                            // Waits 500 ms, then in the finally block (which runs even if the
                            // sleep is interrupted) decodes the file at Constants.editedImagePath,
                            // applies a Kuwahara filter of radius 5 and posts the result to the UI
                            // thread. The input is the file on disk, not the live view, so layers
                            // not yet saved are not included.
                            uiHelper.showLoading(getString(R.string.please_wait));
                            Thread oilThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    } finally {
                                        Bitmap myImage = BitmapFactory.decodeFile(new File(Constants.editedImagePath).getPath());
                                        GPUImage imageFilter = new GPUImage(dadhifinal_Activity.this);
                                        imageFilter.setFilter(new GPUImageKuwaharaFilter(5));
                                        imageFilter.setImage(myImage);
                                        Bitmap filteredImage = imageFilter.getBitmapWithFilterApplied();
                                        // Only a non-null result is posted; showResult is where
                                        // the loading dialog is dismissed.
                                        if (editorView != null && filteredImage != null) {
                                            runOnUiThread(() -> showResult(filteredImage));
                                        }
                                    }

                                }

                                private void showResult(Bitmap bitmap) {
                                    // Runs on the UI thread via runOnUiThread, since it touches
                                    // the editor view and dialogs.
                                    hasFilterEdit = true;
                                    editorView.getSource().setImageBitmap(bitmap);
                                    uiHelper.dismissDialog();
                                    refreshUi();
                                }
                            };
                            oilThread.start();
                        }
                    } else {
                        // Locked state: Yes starts the rewarded-ad unlock for oil, No only
                        // rebuilds the bars.
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle(getString(R.string.filter_locked_title));
                        alertDialog.setMessage(getString(R.string.filter_locked_message));
                        alertDialog.setPositiveButton("Yes", (dialog, which) -> rewardUnlockOil(dialog, which));
                        alertDialog.setNegativeButton("No", (dialog, which) -> cancelRefresh(dialog, which));
                        alertDialog.show();
                    }
                } else if (position == 2) {
                    // Cartoon mirrors the oil path, with the roles of the two flags swapped in the
                    // save-first check and a toon filter in place of Kuwahara.
                    pendingFilter = toonTag;
                    toonPrefs = getSharedPreferences(Constants.toonFilterName, 0);
                    String key = toonPrefs.getString(Constants.toonFilterName, "");
                    if (key == null) {
                        return;
                    }
                    if (!key.equalsIgnoreCase("") && key.equalsIgnoreCase("true")) {
                        if (layerManager.layers.size() > 0 || hasFilterEdit) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this);
                            alertDialog.setMessage(getString(R.string.sticker_added_on_image));
                            alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> applyToonAfterSave(dialog, which));
                            alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> applyToonFilterAsync(dialog, which));
                            alertDialog.create().show();
                        } else {
                            uiHelper.showLoading(getString(R.string.please_wait));
                            Thread toonThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    } finally {
                                        // GPUImageToonFilter takes an edge threshold and a number
                                        // of quantization levels, here 0.5 and 10.
                                        float brightness = 0.5f;
                                        float eqLevel = 10;
                                        Bitmap myImage = BitmapFactory.decodeFile(new File(Constants.editedImagePath).getPath());
                                        GPUImage imageFilter = new GPUImage(dadhifinal_Activity.this);
                                        imageFilter.setFilter(new GPUImageToonFilter(brightness, eqLevel));
                                        imageFilter.setImage(myImage);
                                        Bitmap filteredImage = imageFilter.getBitmapWithFilterApplied();
                                        if (editorView != null && filteredImage != null) {
                                            runOnUiThread(() -> showResult(filteredImage));
                                        }
                                    }

                                }

                                private void showResult(Bitmap bitmap) {
                                    hasToonEdit = true;
                                    editorView.getSource().setImageBitmap(bitmap);
                                    uiHelper.dismissDialog();
                                    refreshUi();
                                }
                            };
                            toonThread.start();
                        }
                    } else {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle(getString(R.string.filter_locked_title));
                        alertDialog.setMessage(getString(R.string.filter_locked_message));
                        alertDialog.setPositiveButton("Yes", (dialog, which) -> rewardUnlockToon(dialog, which));
                        alertDialog.setNegativeButton("No", (dialog, which) -> refreshOnCancel(dialog, which));
                        alertDialog.show();
                    }
                } else if (position == 3) {
                    // Hue uses the same "true" unlock check, but when unlocked it opens the hue
                    // screen instead of filtering here; the save-first prompt checks layers and
                    // both filter flags.
                    pendingFilter = hueTag;
                    huePrefs = getSharedPreferences(Constants.hueFilterName, 0);
                    final String key = huePrefs.getString(Constants.hueFilterName, "");
                    if (!key.equalsIgnoreCase("") && key.equalsIgnoreCase("true")) {
                        if (layerManager.layers.size() > 0 || hasToonEdit || hasFilterEdit) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this);
                            alertDialog.setMessage(getString(R.string.sticker_added_on_image));
                            alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> applyHueAfterSave(dialog, which));
                            alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> openHueScreen(dialog, which));
                            alertDialog.create().show();
                        } else {
                            Intent intent = new Intent(dadhifinal_Activity.this, dadhiHueActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this, R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle(getString(R.string.filter_locked_title));
                        alertDialog.setMessage(getString(R.string.filter_locked_message));
                        alertDialog.setPositiveButton("Yes", (dialog, which) -> rewardUnlockHue(dialog, which));
                        alertDialog.setNegativeButton("No", (dialog, which) -> refreshOnNo(dialog, which));
                        alertDialog.show();
                    }
                } else if (position == 4) {
                    // Reset shows originalBitmap again, clears both filter flags and captures the
                    // view as "reset", which overwrites editedFileName.png and shows a success
                    // snackbar.
                    layerManager.clearSelection();
                    editorView.getSource().setImageBitmap(originalBitmap);
                    hasToonEdit = false;
                    hasFilterEdit = false;
                    prepareEdit("reset");
                }
            } else if (barPosition.equalsIgnoreCase(Constants.bottomPosition)) {
                if (position == 0) {
                    openStickerDialog();
                } else if (position == 1) {
                    showTextDialog();
                } else if (position == 2) {
                    // Filter uses the same save-first rule as focus; Yes runs
                    // applyFilterAfterSave, No runs openFilterScreen.
                    if (layerManager.layers.size() > 0 || hasToonEdit || hasFilterEdit) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(dadhifinal_Activity.this);
                        alertDialog.setMessage(getString(R.string.sticker_added_on_image));
                        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> applyFilterAfterSave(dialog, which));
                        alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> openFilterScreen(dialog, which));
                        alertDialog.create().show();
                    } else {
                        // When interstitialAd.isLoaded() returns true, the filter screen is started from
                        // the listener's onAdClosed() callback after interstitialAd.show(), and
                        // loadInterstitialAd runs again there. Otherwise it starts at once.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadInterstitialAd();
                                    Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
                            startActivity(intent);
                        }

                    }

                } else if (position == 3) {
                    // "save" matches none of the named tags in prepareEdit, so it writes a new
                    // time-named PNG in the app folder and shows the saved snackbar.
                    prepareEdit("save");
                } else if (position == 4) {
                    // Folder opens dadhifoldActivity, after the interstitial closes when one is
                    // loaded, or at once otherwise.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadInterstitialAd();
                                Intent intent = new Intent(dadhifinal_Activity.this, dadhifoldActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, dadhifoldActivity.class);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Yes answer for focus: decodes the file at Constants.editedImagePath into pendingBitmap
     * before prepareEdit writes its capture, keeping the previous pendingBitmap when decoding
     * fails; prepareEdit("focus") then saves the view and opens the blur screen.
     */
    private void applyFocusAfterSave(DialogInterface dialog, int which) {
        String data = Constants.editedImagePath;
        File file = new File(data);
        data = file.getPath();
        // File.getPath never returns null, so this check only skips decoding when the constant
        // path is empty.
        if (!data.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            if (bitmap != null) {
                pendingBitmap = bitmap;
            }
        }
        prepareEdit("focus");
    }

    /**
     * Same steps as applyFocusAfterSave, ending in the hue screen through prepareEdit("hue").
     */
    private void applyHueAfterSave(DialogInterface dialog, int which) {
        String data = Constants.editedImagePath;
        File file = new File(data);
        data = file.getPath();
        if (!data.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            if (bitmap != null) {
                pendingBitmap = bitmap;
            }
        }
        prepareEdit("hue");
    }

    /**
     * No answer for hue: opens the hue screen without saving the view first.
     */
    private void openHueScreen(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(dadhifinal_Activity.this, dadhiHueActivity.class);
        startActivity(intent);
    }

    /**
     * Yes answer for oil: prepareEdit("oil") runs synchronously on the UI thread and writes the
     * capture before applyOilFilterAsync starts its thread, so the filter reads the saved view
     * with layers. If prepareEdit returns early for lack of permission, the filter runs on
     * whatever file was there before.
     */
    private void applyOilAfterSave(DialogInterface dialog, int which) {
        String data = Constants.editedImagePath;
        File file = new File(data);
        data = file.getPath();
        if (!data.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            if (bitmap != null) {
                pendingBitmap = bitmap;
            }
        }
        prepareEdit("oil");
        applyOilFilterAsync(dialog, which);
    }

    /**
     * Same order as applyOilAfterSave: the toon capture is written first, then the cartoon filter
     * reads it.
     */
    private void applyToonAfterSave(DialogInterface dialog, int which) {
        String data = Constants.editedImagePath;
        File file = new File(data);
        data = file.getPath();
        if (!data.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            if (bitmap != null) {
                pendingBitmap = bitmap;
            }
        }
        prepareEdit("toon");
        applyToonFilterAsync(dialog, which);
    }

    /**
     * Yes answer for filter: saves the view, then saveBitmapAndRoute opens the filter screen,
     * after an interstitial when one is loaded.
     */
    private void applyFilterAfterSave(DialogInterface dialog, int which) {
        String data = Constants.editedImagePath;
        File file = new File(data);
        data = file.getPath();
        if (!data.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data);
            if (bitmap != null) {
                pendingBitmap = bitmap;
            }
        }
        prepareEdit("filter");
    }

    /**
     * Runs once from the post in onCreate, so both arrays hold the laid-out editor size; the same
     * width and height are passed for both.
     */
    private void initFrameSize() {
        frameSize = ScreenScaler.getInstance(dadhifinal_Activity.this, new int[]{editorView.getWidth(), editorView.getHeight()}, new int[]{editorView.getWidth(), editorView.getHeight()});

    }

    @Override
    public void onImageSaved(Bitmap bitmap) {
        if (layerManager != null) {
            layerManager.clearSelection();
            editorView.getSource().setImageBitmap(bitmap);
            prepareEdit("filterApplied");
        }
    }

    /**
     * Confirmed text, color and font from the dialog are passed on to onTextInputDone.
     */
    private void showTextDialog() {
        TextInputDialog textInputDialog = TextInputDialog.newInstance(this);
        textInputDialog.setTextInputListener((text, color, font) -> {
            onTextInputDone(text, color, font);
        });
    }

    private void onTextInputDone(String text, int color, Typeface font) {
        // The style comes from ArtFactory.createTextArt with an empty argument, and the layer is
        // added through addTextArt.
        ArtFactory.TextArtType style = ArtFactory.createTextArt("");
        addTextArt(style, text, color, font);
    }


    @Override
    public void onStickerSelected(Bitmap path) {
        refreshUi();
        addClipArt(ArtFactory.createClipArt(""), path);
    }

    /**
     * No-button handler of the locked oil dialog; refreshOnCancel and refreshOnNo serve the
     * cartoon and hue dialogs the same way.
     */
    private void cancelRefresh(DialogInterface dialog, int which) {
        refreshUi();
    }

    private void refreshOnNo(DialogInterface dialog, int which) {
        refreshUi();
    }

    private void refreshOnCancel(DialogInterface dialog, int which) {
        refreshUi();
    }

    /**
     * pendingFilter is set before showing because onRewarded in loadRewardAd uses it to pick the filter to
     * unlock. The bars are rebuilt on every outcome.
     */
    private void rewardUnlockOil(DialogInterface dialog, int which) {
        if (uiHelper.isNetworkAvailable()) {
            // The ad is shown only when already loaded; otherwise a load is started for next time
            // and the user is told no video is available. Offline, only the no-internet toast
            // appears.
            if (rewardAd != null && rewardAd.isLoaded()) {
                pendingFilter = oilTag;
                rewardAd.show();
            } else {
                loadRewardAd();
                uiHelper.showToast(getString(R.string.no_video_available));
            }
        } else {
            uiHelper.showToast(getString(R.string.no_internet));
        }
        refreshUi();
    }

    /**
     * Same flow as rewardUnlockOil, with toonTag.
     */
    private void rewardUnlockToon(DialogInterface dialog, int which) {
        if (uiHelper.isNetworkAvailable()) {
            if (rewardAd != null && rewardAd.isLoaded()) {
                pendingFilter = toonTag;
                rewardAd.show();
            } else {
                loadRewardAd();
                uiHelper.showToast(getString(R.string.no_video_available));
            }
        } else {
            uiHelper.showToast(getString(R.string.no_internet));
        }
        refreshUi();
    }

    /**
     * Same flow as rewardUnlockOil, with hueTag.
     */
    private void rewardUnlockHue(DialogInterface dialog, int which) {
        if (uiHelper.isNetworkAvailable()) {
            if (rewardAd != null && rewardAd.isLoaded()) {
                pendingFilter = hueTag;
                rewardAd.show();
            } else {
                loadRewardAd();
                uiHelper.showToast(getString(R.string.no_video_available));
            }
        } else {
            uiHelper.showToast(getString(R.string.no_internet));
        }
        refreshUi();
    }

    /**
     * No answer for focus: opens the blur screen without saving first.
     */
    private void openBlurScreen(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(dadhifinal_Activity.this, dadhiBlurActivity.class);
        startActivity(intent);
    }

    /**
     * No answer for filter: opens the filter screen with the same interstitial gate used by the
     * bottom-bar filter tap.
     */
    private void openFilterScreen(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(dadhifinal_Activity.this, dadhiFilterActivity.class);
            startActivity(intent);
        }
    }

    private void loadRewardAd() {
        // The test-device configuration and rewardAd.loadAd(...) are both applied only while
        // rewardAd.isLoaded() is false. The listener is set again on every call, including each
        // onResume.
        if (!rewardAd.isLoaded()) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("474A86D084F480AD4C8D6AEB94A43ADB");
            testDeviceIds.add("AFFEEE345BF1E0DA1FC11CFD69C378DF");
            testDeviceIds.add("3802D9FBAC4A1C6D367C51CC188FDE03");
            testDeviceIds.add("9A0F12AF6805FC45F897CD7FFF1DE382");
            RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
            configurationBuilder.setTestDeviceIds(testDeviceIds);

            MobileAds.setRequestConfiguration(configurationBuilder.build());
        }
        if (!rewardAd.isLoaded()) {
            // Loads with the reward unit id from resources only when no ad is already loaded.
            rewardAd.loadAd(getString(R.string.reward_ad_id), new AdRequest.Builder().build());
        }
        // Only onRewarded has a body; the other callbacks are empty.
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Unlocks the filter named by pendingFilter and then replays the same top-bar tap
                // (1 oil, 2 cartoon, 3 hue) so the tool continues without a second tap. apply()
                // updates the in-memory preferences at once, and getSharedPreferences returns that
                // same instance, so the replayed tap reads "true".
                if (!pendingFilter.equalsIgnoreCase("")) {
                    if (pendingFilter.equalsIgnoreCase(oilTag)) {
                        if (oilPrefs != null) {
                            try {
                                SharedPreferences.Editor edit = oilPrefs.edit();
                                edit.putString(Constants.oilFilterName, "true");
                                edit.apply();
                                // Any exception from the write or the replay is dropped.
                                onToolSelected(1, Constants.topPosition);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (pendingFilter.equalsIgnoreCase(toonTag)) {
                        if (toonPrefs != null) {
                            try {
                                SharedPreferences.Editor edit = toonPrefs.edit();
                                edit.putString(Constants.toonFilterName, "true");
                                edit.apply();
                                onToolSelected(2, Constants.topPosition);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (pendingFilter.equalsIgnoreCase(hueTag)) {
                        if (huePrefs != null) {
                            try {
                                SharedPreferences.Editor edit = huePrefs.edit();
                                edit.putString(Constants.hueFilterName, "true");
                                edit.apply();
                                onToolSelected(3, Constants.topPosition);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onCreate and from each onAdClosed() callback after the interstitial step.
     */
    private void loadInterstitialAd() {
        // Also starts a rewarded-ad load, with the same test-device configuration, when none is
        // loaded, before loading the interstitial.
        if (!rewardAd.isLoaded()) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("474A86D084F480AD4C8D6AEB94A43ADB");
            testDeviceIds.add("AFFEEE345BF1E0DA1FC11CFD69C378DF");
            testDeviceIds.add("3802D9FBAC4A1C6D367C51CC188FDE03");
            testDeviceIds.add("9A0F12AF6805FC45F897CD7FFF1DE382");
            RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
            configurationBuilder.setTestDeviceIds(testDeviceIds);

            MobileAds.setRequestConfiguration(configurationBuilder.build());
            rewardAd.loadAd(getString(R.string.reward_ad_id), new AdRequest.Builder().build());
        }
        interstitialAd.loadAd(AppHelper.buildAdRequest());

        // The overrides only call super. This listener stays in place until a tool flow calls
        // setAdListener after show(), and each later call of this method puts it back.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Same work as the cartoon path in onToolSelected, reached when the user declines to save
     * first. The dialog is dismissed before the loading indicator appears.
     * applyToonAfterSave also runs it, on the capture that prepareEdit has just written.
     */
    private void applyToonFilterAsync(DialogInterface dialog, int which) {
        dialog.dismiss();
        uiHelper.showLoading(getString(R.string.please_wait));
        Thread toonThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The 500 ms pause runs first; the finally block does the decode and filter
                    // whether or not the sleep was interrupted.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                } finally {
                    float brightness = 0.5f;
                    float eqLevel = 10;
                    Bitmap myImage = BitmapFactory.decodeFile(new File(Constants.editedImagePath).getPath());
                    GPUImage imageFilter = new GPUImage(dadhifinal_Activity.this);
                    imageFilter.setFilter(new GPUImageToonFilter(brightness, eqLevel));
                    imageFilter.setImage(myImage);
                    Bitmap finalFilteredImage = imageFilter.getBitmapWithFilterApplied();
                    // As in the inline cartoon path, only a non-null result is posted, and
                    // showResult dismisses the loading dialog and sets hasToonEdit.
                    if (editorView != null && finalFilteredImage != null) {
                        runOnUiThread(() -> showResult(finalFilteredImage));
                    }
                }

            }

            private void showResult(Bitmap bitmap) {
                hasToonEdit = true;
                editorView.getSource().setImageBitmap(bitmap);
                uiHelper.dismissDialog();
                refreshUi();
            }
        };
        toonThread.start();
    }

    /**
     * Same work as the oil path in onToolSelected, reached when the user declines to save first.
     * applyOilAfterSave also runs it, on the capture that prepareEdit has just written.
     */
    private void applyOilFilterAsync(DialogInterface dialog, int which) {
        // The dialog is closed before the loading indicator appears, as in the cartoon variant.
        dialog.dismiss();
        uiHelper.showLoading(getString(R.string.please_wait));

        Thread oilThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                } finally {
                    // Reads Constants.editedImagePath after the pause and applies a Kuwahara
                    // filter of radius 5, the same settings as the inline oil path.
                    Bitmap myImage = BitmapFactory.decodeFile(new File(Constants.editedImagePath).getPath());
                    GPUImage imageFilter = new GPUImage(dadhifinal_Activity.this);
                    imageFilter.setFilter(new GPUImageKuwaharaFilter(5));
                    imageFilter.setImage(myImage);
                    Bitmap finalFilteredImage = imageFilter.getBitmapWithFilterApplied();
                    if (editorView != null && finalFilteredImage != null) {
                        runOnUiThread(() -> showResult(finalFilteredImage));
                    }
                }

            }

            private void showResult(Bitmap bitmap) {
                // Marks that oil has been applied, so later focus, hue, filter and cartoon taps
                // offer to save first.
                hasFilterEdit = true;
                editorView.getSource().setImageBitmap(bitmap);
                uiHelper.dismissDialog();
                refreshUi();
            }
        };
        oilThread.start();
    }
}
