/*
 * A BaseActivity subclass that adds nothing beyond the inherited store and context.
 */
package com.w38s.settings;

import com.w38s.BaseActivity;

public class PasswordActivity extends BaseActivity {
}
