/*
 * Shows a dialog by posting its show() call onto the owner activity's decor view, so the dialog
 * appears later from that view's message queue rather than inside this call. A true result only
 * means the show was queued; false covers a null dialog, no owner activity, a finishing activity,
 * or an exception while posting.
 */
package com.welsavio.strategylegion2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

/**
 * 通过宿主 Activity 的 DecorView post 显示对话框
 */
public class DialogUtils {

    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    public static boolean showSelf(final Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        // The owner is set when the dialog was built with an Activity context or through
        // setOwnerActivity; otherwise it is null and nothing is shown.
        Activity act = dialog.getOwnerActivity();
        if (act == null) {
            Log.e(TAG, "act is null");
            return false;
        }
        if (act.isFinishing()) {
            Log.e(TAG, "activity is finishing");
            return false;
        }
        try {
            act.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "showSelf error " + e.getLocalizedMessage());
            return false;
        }
    }
}
