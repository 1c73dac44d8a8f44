/*
 * apiId 1 to 3 start a YSDK login as QQ, WeChat or guest. 4 logs out and 5 shows the login dialog.
 * Each returns an empty string at once and ignores param, and other ids throw.
 */
package com.welsavio.strategylegion2.api;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

// 登陆相关接口, 结果通过YSDKCallback返回
public class UserDemoApi {
    public static String execute(int apiId, String param) {
        switch (apiId) {
            case 1:
                YSDKApi.login(ePlatform.QQ);
                return "";
            case 2:
                YSDKApi.login(ePlatform.WX);
                return "";
            case 3:
                YSDKApi.login(ePlatform.Guest);
                return "";
            case 4:
                YSDKDemoApi.userLogout();
                return "";
            case 5:
                YSDKDemoApi.showLoginDialog();
                return "";
        }
        throw new IllegalArgumentException("not support apiId:" + apiId);
    }
}
