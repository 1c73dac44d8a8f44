/*
 * Keeps the running game activity and the login platform in static fields; getCurActivity returns
 * null until Init has been called.
 */
package com.welsavio.strategylegion2;

// 当前游戏Activity和登陆平台, 供SDK相关代码使用
public class AppUtils {
    public static strategylegion g_game = null;
    public static int g_login_platform = 0;

    public static void Init(strategylegion game) {
        g_game = game;
    }

    public static strategylegion getCurActivity() {
        return g_game;
    }

    public static void updateLoginPlatform(int platform) {
        g_login_platform = platform;
    }
}
