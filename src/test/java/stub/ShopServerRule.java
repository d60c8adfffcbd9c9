/*
 * A JUnit rule used by every test above. Before each test it starts a new ShopServer and sets
 * app.base_url. It also clears the AppSettingsStore singleton and starts the image provider. After
 * each test it stops the server. signIn gets a token from the server state and stores it the way a
 * login does. waitUntil advances the main looper until a condition holds or 15 seconds pass.
 */
package stub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.storage.AppSettingsStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: a fresh stand-in server per test, the app pointed at it (app.base_url), a fresh
 * settings store, Picasso's provider started as the host would, and waiting for replies.
 */
public class ShopServerRule extends ExternalResource {
    /**
     * Public so tests can read baseUrl() or stop the server to simulate a connection failure.
     */
    public ShopServer server;

    @Override
    protected void before() throws Exception {
        server = ShopServer.start();
        System.setProperty("app.base_url", server.baseUrl());
        // The store is a process-wide singleton: drop the one of the previous test.
        Field instance = AppSettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Acquiring a client starts the provider under this authority. A null result means it is
        // not registered, and the assertion fails.
        ContentProviderClient picasso = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.magnetreload.apk.com.squareup.picasso");
        assertNotNull(picasso);
        // The client is only needed to start the provider, so it is released at once.
        picasso.close();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ShopState state() {
        return server.state();
    }

    /** Signs the seeded user in, as a login would leave the preferences. */
    public void signIn() {
        // login() on the server state issues the token the server will accept for this username.
        String token = state().login(state().user().username);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", state().user().username).putString("token", token).commit();
    }

    /**
     * Runs the main looper (advancing its clock, so delayed retries fire) until the condition
     * holds; replies arrive from the network thread.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds. Reaching it fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass advances Robolectric's clock by 100 ms and runs whatever becomes due,
            // including posted replies and delayed retries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after idling, so even one already true costs one pass.
            if (condition.getAsBoolean()) return;
            try {
                // The real sleep gives the network thread time to deliver replies between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
