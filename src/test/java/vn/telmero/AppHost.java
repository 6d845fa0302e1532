package vn.telmero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tvapp.ApiServer;

/** The host's part of a run: the stand-in API server, Picasso's provider, and waiting for answers. */
class AppHost {
    static ApiServer server;

    static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs/api-data.json"));
            server.pointAppHere();
        }
    }

    static ActivityController<MainActivity> buildMain() throws Exception {
        startServer();
        Robolectric.setupContentProvider(PicassoProvider.class, "vn.telmero.com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class);
    }

    static ActivityController<MainActivity> launchMain() throws Exception {
        return buildMain().setup();
    }

    /** Runs the main looper, frames included, until done, for 10 seconds at most. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
