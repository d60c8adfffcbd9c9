/*
 * Holds the activity it was created for and offers page scripts nothing to call.
 */
package util;

import android.app.Activity;

/**
 * The object AppSettingsStore.configureWebView adds to its WebViews as "w38s". It exposes no
 * methods to page scripts yet.
 */
public class JsInterface {
    private final Activity activity;

    public JsInterface(Activity activity) {
        this.activity = activity;
    }
}
