/*
 * Drives the whole app instead of asserting anything. It starts a file server over a folder and
 * points the app's base URL and its stored app URL at that server. A loop of 100 ms looper steps
 * then builds each activity the current one asks to start. The replaced activity is destroyed if
 * it called finish and is otherwise only paused and stopped. When the tick count runs out, the
 * loop prints the last screen and stops the server.
 */
package com.callavex.beard.photo.editor.beardphotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.AppServer;

/**
 * Starts the app under Robolectric, its host here (`mvn test -Pstart`, README): points it at the server stand-in
 * serving -Dserver.folder (default: an empty folder), launches the manifest's launcher activity, runs the main
 * looper for -Dstart.seconds (default 10) starting each activity the app asks for, and prints the screen showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The default is an argument, so Java creates the temporary folder even when server.folder
        // is set.
        String folder = System.getProperty("server.folder", Files.createTempDirectory("server").toString());
        // The server is started with port 0; the address actually used is read back from
        // baseUrl().
        AppServer server = AppServer.start(new File(folder), 0);
        Constants.baseUrl = server.baseUrl();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.appUrlPrefKey, Context.MODE_PRIVATE).edit()
                .putString("BeardPhotoEditor", server.baseUrl().replaceAll("/$", "")).commit();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        // Ten ticks stand for one second of looper time. With start.seconds unset,
        // Integer.getInteger gives 10, so the loop runs 100 ticks.
        for (int tick = 0; tick < 10 * Integer.getInteger("start.seconds", 10); tick++) {
            if (next != null && next.getComponent() != null) {
                // A finishing activity is torn down fully; one that did not finish is only paused
                // and stopped, as when another screen covers it.
                if (shown != null && shown.get().isFinishing())
                    shown.pause().stop().destroy();
                else if (shown != null)
                    shown.pause().stop();
                // The activity is built with the requested intent so its extras reach it, and
                // setup() carries it through create, start and resume.
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                System.out.println("Started " + next.getComponent().getShortClassName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This lets real time pass for work on other threads, such as server replies, whose
            // callbacks the next tick's idle then runs.
            Thread.sleep(20);
            next = shadowOf(shown.get()).getNextStartedActivity();
        }
        // The title shown next to the class name helps tell apart screens that share a class.
        System.out.println("Showing: " + shown.get().getClass().getSimpleName() + " (" + shown.get().getTitle() + ")");
        server.stop();
    }
}
