/*
 * Shows the images listed from the app's folder as a two-column grid and lets the user view,
 * share, delete or pick one. Loading starts only from the Dexter permission callback or from
 * onActivityResult after the user returns from the system settings page. A tap returns the item's
 * path to the caller when the launch extra "from" is "Post". Otherwise it opens a zoom dialog
 * whose share button stays disabled until the picture has been written as a JPEG to the cache on a
 * background thread. The imagePaths list, the adapter and shareButton are shared by these paths,
 * and a delete removes the file, the list entry and the adapter row together.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.adapter.FolderAdapter;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhieditor.WrapContentGridLayoutManager;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class dadhifoldActivity extends AppCompatActivity {

    /**
     * Launch extra: "Post", in any case, makes a tap return the chosen path instead of opening the
     * zoom dialog.
     */
    private String from;
    /**
     * Paths shown in the grid. The adapter is built over this list, and clicks and deletes index
     * it by the adapter's positions.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private RelativeLayout noDataLayout;
    private AdView adView;
    /**
     * Set only by the banner's onAdLoaded callback. Until it is set, each non-empty reload
     * requests the banner again.
     */
    private boolean adLoaded = false;
    private AppHelper helper;
    /**
     * Holds the share-save subscriptions so onDestroy can cancel any that are still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only errors act here, by showing a toast. Success is handled by the doOnNext in
     * prepareShareImage.
     */
    private DisposableObserver<Boolean> createShareObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Boolean status) {
            }

            @Override
            public void onError(Throwable e) {
                helper.showToast(getString(R.string.something_went_wrong));
            }
        };
    }

    private RelativeLayout mainLayout;
    /**
     * Share button of the zoom dialog opened most recently. A finished save pipeline enables
     * whichever button is stored here at that moment.
     */
    private View shareButton;

    /**
     * Emits a single true and maps it through ImageSaveHandler, so the mapper runs on whatever
     * scheduler the subscriber picks with subscribeOn.
     */
    private Observable<Boolean> createSaveObservable(final Bitmap bitmap) {
        return Observable.just(true)
                .map(new ImageSaveHandler(this, bitmap));
    }

    private void requestStoragePermissions() {
        // Both storage permissions are requested together. On a rationale request the code simply
        // continues, so the system prompt appears again without an extra explanation.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            loadImages();
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            // Some permissions were denied but can still be asked for, so the
                            // dialog offers a plain retry.
                            showPermissionDialog(false);
                        }
                        // A permanent denial also fails the all-granted check above, so this
                        // settings dialog is shown instead of the plain retry dialog.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog(true);
                        }
                    }

                }).check();
    }


    /**
     * Writes the bitmap as a quality-100 JPEG to images/share.jpg under the cache directory,
     * replacing the previous share file that shareImage reads. Exceptions are only printed, and
     * status is returned unchanged either way.
     */
    private Boolean saveBitmapToCache(Bitmap bitmap, Boolean status) {
        try {
            File cachePath = new File(this.getCacheDir(), "images");
            // mkdirs returns false when the folder already exists, so its result is ignored.
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/share.jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The settings page is opened with this request code. Returning from settings brings no
        // grant result, so the first entry of Constants.storagePermissions is checked again.
        if (requestCode == Constants.galleryRequestCode) {
            if (ContextCompat.checkSelfPermission(this, Constants.storagePermissions[0]) ==
                    PackageManager.PERMISSION_GRANTED) {
                loadImages();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dadhifold);
        recyclerView = findViewById(R.id.rv_saved_images);
        noDataLayout = findViewById(R.id.ll_nofav);
        mainLayout = findViewById(R.id.relativeMain);
        LinearLayout container = findViewById(R.id.banner_container);
        // The banner view is created and attached with no size or request yet. loadBannerAd
        // supplies both once there are images to show.
        adView = new AdView(dadhifoldActivity.this);
        adView.setAdUnitId(getString(R.string.banner_google));
        container.addView(adView);
        helper = new AppHelper(dadhifoldActivity.this);

        helper.logModuleName("Folder Activity");

        Intent intent = getIntent();
        // Null when the caller passed no extra. The click handler treats null and empty the same
        // way.
        from = intent.getStringExtra("from");

        // Images are loaded only from the permission callback, not directly here.
        requestStoragePermissions();

    }

    @Override
    protected void onDestroy() {
        // The whole teardown is wrapped, so an Exception from the ad, the disposables or the
        // dialog is swallowed rather than escaping onDestroy.
        try {
            if (adView != null) {
                adView.destroy();
            }
            // Disposing stops pending share saves, so their doOnNext no longer enables a button
            // after the activity is gone.
            disposables.dispose();
            super.onDestroy();
            helper.dismissDialog();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public Boolean saveBitmap(Bitmap bitmap, Boolean status) {
        // Public wrapper around saveBitmapToCache that passes its status argument straight
        // through.
        return saveBitmapToCache(bitmap, status);
    }

    /**
     * Runs after a permission grant and after returning from settings. The first non-empty run
     * creates the adapter and touch listener; later runs set a new adapter over the new list.
     */
    public void loadImages() {
        try {
            // The list is rebuilt from the folder on every run, so files changed while the user
            // was in settings appear after the reload.
            imagePaths = helper.listPngPathsSorted(helper.getAppFolderPath());
            if (AppHelper.isCollectionEmpty(imagePaths)) {
                // With nothing to show, loadBannerAd(false) does nothing, and the grid is replaced
                // by the empty-state layout.
                loadBannerAd(false);
                helper.loadAd(dadhifoldActivity.this, mainLayout, "folder");
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (!adLoaded) {
                loadBannerAd(true);
            }
            // The second emptiness check stops the method before an adapter is built over a list
            // that sortList has emptied.
            imagePaths = helper.sortList(imagePaths);
            if (AppHelper.isCollectionEmpty(imagePaths)) {
                return;
            }
            // The touch listener is added only together with the first adapter. Adding it on every
            // run would stack listeners and fire each tap several times.
            if (adapter == null) {
                adapter = new FolderAdapter(dadhifoldActivity.this, imagePaths);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(dadhifoldActivity.this, recyclerView,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                try {
                                    // Null, empty and any value other than "Post" all open the
                                    // zoom view. Only "Post" returns the path as the activity
                                    // result.
                                    if (from == null || from.equalsIgnoreCase("")) {
                                        showImageZoom(position);
                                    } else if (from.equalsIgnoreCase("Post")) {
                                        Intent returnIntent = new Intent();
                                        // The field imagePaths is read at click time, so after a
                                        // reload it is the same list the current adapter was built
                                        // over.
                                        returnIntent.putExtra("filePath", imagePaths.get(position));
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    } else {
                                        showImageZoom(position);
                                    }
                                } catch (IndexOutOfBoundsException ignored) {
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));
            } else {
                // Later runs replace the adapter instead of changing its list in place. The
                // listener added earlier keeps working because it reads the field.
                adapter = new FolderAdapter(dadhifoldActivity.this, imagePaths);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Deletes the file at position, then removes the matching list entry and adapter row. When the
     * last image goes, the screen switches to the empty state, as it does for an empty folder.
     */
    private void deleteImage(int position, Dialog dialog, DialogInterface dialogInterface, int which) {
        try {
            File file = new File(imagePaths.get(position));
            file.delete();
            try {
                if (imagePaths != null && imagePaths.size() > 0) {
                    imagePaths.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rows after the removed one are rebound so their positions match the shifted
                    // list. For example, removing position 2 of 5 notifies a removal at 2, then a
                    // change for rows from 2 with count 4.
                    adapter.notifyItemRangeChanged(position, this.adapter.getItemCount());
                    if (imagePaths.size() <= 0) {
                        loadBannerAd(false);
                        helper.loadAd(dadhifoldActivity.this, mainLayout, "folder");
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
            // Closes the zoom dialog. The confirmation AlertDialog closes itself when its button
            // is pressed.
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * fromSettings is true after a permanent denial: the app's settings page is opened, and its result comes
     * back through onActivityResult. Otherwise permission is requested again.
     */
    private void handlePermissionDialogClick(boolean fromSettings, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fromSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // The request code makes onActivityResult recheck the permission when the user comes
            // back.
            startActivityForResult(intent, Constants.galleryRequestCode);
            helper.showToast(getString(R.string.go_to_setting_grant_location_permission));
            dialog.dismiss();
            return;
        }
        requestStoragePermissions();
    }

    /**
     * Shares the cached share.jpg through the FileProvider whose authority is the package name
     * plus ".provider". Any exception, including no app to receive the intent, shows the no-app
     * toast.
     */
    private void shareImage(View view) {
        File cachePath = new File(this.getCacheDir(), "images");
        File newFile = new File(cachePath, "share.jpg");

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            Uri contentUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", newFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, this.getString(R.string.share_img)));
        } catch (Exception e) {
            helper.showToast(this.getString(R.string.no_app_found));
        }
    }

    /**
     * A delete needs a second confirmation. OK deletes the image and closes the zoom dialog.
     * Cancel also closes the zoom dialog without deleting.
     */
    private void showDeleteConfirmation(final int position, final Dialog dialog, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_like);
        builder.setTitle(R.string.delete);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, (confirmDialog, which) -> deleteImage(position, dialog, confirmDialog, which));
        builder.setNegativeButton(R.string.cancel, (confirmDialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Only a true argument does anything. It sizes the banner with AppHelper.getAdSize, loads a
     * request, shows the view and listens for a loaded ad. A NullPointerException in these steps
     * is ignored.
     */
    private void loadBannerAd(boolean requestAd) {
        if (requestAd) {
            try {
                AdSize adSize = AppHelper.getAdSize(this);
                adView.setAdSize(adSize);
                adView.loadAd(AppHelper.buildAdRequest());
                adView.setVisibility(View.VISIBLE);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Marks the banner as loaded, so later reloads skip the request.
                        adLoaded = true;
                        super.onAdLoaded();
                    }
                });
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * fromSettings selects what the grant button does in handlePermissionDialogClick.
     */
    private void showPermissionDialog(boolean fromSettings) {
        // Grant either retries the request or opens settings, depending on fromSettings. Cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> handlePermissionDialogClick(fromSettings, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }


    /**
     * A null bitmap, from a failed decode, skips the save, so share stays disabled. Otherwise the
     * save runs on an io thread, and share is enabled on the main thread when the pipeline emits.
     * Errors reach the observer's toast.
     */
    private void prepareShareImage(Bitmap decodeFile) {
        if (decodeFile != null) {
            DisposableObserver<Boolean> shareObserver = createShareObserver();
            createSaveObservable(decodeFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(saved -> shareButton.setEnabled(true))
                    .subscribe(shareObserver);
            // Kept so onDestroy can cancel a save that is still in flight.
            disposables.add(shareObserver);

        }
    }

    /**
     * Opens a borderless dialog with the image at position decoded at full size. An out-of-memory
     * error or a null during decoding leaves the view empty and the bitmap null.
     */
    private void showImageZoom(int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dadhiimagezoom);
        Bitmap decodeFile = null;
        ImageView imgDisplay = dialog.findViewById(R.id.imageView1);
        try {
            decodeFile = BitmapFactory.decodeFile(imagePaths.get(position));
            imgDisplay.setImageBitmap(decodeFile);
        } catch (OutOfMemoryError | NullPointerException ignored) {

        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

        ImageView btnShare = dialog.findViewById(R.id.img_share);
        btnShare.setOnClickListener(this::shareImage);
        // Share stays off until this picture is in the share file; one that did not decode never gets there.
        shareButton = btnShare;
        btnShare.setEnabled(false);
        ImageView btnDelete = dialog.findViewById(R.id.img_delete);
        // position and dialog are captured, so delete acts on the image shown in this dialog.
        btnDelete.setOnClickListener(v -> showDeleteConfirmation(position, dialog, v));
        prepareShareImage(decodeFile);
    }

}
