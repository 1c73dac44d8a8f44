/*
 * Runs a real-name and age check before play. login() records a user id, starts a background
 * network probe and initializes the anti-addiction UI kit once. It then either starts a TapTap
 * authorization, whose success hands the profile openid to the kit, or starts the kit directly
 * with the stored id. Dialogs, toasts and kit results travel as Messages posted by the send_msg_
 * methods to event_Handler on the main looper, so Init and do_init_after_policy must run before
 * any of them. The result handler stores the kit's age limit in native state through nativeCall,
 * and on code 500 reads it back to either block a minor or mark the player ready for onResume and
 * onStop.
 */
package com.welsavio.strategylegion2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

// TapTap实名认证SDK接口
public class TapNewFCM {
    /**
     * The same identifier is passed to both AntiAddictionUIKit.init and TapLoginHelper.init.
     */
    public static final String gameIdentifier = "YOUR_TAPTAP_CLIENT_ID";
    /**
     * Set to 1 only in the code-500 branch when the kit reports an age limit of 18 or more, and
     * never cleared in this class; onResume and onStop act only while it is 1.
     */
    public static int fcm_player_ready_stat = 0; // 玩家当前以通过防沉迷验证
    /**
     * Serves as the context for dialogs, toasts, SDK initialization and SharedPreferences, so Init
     * must set it before any other method here runs.
     */
    public static Activity g_game = null;
    /**
     * Created by do_init_after_policy; every send_msg_ method dereferences it, so calling one
     * before that throws a NullPointerException.
     */
    public static  Handler event_Handler;

    /**
     * Values of Message.what dispatched by event_Handler; only MSG_FLAG_FCM_CALLBACK carries a
     * payload, the result code in arg1.
     */
    public static final int MSG_FLAG_CHECK_NET_FAIL = 1;
    public static final int MSG_FLAG_SHOW_SWITH_USER = 2;
    public static final int MSG_FLAG_SHOW_SWITH_FINISH = 3;
    public static final int MSG_FLAG_FCM_CALLBACK = 4;
    public static final int MSG_FLAG_SHOW_SUCCESS_TOAST = 5;
    public static final int MSG_FLAG_SHOW_REALNAME_LOADING_TOAST = 6;
    public static final int MSG_FLAG_SHOW_GETING_REALNAME_RESULT_TOAST = 7;
    public static final int MSG_FLAG_SHOW_LOGIN_WITH_TAP_MAY_FAIL = 8;

    /**
     * SharedPreferences file and key that remember a TapTap login was already started on this
     * install; the value is 1 once set and is never reset here.
     */
    private static final String TAP_FCM_DATA_BASE = "tapfcmdb";
    private static final String TAP_HAS_LOGIN_KEY = "taphaslogin";

    /**
     * 0/1 flags: login() initializes the kit and the TapTap login helper only while the matching
     * flag is 0, so each happens once per process.
     */
    public static int tap_fcm_has_init_success = 0;
	public static int tap_id_login_has_init_success = 0;
    /**
     * Replaced on every login() call; both real-name paths log and return while it is null.
     */
    public static String cur_user_id = null;
    /**
     * Becomes 1 only after event_Handler exists; until then onResume and onStop return at once.
     */
    public static int FCM_init_finish = 0;

    // 通过 nativeCall 访问 C 层的防沉迷状态
    public static int J_get_g_tap_new_fcm_user_agerange() {
        int n = strategylegion.nativeCall(112, 0, "");
        System.out.printf("### NATIVEFUNC_GET_FCM_USER_AGERANGE, n = %d\n", n);
        return n;
    }

    /**
     * Called first for every callback code with the kit-reported age limit, before any branching.
     */
    public static void J_reset_tap_fcm_agerange_with_rule(int n) {
        strategylegion.nativeCall(113, n, "");
    }

    /**
     * Only the code-500 branch calls this, between storing the kit's limit and reading the native
     * age back, so that read sees whatever this call leaves behind.
     */
    public static void J_reset_tap_fcm_agerange_with_player_action() {
        strategylegion.nativeCall(114, 0, "");
    }

