/*
 * Declares the app's custom JPush permission name as a constant for code that references it.
 */
package com.zenrimex.lezhikuaifu;

// 定义权限
public final class Manifest {
    public static final class permission {
        // 与极光推送进行通信的权限
        public static final String JPUSH_MESSAGE = "com.zenrimex.lezhikuaifu.permission.JPUSH_MESSAGE";
    }
}
