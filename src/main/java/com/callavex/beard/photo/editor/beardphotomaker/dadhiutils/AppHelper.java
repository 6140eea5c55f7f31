/*
 * Collects app-wide helpers that all work through the Context given to the constructor. The
 * constructor calls loadConfig, which builds a Retrofit ApiService. It uses a base URL saved in
 * shared preferences if one exists. Otherwise it uses the default URL and, when online, asks the
 * server for a URL and saves it so later instances use it. Other members turn document and content
 * URIs into file paths, render views into bitmaps, and list PNG files ordered by the number after
 * an underscore in their names. They also fill native ads into a frame, check connectivity and
 * permissions, and show a loading dialog kept in loadingDialog so dismissDialog can close it.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.callavex.beard.photo.editor.beardphotomaker.Application;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.api.ApiService;
import com.callavex.beard.photo.editor.beardphotomaker.model.ApiResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppHelper {

    /**
     * Replaced by every showLoadingDialog call without closing the previous dialog, so
     * dismissDialog can only reach the most recent one.
     */
    public AlertDialog loadingDialog;

    /**
     * Taken from Constants when the object is created; initDefaultApi uses it when no stored URL
     * exists.
     */
    public String baseUrl = Constants.baseUrl;

    /**
     * Assigned in loadConfig; the asynchronous getAppUrl callback later writes the server's URL
     * into this same preferences file.
     */
    SharedPreferences prefs;

    public Context context;

    /**
     * Rebuilt whenever initApi or initDefaultApi runs; stays null if loadConfig fails before
     * either of them finishes, because that exception is swallowed.
     */
    public ApiService api;

    Retrofit retrofit;

    /**
     * loadConfig runs here, so api can be used right after construction unless its setup threw.
     */
    public AppHelper(Context context) {
        this.context = context;

        loadConfig();
    }




    /**
     * Compares only the URI authority; getFilePath uses these checks to choose how to read a
     * document id, and a null uri throws.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * A null collection is treated the same as an empty one.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Sends a "Module" event whose bundle holds the given name under "ModuleName".
     */
    public void logModuleName(String str){
        Bundle bundle = new Bundle();
        bundle.putString("ModuleName", str);
        Application.analytics.logEvent("Module", bundle);
    }

    /**
     * Called from loadAd's native-ad callback. "start" picks the start-screen layout; "folder" and
     * every other value use ad_unified. The view is inflated with no parent and then becomes the
     * only child of frameAd, so a new ad replaces the old one. The given view must contain
     * R.id.frameAd.
     */
    private void loadNativeAd(View view, final String str, final Activity activity, UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView inflate;
        FrameLayout frameLayout = view.findViewById(R.id.frameAd);

        if (str.equalsIgnoreCase("start"))
            inflate = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_start_screen, null);
        else if (str.equalsIgnoreCase("folder"))
            inflate = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        else
            inflate = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);

        populateNativeAdView(nativeAd, inflate);
        frameLayout.removeAllViews();
        frameLayout.addView(inflate);
    }

    /**
     * Builds a spinner and a text label side by side in code instead of from a layout, with
     * padding in raw pixels rather than dp.
     */
    private void showLoadingDialog(String str, Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, 30, 0, 30);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        TextView tvText = new TextView(context);
        tvText.setText(str);
        tvText.setTextColor(Color.BLACK);
        tvText.setTextSize(16);
        tvText.setLayoutParams(params);

        linearLayout.addView(progressBar);
        linearLayout.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back still cancels the dialog, but the call below stops touches outside it from closing
        // it.
        builder.setCancelable(true);
        builder.setView(linearLayout);

        loadingDialog = builder.create();
        try {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            loadingDialog.dismiss();
        }

        // Only width and height change, because the other attributes are copied from the window
        // first; a 1080-pixel-wide screen gives a 720-pixel dialog (1080 / 1.5).
        if (loadingDialog.getWindow() != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(loadingDialog.getWindow().getAttributes());
            windowParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.5);
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            loadingDialog.getWindow().setAttributes(windowParams);
        }
    }

    /**
     * Uses the system display metrics, not the Context's; at density 2.75, 100 dp rounds to 275
     * px.
     */
    private int dpToPx(float f) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Connect and read timeouts are both one minute. Lenient Gson accepts slightly malformed JSON.
     * Retrofit rejects a base URL that does not end in '/', and loadConfig's catch swallows that
     * error.
     */
    private void initApi(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.MINUTES);
        builder.readTimeout(1L, TimeUnit.MINUTES);


        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson customGson = gsonBuilder.create();

        Retrofit.Builder retrofitbuilder = new Retrofit.Builder();
        retrofitbuilder.baseUrl(url);
        retrofitbuilder.client(builder.build());
        retrofitbuilder.addConverterFactory(GsonConverterFactory.create(customGson));
        retrofit = retrofitbuilder.build();
        api = retrofit.create(ApiService.class);
    }

    /**
     * Same Retrofit setup as initApi, but against baseUrl and with OkHttp's default timeouts
     * instead of one minute.
     */
    private void initDefaultApi() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson customGson = gsonBuilder.create();

        Retrofit.Builder retrofitbuilder = new Retrofit.Builder();
        retrofitbuilder.baseUrl(baseUrl);
        retrofitbuilder.client(builder.build());
        retrofitbuilder.addConverterFactory(GsonConverterFactory.create(customGson));
        retrofit = retrofitbuilder.build();
        api = retrofit.create(ApiService.class);
    }


    /**
     * Builds a plain request with no extra targeting; loadAd calls it once for each load.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The adaptive banner width must be in dp, so pixels are divided by density: 1080 / 2.75 gives
     * 392 after truncation. 350 is used if reading the metrics throws.
     */
    public static AdSize getAdSize(Context context) {
        int adWidth;
        try {
            float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            float density = context.getResources().getDisplayMetrics().density;
            adWidth = (int) (widthPixels / density);
        } catch (Exception e) {
            adWidth = 350;
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Free bytes on the data partition, found as block size times available blocks: 4096 ×
     * 1,000,000 is about 4.1 GB. It returns 0 on any error, so 0 can also mean the check failed.
     */
    public static long getAvailableStorage() {

        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Exception e) {

            return 0;
        }

    }

    /**
     * Blocking network read; Android throws NetworkOnMainThreadException if this runs on the main
     * thread. It gives null on IOException and also when decodeStream cannot decode the bytes as
     * an image.
     */
    public static Bitmap downloadBitmap(String str) {
        try {
            URL url = new URL(str);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            return BitmapFactory.decodeStream(httpURLConnection.getInputStream());
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Draws at the view's current size. A view that has not been laid out has zero width or
     * height, which makes createBitmap throw; that error and OutOfMemoryError both yield null.
     */
    public static Bitmap viewToBitmap(View view) {
        try {
            Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
            return createBitmap;
        } catch (Exception | OutOfMemoryError e) {

            return null;
        }
    }

    /**
     * Reads the MediaStore "_data" column of the first matching row, where str and strArr are the
     * selection and its arguments. It returns null when there is no cursor or no row, and the
     * finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String str, String[] strArr) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, str, strArr, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Tries document URIs first, split by provider, then plain content URIs, then file URIs. It
     * returns null for anything unmatched, including external-storage ids whose volume is not
     * "primary".
     */
    public static String getFilePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Document ids look like "primary:DCIM/a.jpg". The part after ':' is appended to
                // the external storage root, giving ".../DCIM/a.jpg". An id without
                // ':' throws.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads URI; a non-numeric id throws NumberFormatException, which is not
                // caught here.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "image:42" gives the type "image", which selects the Images table,
                // and the row "42", which is matched through "_id=?".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String str = split[0];
                Uri contentUri = "image".equals(str) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(str) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(str) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                if (contentUri == null)
                    return null;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For the photos provider authority, the last path segment is returned directly and no
            // query is made.
            return isGooglePhotosUri(uri) ? uri.getLastPathSegment() : getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }




    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }



    /**
     * Registers the asset views by id before setNativeAd, which comes last. A missing call to
     * action becomes INVISIBLE and keeps its space; a missing icon becomes GONE. Any exception is
     * swallowed, so the ad view can be left partly filled.
     */
    public void populateNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        try {
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
            unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));

            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            if (unifiedNativeAd.getCallToAction() == null) {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }
            if (unifiedNativeAd.getIcon() == null) {
                unifiedNativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {

        }
    }

    /**
     * Requests one native ad using the unit id from resources. On success, loadNativeAd puts it
     * into view's frameAd according to str. Video starts with sound on. The listener only calls
     * super, so a failed load changes nothing on screen.
     */
    public void loadAd(Activity activity, View view, String str) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.ad_unit_id));
            builder.forUnifiedNativeAd(unifiedNativeAd -> loadNativeAd(view, str, activity, unifiedNativeAd));
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            videoOptionsBuilder.setStartMuted(false);
            VideoOptions videoOptions = videoOptionsBuilder.build();
            NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
            nativeAdOptionsBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(nativeAdOptionsBuilder.build());
            builder.withAdListener(new AdListener() {
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                }

                public void onAdImpression() {
                    super.onAdImpression();

                }

                public void onAdClicked() {
                    super.onAdClicked();

                }

                public void onAdOpened() {
                    super.onAdOpened();

                }

                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }

                public void onAdClosed() {
                    super.onAdClosed();

                }

                public void onAdLoaded() {
                    super.onAdLoaded();

                }

            });
            builder.build().loadAd(buildAdRequest());
        } catch (Exception e) {

        }
    }

    /**
     * A null context means no dialog is shown. Any other context is passed on, and errors from
     * building or showing the dialog are swallowed.
     */
    public void showLoading(String str) {
        try {
            Context activity =  context;

            if(activity instanceof  Activity)
            {
                activity = (Activity) context;
            }else if(activity != null)
            {

            }else
            {
                return;
            }
            showLoadingDialog(str, activity);
        } catch (Exception e) {

        }
    }

    /**
     * Colours the bar with colorPrimary and finds the Material snackbar's own text view by id to
     * make its text white.
     */
    public void showSnackbar(View view, String message){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showToast(String str) {

        // The "" + concatenation shows a null message as the text "null" instead of throwing.
        Toast.makeText(context, "" + str, Toast.LENGTH_LONG).show();
    }

    /**
     * A null list throws inside the try, so the method returns null; callers must handle that.
     */
    public String[] toStringArray(ArrayList<String> arrayList) {
        try {
            return  arrayList.toArray(new String[arrayList.size()]);
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * With a saved URL, appDataPath becomes that URL plus "/Suit_App/BeardPhotoEditor" and api is
     * built on it. Without one, the default api is built and, if online, the server is asked for
     * the app URL. A returned URL is only saved, so this instance keeps the default api and the
     * new URL takes effect on the next loadConfig.
     */
    public void loadConfig(){
        try {
            prefs = context.getSharedPreferences(Constants.appUrlPrefKey, Context.MODE_PRIVATE);
            if (!prefs.getString("BeardPhotoEditor", "").equalsIgnoreCase("")){
                Constants.appDataPath = prefs.getString("BeardPhotoEditor", "")+"/Suit_App/BeardPhotoEditor";
                initApi(prefs.getString("BeardPhotoEditor", ""));
            }
            else{
                initDefaultApi();
                if(isNetworkAvailable()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(Constants.appNameKey, "BeardPhotoEditor");
                    api.getAppUrl(params)
                            .enqueue(new Callback<ApiResponse>() {

                                @Override
                                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    try {
                                        // A null body or status throws and is caught, so nothing
                                        // is stored; only status "1" saves the URL.
                                        if (!response.body().getStatus().equalsIgnoreCase("1"))
                                            return;
                                        prefs.edit().putString("BeardPhotoEditor", response.body().getData().getUrl()).apply();
                                    } catch (Exception e) {
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResponse> call, Throwable t) {
                                }
                            });
                }
            }
        }catch (Exception e){

        }
    }


    /**
     * Either permission alone makes this return true.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * mkdir creates only the last folder, so the pictures directory must already exist;
     * getExternalFilesDir normally creates it.
     */
    public void createAppFolder() {
        File folder = new File( context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/" +context.getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Sorts in ascending order by the number between the first '_' in the whole path and the last
     * '.': "img_3.png" gives 3. A name that does not parse counts as 0. The input list is not
     * changed; a new list is returned.
     */
    public ArrayList<String> sortFileNames(ArrayList<String> pathList) {
        ArrayList<String> newList = new ArrayList<>();
        String[] images  = toStringArray(pathList);
        Arrays.sort(images, new Comparator<String>() {
            int parseIndex(String url){
                int nameIndex = 0;
                try {
                    // The index is taken over the full string, so a '_' in a folder name moves the
                    // start point; "/a_b/img_3.png" gives "b/img_3", which fails to parse and
                    // counts as 0.
                    nameIndex = Integer.valueOf(url.substring(url.indexOf('_')+1 , url.lastIndexOf('.')));
                }catch (Exception e){
                }
                return nameIndex;
            }
            @Override
            public int compare(String o1, String o2) {
                return ( parseIndex(o1) - parseIndex(o2) );
            }
        });
        newList.addAll(Arrays.asList(images));
        return newList;
    }

    class PngFileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            // Matches only the exact suffixes ".png" and ".PNG"; mixed case such as ".Png" is
            // skipped.
            return name.endsWith(".png")||name.endsWith(".PNG");
        }
    }

    public Bitmap captureView(View view, int widthDp, int heightDp) {
        // Sizes are in dp and measured exactly. If either size is not positive, the
        // previous measurement is used, and a view never measured gives a zero-size bitmap that
        // throws.
        if (widthDp > 0 && heightDp > 0) {
            // Example: 100 × 50 dp at density 2 gives a 200 × 100 px bitmap.
            view.measure(View.MeasureSpec.makeMeasureSpec(dpToPx(widthDp), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dpToPx(heightDp), View.MeasureSpec.EXACTLY));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap createBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // The background drawable is drawn onto the canvas first, then the whole view on top of
        // it.
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        }
        view.draw(canvas);
        return createBitmap;
    }

    public void createPicturesFolder() {
        // Appending "" turns the File from getExternalFilesDir into a path string.
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Makes sure the folder exists first, and ends the path with '/' so callers can append a file
     * name.
     */
    public String getPicturesPath() {
        createPicturesFolder();
        String path =  context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/";
        return path;
    }

    /**
     * Same pattern as getPicturesPath, one level deeper in the folder named after app_name.
     */
    public String getAppFolderPath() {
        createAppFolder();
        String path =  context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/"+context.getString(R.string.app_name)+"/";
        return path;
    }

    // sorts by the number after '_' in the name, highest first
    public ArrayList<String> sortList(ArrayList<String> pathList) {
        // A null or empty input returns null rather than an empty list; otherwise a new sorted
        // list is returned.
        String[] images = toStringArray(pathList);
        if(images != null && images.length > 0) {
            try {
                Arrays.sort(images, new Comparator<String>() {
                    int parseIndex(String url) {
                        int nameIndex = 0;
                        try {
                            // The '_' is searched from the last '/', so folder names do not
                            // matter: "/dir_x/photo_12.png" gives 12.
                            nameIndex = Integer.valueOf(url.substring(url.indexOf('_', url.lastIndexOf('/')) + 1, url.lastIndexOf('.')));
                        } catch (Exception e) {
                        }
                        return nameIndex;
                    }

                    @Override
                    public int compare(String o1, String o2) {
                        int o1index = parseIndex(o1);
                        int o2index = parseIndex(o2);
                        // Second minus first puts the larger numbers first.
                        return (o2index - o1index);
                    }
                });
            }catch (ConcurrentModificationException e){

            }
            pathList = new ArrayList<>(Arrays.asList(images));
            return  pathList;
        }
        return  null;
    }

    /**
     * Lists the directory's PNG files and sorts them in ascending order by the number after the
     * first '_' in the file name alone. A missing or empty directory gives an empty list; an
     * exception gives null.
     */
    public ArrayList<String> listPngPaths(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        File file = new File(str);

        try {
            // listFiles returns null when the path is not a readable directory, and the directory
            // is listed once for each call here.
            if (!(file.listFiles(new PngFileFilter()) == null || file.listFiles(new PngFileFilter()).length <= 0)) {
                File[] listFiles = file.listFiles(new PngFileFilter());



                Arrays.sort(listFiles, new Comparator<File>() {
                    int parseIndex(String url) {
                        int nameIndex = 0;
                        try {
                            nameIndex = Integer.valueOf(url.substring(url.indexOf('_') + 1, url.lastIndexOf('.')));
                        } catch (Exception e) {
                        }
                        return nameIndex;
                    }

                    public int compare(File file, File file2) {
                        int o1index = parseIndex(file.getName());
                        int o2index = parseIndex(file2.getName());
                        return (o1index - o2index);
                    }

                });


                for (File file2 : listFiles) {
                    arrayList.add(file2.getPath());
                }
            }
            return arrayList;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Gives the same ordering and empty and exception results as listPngPaths, but lists the
     * directory only once.
     */
    public ArrayList<String> listPngPathsSorted(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        File file = new File(str);
        try {
            File[] listFiles = file.listFiles(new PngFileFilter());
            if (!(listFiles == null || listFiles.length <= 0)) {
                Arrays.sort(listFiles, new Comparator<File>() {
                    int parseIndex(String url) {
                        int nameIndex = 0;
                        try {
                            nameIndex = Integer.valueOf(url.substring(url.indexOf('_') + 1, url.lastIndexOf('.')));
                        } catch (Exception e) {
                        }
                        return nameIndex;
                    }

                    public int compare(File file, File file2) {
                        int o1index = parseIndex(file.getName());
                        int o2index = parseIndex(file2.getName());
                        return (o1index - o2index);
                    }

                });
                for (File file2 : listFiles) {
                    arrayList.add(file2.getPath());
                }

            }
        }catch (Exception e){
            arrayList = null;
        }
        return arrayList;
    }

    /**
     * Creates a Typeface from each file in assets/fonts, in the order the asset list returns them.
     * If any single font fails to load, the whole result is null instead of a partial list.
     */
    public ArrayList<Typeface> loadFonts() {
        ArrayList<Typeface> arrayList = new ArrayList<>();
        try {
            List<String> asList = Arrays.asList(context.getAssets().list("fonts"));

            if (asList.size() > 0) {
                for (int i = 0; i < asList.size(); i++) {
                    arrayList.add(Typeface.createFromAsset(context.getAssets(), "fonts/" + asList.get(i)));
                }
            }
            return arrayList;
        }catch (Exception e) {
            return null;
        }
    }

    public void dismissDialog(){
        // Checks isShowing so that a dialog that was never shown or is already closed is not
        // dismissed again.
        if( loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * From API 29, only the transport of the active network is checked: cellular, Wi-Fi or
     * Ethernet count as connected, and other transports or no active network return false. Older
     * versions use NetworkInfo.isConnected. A null ConnectivityManager returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            if(Build.VERSION.SDK_INT >= 29){
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                    return false;
                }
            }else{
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        return true;
                    }
                }catch (Exception e){
                }
            }
        }
        return false;
    }
}
