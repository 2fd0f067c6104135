/*
 * Exposes the package's custom push-message permission name as a string constant.
 */
package com.zenrimex.liandongxunfu;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenrimex.liandongxunfu.permission.JPUSH_MESSAGE";
	}
}
