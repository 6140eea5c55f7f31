package com.callavex.beard.photo.editor.beardphotomaker;

/**
 * The app's Application as Robolectric creates it for the tests and the start. Retrofit delivers its
 * callbacks on the main thread only on Dalvik, and chooses that once, when its first class loads.
 */
public class TestApplication extends Application {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
