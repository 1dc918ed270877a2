package com.pridelia.mb.base;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
