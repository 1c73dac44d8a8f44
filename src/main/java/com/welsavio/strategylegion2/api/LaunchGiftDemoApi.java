/*
 * execute rejects every apiId with IllegalArgumentException, and the launch hook only prints a log
 * line.
 */
package com.welsavio.strategylegion2.api;

// 本游戏没有启动礼包
public class LaunchGiftDemoApi {
    public static String execute(int apiId, String param) {
        throw new IllegalArgumentException("not support apiId:" + apiId);
    }

    public static void autoShowLaunchGiftViewOnLaunch() {
        System.out.printf("#### no launch gift to show\n");
    }
}
