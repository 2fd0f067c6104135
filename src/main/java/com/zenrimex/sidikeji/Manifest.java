/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.zenrimex.sidikeji;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenrimex.sidikeji.permission.JPUSH_MESSAGE";
    }
}