    /**
     * Each branch that ends a check (codes 500, 1030, 1095 and 1000) passes 0 here.
     */
    public static void Jv_update_tap_new_fcm_in_process(int n) {
        strategylegion.nativeCall(115, n, "");
    }

    /**
     * Used by the switch-user dialog button and by code 1001; both then show the switch-finished
     * dialog, which only offers a restart.
     */
    public static void J_reset_tap_new_fcm_user_id_and_agerange() {
        strategylegion.nativeCall(116, 0, "");
    }

    public static void Init(Activity game) {
        g_game  = game;
    }

    /**
     * Builds the handler on the activity's main looper so that dialogs and toasts requested from
     * the probe thread or SDK callbacks run on the UI thread.
     */
    public static void do_init_after_policy() {
        System.out.println("####FCM Init Begin.");
        event_Handler = new Handler(g_game.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLAG_CHECK_NET_FAIL:
                        System.out.printf("## msg:MSG_FLAG_CHECK_NET_FAIL,show an alertbox\n");
                        do_show_alertbox_net_check_fail();
                        toast("网络似乎无法访问");
                        break;
                    case MSG_FLAG_SHOW_SWITH_USER:
                        show_alertbox_exit_or_swith();
                        break;
                    case MSG_FLAG_SHOW_SWITH_FINISH:
                        show_alertbox_switch_user_finish();
                        break;
                    case MSG_FLAG_FCM_CALLBACK:
                        // arg1 holds the anti-addiction result code forwarded from the kit
                        // callback.
                        process_msg_MSG_FLAG_FCM_CALLBACK(msg.arg1);
                        break;
                    case MSG_FLAG_SHOW_SUCCESS_TOAST:
                        toast("已认证为成年用户,不受防沉迷限制");
                        break;
                    case MSG_FLAG_SHOW_REALNAME_LOADING_TOAST:
                        toast("实名认证进行中...");
                        break;
                    case MSG_FLAG_SHOW_GETING_REALNAME_RESULT_TOAST:
                        toast_short("正在获取实名认证结果...");
                        break;
                    case MSG_FLAG_SHOW_LOGIN_WITH_TAP_MAY_FAIL:
                        show_alertbox_login_with_taptap_may_fail();
                        break;
                    default:
                        break;
                }
            }

        };

        // Set last, so the lifecycle hooks act only once messages can be delivered.
        FCM_init_finish = 1;
    }

    /**
     * Set to 1 for codes 500, 1030, 1095 and 1000 and never cleared here; other code reads it
     * through the getter.
     */
    public static int login_flag = 0;
    // fcm回调，登陆成功标识
    public static int get_fcm_login_flag_in_callback() { return login_flag; }
    public static void set_fcm_login_flag_in_callback(int n) { login_flag = n; }

    // 不带参数
    public static void send_msg_MSG_FLAG_CHECK_NET_FAIL(){
        // The handler never reads obj; dispatch depends only on what, plus arg1 for the callback
        // message.
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_CHECK_NET_FAIL;
        event_Handler.sendMessage(msg);
    }

    /**
     * Moves a kit result code onto the main thread, where process_msg_MSG_FLAG_FCM_CALLBACK
     * handles it.
     */
    public static void send_msg_MSG_FLAG_FCM_CALLBACK(int intcode){
        Message msg = new Message();
        msg.obj = "0";
        msg.arg1 = intcode;
        msg.what = MSG_FLAG_FCM_CALLBACK;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_SWITH_USER(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_SWITH_USER;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_SWITH_FINISH(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_SWITH_FINISH;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_SUCCESS_TOAST(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_SUCCESS_TOAST;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_REALNAME_LOADING_TOAST(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_REALNAME_LOADING_TOAST;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_GETING_REALNAME_RESULT_TOAST(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_GETING_REALNAME_RESULT_TOAST;
        event_Handler.sendMessage(msg);
    }

    public static void send_msg_MSG_FLAG_SHOW_LOGIN_WITH_TAP_MAY_FAIL(){
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_FLAG_SHOW_LOGIN_WITH_TAP_MAY_FAIL;
        event_Handler.sendMessage(msg);
    }

    // 网络不可用提示框
    public static void do_show_alertbox_net_check_fail() {
        AlertDialog dialog= new AlertDialog.Builder(g_game).setTitle("网络似乎无法访问")
                .setMessage("您的设备似乎无法访问网络，实名认证过程中需保证网络可用.")
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) { }
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
    }

    /**
     * Neither back nor an outside touch closes it; the only button ends the process with
     * System.exit(0), which matches the message asking for a restart.
     */
    public static void show_alertbox_switch_user_finish() {

        AlertDialog dialog= new AlertDialog.Builder(g_game).setTitle("切换完成")
                .setMessage("当前用户信息已重置,请重新启动游戏后填写新用户信息")
                .setNegativeButton("重启游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        System.exit(0);
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    //切换用户或退出游戏
    public static void show_alertbox_exit_or_swith() {

        AlertDialog dialog= new AlertDialog.Builder(g_game).setTitle("防沉迷系统提示")
                .setMessage("为深入贯彻未成年人防沉迷最新规定,本游戏不再对实名认证为未成年人的用户提供服务")
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        System.exit(0);
                    }
                })
                .setPositiveButton("切换用户",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        J_reset_tap_new_fcm_user_id_and_agerange();
                        send_msg_MSG_FLAG_SHOW_SWITH_FINISH();
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    // 提示TapTap授权可能失败，确认后再次发起TapTap登陆
    public static void show_alertbox_login_with_taptap_may_fail() {
        AlertDialog dialog= new AlertDialog.Builder(g_game).setTitle("提示信息")
            .setMessage("个别设备TapTap授权时会白屏/登陆无响应，使用下方[手动输入认证]即可")
            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    send_msg_MSG_FLAG_SHOW_REALNAME_LOADING_TOAST();
                    TapLoginHelper.startTapLogin(g_game,"public_profile");
                }
            })
            .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

    }

    /**
     * Probes on a new thread because Android forbids network I/O on the main thread; login does
     * not wait, and a failure arrives later only as a CHECK_NET_FAIL message.
     */
    public static void check_net_with_http() {
        Thread thread = new Thread(runnable);
        thread.start();
        return;
    }

    /**
     * One shared instance; each check_net_with_http call wraps it in a fresh Thread.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            do_check_net_with_http();
        }
    };

    /**
     * Treats the network as usable only if some response text was read: an error while opening
     * sends the fail message at once, and an IOException before any text arrives (HTTP error
     * status, timeout, no route) leaves iReadSize at 0.
     */
    public static void do_check_net_with_http() {
        final String strUrl = "https://www.baidu.com";
        HttpURLConnection conn;
        int iReadSize;

        System.out.printf("## do_check_net_with_http\n");

        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // Allows 2500 ms for the connect and 2500 ms for the read.
            conn.setConnectTimeout(2500);
            conn.setReadTimeout(2500);
            iReadSize = 0;
        } catch (Exception e) {
            System.out.printf("## url format error\n");
            send_msg_MSG_FLAG_CHECK_NET_FAIL();
            return;
        }

        try {
            InputStream in = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);

            String line = "";
            iReadSize = 0;

            // Line terminators are not counted; for example a body of "ab\ncd" gives iReadSize 4.
            while ((line = bufReader.readLine()) != null) {
                iReadSize += line.length();
            }

            conn.disconnect();
            System.out.printf("## check_net_with_http success,web page.len=%d\n", iReadSize);
        } catch (IOException e) {
            conn.disconnect();
            System.out.printf("## check_net_with_http failed\n");
        }

        // 没有读到任何内容时视为网络不可用
        if (iReadSize < 1) {
            send_msg_MSG_FLAG_CHECK_NET_FAIL();
        }
    }

    // 用于实名认证用的userid
    // 使用UUID的随机数来标识
    // 长度36
    public static void fcm_create_new_user_id() {
        // Makes a fresh random version-4 UUID on each call and passes its string form to native
        // code; the Java side keeps nothing and returns nothing.
        UUID uuid = UUID.randomUUID();
        String tap_new_fcm_user_id = uuid.toString();
        System.out.printf("## create a new user_id:%s\n", tap_new_fcm_user_id);
        strategylegion.nativeCall(111,0,tap_new_fcm_user_id);
    }

    /**
     * Runs on the main thread via the handler and stores the kit's age limit natively for every
     * code; codes not listed below get only that store and a log line.
     */
    public static void process_msg_MSG_FLAG_FCM_CALLBACK(int code) {
        int user_age_range = AntiAddictionKit.currentUserAgeLimit();
        J_reset_tap_fcm_agerange_with_rule(user_age_range);

        System.out.printf("#### process_msg_MSG_FLAG_FCM_CALLBACK code=%d, player age=%s\n", code, user_age_range);

        //  TapTap官方SDK返回值 -> 防沉迷合规判定
        if (code == 500) {
            System.out.printf("####--- Player can play game.\n");
            set_fcm_login_flag_in_callback(1);
            Jv_update_tap_new_fcm_in_process(0);
            J_reset_tap_fcm_agerange_with_player_action();
            int n = J_get_g_tap_new_fcm_user_agerange();

            if ( user_age_range < 18 && n < 18) {
                System.out.printf("### cur palyer AGE=%d,need swith or exit\n", n);
                send_msg_MSG_FLAG_SHOW_SWITH_USER();
            }

            if ( user_age_range >= 18 ) {
                // 成年用户
                fcm_player_ready_stat = 1;
                send_msg_MSG_FLAG_SHOW_SUCCESS_TOAST();
                System.out.printf("## call AntiAddictionUIKit.enterGame()\n");
                AntiAddictionUIKit.enterGame();
                Update.check_min_version();
            }
        } else if (code == 1030) {
            System.out.printf("####--- < 18 years old, can't play in current time.\n");
            set_fcm_login_flag_in_callback(1);
            Jv_update_tap_new_fcm_in_process(0);
        }
        else if (code == 1095) {
            System.out.printf("####--- < 18 years old, can play in current time. pop a window\n");
            set_fcm_login_flag_in_callback(1);
            Jv_update_tap_new_fcm_in_process(0);

        } else if (code == 1000) {
            System.out.printf("####--- user exit\n");
            set_fcm_login_flag_in_callback(1);
            Jv_update_tap_new_fcm_in_process(0);

            if(J_get_g_tap_new_fcm_user_agerange() <= -1){
                send_msg_MSG_FLAG_SHOW_GETING_REALNAME_RESULT_TOAST();
            }

        } else if (code == 9002) {
            System.out.printf("####--- user close authentication window\n");
        } else if (code == 1001){
            System.out.printf("####--- user click swith button\n");
            J_reset_tap_new_fcm_user_id_and_agerange();
            send_msg_MSG_FLAG_SHOW_SWITH_FINISH();
        }
    }

    public static void init_tap_fcm_sdk() {
        System.out.printf("##### enter init_tap_fcm_sdk\n");

        // 初始化实名
        AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(true)// 开启[付费限制]
                .enableOnLineTimeLimit(true)// 开启[在线时长]
                .showSwitchAccount(true) // 开启[切换账号]入口
                .build();

        // The callback ignores the extra map and forwards only the code, so every result is
        // handled later on the main thread.
        AntiAddictionUIKit.init(g_game, gameIdentifier, config,
                new AntiAddictionUICallback() {
                    @Override
                    public void onCallback(int code, Map<String, Object> extra) {
                        send_msg_MSG_FLAG_FCM_CALLBACK(code);
                    }
                });

        // Set right after init returns, so later login() calls skip initialization.
        tap_fcm_has_init_success = 1;

        System.out.printf("##### exit init_tap_fcm_sdk\n");
    }

    /**
     * On success the current profile's openid goes to do_realname_with_tap; error and cancel only
     * log, so the loading toast is the last thing the player sees on those paths.
     */
    public static void tap_id_login_helper_init() {
        System.out.printf("### tap_id_login_helper_init\n");
        TapLoginHelper.init(g_game, gameIdentifier);

            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    System.out.printf("#### TapTap authorization succeed\n");
                    do_realname_with_tap(TapLoginHelper.getCurrentProfile().getOpenid());
                }

                @Override
                public void onLoginError(AccountGlobalError exception) {
                    System.out.printf("#### TapTap authorization failed. cause: %s\n", exception.getMessage());
                }

                @Override
                public void onLoginCancel() {
                    System.out.printf("#### TapTap authorization cancelled\n");
                }
            });
    }

    /**
     * Starts the kit in non-TapTap mode, using cur_user_id as the user identifier.
     */
    public static void do_realname_not_with_tap(){
        String openid = cur_user_id;
        if(openid == null){
            System.out.printf("## Error, do_realname_not_with_tap, cur_user_id is null\n");
            return;
        }

        AntiAddictionUIKit.startup(g_game, false, openid);

    }
    /**
     * Needs login() to have set cur_user_id; the kit starts in TapTap mode with the given openid
     * as the identifier.
     */
    public static void do_realname_with_tap(String openid){

        if(cur_user_id == null){
            System.out.printf("## Error, do_realname_with_tap, cur_user_id is null\n");
            return;
        }
        AntiAddictionUIKit.startup(g_game, true, openid);
    }

    /**
     * A tap_flag of 1 takes the TapTap path and any other value the direct path; the network probe
     * runs alongside either path.
     */
    public static void login(int tap_flag,String user_id){

        cur_user_id = user_id;
        System.out.printf("### FCM login, with_tap=%d, cur_user_id=%s\n", tap_flag,cur_user_id);

        System.out.println("### check_net_with_http..\n");
        check_net_with_http();

        //只需要初始化一次
        if(tap_fcm_has_init_success == 0){
            init_tap_fcm_sdk();
        }

        if(tap_flag == 1){
            System.out.println("### ---FCM login with Taptap\n");

            if(tap_id_login_has_init_success == 0){
                tap_id_login_helper_init();
                tap_id_login_has_init_success = 1;
            }

            //通过修改一个标志位.如果发现是第二次调用TapID登陆,显示一个提示，说明可能无法授权.
            SharedPreferences sp = g_game.getSharedPreferences(TAP_FCM_DATA_BASE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A stored 0 means this is the first attempt: 1 is written, the loading toast is
            // posted and authorization starts. A stored 1 shows the warning dialog, whose button
            // starts the same authorization.
            int Has_Login_Before = sp.getInt(TAP_HAS_LOGIN_KEY, 0);

            System.out.printf("### ---FCM login with Taptap, TAP_HAS_LOGIN_KEY=%d.\n", Has_Login_Before);

            if(Has_Login_Before == 1){
                send_msg_MSG_FLAG_SHOW_LOGIN_WITH_TAP_MAY_FAIL();
            }else {
                editor.putInt(TAP_HAS_LOGIN_KEY, 1);
                // commit writes synchronously, so the flag is on disk before authorization starts.
                editor.commit();
                System.out.println("### ---FCM login with Taptap, set TAP_HAS_LOGIN_KEY to 1,editor commit.\n");

                send_msg_MSG_FLAG_SHOW_REALNAME_LOADING_TOAST();

                TapLoginHelper.startTapLogin(g_game,"public_profile");
            }


        }else{
            System.out.println("### --FCM login NOT with Taptap\n");

            send_msg_MSG_FLAG_SHOW_REALNAME_LOADING_TOAST();

            do_realname_not_with_tap();
        }
        return;
    }


    /**
     * Must run on the main thread; the handler ensures this for every toast posted through
     * messages.
     */
    public static void toast(final String msg) {
        Toast.makeText(g_game,msg, Toast.LENGTH_LONG).show();
    }

    public static void toast_short(final String msg) {
        Toast.makeText(g_game,msg, Toast.LENGTH_SHORT).show();
    }

    // 已通过防沉迷验证的玩家回到前台时通知SDK进入游戏
    public static void onResume() {
        // Lifecycle calls arriving before the handler exists are ignored.
        if(FCM_init_finish == 0){
            return;
        }

        if(fcm_player_ready_stat == 1){
            System.out.printf("## call AntiAddictionUIKit.enterGame()\n");
            AntiAddictionUIKit.enterGame();
        }
    }

    // 已通过防沉迷验证的玩家切到后台时通知SDK离开游戏
    public static void onStop() {
        // Mirrors onResume: nothing happens before initialization or while the player is not
        // marked ready.
        if(FCM_init_finish == 0){
            return;
        }
        if(fcm_player_ready_stat == 1){
            System.out.printf("## call AntiAddictionUIKit.leaveGame()\n");
            AntiAddictionUIKit.leaveGame();
        }
    }
}
