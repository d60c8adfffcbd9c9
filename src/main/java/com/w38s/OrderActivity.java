package com.w38s;

public class OrderActivity extends BaseActivity {
}
