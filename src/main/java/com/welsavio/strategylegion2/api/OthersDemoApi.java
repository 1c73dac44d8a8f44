/*
 * apiId 1 or 2 stores a notch flag, read from param, in shared preferences under its own key and
 * then reapplies the notch layout. Both cases return an empty string, and any other id throws.
 */
package com.welsavio.strategylegion2.api;

import com.welsavio.strategylegion2.AppUtils;
import com.welsavio.strategylegion2.Tengxun;
import com.welsavio.strategylegion2.utils.SPUtils;

// 刘海屏设置: 1 YSDK是否适配刘海屏, 2 游戏是否使用刘海区域
public class OthersDemoApi {
    public static String execute(int apiId, String param) {
        switch (apiId) {
            case 1:
                // Only the exact string "true" stores true; null, "TRUE" or "1" store false.
                SPUtils.putBoolean(AppUtils.getCurActivity(), SPUtils.KEY_YSDK_SUPPORT_NOTCH, "true".equals(param));
                Tengxun.fitNotch();
                return "";
            case 2:
                SPUtils.putBoolean(AppUtils.getCurActivity(), SPUtils.KEY_APP_IS_SUPPORT_NOTCH, "true".equals(param));
                Tengxun.fitNotch();
                return "";
        }
        throw new IllegalArgumentException("not support apiId:" + apiId);
    }
}
