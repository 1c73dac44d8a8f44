/*
 * Tests the YSDK login, wake-up, payment and anti-addiction handling in Tengxun and YSDKDemoApi.
 * Each test calls Tengxun's login or YSDKApi directly, or feeds hand-made results into the
 * listeners that YSDKDemoApi holds. It then checks Tengxun's login state, the logged-in platform,
 * toasts, dialogs and the instructions reported to YSDKApi. answer and instruction build those
 * results with the fields the tests vary.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.welsavio.strategylegion2.api.YSDKDemoApi;
import com.welsavio.strategylegion2.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class YsdkTest extends GameTestBase {
    private static UserLoginRet answer(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        return ret;
    }

    /**
     * ret is 0 here; a copy changed to ret 1 is expected never to be reported.
     */
    private static AntiAddictRet instruction(int type, String content) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = 0;
        ret.type = type;
        ret.ruleFamily = "xg_work_tip";
        ret.title = "健康游戏提示";
        ret.content = content;
        return ret;
    }

    @Test
    public void guestLoginSucceeds() {
        Tengxun.tengxun_login();
        idle();
        assertEquals(1, Tengxun.check_if_tengxun_login_success());
        assertEquals("登陆成功", lastToast());
        assertEquals(ePlatform.Guest, YSDKApi.loggedInPlatform);

        // After a logout, a second login should show the waiting toast instead of succeeding at
        // once.
        YSDKDemoApi.userLogout();
        Tengxun.tengxun_login();
        idle();
        assertTrue(ShadowToast.showedToast("腾讯实名认证登陆中，请耐心等待..."));
    }

    @Test
    public void failedLoginAnswersLogOut() {
        Tengxun.tengxun_login();
        idle();
        // Each of these flags is expected to log out without the network-failure toast; only 4002
        // is expected to show it.
        for (int flag : new int[] {3101, 3105, 4001}) {
            YSDKApi.login(ePlatform.Guest);
            YSDKDemoApi.sUserListener.OnLoginNotify(answer(flag));
            assertEquals(0, Tengxun.check_if_tengxun_login_success());
            assertNull(YSDKApi.loggedInPlatform);
        }
        idle();
        assertNotEquals("登陆失败，请检查网络状态", lastToast());
        YSDKDemoApi.sUserListener.OnLoginNotify(answer(4002));
        idle();
        assertEquals("登陆失败，请检查网络状态", lastToast());
    }

    @Test
    public void loginAfterRealNameLogsOutAndInAgain() {
        // Flag 3103 sets show_real_name_box; the next login must clear it, count one more login
        // and succeed.
        YSDKDemoApi.sUserListener.OnLoginNotify(answer(3103));
        assertTrue(Tengxun.show_real_name_box);
        int before = Tengxun.login_times;
        YSDKApi.login(ePlatform.Guest);
        assertFalse(Tengxun.show_real_name_box);
        assertEquals(before + 1, Tengxun.login_times);
        assertEquals(1, Tengxun.check_if_tengxun_login_success());
    }

    @Test
    public void wakeupWithOtherAccountAsksWhichToUse() {
        YSDKApi.login(ePlatform.Guest);
        WakeupRet wakeup = new WakeupRet();
        // Flag 3303 is expected to open the other-account dialog. "拉起账号" keeps the Guest login,
        // while "本地账号" logs out.
        wakeup.flag = 3303;
        wakeup.platform = 2;
        YSDKDemoApi.sUserListener.OnWakeupNotify(wakeup);
        idle();
        AlertDialog dialog = shownDialog();
        assertEquals("异账号提示", title(dialog));
        press(dialog, "拉起账号");
        assertEquals(ePlatform.Guest, YSDKApi.loggedInPlatform);
        assertEquals(1, Tengxun.check_if_tengxun_login_success());

        YSDKDemoApi.sUserListener.OnWakeupNotify(wakeup);
        idle();
        press(shownDialog(), "本地账号");
        assertNull(YSDKApi.loggedInPlatform);
        assertEquals(0, Tengxun.check_if_tengxun_login_success());
    }

    @Test
    public void wakeupNeedingLoginAndPayTokenExpiryLogOut() {
        Tengxun.tengxun_login();
        WakeupRet wakeup = new WakeupRet();
        // Wake-up flag 3301 and a pay result with ret 1 and flag 3100 are each expected to end the
        // login.
        wakeup.flag = 3301;
        YSDKDemoApi.sUserListener.OnWakeupNotify(wakeup);
        assertEquals(0, Tengxun.check_if_tengxun_login_success());

        Tengxun.tengxun_login();
        PayRet pay = new PayRet();
        pay.ret = 1;
        pay.flag = 3100;
        YSDKDemoApi.sPayListener.OnPayNotify(pay);
        assertEquals(0, Tengxun.check_if_tengxun_login_success());
    }

    @Test
    public void antiAddictionNoticeShowsOneAtATime() {
        // Only one notice is handled at a time. While the first dialog is open a second is not
        // reported, a type 3 instruction after it closes is reported, and one with ret 1 is not
        // reported.
        YSDKDemoApi.sAntiAddictListener.onTimeLimitNotify(instruction(1, "您已连续游戏1小时"));
        idle();
        AlertDialog notice = shownDialog();
        assertEquals("健康游戏提示", title(notice));
        assertEquals(1, YSDKApi.reportedInstructions.size());

        YSDKDemoApi.sAntiAddictListener.onLoginLimitNotify(instruction(1, "second"));
        idle();
        assertEquals(1, YSDKApi.reportedInstructions.size());

        press(notice, "知道了");
        YSDKDemoApi.sAntiAddictListener.onLoginLimitNotify(instruction(3, "report only"));
        assertEquals(2, YSDKApi.reportedInstructions.size());

        AntiAddictRet refused = instruction(1, "refused");
        refused.ret = 1;
        YSDKDemoApi.sAntiAddictListener.onTimeLimitNotify(refused);
        assertEquals(2, YSDKApi.reportedInstructions.size());
    }

    @Test
    public void logoutInstructionExitsUnlessItIsTheRealNameText() {
        // Type 2 with exactly this text is only acknowledged and leaves mAntiAddictExecuteState
        // false; other type 2 text gets an exit button instead.
        YSDKDemoApi.sAntiAddictListener.onTimeLimitNotify(instruction(2, "根据规定，所有用户必须使用真实有效身份信息进行实名认证"));
        idle();
        AlertDialog dialog = shownDialog();
        press(dialog, "知道了");
        assertFalse(YSDKDemoApi.mAntiAddictExecuteState);

        YSDKDemoApi.sAntiAddictListener.onTimeLimitNotify(instruction(2, "今日游戏时间已用完"));
        idle();
        assertEquals("退出", String.valueOf(button(shownDialog(), android.content.DialogInterface.BUTTON_POSITIVE).getText()));
    }

    @Test
    public void loginChoiceAndDemoRoutes() {
        YSDKDemoApi.showLoginDialog();
        idle();
        AlertDialog dialog = shownDialog();
        assertEquals("选择登陆方式", title(dialog));
        // The login-choice dialog is expected to ignore back and stay open until a button is
        // chosen.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        press(dialog, "微信登陆");
        assertEquals(ePlatform.WX, YSDKApi.loggedInPlatform);

        // execute(1, 4) is expected to log out and execute(1, 3) to log in as Guest. execute(8, 1,
        // "true") should store and apply notch support, and unknown routes such as (3, 1) and (1,
        // 9) throw IllegalArgumentException.
        YSDKDemoApi.execute(1, 4, "");
        assertNull(YSDKApi.loggedInPlatform);
        YSDKDemoApi.execute(1, 3, "");
        assertEquals(ePlatform.Guest, YSDKApi.loggedInPlatform);

        YSDKDemoApi.execute(8, 1, "true");
        assertTrue(SPUtils.getBoolean(game, SPUtils.KEY_YSDK_SUPPORT_NOTCH, false));
        assertTrue(YSDKApi.notchSupport);

        assertThrows(IllegalArgumentException.class, () -> YSDKDemoApi.execute(3, 1, ""));
        assertThrows(IllegalArgumentException.class, () -> YSDKDemoApi.execute(1, 9, ""));
    }
}
