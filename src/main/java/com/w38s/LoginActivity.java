/*
 * Checks the two fields, posts them with the store's auth params to the login endpoint through
 * ApiClient, and parses the reply on the main thread. A reply with success set to true stores the
 * username and token, then starts over at StartupActivity. A refused, unreadable or failed reply
 * shows an error toast and keeps this screen open.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiClient;
import util.ToastHelper;

/**
 * Username and password -> login. The token it returns is stored and the app starts again
 * through StartupActivity.
 */
public class LoginActivity extends BaseActivity {

    private TextInputEditText username;
    private TextInputEditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this::onLoginClick);
    }

    /**
     * An empty field gets an error on its layout and nothing is sent.
     */
    private void onLoginClick(View view) {
        String user = String.valueOf(username.getText());
        String pass = String.valueOf(password.getText());
        // Both checks run before the return, so two empty fields show two errors at once; folding
        // them into one || test would skip the second check.
        boolean userEmpty = checkEmpty(R.id.username_layout, user, R.string.username);
        boolean passEmpty = checkEmpty(R.id.password_layout, pass, R.string.password);
        if (userEmpty || passEmpty) return;

        // The credentials are added to the store's auth params, so both go in the same form.
        Map<String, String> params = store.buildAuthParams();
        params.put("username", user);
        params.put("password", pass);
        new ApiClient(this).request(store.apiUrl("login"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                onLoginResponse(body);
            }

            @Override
            public void onError(String message) {
                showError(message);
            }
        });
    }

    private boolean checkEmpty(int layoutId, String value, int fieldNameRes) {
        TextInputLayout layout = findViewById(layoutId);
        // A non-empty value sets the error to null, clearing one shown after an earlier tap.
        // Example: an empty username gives error_field_empty with {FIELD} replaced by the username
        // string.
        layout.setError(value.isEmpty() ? getString(R.string.error_field_empty).replace("{FIELD}", getString(fieldNameRes)) : null);
        return value.isEmpty();
    }

    private void onLoginResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!json.getBoolean("success")) {
                showError(json.getString("message"));
                return;
            }
            JSONObject results = json.getJSONObject("results");
            // The username is stored before the token. If the token is missing, the JSONException
            // leaves the new username stored and the error toast is shown.
            store.setUsername(results.getString("username"));
            store.setToken(results.getString("token"));
        } catch (JSONException e) {
            showError(getString(R.string.error_reply_unreadable));
            return;
        }
        // StartupActivity now finds both values set and loads the app data; finish removes this
        // screen from the back stack.
        startActivity(new Intent(this, StartupActivity.class));
        finish();
    }

    private void showError(String message) {
        ToastHelper.make(context, message, Toast.LENGTH_LONG, ToastHelper.TYPE_ERROR).show();
    }
}
