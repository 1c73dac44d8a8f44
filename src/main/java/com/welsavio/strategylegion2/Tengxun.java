/*
 * Keeps the game activity and the YSDK login state in static fields. Init must store the activity
 * first. do_init_after_policy then creates the main-thread toast handler, initialises YSDK and
 * registers a YSDKCallback as its listener. tengxun_login starts a guest login. Its result arrives
 * in YSDKCallback, which sets tengxun_login_success and show_real_name_box here and asks for
 * toasts through show_login_toast. show_login_toast needs do_init_after_policy to have run, or
 * event_Handler is still null.
 */
package com.welsavio.strategylegion2;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.welsavio.strategylegion2.api.YSDKDemoApi;
import com.welsavio.strategylegion2.utils.SPUtils;

public class Tengxun {
    /**
     * ysdk登录相关代码
     */


    public static strategylegion g_game;

    /**
     * do_init_after_policy and fitNotch both use g_game, so this must be called before either of
     * them.
     */
    public static void Init(strategylegion g_game) {
        Tengxun.g_game = g_game;
    }

    public static void do_init_after_policy() {

        System.out.printf("#### Tengxun do_init_after_policy begin\n");

        // The handler is bound to the main looper, so any thread can ask for a toast. A message
        // whose what is not 1, 2 or 3 is ignored.
        Tengxun.event_Handler = new Handler(g_game.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Tengxun.SDK_LOGIN_BEGIN_FLAG:
                        Toast.makeText(g_game, "腾讯实名认证登陆中，请耐心等待...", Toast.LENGTH_SHORT).show();
                        break;
                    case Tengxun.SDK_LOGIN_SUCCESS_FLAG:
                        Toast.makeText(g_game, "登陆成功", Toast.LENGTH_SHORT).show();
                        break;
                    case Tengxun.SDK_LOGIN_FAIL_FLAG:
                        Toast.makeText(g_game, "登陆失败，请检查网络状态", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        initAndSetupCallback();
        YSDKApi.setAntiAddictLogEnable(false);

        // The flag is set only once the handler and the listeners exist.
        Tengxun.Tengxun_init_finish = true;
        System.out.printf("#### Tengxun do_init_after_policy end\n");
    }

    public static void show_login_toast(int toast_type) {
        // The handler reads only msg.what; obj is not used by it.
        Message msg = new Message();
        msg.obj = "0";
        msg.what = toast_type;
        event_Handler.sendMessage(msg);
    }

    public static boolean Tengxun_init_finish = false;
    /**
     * Counts calls to tengxun_login, so the first attempt shows no in-progress toast.
     */
    public static int login_times = 0;
    public static boolean tengxun_login_success = false;
    /**
     * YSDKCallback sets this on login flag 3103. The next successful login then logs out and logs
     * in again instead of counting as a success.
     */
    public static boolean show_real_name_box = false;
    public static Handler event_Handler;
    public static final String LOG_TAG = "YSDK_DEMO:";
    public static final int SDK_LOGIN_BEGIN_FLAG = 1;
    public static final int SDK_LOGIN_SUCCESS_FLAG = 2;
    public static final int SDK_LOGIN_FAIL_FLAG = 3;

    public static int check_if_tengxun_login_success() {
        // Reports tengxun_login_success as the int 1 or 0.
        return (Tengxun.tengxun_login_success) ? (1) : (0);
    }

    public static void tengxun_login() {
        System.out.printf("#### tengxun_login is begin\n");

        // On the first call login_times becomes 1 and no toast is shown. On the second call it
        // becomes 2, which is greater than 1, so the in-progress toast appears.
        login_times++;
        if (login_times > 1) {
            show_login_toast(SDK_LOGIN_BEGIN_FLAG);
        }

        YSDKApi.login(ePlatform.Guest);
        System.out.printf("#### tengxun_login is end\n");
    }

    public static void initAndSetupCallback() {
        YSDKApi.init(false);
        YSDKCallback ysdkCallback = new YSDKCallback();
        // One YSDKCallback object fills all five listener fields in YSDKDemoApi. The user, Bugly,
        // anti-addiction and register-window listeners are then registered with YSDKApi.
        YSDKDemoApi.sBuglyListener = ysdkCallback;
        YSDKDemoApi.sUserListener = ysdkCallback;
        YSDKDemoApi.sPayListener = ysdkCallback;
        YSDKDemoApi.sAntiAddictListener = ysdkCallback;
        YSDKDemoApi.sRegisterWindowCloseListener = ysdkCallback;
        YSDKApi.setUserListener(YSDKDemoApi.sUserListener);
        YSDKApi.setBuglyListener(YSDKDemoApi.sBuglyListener);
        YSDKApi.setAntiAddictListener(YSDKDemoApi.sAntiAddictListener);
        YSDKApi.setAntiRegisterWindowCloseListener(YSDKDemoApi.sRegisterWindowCloseListener);
    }

    public static void fitNotch() {
        // Runs only on API level 28 and above. Both notch switches are read through SPUtils and
        // default to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            YSDKApi.setNotchSupport(SPUtils.getBoolean(g_game, "KEY_YSDK_SUPPORT_NOTCH", false));
            if (SPUtils.getBoolean(g_game, "KEY_APP_IS_SUPPORT_NOTCH", false)){
                WindowManager.LayoutParams params = g_game.getWindow().getAttributes();
                // Short-edges mode lets the window draw into the display cutout. The layout flags
                // let content lay out behind the system bars.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                g_game.getWindow().setAttributes(params);
                g_game.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }
}
