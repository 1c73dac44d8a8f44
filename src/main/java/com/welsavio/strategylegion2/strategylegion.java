/*
 * Starts the game as a Cocos2d-x activity. onCreate registers this activity with every helper
 * module and fits the notch. If consent was stored earlier it runs the post-consent setup at once;
 * otherwise it shows a consent dialog that cannot be cancelled. The post-consent setup runs the
 * signature check first and then starts the SDK modules and loads the music. The activity also
 * starts WeChat authorization, whose answer arrives in another activity, and passes lifecycle
 * events and the install-permission result on to the modules.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsavio.strategylegion2.utils.DialogUtils;
import com.welsavio.strategylegion2.utils.SPUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

// 游戏主界面: 初始化各模块, 隐私政策同意后再初始化SDK
public class strategylegion extends Cocos2dxActivity {
    /**
     * The same ID is used to create the WeChat API and to register it, and CloudSaveTest puts it
     * in the answer's appid, so all three must agree.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    // 0: 普通请求, 1: 微信授权登陆
    public static int g_wechat_req_type = 0;
    /**
     * android_wechat_login sets this to 1. The tests show that an answer clears it and that a
     * later answer then gives no new login result.
     */
    public static int g_wechat_auth_session_on = 0;

    // 由native层实现
    public static native int nativeCall(int type, int value, String str);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.printf("#### strategylegion onCreate\n");

        // This comes before the other Init calls, so any of them that read AppUtils.getCurActivity
        // see this activity rather than null.
        AppUtils.Init(this);
        UIMsg.Init(this);
        ExpToast.Init(this);
        ExpMusicPlayer.Init(this);
        ExpRSACheck.Init(this);
        Umeng.Init(this);
        Tengxun.Init(this);
        TapNewFCM.Init(this);
        CloudSave.Init(this);
        XAliPay.Init(this);
        Update.Init(this);
        Util.Init(this);

        // It runs before the consent branch, so the notch layout is applied whether or not the
        // dialog is shown.
        Tengxun.fitNotch();

        // The default false means a first run, with no stored consent, shows the dialog.
        if (SPUtils.getBoolean(this, SPUtils.KEY_PRIVACY, false)) {
            do_init_after_policy();
        } else {
            show_privacy_dialog();
        }
    }

    public void show_privacy_dialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("用户协议与隐私政策")
                .setMessage("请您在使用本游戏前仔细阅读并同意用户协议与隐私政策。同意后我们才会初始化登陆、统计、支付等第三方SDK。")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is stored before setup, so it is already saved even if the
                        // signature check then ends the process.
                        SPUtils.putBoolean(strategylegion.this, SPUtils.KEY_PRIVACY, true);
                        do_init_after_policy();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is not stored, so the dialog shows again at the next launch.
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        // DialogUtils.showSelf refuses a dialog with no owner activity, as MiscTest shows, so this
        // line must stay before the show call.
        dialog.setOwnerActivity(this);
        DialogUtils.showSelf(dialog);
    }

    public static void do_init_after_policy() {
        // 签名校验不通过时直接退出进程
        ExpRSACheck.do_init_after_policy();
        // The modules start only after the check has returned, so none of their SDKs start in a
        // process that fails it.
        init_modules_after_check();
    }

    /**
     * It is kept apart from do_init_after_policy so GameTestBase can start the modules without the
     * signature check.
     */
    public static void init_modules_after_check() {
        ExpToast.do_init_after_policy();
        Umeng.do_init_after_policy();
        Tengxun.do_init_after_policy();
        TapNewFCM.do_init_after_policy();
        CloudSave.do_init_after_policy();
        Update.do_init_after_policy();
        ExpMusicPlayer.do_init_after_policy();
        // Music loads only after the player's own init, the same order MiscTest uses.
        ExpMusicPlayer.g_music_player_load_resoure();
    }

    public static void android_wechat_login() {
        // Type 1 makes the WeChat answer count as a login; CloudSaveTest shows that with type 0
        // the same answer gives a native call of type 100 instead of 117.
        g_wechat_req_type = 1;
        g_wechat_auth_session_on = 1;

        IWXAPI api = WXAPIFactory.createWXAPI(AppUtils.getCurActivity(), WECHAT_APP_ID, false);
        // The app ID is registered with WeChat before the request is sent.
        api.registerApp(WECHAT_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // ret only tells whether the request was handed to WeChat; the authorization result comes
        // later, through the answer activity.
        boolean ret = api.sendReq(req);
        System.out.printf("#### android_wechat_login, sendReq ret=%b\n", ret);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The modules are told only after the superclass has resumed.
        Umeng.onResume();
        TapNewFCM.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Umeng.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TapNewFCM.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install-permission request code leads to installing the downloaded update;
        // other results are left to the superclass.
        if (requestCode == Update.INSTALL_PERMISS_CODE) {
            Update.install_update_file();
        }
    }
}
