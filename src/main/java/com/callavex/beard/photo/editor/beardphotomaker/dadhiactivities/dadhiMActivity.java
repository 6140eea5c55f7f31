/*
 * Start screen that sends the user to image cropping or to the folder list once both storage
 * permissions are granted, and then on to dadhifinal_Activity with the cropped file's path.
 * Alongside, it checks Play for a flexible update and requests remote app data through utils.api.
 * It also keeps one InterstitialAd that is shown before folder navigation and before the exit
 * dialog when loaded. Ad-gated steps move into onAdClosed, and loadAds() both reloads the ad and
 * resets its listener. The static isStarted flag, kept by onStart and onStop, decides whether
 * permission dialogs may appear.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;
import com.callavex.beard.photo.editor.beardphotomaker.model.RemoteItem;
import com.callavex.beard.photo.editor.beardphotomaker.model.RemoteResponse;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class dadhiMActivity extends AppCompatActivity {

    SharedPreferences prefs;

    /**
     * Static, so it reflects the latest start or stop of any instance of this activity.
     */
    private static boolean isStarted;
    CardView galleryIcon, folderIcon;
    ImageView bannerImage;
    View rootView;
    AppHelper utils;
    RemoteItem remoteItem;
    /**
     * Created and first loaded in onCreate, before any click or back handler can reach it.
     */
    public InterstitialAd interstitialAd;
    public boolean adRequested = false;

    private int pendingAction = 0;

    void completeUpdate() {
        appUpdateManager.completeUpdate();
    }

    void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        startUpdate(appUpdateInfo);
    }

    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener updateListener;

    /**
     * The install listener is registered before the flow starts, so a download that finishes
     * quickly still reaches onInstallStateUpdated. The result of request code 147 is not matched
     * in onActivityResult and only reaches super.
     */
    void startUpdate(AppUpdateInfo appUpdateInfo) {
        updateListener = this::onInstallStateUpdated;

        //First the listener is added
        appUpdateManager.registerListener(updateListener);

        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 147);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void onInstallStateUpdated(InstallState state) {
        // Downloaded: complete the update and stop listening
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // Asks Play Core to install the downloaded update; the listener is removed afterwards
            // so later state changes are ignored.
            completeUpdate();

            //Unregister the update listener
            appUpdateManager.unregisterListener(updateListener);

        }
    }

    /**
     * Success callback of the update check started in onCreate; it starts the flexible flow only
     * when an update is available and that type is allowed.
     */
    private void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {

            // Checked before availability, so DOWNLOADED completes the waiting update instead
            // of starting another.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                completeUpdate();
            } else {
                //Check if update is available
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        startUpdateIfAvailable(appUpdateInfo);


                    }
                }
            }
    }

    /**
     * Action 1 means crop from gallery, action 2 means folder list; the code is carried through
     * permission retries.
     */
    private void onGalleryClicked(View v) {
        requestStoragePermission(1);
    }

    private void onFolderClicked(View v) {
            requestStoragePermission(2);

    }

    /**
     * Asks for both storage permissions through Dexter and acts on the combined report. All
     * granted runs the action. A plain denial offers a retry dialog, and a permanent denial offers
     * the settings page. When permissions are granted, an action other than 1 or 2 does nothing.
     */
    private void requestStoragePermission(int action) {
        Dexter.withContext(dadhiMActivity.this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (action == 1) {
                        // All permissions granted. Launch gallery.
                        CropImage.activity().start(dadhiMActivity.this);
                    } else if (action == 2) {
                        // All permissions granted. Launch folders list.
                        if (interstitialAd.isLoaded()) {
                            // When interstitialAd.isLoaded() is true, dadhifoldActivity opens only from
                            // the onAdClosed() callback set below, after loadAds(). loadAds() then replaces
                            // this listener, so this navigation fires at most once.
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadAds();
                                    Intent intent = new Intent(dadhiMActivity.this,dadhifoldActivity.class);
                                    startActivity(intent);
                                }

                            });
                        }else{
                            // No ad ready, so the folder list opens straight away.
                            Intent intent = new Intent(dadhiMActivity.this,dadhifoldActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if (!report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionRationale(false, action);
                }
                // This runs even after the branch above, so a permanently denied permission shows
                // only the settings dialog: the branch above skips it.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionRationale(true, action);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                // Continuing the request makes the system prompt appear again without an extra
                // rationale screen from this code.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * fromSettings chooses what Grant does: true opens the app's settings page, false runs
     * requestStoragePermission again with the same action. Nothing is shown while isStarted is
     * false, for example when the report arrives after onStop.
     */
    private void showPermissionRationale(final boolean fromSettings, final int action) {
        // Show the dialog only while the activity is started
        if (isStarted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dadhiMActivity.this);
            builder.setTitle(getString(R.string.need_storage_permission));
            builder.setMessage(getString(R.string.suit_need_storage_permission));

            builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> onPermissionDialogOk(fromSettings, action, dialog, which));
            builder.setOnCancelListener(dialog -> {

            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * The dialog is dismissed before branching, so it is already closed when the settings page or
     * the new permission prompt appears.
     */
    private void onPermissionDialogOk(boolean fromSettings, int action, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fromSettings) {
            // Open the app's settings page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            // Settings opens for result with galleryRequestCode, but onActivityResult only checks
            // the crop request code, so this result passes straight to super. Permissions are
            // re-checked only when the user taps an icon again.
            startActivityForResult(intent, Constants.galleryRequestCode);
            utils.showToast(getString(R.string.go_to_setting_grant_location_permission));
            dialog.dismiss();
        } else {

            requestStoragePermission(action);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A null crop result and a failed path lookup both leave imgPath null, which leads to
            // the invalid-image message below.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            String imgPath = null;

            if (result != null) {
                try {
                    imgPath = AppHelper.getFilePath(this, result.getUri());

                } catch (Exception ignored) {
                }
            }
            if (imgPath != null) {
                Intent returnIntent = new Intent(dadhiMActivity.this, dadhifinal_Activity.class);
                // dadhifinal_Activity receives the resolved file path under the "editedFile" key.
                returnIntent.putExtra("editedFile", imgPath);
                startActivity(returnIntent);
            } else {
                if (rootView != null)
                    utils.showSnackbar(rootView, getString(R.string.image_invalid));
                else
                    utils.showToast(getString(R.string.image_invalid));
            }
        }
        // super receives every request code, including the crop result handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancelable, untitled dialog carrying its own banner ad. Yes closes this activity and No only
     * dismisses the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(dadhiMActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dadhicustom_dialog_exit);

        AdView adViewExitApplication = dialog.findViewById(R.id.adViewExit);
        adViewExitApplication.loadAd(AppHelper.buildAdRequest());
        adViewExitApplication.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> onExitConfirmed(dialog, v));

        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void onExitConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same pattern as the folder action: the exit dialog appears only from onAdClosed() when isLoaded() is
        // true, and at once otherwise.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    loadAds();
                    showExitDialog();
                }
            });
        } else {
            showExitDialog();
        }
    }

    private void openStoreLink(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.store_link)));
        startActivity(intent);
    }

    private void showMoreAppsDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dadhiMActivity.this);
        builder.setMessage(getString(R.string.more_apps_dialog));
        builder.setPositiveButton(getString(R.string.yes),(dialog, which) -> openStoreLink(dialog, which));
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        builder.create().show();
    }

    /**
     * Reloads the interstitial and replaces its listener with one whose callbacks only call super.
     * This clears any navigation listener set by the folder or back-press paths. The test-device
     * list is applied globally through MobileAds before each load request.
     */
    private void loadAds() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
        configuration.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(configuration.build());

        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * Any exception from getItems() ends the method quietly; nothing is kept from the call.
     */
    private void handleRemoteItem(RemoteItem item) {
        try {
            item.getItems();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Asynchronous call whose callbacks Retrofit delivers on the Android main thread. A transport
     * failure shows a generic error through a snackbar, or through a toast when rootView is null.
     */
    private void fetchRemoteData() {

        utils.api.getAppData().enqueue(new Callback<RemoteResponse>() {
            @Override
            public void onFailure(Call<RemoteResponse> call, Throwable t) {
                if (rootView != null)
                    utils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                else
                    utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                try {
                    // A null body, which Retrofit gives for non-2xx responses, shows no message at
                    // all.
                    if (response.body() != null) {
                        // Only status "1", in any letter case, counts as success. A null status
                        // throws here and ends in the catch below with the generic error.
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            if (response.body().getData() != null) {
                                // remoteItem is stored before handleRemoteItem runs.
                                remoteItem = response.body().getData();
                                handleRemoteItem(response.body().getData());
                            } else {
                                if (rootView != null)
                                    utils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                                else
                                    utils.showToast(getString(R.string.something_went_wrong));
                            }
                        }else {
                            // Any other status shows the server's own message text.
                            if(rootView == null)
                                utils.showToast(response.body().getMessage());
                            else
                            utils.showSnackbar(rootView ,response.body().getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (rootView != null)
                        utils.showSnackbar(rootView, getString(R.string.something_went_wrong));
                    else
                        utils.showToast(getString(R.string.something_went_wrong));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dadhi_m);
                // The ad object must exist before loadAds() and before the click and back
                // handlers, which call isLoaded() on it.
                interstitialAd = new InterstitialAd(dadhiMActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

        loadAds();

        // The content root is looked up before fetchRemoteData so its error paths can use a
        // snackbar.
        rootView = findViewById(android.R.id.content);

        appUpdateManager = AppUpdateManagerFactory.create(this);
        // The update check answers asynchronously; only success is handled, so a failed check
        // shows nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::onAppUpdateInfo);

        utils = new AppHelper(this);
        utils.logModuleName("Start Activity");

        RelativeLayout mainLayout = findViewById(R.id.relativeMain);
        utils.loadAd(dadhiMActivity.this, mainLayout, "start");

        // Remote data is requested only with a network; otherwise a no-internet message appears,
        // and nothing here retries later.
        if (utils.isNetworkAvailable()) {
            fetchRemoteData();
        } else {
            if (rootView != null)
                utils.showSnackbar(rootView, getString(R.string.no_internet));
            else
                utils.showToast(getString(R.string.no_internet));
        }

        bannerImage = findViewById(R.id.iv_banner);

        getSharedPreferences(Constants.closeAppJsonKey, MODE_PRIVATE);

        // Only the emojiUpdateKey preferences are kept in a field.
        prefs = getSharedPreferences(Constants.emojiUpdateKey, MODE_PRIVATE);

        getSharedPreferences(Constants.fontUpdateKey, MODE_PRIVATE);

        galleryIcon = findViewById(R.id.gallery_icon);
        folderIcon = findViewById(R.id.folder_icon);


        bannerImage.setOnClickListener(this::showMoreAppsDialog);
        galleryIcon.setOnClickListener(this::onGalleryClicked);
        folderIcon.setOnClickListener(this::onFolderClicked);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the screen as visible so showPermissionRationale may build its dialog.
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

}
