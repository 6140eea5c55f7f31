package com.callavex.beard.photo.editor.beardphotomaker;

import android.os.Environment;

import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;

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
    }
}
