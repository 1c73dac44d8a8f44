/*
 * Shows toasts requested from any thread by posting message ids to a Handler on the main looper.
 * The handler turns TAP_SHARE_DONE into a long toast with a fixed message. Requests made before
 * do_init_after_policy or with a negative id are dropped, and other ids reach the handler but show
 * nothing.
 */
package com.welsavio.strategylegion2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ExpToast
{
    public static final int TOAST_MSG_TYPE_TAP_SHARE_DONE = 1;
    public static final int TOAST_MSG_TYPE_OTHERS = 2;

    public static strategylegion g_game;
    public static Handler exp_toast_ev_Handler;
    public static boolean toast_init_finish;

    public static void
    Init(strategylegion game)
    {
        g_game = game;
    }

    public static void
    do_init_after_policy()
    {
        // Bound to the main looper because toasts must be shown from the UI thread.
        exp_toast_ev_Handler = new Handler(g_game.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == TOAST_MSG_TYPE_TAP_SHARE_DONE) {
                    exp_toast("奖励已获得", true);
                }
            }
        };

        // Set only after the handler exists, so send_toast_msg never posts to a null handler.
        toast_init_finish = true;
    }

    public static void
    send_toast_msg(int msg_id)
    {
        if (toast_init_finish == false) {
            return;
        }

        if (msg_id < 0) {
            return;
        }

        Message msg = new Message();
        // The handler reads only what, never obj.
        msg.obj = "0";
        msg.what = msg_id;
        exp_toast_ev_Handler.sendMessage(msg);
    }
    public static void
    exp_toast(String desc, boolean is_long_period)
    {
        if (g_game == null) {
            return;
        }

        if (is_long_period) {
            // The flag picks between Toast's long and short display durations.
            Toast.makeText(g_game, desc, Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(g_game, desc, Toast.LENGTH_SHORT).show();
        }
    }

}
