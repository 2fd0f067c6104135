/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.zenrimex.jinshoufu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenrimex.jinshoufu.permission.JPUSH_MESSAGE";
    }
}
