/*
 * Holds the name of the app's custom push-message permission as a constant that code can refer to.
 */
package com.zenrimex.kuaifu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenrimex.kuaifu.permission.JPUSH_MESSAGE";
    }
}
