package com.welsavio.strategylegion2.module;

// 登陆后按平台选出的功能模块
public class BaseModule {
}
