/*
 * A BaseActivity subclass that adds nothing beyond the inherited store and context.
 */
package com.w38s;

public class KtpVerificationActivity extends BaseActivity {
}
