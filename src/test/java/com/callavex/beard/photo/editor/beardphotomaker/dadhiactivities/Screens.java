/*
 * Shared Robolectric steps for the screen tests: waiting for background work, finding text
 * anywhere in a window, setting the reported network, and answering alert dialogs and the Dexter
 * storage-permission request. refuseStorage comes before grantFromRationale, since the rationale
 * is expected to be the latest dialog once the refusal is in.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share. */
final class Screens {
    private Screens() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, each advancing the main looper's clock 20 ms and sleeping 20 ms
        // of real time so background threads can progress: about 5 s of both before giving up.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition still false fails the test here rather
        // than at a later, less clear step.
        assertTrue(done.getAsBoolean());
    }

    /** Whether the activity's window shows the text, e.g. in a snackbar. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so spanned or builder text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        // Depth-first; the instanceof test in the loop condition ends it at once for views that
        // have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The device's network as AppHelper.isNetworkAvailable sees it: Wi-Fi, or none. */
    static void network(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // New capabilities have no transport, so wifi=false leaves the active network with none at
        // all.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (wifi)
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Clicks the positive button of the latest (AppCompat) alert dialog. */
    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's posted work, such as starting an activity, runs before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog is the storage-permission rationale; its grant button is clicked. */
    static void grantFromRationale(Activity activity) {
        // The title is checked first, so a different latest dialog fails here instead of having
        // its button clicked.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.need_storage_permission), title.getText().toString());
        clickPositive();
    }

    /** The user refuses the storage permissions the activity's Dexter request asks for. */
    static void refuseStorage(Activity activity) {
        // The Dexter request shows up as a started DexterActivity; building that activity with the
        // same intent makes it issue the actual permission request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission is answered as denied, using the request's own code and
        // names.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
    }
}
