/*
 * Every apiId is rejected with IllegalArgumentException, so callers get no result.
 */
package com.welsavio.strategylegion2.api;

// 本游戏不提供此功能
public class ModuleInvokeHelper {
    public static String execute(int apiId) {
        throw new IllegalArgumentException("not support apiId:" + apiId);
    }
}
