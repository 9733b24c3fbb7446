/*
 * Shared setup for the Robolectric tests of the app. Before each test it turns ads off and marks
 * the first-start download as done, so MainActivity starts no network thread. Tests can serve
 * fixed bodies from a local HTTP server, which is stopped after each test. They build packs with
 * item and drive the activity and its main looper with the other helpers.
 */
package com.brilelin.adblockerforbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilelin.adblockerforbrowser.utils.AppState;
import com.brilelin.adblockerforbrowser.utils.SharedPref;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the app tests share: no ads, no first-start fetch, and a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected HttpServer server;

    @Before
    public void noAdsNoFetch() {
        AppState.getInstance().ShowAds = false;
        // MainActivity fetches the packs only while this flag is null, so saving it skips that
        // download.
        new SharedPref(RuntimeEnvironment.getApplication()).saveOneTimeSync("done");
    }

    @After
    public void stopServer() {
        // Stop delay 0 closes the server at once so the next test gets a fresh one.
        if (server != null) server.stop(0);
    }

    /** Serves body at path on this machine; returns its address. */
    protected String serve(String path, String body) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; serve returns the real one in the address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // HttpServer refuses a second context for the same path, so each path can be served only
        // once per test.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent ahead, so the client reads exactly the body's bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected static Configuration.Item item(String location, int state) {
        Configuration.Item item = new Configuration.Item();
        // The location doubles as the title, since tests rarely need a separate title.
        item.title = location;
        item.location = location;
        item.state = state;
        return item;
    }

    protected static MainActivity startMain() {
        // setup takes the activity through create, start and resume, so onCreate has loaded the
        // settings.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the bottom navigation's screen and lets it settle. */
    protected static MainActivity show(MainActivity main, int screen) {
        main.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(screen);
        // Runs the queued main-thread work, such as the fragment commit, so the new screen is in
        // place when the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 tries of 50 ms make the ten seconds; on time-out it returns quietly, so the caller
        // must still check the condition.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
