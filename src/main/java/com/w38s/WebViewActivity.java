/*
 * Inherits the store and context from BaseActivity, with no further behaviour.
 */
package com.w38s;

public class WebViewActivity extends BaseActivity {
}
