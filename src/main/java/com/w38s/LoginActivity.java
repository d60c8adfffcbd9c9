package com.w38s;

public class LoginActivity extends BaseActivity {
}
