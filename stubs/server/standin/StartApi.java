// Stands in for the company's backend server: the endpoints of the start: update check, register, find password.
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StartApi {

	static void register() throws Exception {
		ROUTES.put("checkAppVersion", StartApi::checkAppVersion);
		ROUTES.put("register", StartApi::register);
		ROUTES.put("registerForMobilePhone", StartApi::registerForMobilePhone);
		ROUTES.put("userEitdpwdByMobilePhone", StartApi::userEitdpwdByMobilePhone);
		ROUTES.put("userEitdDefaultPwd", StartApi::userEitdDefaultPwd);
		ROUTES.put("backPassword", StartApi::backPassword);
		// the newest build the update check names, served at GET /saas/<apk>; not a signed package
		seedFile(settings().get("apk"), "stand-in apk ".repeat(700));
	}

	/** appname, systemtype, version, apilevel -> {code:1, appname, isForceUpgrade, upgrade, updateContent} or {code:0, appname} */
	static Object checkAppVersion(Req r) {
		Map<String, Object> s = settings(), m = new LinkedHashMap<>();
		boolean newer = s.get("appname").equals(r.p("appname"))
				&& Long.parseLong(String.valueOf(s.get("newestVersionCode"))) > Long.parseLong(r.p("version"));
		m.put("code", newer ? 1 : 0);
		m.put("appname", s.get("appname"));
		if (newer) {
			m.put("isForceUpgrade", s.get("isForceUpgrade"));
			m.put("upgrade", "http://saas.example/saas/" + s.get("apk"));
			m.put("updateContent", s.get("updateContent"));
		}
		return m;
	}

	/** The password, if it has 8 to 20 characters; else the handler ends with fail. */
	static String checkPassword(String password) {
		if (password == null || password.length() < 8 || password.length() > 20) throw new Fail("密码长度为8-20个字符");
		return password;
	}

	static Map<String, Object> newUser(String account, String password, String email, String phone) {
		if (account == null || account.isEmpty()) throw new Fail("请输入用户名");
		if (find("users", "account", account) != null) throw new Fail("用户名已被注册");
		if (email != null && !email.isEmpty() && find("users", "email", email) != null) throw new Fail("该邮箱已被注册");
		if (phone != null && find("users", "phone", phone) != null) throw new Fail("该手机号已被注册");
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", nextId("users"));
		u.put("account", account);
		u.put("password", checkPassword(password));
		u.put("name", account);
		u.put("orgId", 0);
		u.put("roleName", "");
		u.put("phone", phone == null ? "" : phone);
		u.put("email", email == null ? "" : email);
		u.put("sex", "");
		u.put("birth", "");
		u.put("photo", "");
		u.put("admin", 0);
		u.put("defaultPwd", false);
		u.put("apps", new ArrayList<>());
		table("users").add(u);
		return u;
	}

	/** name, email, password -> a new user who logs in with name */
	static Object register(Req r) {
		String email = r.p("email");
		if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return fail("邮箱格式不正确");
		newUser(r.p("name"), r.p("password"), email, null);
		return ok(null, "注册成功，请查收邮件");
	}

	/** userName, email (may be empty), mobilePhone, vcode, password, descr -> a new user, if the code was sent to the phone */
	static Object registerForMobilePhone(Req r) {
		String phone = r.p("mobilePhone");
		if (!OrgApi.checkCode(phone, r.p("vcode"))) return fail("验证码错误");
		newUser(r.p("userName"), r.p("password"), r.p("email"), phone);
		SMS.remove(phone);
		return ok(null, "注册成功");
	}

	/** mobilePhone, npassword -> the phone's user gets the new password (a code must have been sent to the phone; it is used up) */
	static Object userEitdpwdByMobilePhone(Req r) {
		String phone = r.p("mobilePhone"), npassword = r.p("npassword");
		Map<String, Object> u = find("users", "phone", phone);
		if (u == null) return fail("该手机号未注册");
		if (lastSms(phone) == null) return fail("请先验证手机号");
		u.put("password", checkPassword(npassword));
		SMS.remove(phone);
		return ok(null, "密码修改成功");
	}

	/** npassword -> the logged-in user's new password; no longer on the default one */
	static Object userEitdDefaultPwd(Req r) {
		Map<String, Object> u = requireUser(r);
		u.put("password", checkPassword(r.p("npassword")));
		u.put("defaultPwd", false);
		return ok(null, "密码修改成功，请重新登录");
	}

	/** userEmail -> a mail with the account and its password, kept in table "mails" and printed (the mail server is outside) */
	static Object backPassword(Req r) {
		Map<String, Object> u = find("users", "email", r.p("userEmail"));
		if (u == null) return fail("该邮箱未注册");
		Map<String, Object> mail = new LinkedHashMap<>();
		mail.put("to", u.get("email"));
		mail.put("subject", "找回密码");
		mail.put("content", "您的账号：" + u.get("account") + "，密码：" + u.get("password"));
		mail.put("time", now());
		table("mails").add(mail);
		System.out.println("[stand-in mail] " + mail);
		return ok(null, "密码已发送到您的邮箱，请查收");
	}
}
