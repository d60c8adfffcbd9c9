/*
 * Checks LoginActivity's own field validation without a server: tapping login with both fields
 * empty sets an error on each field's TextInputLayout, and filling in the username then clears
 * only that field's error.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.magnetreload.apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldsGetErrorsOnTheirLayouts() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout username = login.findViewById(R.id.username_layout);
        TextInputLayout password = login.findViewById(R.id.password_layout);

        login.findViewById(R.id.login).performClick();
        // String.valueOf turns a missing error into "null", so a missing error fails with a
        // readable mismatch.
        assertEquals("Username tidak boleh kosong", String.valueOf(username.getError()));
        assertEquals("Password tidak boleh kosong", String.valueOf(password.getError()));

        ((TextView) login.findViewById(R.id.username)).setText("budi");
        login.findViewById(R.id.login).performClick();
        // The error is removed, not set to an empty string, once the field holds text.
        assertNull(username.getError());
        assertEquals("Password tidak boleh kosong", String.valueOf(password.getError()));
    }
}
