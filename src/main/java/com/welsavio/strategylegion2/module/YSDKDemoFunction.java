package com.welsavio.strategylegion2.module;

// YSDKDemoApi.sLastFunction 记录的最近一次功能
public class YSDKDemoFunction {
}
