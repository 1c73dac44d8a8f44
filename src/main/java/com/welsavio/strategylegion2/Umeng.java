/*
 * Wraps Umeng analytics. Init stores a context, and do_init_after_policy pre-initializes and
 * initializes the SDK with manual page collection, then starts a session. The lifecycle and event
 * methods do nothing until that step has set umeng_init_finish. Of the event types, only
 * UMENG_EVT_PAUSE triggers a call, which reports the coming process exit.
 */
package com.welsavio.strategylegion2;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/* Umeng数据统计SDK接口 */
public class Umeng {
    public static Context g_game = null;
    public static boolean umeng_init_finish = false;

    public static final int UMENG_EVT_PAUSE = 0;
    public static final int UMENG_EVT_STARTLV = 1;
    public static final int UMENG_EVT_FAILLV = 2;
    public static final int UMENG_EVT_FINISHLV = 3;

    public static void Init(Context game) {
        g_game  = game;
    }

    public static void do_init_after_policy(){
        System.out.println("####---MobclickAgent. Umeng do_init_after_policy begin");
        UMConfigure.preInit(g_game,"YOUR_UMENG_APP_KEY","demo_test");//预初始化
        UMConfigure.init(g_game, UMConfigure.DEVICE_TYPE_PHONE, null);

        //采用手动统计页面，禁止自动统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        UMConfigure.setLogEnabled(true); //log的模式
        MobclickAgent.onResume(g_game); //开始统计
        // Set last, so onResume, onPause and functions ignore any call made before the session
        // starts.
        umeng_init_finish = true;

        System.out.println("######---MobclickAgent. Umeng do_init_after_policy end");
    }

    public static void onResume(){
        if(umeng_init_finish == false) {
            return;
        }
        MobclickAgent.onResume(g_game); //开始统计
        System.out.println("####---MobclickAgent.onResume");
    }

    public static void onPause(){
        if(umeng_init_finish == false) {
            return;
        }
        MobclickAgent.onPause(g_game); //结束统计
        System.out.println("####---MobclickAgent.onPause");
    }

    /**
     * Any type other than UMENG_EVT_PAUSE returns without a call, and opt is not read.
     */
    public static void functions(int type, String opt){
        if(umeng_init_finish == false) {
            return;
        }

        if(type == UMENG_EVT_PAUSE ){
            MobclickAgent.onKillProcess(g_game); //进程退出前通知统计SDK
            System.out.println("####---MobclickAgent.onKillProcess");
        }
    }
}
