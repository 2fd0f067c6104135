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
			if (rel == null) {
				return "[]";
			}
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

		// quick sign-up: the account must still complete its data (M_State 4)
		b.service("simpleReg", r -> {
			if (b.user(r.get("_username")) != null) {
				return Backend.err("用户名已存在");
			}
			b.insert("INSERT INTO users(M_username, M_password, M_tel, M_State, M_AppName, M_platform) VALUES(?,?,?,?,?,?)",
					r.get("_username"), r.get("_password"), r.get("_tel"), "4", r.get("_AppName"), r.get("_platform"));
			return Backend.ok("");
		});

		// full registration gives at once what completing the data in the hub gives in parts, into the same
		// tables (see Hub): the activation card, the personal data, the bank account and the four photos
		b.service("regStep1", r -> {
			String refused = refuseRegistration(b, r);
			return refused == null ? Backend.ok("") : Backend.err(refused);
		});
		b.service("regStep2", r -> b.row("SELECT 1 FROM banks WHERE zhanghao = ?", r.get("_zhanghao")) != null
				? Backend.err("该银行账号已被注册") : Backend.ok(""));
		// the account waits for the operator's review (M_State 3; Backend.approve stands for it)
		b.service("userReg", r -> {
			String refused = refuseRegistration(b, r);
			if (refused != null) {
				return Backend.err(refused);
			}
			int id = b.insert("INSERT INTO users(M_username, M_password, M_tel, M_State, M_AppName) VALUES(?,?,?,?,?)",
					r.get("_username"), r.get("_password"), r.get("_tel"), "3", r.get("_AppName"));
			Hub.saveProfile(b, id, r);
			Hub.saveBank(b, id, r);
			// the photos' names, in the order of Hub.PICS
			String[] pics = r.get("_M_Pic").split(",");
			for (int i = 0; i < pics.length && i < Hub.PICS.length; i++) {
				Hub.savePic(b, id, Hub.PICS[i], pics[i]);
			}
			return Backend.ok("");
		});

		b.service("initPwd", r -> {
			Map<String, Object> u = b.user(r.get("username"));
			if (u == null || !r.get("tel").equals(u.get("M_TEL"))) {
				return Backend.err("用户名与手机号不符");
			}
			b.update("UPDATE users SET M_password = ? WHERE M_ID = ?", r.get("newPassword"), u.get("M_ID"));
			return Backend.ok("");
		});

		b.service("changePwd", r -> {
			Map<String, Object> u = b.userById(r.get("M_ID"));
			if (u == null || !r.get("password").equals(u.get("M_PASSWORD"))) {
				return Backend.err("原密码错误");
			}
			b.update("UPDATE users SET M_password = ? WHERE M_ID = ?", r.get("newPassword"), u.get("M_ID"));
			return Backend.ok("");
		});
	}

	/** Why a registration with this activation card and name is refused, or null. */
	private static String refuseRegistration(Backend b, Backend.Request r) throws Exception {
		Map<String, Object> card = b.row("SELECT * FROM cards WHERE keyID = ? AND keyPwd = ?", r.get("_keyID"), r.get("_keyPwd"));
		if (card == null) {
			return "激活卡号或密码错误";
		}
		if (card.get("M_ID") != null) {
			return "激活卡已被使用";
		}
		return b.user(r.get("_username")) != null ? "用户名已存在" : null;
	}

	/** The APK of the current release, under its own name on the update host. */
	static Object apk(Backend b, Backend.Request r) throws Exception {
		Map<String, Object> rel = b.row("SELECT * FROM releases WHERE LOWER(apkname) = ?",
				r.path.substring(1).toLowerCase());
		return rel == null ? null : rel.get("APK");
	}
}
