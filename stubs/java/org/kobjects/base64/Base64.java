// Stand-in for kobjects' Base64 (org.kobjects.base64.Base64, shipped with
// ksoap2-android), which no registry serves. Written from the app's callers,
// which only encode a picture's bytes; hands on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
