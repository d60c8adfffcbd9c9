// Stand-in. The shipped app hides its API server's base URL in the code, encrypted under the key
// and IV that AppSettingsStore passes here. That server can't be had, so nothing is decoded: the
// address of the stand-in server (stubs/server) is read from the system property app.base_url,
// which runs and tests set to the port they started it on.
package util;

/**
 * Holds no state; only the static decrypt can be reached because the constructor is private.
 */
public final class Crypto {
    private Crypto() {
    }

    /** Returns the API base URL; iv and key are not used by this stand-in. */
    public static String decrypt(String iv, String key) {
        // Reads the app.base_url system property on every call and falls back to a fixed loopback
        // URL when it is unset.
        return System.getProperty("app.base_url", "http://127.0.0.1:8080");
    }
}
