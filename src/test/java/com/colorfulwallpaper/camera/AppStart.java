/*
 * Runs the app headless under Robolectric against a local ContentServer and prints the visible
 * text of the home screen it opens with. The server listens on the port in content_server_url and
 * serves files from the directory it is given. finally stops the server, even when the launch
 * fails.
 */
package com.colorfulwallpaper.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test; README's start command runs it): with the content server stand-in serving the
 * sample data, launches the app from its manifest's MAIN/LAUNCHER entry and prints what the home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL must name an explicit port; without one, URL.getPort returns -1.
        int port = new URL(app.getString(R.string.content_server_url)).getPort();
        ContentServer server = new ContentServer(port, new File("stubs/contentserver/data"));
        server.start();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no MAIN/LAUNCHER activity", launcher);
            Class<? extends Activity> type =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // The launcher intent comes from the manifest, and setup runs create through visible
            // on that activity.
            Activity home = Robolectric.buildActivity(type, launcher).setup().get();
            // Twenty rounds each sleep 100 ms of real time and advance the looper by 100 ms, about
            // 2 s of each. This gives the server's replies on other threads time to arrive and the
            // main thread time to handle them.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("Launched " + type.getName() + "; the screen shows:");
            print(home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole. Non-empty texts, button labels included, print in depth-first child
        // order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
