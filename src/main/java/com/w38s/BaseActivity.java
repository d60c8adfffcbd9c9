/*
 * Gives every screen the shared AppSettingsStore and a context field once onCreate has run, plus
 * helpers for the font and for clearing a field.
 */
package com.w38s;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.AppSettingsStore;

/**
 * Base of the app's screens. The store and context fields are set in onCreate, so subclasses can
 * use them right after calling super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    protected AppSettingsStore store;
    /**
     * Points at this activity itself and is set in onCreate.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        store = AppSettingsStore.getInstance(this);
    }

    /**
     * The app font from the assets.
     */
    public Typeface getAppTypeface() {
        // Loads the font from the assets again on each call, returning a new Typeface every time.
        return Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    /**
     * Empties the field; its text watchers see the change.
     */
    public void clearField(EditText editText) {
        editText.setText("");
    }
}
