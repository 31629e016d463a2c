/*
 * Declares no members, so all its behaviour comes from BaseActivity.
 */
package com.gartenix.liberty.online.Activity;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;

public class UserRegistrationActivity extends BaseActivity {
}
