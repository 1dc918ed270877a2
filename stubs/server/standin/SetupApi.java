// Stands in for the company's backend server: the endpoints of settings: profile, password, phone, feedback.
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SetupApi {

	static void register() {
		ROUTES.put("getOneUser", SetupApi::getOneUser);
		ROUTES.put("updateUser", SetupApi::updateUser);
		ROUTES.put("userEitdpwd", SetupApi::userEitdpwd);
		ROUTES.put("modifyNewMoble", SetupApi::modifyNewMoble);
		ROUTES.put("addSuggestion", SetupApi::addSuggestion);
	}

	/** The logged-in user's profile: photo, account, name, sex (男/女), orgname, rolename, moblePhone, email, myHomeUrl, birth. */
	static Object getOneUser(Req r) {
		Map<String, Object> u = requireUser(r);
		String birth = u.get("birth") == null ? "" : String.valueOf(u.get("birth"));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("photo", u.get("photo"));
		o.put("account", u.get("account"));
		o.put("name", u.get("name"));
		o.put("sex", u.get("sex"));
		o.put("orgname", orgName(u));
		o.put("rolename", u.get("roleName"));
		o.put("moblePhone", u.get("phone"));
		o.put("email", u.get("email"));
		o.put("myHomeUrl", u.get("myHomeUrl"));
		o.put("birth", birth.length() == 10 ? birth + "T00:00:00" : birth);
		return ok(o);
	}

	/** name, sex (boy/girl), telphone, email, myurl, birth (yyyy-MM-dd) and an optional picture part "pic". */
	static Object updateUser(Req r) {
		Map<String, Object> u = requireUser(r);
		String name = r.p("name");
		if (name == null || name.trim().isEmpty()) return fail("姓名不能为空");
		u.put("name", name.trim());
		u.put("sex", "girl".equals(r.p("sex")) ? "女" : "男");
		if (r.p("telphone") != null) u.put("phone", r.p("telphone"));
		u.put("email", r.p("email"));
		u.put("myHomeUrl", r.p("myurl"));
		u.put("birth", r.p("birth"));
		for (Map<String, Object> f : r.uploads)
			if ("pic".equals(f.get("part"))) u.put("photo", f.get("path"));
		return ok(null, "修改成功");
	}

	/** password (the old one, must match), npassword. */
	static Object userEitdpwd(Req r) {
		Map<String, Object> u = requireUser(r);
		String np = r.p("npassword");
		if (!String.valueOf(u.get("password")).equals(r.p("password"))) return fail("原密码错误");
		if (np == null || np.isEmpty()) return fail("新密码不能为空");
		u.put("password", np);
		u.put("defaultPwd", false);
		return ok(null, "密码修改成功");
	}

	/** mobilePhone, descr, vcode: binds the phone when vcode is the code last sent to it. */
	static Object modifyNewMoble(Req r) {
		Map<String, Object> u = requireUser(r);
		if (!OrgApi.checkCode(r.p("mobilePhone"), r.p("vcode"))) return fail("验证码错误");
		u.put("phone", r.p("mobilePhone"));
		return ok(null, "手机绑定成功");
	}

	/** content and any number of picture parts "pic": kept in "suggestions". */
	static Object addSuggestion(Req r) {
		Map<String, Object> u = requireUser(r);
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) return fail("内容不能为空");
		List<Object> pics = new ArrayList<>();
		for (Map<String, Object> f : r.uploads)
			if ("pic".equals(f.get("part"))) pics.add(f.get("path"));
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", nextId("suggestions"));
		s.put("userId", u.get("id"));
		s.put("content", content);
		s.put("pics", pics);
		s.put("createTime", now());
		table("suggestions").add(s);
		return ok(null, "提交成功");
	}
}
