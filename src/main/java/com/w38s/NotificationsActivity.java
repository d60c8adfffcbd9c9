/*
 * Inherits BaseActivity's store and context setup and adds nothing else.
 */
package com.w38s;

public class NotificationsActivity extends BaseActivity {
}
