/*
 * Stores the Application instance in a static field during onCreate so other code can reach it;
 * onTerminate only calls the superclass.
 */
package com.welsavio.strategylegion2;

import android.app.Application;

public class MyApplication extends Application
{
    public static MyApplication this_application;

    @Override
    public void onCreate()
    {
        super.onCreate();

        this_application = this;

        System.out.printf("#### MyApplication onCreate\n");

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
}
