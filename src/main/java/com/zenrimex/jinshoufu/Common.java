/*
 * Static helpers shared across the app: blocking HTTP form POST and GET calls, toasts and a
 * network check, random digit and letter codes, a character-range test, file existence and
 * recursive deletion, and a map of version and Build fields. Both HTTP methods return an empty
 * string on any failure. They pass a successful response through readAll, which drains the body
 * into a string. The HTTP calls block for up to the connect and read timeouts. Android rejects
 * network work on the main thread, and the catch blocks would turn that rejection into an empty
 * string, so callers must run them on a worker thread.
 */
package com.zenrimex.jinshoufu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 公共方法：网络请求、提示、随机码、文件
 */
public class Common {

	/**
	 * One generator is shared by both random-code builders.
	 */
	private static final Random random = new Random();

	/**
	 * 以表单方式提交参数，返回服务器应答；失败时返回空串
	 */
	public static String submitPostData(Map<String, String> params, String encode, String url) {
		try {
			// Builds key=value pairs joined by '&', each side URL-encoded with the caller's
			// charset. For example, {a="x y"} with "utf-8" gives "a=x+y". The map's iteration
			// order decides the order of the pairs, and a null value is sent as an empty value.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(value, encode));
			}
			// Content-Length must count encoded bytes, not characters, so the body is converted
			// with the same charset before the header is set.
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s per read; a timeout throws and ends up as an empty result.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, including other 2xx codes, yields "", so callers cannot
			// tell a server error from an empty reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readAll(conn.getInputStream(), encode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * GET 请求，返回应答内容；失败时返回空串
	 */
	public static String getApi(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			// GET replies are always decoded as UTF-8, whatever the server's headers say.
			return readAll(conn.getInputStream(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads to end of stream in 4 KB chunks, closes the stream, then decodes the whole buffer at
	 * once, so a multi-byte character split across two chunks still decodes intact.
	 */
	private static String readAll(InputStream in, String encode) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), encode);
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean CheckNetworkState(Context context, boolean showMsg) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		if (showMsg) {
			normalToast(context, "网络不可用，请检查网络设置");
		}
		return false;
	}

	public static void normalToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示信息，success 为 true 时显示较长时间
	 */
	public static void showToast(Context context, boolean success, String msg) {
		// A success message stays up longer than an error.
		Toast.makeText(context, msg, success ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * n 位随机数字
	 */
	public static String getNumr(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each position is a digit 0–9 with equal chance; n of zero or less returns "".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * n 位随机字母和数字
	 */
	public static String getCharAndNumr(int n) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// The alphabet has 36 symbols, lowercase letters and digits only, with no uppercase.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean hanZi(String str) {
		for (char c : str.toCharArray()) {
			// Returns at the first char in 0x4E00..0x9FA5. An empty string gives false, and a null
			// string throws NullPointerException.
			if (c >= 0x4e00 && c <= 0x9fa5) {
				return true;
			}
		}
		return false;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void RecursionDeleteFile(File file) {
		// Depth-first, so children are deleted before their directory; a non-empty directory would
		// not delete. A null listing is skipped, and the results of delete() are not checked.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 收集设备信息：版本和 Build 字段
	 */
	public static Map<String, String> collectDeviceInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing versionName is stored as the text "null".
			info.put("versionName", pi.versionName == null ? "null" : pi.versionName);
			info.put("versionCode", String.valueOf(pi.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads every static field of Build by reflection and stores it under its field name. A
		// field that fails to read is logged and skipped. HashMap keeps no order.
		for (Field field : Build.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				info.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
}
