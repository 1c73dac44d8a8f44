/*
 * Routes demo actions from the UI to per-feature handlers by a numeric function code, and reacts
 * to YSDK login and anti-addiction results. execute maps each supported code to a helper class and
 * throws for any other code. The login methods read the stored login record and log out on error.
 * They also show account-choice dialogs on the UI thread. executeInstruction shows anti-addiction
 * notices, using the shared static flag mAntiAddictExecuteState so that only one notice is open
 * until its button is pressed. The static listener fields and sLastFunction are held here for
 * other classes to set and read.
 */
package com.welsavio.strategylegion2.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.welsavio.strategylegion2.AppUtils;
import com.welsavio.strategylegion2.Tengxun;
import com.welsavio.strategylegion2.Umeng;
import com.welsavio.strategylegion2.module.BaseModule;
import com.welsavio.strategylegion2.module.ModuleManager;
import com.welsavio.strategylegion2.module.YSDKDemoFunction;

public class YSDKDemoApi {
    public static final String TAG     = "YSDK_DEMO:";
    /**
     * True while a notice dialog from executeInstruction is open. It is set before the dialog is
     * built and cleared only by the dialog's button, so type 1 and 2 instructions arriving
     * meanwhile are dropped and type 3 is not reported.
     */
    public static      boolean               mAntiAddictExecuteState = false;

    /**
     * Codes 16 and 32 share the icon handler, and 128 ignores param. For example, execute(8, 3,
     * "") returns OthersDemoApi.execute(3, ""). An unlisted code such as 4 falls out of the switch
     * and throws IllegalArgumentException.
     */
    public static String execute(int function, int apiId, String param) {
        switch (function) {
            case 1:
                return UserDemoApi.execute(apiId, param);
            case 2:
                return ShareDemoApi.execute(apiId, param);
            case 64:
                return LaunchGiftDemoApi.execute(apiId, param);
            case 8:
                return OthersDemoApi.execute(apiId, param);
            case 16:
            case 32:
                return IconDemoApi.execute(apiId, param);
            case 128:
                return ModuleInvokeHelper.execute(apiId);
        }
        throw new IllegalArgumentException("not support type:" + function);
    }


    /**
     * Fills a fresh UserLoginRet from YSDK's stored login record. A nonzero ret logs the user out
     * and returns before the launch-gift view is shown.
     */
    public static void userLoginSuc() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d(YSDKDemoApi.TAG, "flag: " + ret.flag);
        Log.d(YSDKDemoApi.TAG, "platform: " + ret.platform);
        if (ret.ret != 0) {
            Log.d(YSDKDemoApi.TAG, "UserLogin error!!!");
            YSDKDemoApi.userLogout();
            return;
        }
        LaunchGiftDemoApi.autoShowLaunchGiftViewOnLaunch();
        BaseModule module;
        // Platforms 1 and 2 map to the same module keys, 7 maps to key 8, and 8 maps to key 512;
        // any other platform leaves module unset.
        if (ret.platform == 1) {
            module = ModuleManager.sModulesList.get(1);
        } else if (ret.platform == 2) {
            module = ModuleManager.sModulesList.get(2);
        } else if (ret.platform == 7) {
            module = ModuleManager.sModulesList.get(8);
        } else if (ret.platform == 8) {
            module = ModuleManager.sModulesList.get(512);
        }
    }

    /**
     * Also clears the Tengxun login flag, so code reading it sees the user as logged out.
     */
    public static void userLogout() {
        YSDKApi.logout();
        Tengxun.tengxun_login_success = false;
    }

    /** 实现异账号数据时切换账号 */
    public static void choseUserToLogin() {

        // The dialog is built inside runOnUiThread, so this method can be called from a callback
        // that is not on the UI thread.
        AppUtils.getCurActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getCurActivity());
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");

                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // switchUser(false) keeps the local account; if the switch fails, the user
                        // is logged out completely.
                        boolean ret = YSDKApi.switchUser(false);
                        if (!ret) {
                            userLogout();
                        }
                    }
                });

                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // switchUser(true) takes the account that launched the app; if it fails,
                        // the stored login record is processed again through userLoginSuc.
                        boolean ret = YSDKApi.switchUser(true);
                        if (!ret) {
                            userLoginSuc();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    public static void showLoginDialog() {
        // Offers QQ and WX login, each button starting the matching ePlatform login.
        AppUtils.getCurActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getCurActivity());
                builder.setTitle("选择登陆方式");
                builder.setPositiveButton("QQ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        YSDKApi.login(ePlatform.QQ);
                    }
                });

                builder.setNeutralButton("微信登陆", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        YSDKApi.login(ePlatform.WX);
                    }
                });
                // With cancel disabled, the back key and taps outside do not dismiss the dialog,
                // so the user has to press one of the two login buttons.
                builder.setCancelable(false);
                builder.show();
            }
        });

    }

    /**
     * Acts on ret.type: 1 shows a notice, 2 shows a notice that may end the process, and 3 only
     * reports. Types 1 and 2 report execution with the current time after showing the dialog, and
     * other types are ignored. The dialogs are shown directly on Tengxun.g_game without
     * runOnUiThread, so this must be called on the UI thread.
     */
    public static void executeInstruction(final AntiAddictRet ret) {
        int code = ret.modal;
        switch (ret.type) {
            case 1:
                if (!mAntiAddictExecuteState) {
                    // Set before showing, so a second instruction arriving while this dialog is
                    // open is skipped.
                    mAntiAddictExecuteState = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(Tengxun.g_game);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            changeExecuteState(false);
                        }

                    });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());

                }
                break;

            // 退出登录
            case 2:
                System.out.printf("### AntiAddictRet.TYPE_LOGOUT\n");
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;

                    // Content that contains the real-name verification text gets a dismiss-only
                    // label; any other logout notice gets an exit label.
                    String button = ret.content.contains("所有用户必须使用真实有效身份信息进行实名认证") ?
                            "知道了" : "退出";

                    AlertDialog.Builder builder = new AlertDialog.Builder(Tengxun.g_game);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton(button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            changeExecuteState(false);
                            // Uses the same content check as the button label. The verification
                            // notice only closes. Any other logout notice logs out, sends the
                            // pause event and ends the process with System.exit(0).
                            if (ret.content.contains("所有用户必须使用真实有效身份信息进行实名认证")) {
                                System.out.printf("##### 实名认证框,不退出游戏\n");
                            } else {
                                YSDKDemoApi.userLogout();

                                Umeng.functions(Umeng.UMENG_EVT_PAUSE, "");

                                System.exit(0);
                            }
                        }

                    });

                    builder.setCancelable(false);
                    builder.show();
                    System.out.printf("### after AlertDialog\n");
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                    System.out.printf("### after reportAntiAddictExecute\n");
                }
                break;

            case 3:
                // Reports without a dialog and without setting the flag, so a type 3 instruction
                // is reported only when no notice is open.
                if (!mAntiAddictExecuteState) {
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
        }
    }

    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    /**
     * Listener slots held statically; no method in this class assigns them.
     */
    public static AntiAddictListener sAntiAddictListener;
    public static UserListener    sUserListener;
    public static PayListener     sPayListener;
    public static BuglyListener   sBuglyListener;
    public static AntiRegisterWindowCloseListener sRegisterWindowCloseListener;

    /**
     * Set by FuncBlockView to a clicked function whose direct execute call returned an empty
     * result, and reset to null when the result had text.
     */
    public static YSDKDemoFunction sLastFunction;
}
