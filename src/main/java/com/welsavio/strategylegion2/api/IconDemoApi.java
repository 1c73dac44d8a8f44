/*
 * Every apiId is rejected with IllegalArgumentException, and nothing is returned.
 */
package com.welsavio.strategylegion2.api;

// 本游戏不提供此功能
public class IconDemoApi {
    public static String execute(int apiId, String param) {
        throw new IllegalArgumentException("not support apiId:" + apiId);
    }
}
