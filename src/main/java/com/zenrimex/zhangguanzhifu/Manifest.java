/*
 * Declares one custom permission name as a string constant.
 */
package com.zenrimex.zhangguanzhifu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenrimex.zhangguanzhifu.permission.JPUSH_MESSAGE";
    }
}
