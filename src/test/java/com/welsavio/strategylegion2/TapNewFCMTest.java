/*
 * Tests TapNewFCM's anti-addiction login. In this build AntiAddictionUIKit.startup answers its
 * callback at once with LOGIN_SUCCESS and counts enterGame and leaveGame. One helper drives a
 * login and waits for it to settle, and another feeds the callback a chosen code and returns the
 * native calls that code caused. Each test compares native call records, toasts and dialogs with
 * the expected path: adult, minor, other SDK codes, a repeated TapTap login, a missing user id,
 * and lifecycle calls before init.
 */
package com.welsavio.strategylegion2;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;
import com.welsavio.strategylegion2.nativecore.ShadowNativeCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TapNewFCMTest extends GameTestBase {
    /** login, then the answers and the network check (no network here) come back. */
    private void login(int tapFlag, String userId) throws InterruptedException {
        // With no network every login ends in one more network-failure dialog, so a count above
        // the one taken before the call marks the end of the login's work, whatever dialogs were
        // already shown.
        int checks = netFailNotices();
        TapNewFCM.login(tapFlag, userId);
        waitFor(() -> netFailNotices() > checks);
    }

    private static int netFailNotices() {
        int count = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            count += "网络似乎无法访问".equals(title((android.app.AlertDialog) dialog)) ? 1 : 0;
        }
        return count;
    }

    /** The SDK answers code; gives the native calls that this made. */
    private static java.util.List<String> sdkAnswers(int code) {
        // Only records made after this point are returned: with 3 records before and 5 after, the
        // result is the last 2.
        int before = nativeCalls().size();
        AntiAddictionUIKit.callback.onCallback(code, new HashMap<String, Object>());
        idle();
        return nativeCalls().subList(before, nativeCalls().size());
    }

    @Test
    public void adultPassesRealNameCheckAndEntersGame() throws Exception {
        // The kit counters are static and carry across tests, so checks compare against the value
        // read first.
        int entered = AntiAddictionUIKit.enterGameCount;
        login(0, "user-1");

        assertTrue(ShadowToast.showedToast("实名认证进行中..."));
        assertEquals("user-1", AntiAddictionUIKit.startedUserId);
        // Startup's immediate LOGIN_SUCCESS callback is expected to produce exactly these five
        // records, in this order.
        assertEquals(Arrays.asList("113:18:", "115:0:", "114:0:", "112:0:", "105:0:"), nativeCalls());
        assertTrue(ShadowToast.showedToast("已认证为成年用户,不受防沉迷限制"));
        assertEquals(entered + 1, AntiAddictionUIKit.enterGameCount);
        assertEquals(1, TapNewFCM.get_fcm_login_flag_in_callback());
        // no network: its notice shows too
        assertNotNull(dialogTitled("网络似乎无法访问"));

        int left = AntiAddictionUIKit.leaveGameCount;
        // Stopping should leave the game once, and restarting should enter it again, which makes
        // entered + 2 in all.
        controller.pause().stop();
        assertEquals(left + 1, AntiAddictionUIKit.leaveGameCount);
        controller.restart().resume();
        assertEquals(entered + 2, AntiAddictionUIKit.enterGameCount);
    }

    @Test
    public void minorMustSwitchUserOrExit() throws Exception {
        // An age limit of 8, with call 112 answered 8, takes the minor path. Choosing the
        // switch-user button there is expected to record 116 and reset the ready state to 0.
        AntiAddictionKit.userAgeLimit = 8;
        ShadowNativeCore.answer(112, 8);
        login(0, "user-1");
        press(dialogTitled("防沉迷系统提示"), "切换用户");
        idle();
        assertTrue(nativeCalls().contains("116:0:"));
        assertNotNull(dialogTitled("切换完成"));
        assertEquals(0, TapNewFCM.fcm_player_ready_stat);
    }

    @Test
    public void otherSdkCodes() throws Exception {
        login(0, "user-1");
        for (int code : new int[] {1030, 1095, 1000}) {
            // The flag is cleared before each code, so reading 1 afterwards proves that this code
            // set it.
            TapNewFCM.set_fcm_login_flag_in_callback(0);
            assertTrue(sdkAnswers(code).contains("115:0:"));
            assertEquals(1, TapNewFCM.get_fcm_login_flag_in_callback());
        }
        // With call 112 answered -1, the same code 1000 is expected to show the still-fetching
        // toast instead.
        ShadowNativeCore.answer(112, -1);
        sdkAnswers(1000);
        assertTrue(ShadowToast.showedToast("正在获取实名认证结果..."));

        TapNewFCM.set_fcm_login_flag_in_callback(0);
        sdkAnswers(9002);
        assertEquals(0, TapNewFCM.get_fcm_login_flag_in_callback());

        assertTrue(sdkAnswers(1001).contains("116:0:"));
        assertNotNull(dialogTitled("切换完成"));
    }

    @Test
    public void tapTapLoginWarnsTheSecondTime() throws Exception {
        int started = TapLoginHelper.startCount;
        // Flag 1 logs in through TapLoginHelper, and startup then receives the profile's openid
        // rather than the given id.
        login(1, "user-2");
        assertEquals(started + 1, TapLoginHelper.startCount);
        assertTrue(AntiAddictionUIKit.startedWithTap);
        assertEquals(TapLoginHelper.getCurrentProfile().getOpenid(), AntiAddictionUIKit.startedUserId);

        // A second TapTap login must not start TapLoginHelper again until the notice's button is
        // pressed.
        login(1, "user-2");
        assertEquals(started + 1, TapLoginHelper.startCount);
        press(dialogTitled("提示信息"), "知道了");
        assertEquals(started + 2, TapLoginHelper.startCount);
    }

    @Test
    public void noUserIdStartsNoCheck() throws Exception {
        // The field is cleared first, so a leftover id from an earlier test cannot hide a startup
        // call here.
        AntiAddictionUIKit.startedUserId = null;
        login(0, null);
        login(1, null);
        assertNull(AntiAddictionUIKit.startedUserId);
        assertTrue(nativeCallsOf(113).isEmpty());
    }

    @Test
    public void newUserIdAndLifecycleBeforeInit() {
        TapNewFCM.fcm_create_new_user_id();
        assertEquals(111, ShadowNativeCore.calls().get(0).type);
        assertEquals(36, ShadowNativeCore.calls().get(0).str.length());

        // With init marked unfinished, resume and stop must leave both kit counters alone even
        // though the player is marked ready.
        TapNewFCM.FCM_init_finish = 0;
        TapNewFCM.fcm_player_ready_stat = 1;
        int entered = AntiAddictionUIKit.enterGameCount;
        int left = AntiAddictionUIKit.leaveGameCount;
        TapNewFCM.onResume();
        TapNewFCM.onStop();
        assertEquals(entered, AntiAddictionUIKit.enterGameCount);
        assertEquals(left, AntiAddictionUIKit.leaveGameCount);
    }
}
