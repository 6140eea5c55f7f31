package com.callavex.beard.photo.editor.beardphotomaker;

import android.os.Environment;

import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;

import java.lang.reflect.Field;

/**
 * The app's Application as Robolectric creates it for the tests and the start. Retrofit delivers its
 * callbacks on the main thread only on Dalvik, and chooses that once, when its first class loads.
 */
public class TestApplication extends Application {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The working copy's fixed device path (the device's external Pictures folder), mapped onto this host's.
        Constants.editedDirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
        Constants.editedImagePath = Constants.editedDirPath + Constants.editedFileName + ".png";
        forgetTheLastTestsSnackbar();
    }

    /**
     * Material keeps the snackbar on screen in a static that outlives each test's app. The last test's one, whose
     * timeout went with that test's looper, would hold back this test's first snackbar, which is only weakly held
     * while it waits and so may be collected before it shows.
     */
    private static void forgetTheLastTestsSnackbar() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
