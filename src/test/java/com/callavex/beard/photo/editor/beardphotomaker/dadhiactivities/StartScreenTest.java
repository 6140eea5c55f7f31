/*
 * Tests the start screen against a local AppServer that serves files from a per-test temporary
 * folder, with Constants.baseUrl pointed at it for the test and restored afterwards. The tests
 * cover picking a photo (a file URI, a storage document, an empty result), the permission
 * rationale, the banner and exit dialog, the stored server URL and remote app data.
 * Constants.appDataPath is cleared before each test, so a path the screen sets can be checked
 * without a value left from earlier.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.await;
import static com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * A new folder per test; files written into it are what the server returns.
     */
    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();
    private AppServer server;
    private String defaultBaseUrl;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi on for every test; the offline check switches it off itself.
        Screens.network(true);
        server = AppServer.start(serverFiles.getRoot(), 0);
        defaultBaseUrl = Constants.baseUrl;
        // baseUrl is static, so the old value is kept and put back in stopServer.
        Constants.baseUrl = server.baseUrl();
        Constants.appDataPath = "";
    }

    @After
    public void stopServer() {
        server.stop();
        // Later test classes would otherwise point at a stopped server.
        Constants.baseUrl = defaultBaseUrl;
    }

    private static dadhiMActivity start() {
        return Robolectric.buildActivity(dadhiMActivity.class).setup().get();
    }

    @Test
    public void pickedPhotoOrStorageDocumentOpensEditorUnusablePickShowsInvalidAndFolderCardOpensFolder() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Good app data, so the start's own server answer shows no snackbar that could take the place of the
        // one awaited below.
        Files.write(new File(serverFiles.getRoot(), "app_data.json").toPath(),
                "{\"status\":\"1\",\"data\":{\"items\":[]}}".getBytes(StandardCharsets.UTF_8));
        dadhiMActivity start = start();
        // The file is never written; only its path has to reach the editor.
        File photo = new File(app.getCacheDir(), "photo.png");

        start.findViewById(R.id.gallery_icon).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(203, picker.requestCode);
        // A file URI maps straight to its path, which the editor gets as editedFile.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(dadhifinal_Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("editedFile"));

        // A document of the primary storage volume, from the system's documents provider.
        ProviderInfo documents = new ProviderInfo();
        documents.packageName = "com.android.externalstorage";
        documents.name = "com.android.externalstorage.ExternalStorageProvider";
        documents.authority = "com.android.externalstorage.documents";
        // DocumentsContract.isDocumentUri accepts an authority only if its provider answers
        // PROVIDER_INTERFACE, so the provider is registered together with that filter.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        start.findViewById(R.id.gallery_icon).performClick();
        picker = shadowOf(start).getNextStartedActivityForResult();
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(documents.authority, "primary:DCIM/photo.png")));
        // The document id primary:DCIM/photo.png maps to the external storage root plus
        // DCIM/photo.png.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png").getPath(),
                shadowOf(start).getNextStartedActivity().getStringExtra("editedFile"));

        start.findViewById(R.id.gallery_icon).performClick();
        picker = shadowOf(start).getNextStartedActivityForResult();
        // An OK result with no data URI is the unusable pick.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        // The invalid message appears in the window, as a snackbar for example, possibly later,
        // hence the wait.
        await(() -> shows(start, start.getString(R.string.image_invalid)));

        start.findViewById(R.id.folder_icon).performClick();
        assertEquals(dadhifoldActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsRationaleWhoseGrantOpensAppSettings() {
        dadhiMActivity start = start();
        start.findViewById(R.id.gallery_icon).performClick();
        Screens.refuseStorage(start);

        Screens.grantFromRationale(start);
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this package's own details page.
        assertEquals("package:" + start.getPackageName(), settings.getDataString());
    }

    @Test
    public void bannerOpensStoreLinkAndExitDialogYesFinishes() {
        dadhiMActivity start = start();
        start.findViewById(R.id.iv_banner).performClick();
        // The banner asks first; only its positive button opens the store link.
        Screens.clickPositive();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(start.getString(R.string.store_link), store.getDataString());

        start.onBackPressed();
        // Back only opens the exit dialog; finishing waits for its Yes button.
        assertFalse(start.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void serverUrlIsStoredAndTheNextStartTakesItsDataFromThere() throws Exception {
        // Building AppHelper alone starts the work that stores the server URL in preferences, as
        // the wait below shows.
        new AppHelper(app);
        // Stored without the trailing slash baseUrl() ends with.
        String url = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        await(() -> url.equals(app.getSharedPreferences(Constants.appUrlPrefKey, Context.MODE_PRIVATE)
                .getString("BeardPhotoEditor", "")));

        // Only the stored URL can answer now; the server's status "0" comes with its message.
        Constants.baseUrl = "http://127.0.0.1:1/";
        // The new screen takes its data path from the stored URL, since Constants.baseUrl no
        // longer leads to the server.
        dadhiMActivity start = start();
        assertEquals(url + "/Suit_App/BeardPhotoEditor", Constants.appDataPath);
        // No app_data.json was written for this test, and the text shown is the server's own
        // message.
        await(() -> shows(start, "No app data"));
    }

    @Test
    public void goodRemoteDataIsKeptAndNoNetworkShowsNoInternet() throws Exception {
        Files.write(new File(serverFiles.getRoot(), "app_data.json").toPath(),
                "{\"status\":\"1\",\"data\":{\"items\":[\"more\"]}}".getBytes(StandardCharsets.UTF_8));
        dadhiMActivity start = start();
        // remoteItem is set only once the answer arrives, so the test polls for it.
        await(() -> start.remoteItem != null);
        assertEquals(Collections.singletonList("more"), start.remoteItem.getItems());
        // Idles so an error snackbar posted late would already show before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(start, start.getString(R.string.something_went_wrong)));

        Screens.network(false);
        // A new screen is needed, as the first was started while online.
        dadhiMActivity offline = start();
        await(() -> shows(offline, offline.getString(R.string.no_internet)));
    }
}
