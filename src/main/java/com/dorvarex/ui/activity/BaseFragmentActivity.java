package com.dorvarex.ui.activity;

import android.support.v4.app.FragmentActivity;

/** The common base of the screens that hold fragments. */
public class BaseFragmentActivity extends FragmentActivity {
}
