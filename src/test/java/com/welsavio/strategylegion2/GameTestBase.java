/*
 * Gives each Robolectric test a game that is past the consent screen, along with tools to watch
 * what it does. Order matters: static state is reset before the activity is built, and the modules
 * start only after the looper has run onCreate's posted work and consent has been stored. Tests
 * then run main-thread work by idling the looper and wait for background work by polling. They
 * read results from recorded native calls, captured standard output, toasts and shown dialogs.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tencent.ysdk.api.YSDKApi;
import com.welsavio.strategylegion2.api.YSDKDemoApi;
import com.welsavio.strategylegion2.nativecore.ShadowNativeCore;
import com.welsavio.strategylegion2.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as Android does and, since the signature check always ends the process under
 * Robolectric, begins behind it: the consent is stored and the modules are started as 同意 does
 * after the check. The modules keep static state, which Robolectric keeps between tests, so it is
 * set back to a fresh process's first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * It is kept so tests can drive lifecycle steps such as pause and resume.
     */
    protected ActivityController<strategylegion> controller;
    protected strategylegion game;

    @Before
    public void startGameBehindSignatureCheck() throws Exception {
        // The reset must come before buildActivity, so onCreate already sees fresh state.
        freshProcess();
        controller = Robolectric.buildActivity(strategylegion.class).setup();
        game = controller.get();
        idle();
        // Consent is written directly and the dialog from onCreate is left unpressed, because
        // pressing 同意 would run the signature check.
        SPUtils.putBoolean(game, SPUtils.KEY_PRIVACY, true);
        strategylegion.init_modules_after_check();
        idle();
    }

    static void freshProcess() throws Exception {
        ShadowNativeCore.clear();
        // SPUtils keeps its sSp in a static field; clearing it stops a previous test's value from
        // being used here.
        Field sp = SPUtils.class.getDeclaredField("sSp");
        sp.setAccessible(true);
        sp.set(null, null);
        // FileProvider keeps the first test's cache dir as its root
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();

        // Each value here is the one a fresh process starts with. A new static field in a module
        // needs its own reset here, or its value leaks into the next test.
        ExpToast.toast_init_finish = false;
        ExpMusicPlayer.muisc_load_finish_stat_cache = false;
        ExpMusicPlayer.g_cur_playing_music_type = -1;
        Umeng.umeng_init_finish = false;
        Tengxun.Tengxun_init_finish = false;
        Tengxun.login_times = 0;
        Tengxun.tengxun_login_success = false;
        Tengxun.show_real_name_box = false;
        YSDKCallback.login_fail_others_times = 0;
        YSDKDemoApi.mAntiAddictExecuteState = false;
        TapNewFCM.fcm_player_ready_stat = 0;
        TapNewFCM.tap_fcm_has_init_success = 0;
        TapNewFCM.tap_id_login_has_init_success = 0;
        TapNewFCM.cur_user_id = null;
        TapNewFCM.FCM_init_finish = 0;
        TapNewFCM.login_flag = 0;
        CloudSave.g_cloud_op_session_on = 0;
        CloudSave.OSS_init_finish = 0;
        Update.check_min_version_has_called = false;
        Update.g_oss_url = null;
        Update.g_oss_config_str = null;
        Update.g_update_file = null;

        // YSDK login state and its recorded instructions, the age limit and any preset payment
        // answer are also carried between tests, so they are reset too.
        YSDKApi.logout();
        YSDKApi.reportedInstructions.clear();
        AntiAddictionKit.userAgeLimit = 18;
        PayTask.setAnswerForTest(null);
    }

    /**
     * Runs the main-looper tasks that are due. Toasts, dialogs and posted UI work only appear
     * after this runs.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads finish their work and hand it to the main thread. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The limit is 10 seconds. On timeout the method returns without failing, so the caller's
        // own assertion reports the problem.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each 20 ms pass idles the looper, so work that background threads post to the main
            // thread can run and make the condition true.
            Thread.sleep(20);
            idle();
        }
        // A last idle runs whatever was posted together with the result being waited for.
        idle();
    }

    protected static List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowNativeCore.Call call : ShadowNativeCore.calls()) {
            calls.add(call.toString());
        }
        return calls;
    }

    /**
     * Only calls of the given type are kept, in recorded order; for example 117 selects the WeChat
     * user-id answers.
     */
    protected static List<String> nativeCallsOf(int type) {
        List<String> calls = new ArrayList<String>();
        for (ShadowNativeCore.Call call : ShadowNativeCore.calls()) {
            if (call.type == type) {
                calls.add(call.toString());
            }
        }
        return calls;
    }

    /** What the code prints to standard output while it runs. */
    protected static String printed(Runnable run) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Autoflush makes each print reach the buffer at once.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            run.run();
            // The looper is idled inside the capture, so output printed by posted tasks is caught
            // as well.
            idle();
        } finally {
            // System.out is restored in finally, so a run that throws does not leave later output
            // captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent dialog counts, and only while it is showing; a dismissed one gives
        // null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static AlertDialog dialogTitled(String title) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Every dialog shown so far is searched, and the first AlertDialog still showing with
            // an equal title is returned.
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(title((AlertDialog) dialog))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    protected static String title(AlertDialog dialog) {
        // String.valueOf turns a null title into "null", so the equals call in dialogTitled never
        // gets a null.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected static Button button(AlertDialog dialog, int which) {
        return dialog.getButton(which);
    }

    protected static void press(AlertDialog dialog, String text) {
        // The positive, negative and neutral buttons are tried in that order, and the first whose
        // text matches is clicked.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            // contentEquals is needed because getText returns a CharSequence rather than a String.
            if (b != null && text.contentEquals(b.getText())) {
                b.performClick();
                idle();
                return;
            }
        }
        // A missing button fails the test and names the text that was looked for.
        throw new AssertionError("no button " + text);
    }
}
