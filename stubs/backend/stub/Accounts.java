/*
 * Back-end stand-in, accounts: the update host (version.html, the APK), login, SMS, sign-up,
 * registration and passwords. See Backend.
 */
package stub;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

	static void register(final Backend b) throws Exception {
		b.release(1, "1.0", "", "jinshoufu.apk", "0", new byte[0]);

		b.path("/version.html", r -> {
			Map<String, Object> rel = b.row("SELECT * FROM releases");
			JSONObject o = Backend.json(rel, "verName", "verCode", "apkname", "mustUpdate");
			o.put("verInfo", java.net.URLEncoder.encode(Backend.text(rel.get("VERINFO")), "UTF-8"));
			return new JSONArray().put(o).toString();
		});

		b.service("chk", r -> {
			Map<String, Object> u = b.user(r.get("username"));
			if (u == null || !r.get("password").equals(u.get("M_PASSWORD"))) {
				return Backend.err("用户名或密码错误");
			}
			return Backend.ok(Backend.json(u, "M_ID", "M_tel", "M_State"));
		});

		b.service("getUserInfo", r -> {
			Map<String, Object> u = b.userById(r.get("M_ID"));
			return u == null ? Backend.err("用户不存在") : Backend.ok(Backend.json(u, "M_username", "M_name", "M_level", "M_shangji"));
		});

		b.service("sendsms", r -> {
			b.sms.computeIfAbsent(r.get("tel"), k -> new ArrayList<String>()).add(r.get("content"));
			return Backend.ok("");
		});
	}

	/** The APK of the current release, under its own name on the update host. */
	static Object apk(Backend b, Backend.Request r) throws Exception {
		Map<String, Object> rel = b.row("SELECT * FROM releases WHERE LOWER(apkname) = ?",
				r.path.substring(1).toLowerCase());
		return rel == null ? null : rel.get("APK");
	}
}
