/*
 * Exposes the JPush message permission name as a string constant.
 */
package com.zenrimex.wulianzhifu;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenrimex.wulianzhifu.permission.JPUSH_MESSAGE";
	}
}
