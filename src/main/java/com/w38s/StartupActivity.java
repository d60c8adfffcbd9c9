package com.w38s;

public class StartupActivity extends BaseActivity {
}
