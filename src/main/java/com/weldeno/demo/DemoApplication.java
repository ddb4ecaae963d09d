/*
 * Forwards attachBaseContext, onCreate and onTerminate to WeldeNo, each after the superclass call,
 * so the SDK gets the base context before application creation.
 */
package com.weldeno.demo;

import android.app.Application;
import android.content.Context;

import com.weldeno.api.WeldeNo;

public class DemoApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WeldeNo.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WeldeNo.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WeldeNo.onApplicationTerminate();
    }
}
