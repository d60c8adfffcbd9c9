package com.w38s;

public class SettingsActivity extends BaseActivity {
}
