/*
 * One static SparseArray, shared by the whole process, maps int keys to modules.
 */
package com.welsavio.strategylegion2.module;

import android.util.SparseArray;

public class ModuleManager {
    public static SparseArray<BaseModule> sModulesList = new SparseArray<BaseModule>();
}
