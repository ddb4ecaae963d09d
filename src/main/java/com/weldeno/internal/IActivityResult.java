/*
 * Lets a module inspect a game activity's result, with the Intent, request code and result code.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Intent;

/**
 * 处理游戏Activity的onActivityResult，返回true表示已处理
 */
public interface IActivityResult {
    boolean activityResult(Activity activity, Intent data, int requestCode, int resultCode);
}
