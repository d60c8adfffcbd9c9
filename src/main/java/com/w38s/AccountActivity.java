package com.w38s;

public class AccountActivity extends BaseActivity {
}
