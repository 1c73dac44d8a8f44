/*
 * Receives the YSDK user, Bugly, pay and anti-addiction callbacks in one object, which Tengxun
 * registers for each of them. Login results drive the flow: flag 0 marks success in Tengxun and
 * asks for a toast, while the failure flags log the user out through YSDKDemoApi. Flag 3103 arms
 * Tengxun.show_real_name_box. On the next flag 0 the handler then logs out and calls
 * Tengxun.tengxun_login again instead of marking success. Wakeup results can lead to an account
 * choice or a logout, and pay flag 3100 logs out. Anti-addiction results are handed to
 * YSDKDemoApi.executeInstruction. Relation, crash and window-close callbacks only log or return
 * data for Bugly.
 */
package com.welsavio.strategylegion2;

import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.welsavio.strategylegion2.api.YSDKDemoApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {
    /**
     * Counts login failures that land in the default branch. It is shared across all attempts.
     */
    public static int login_fail_others_times = 0;

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        Log.d("YSDK_LOGIN", "YSDKCallback#OnLoginNotify>>>" + userLoginRet.toString());
        Log.d(Tengxun.LOG_TAG, "called");
        Log.d(Tengxun.LOG_TAG, "ret.flag" + userLoginRet.flag);
        Log.d(Tengxun.LOG_TAG, userLoginRet.toString());
        switch (userLoginRet.flag) {
            // login succeeded
            case 0: {
                YSDKDemoApi.userLoginSuc();
                // The anti-addiction game start is skipped when getLoginType() returns 2.
                if (userLoginRet.getLoginType() != 2) {
                    YSDKApi.setAntiAddictGameStart();
                }

                // If show_real_name_box is set, the previous attempt hit 3103. This success is
                // then discarded: the flag is cleared, the user is logged out, and tengxun_login
                // runs again, which increments login_times and so can show the in-progress toast.
                if (!Tengxun.show_real_name_box) {
                    System.out.printf("#### YSDK 登陆成功\n");
                    Tengxun.tengxun_login_success = true;
                    Tengxun.show_login_toast(Tengxun.SDK_LOGIN_SUCCESS_FLAG);
                } else {
                    System.out.printf("#### YSDK 实名后再次登陆\n");
                    Tengxun.show_real_name_box = false;
                    YSDKDemoApi.userLogout();
                    Tengxun.tengxun_login();
                }

            }
            break;

            // Flags 3101 and 3105 only log out. Flag 3103 also arms the real-name relogin.
            case 3101: {
                System.out.printf("#####YSDK 登陆失败，您的账号没有进行实名认证，请完成实名认证后重试 p1\n");
                YSDKDemoApi.userLogout();
            }
            break;

            case 3103: {
                System.out.printf("#####YSDK 登陆失败，您的账号没有进行实名认证，请完成实名认证后重试 p2\n");
                YSDKDemoApi.userLogout();
                Tengxun.show_real_name_box = true;
            }
            break;

            case 3105: {
                System.out.printf("#####YSDK 您已退出登录，请重新登录\n");
                YSDKDemoApi.userLogout();
            }
            break;

            default: {
                System.out.printf("#####YSDK 其他情况登陆失败\n");
                YSDKDemoApi.userLogout();
                login_fail_others_times++;
                // The first default failure sets the counter to 1 and shows no toast. The second
                // sets it to 2 and shows the failure toast, as does every later one.
                if (login_fail_others_times > 1) {
                    Tengxun.show_login_toast(Tengxun.SDK_LOGIN_FAIL_FLAG);
                }
            }
            break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(Tengxun.LOG_TAG, "called");
        Log.d(Tengxun.LOG_TAG, "flag:" + wakeupRet.flag);
        Log.d(Tengxun.LOG_TAG, "msg:" + wakeupRet.msg);
        Log.d(Tengxun.LOG_TAG, "platform:" + wakeupRet.platform);
        // The platform is recorded before the flag is checked, so it is updated on the logout
        // branches too.
        AppUtils.updateLoginPlatform(wakeupRet.platform);

        // 3302 keeps the session, 3303 asks the user to choose an account, and 3301 or any other
        // flag logs out.
        if (3302 == wakeupRet.flag) {
            // nothing to do for this flag
        } else if (3303 == wakeupRet.flag) {
            Log.d(Tengxun.LOG_TAG, "diff account");
            YSDKDemoApi.choseUserToLogin();
        } else if (wakeupRet.flag == 3301) {
            Log.d(Tengxun.LOG_TAG, "need login");
            YSDKDemoApi.userLogout();
        } else {
            Log.d(Tengxun.LOG_TAG, "logout");
            YSDKDemoApi.userLogout();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("flag:").append(userRelationRet.flag).append("\n");
        strBuilder.append("msg:").append(userRelationRet.msg).append("\n");
        strBuilder.append("platform:").append(userRelationRet.platform).append("\n");

        // Only the first person in persons is logged. A null or empty list logs a placeholder line
        // instead.
        if (userRelationRet.persons != null && userRelationRet.persons.size() > 0) {
            PersonInfo person = userRelationRet.persons.firstElement();
            strBuilder
                    .append("UserInfoResponse").append(" json:").append("\n")
                    .append("nick_name: ").append(person.nickName).append("\n")
                    .append("open_id: ").append(person.openId).append("\n")
                    .append("userId: ").append(person.userId).append("\n")
                    .append("gender: ").append(person.gender).append("\n")
                    .append("picture_small: ").append(person.pictureSmall).append("\n")
                    .append("picture_middle: ").append(person.pictureMiddle).append("\n")
                    .append("picture_large: ").append(person.pictureLarge).append("\n")
                    .append("provice: ").append(person.province).append("\n")
                    .append("city: ").append(person.city).append("\n")
                    .append("country: ").append(person.country).append("\n");
        } else {
            strBuilder.append("relationRet.persons is bad");
        }
        Log.d(Tengxun.LOG_TAG, "OnRelationNotify" + strBuilder.toString());
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d(Tengxun.LOG_TAG, "OnCrashExtMessageNotify called");
        Date date = new Date();
        // The returned text goes to Bugly as the extra crash message, stamped with the current
        // time in the default locale and time zone.
        return "new Upload extra crashing message for bugly on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returns null, so no extra binary data is attached to a crash report.
        return null;
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        Log.d(Tengxun.LOG_TAG, payRet.toString());
        // Only a failed payment with flag 3100 causes a logout. Other failures are only logged.
        if (payRet.ret == 0) {
            // nothing to do on success
        } else if (payRet.flag == 3100) {
            YSDKDemoApi.userLogout();
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet response) {
        // Results with a nonzero ret are ignored. Every ruleFamily, including unlisted ones, is
        // passed to executeInstruction.
        if (response.ret == 0) {
            switch (response.ruleFamily) {
                case "xg_guset":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_work_noplay":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_holiday_noplay":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_alltime_noplaytime":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_work_tip":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_holiday_tip":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                default:
                    YSDKDemoApi.executeInstruction(response);
                    break;
            }
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet response) {
        System.out.printf("#### onLoginLimitNotify22 \n");
        // This follows the same rule as onTimeLimitNotify: nonzero ret is ignored, and every
        // ruleFamily goes to executeInstruction.
        if (response.ret == 0) {
            switch (response.ruleFamily) {
                case "xg_guset":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_work_noplay":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_holiday_noplay":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_alltime_noplaytime":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_work_tip":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                case "xg_holiday_tip":
                    YSDKDemoApi.executeInstruction(response);
                    break;
                default:
                    YSDKDemoApi.executeInstruction(response);
                    break;
            }
        }
    }

    @Override
    public void onWindowClose() {
        // Closing the register window only prints a message and does not trigger a relogin.
        System.out.printf("##### YSDK 请重新登录游戏\n");
    }
}
