/*
 * Posts UI requests from any thread to the activity's main looper. Init stores the activity and
 * builds the handler, and send_ui_msg drops messages until that is done. The only request handled
 * forces sensor-driven landscape orientation; the handler ignores other ids.
 */
package com.welsavio.strategylegion2;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

public class UIMsg {
    public static final int UI_MSG_TYPE_CHANGE_SCREEN_ORIENT = 1;
    public static boolean uimsg_init_finish = false;
    public static strategylegion g_game = null;

    public static Handler ui_msg_ev_Handler;

    public static void Init(strategylegion game) {
        g_game = game;
        init_msg_handler();
    }

    public static void init_msg_handler() {
        // A repeat Init keeps the first handler but still replaces g_game.
        if( uimsg_init_finish == true) {
            return;
        }

        ui_msg_ev_Handler = new Handler(g_game.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UI_MSG_TYPE_CHANGE_SCREEN_ORIENT:
                        change_screen_orient();
                        break;
                }
            }

        };
        uimsg_init_finish = true;
    }

    public static void send_ui_msg(int msg_id){
        if(uimsg_init_finish == false) {
            return;
        }

        Message msg = new Message();
        msg.obj = "0";
        msg.what = msg_id;
        ui_msg_ev_Handler.sendMessage(msg);
    }

    public static void change_screen_orient() {
        if(g_game == null) {
            return;
        }

        // Either landscape direction is allowed, following the device sensor.
        g_game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        System.out.printf("##exp_set_screen_orient to SCREEN_ORIENTATION_SENSOR_LANDSCAPE\n");
    }
}
