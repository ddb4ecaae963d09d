/*
 * Base Activity for SDK screens that drops the window title.
 */
package com.weldeno.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK内Activity的父类：无标题栏
 */
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content exists, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
