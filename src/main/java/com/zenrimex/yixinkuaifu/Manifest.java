/*
 * Holds the app's custom permission name as a constant for code.
 */
package com.zenrimex.yixinkuaifu;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenrimex.yixinkuaifu.permission.JPUSH_MESSAGE";

    }

}
