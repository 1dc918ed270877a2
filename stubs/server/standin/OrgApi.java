// Stands in for the company's backend server: the organisation trees (showOrgUser, logshowOrgUser) built from
// the seeded departments and users, and the text codes sent by SMS (the gateway is outside: codes are printed).
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OrgApi {

	static void register() {
		ROUTES.put("showOrgUser", OrgApi::tree);
		ROUTES.put("logshowOrgUser", OrgApi::tree);
		ROUTES.put("sendSmsValidation", OrgApi::sendSmsValidation);
		ROUTES.put("validCode", OrgApi::validCode);
	}

	/** The bare tree {id,text,iconCls,children}: departments "org_<n>", users by id with a non-empty iconCls. */
	static Object tree(Req r) {
		requireUser(r);
		return GSON.toJson(org(find("orgs", "parentId", 0)));
	}

	static Map<String, Object> org(Map<String, Object> o) {
		List<Object> children = new ArrayList<>();
		for (Map<String, Object> c : table("orgs"))
			if (same(c.get("parentId"), o.get("id"))) children.add(org(c));
		for (Map<String, Object> u : table("users"))
			if (same(u.get("orgId"), o.get("id"))) children.add(node(String.valueOf(u.get("id")), u.get("name"), "icon-user", null));
		return node("org_" + o.get("id"), o.get("name"), "", children);
	}

	static Map<String, Object> node(String id, Object text, String iconCls, List<Object> children) {
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("id", id);
		n.put("text", text);
		n.put("iconCls", iconCls);
		if (children != null) n.put("children", children);
		return n;
	}

	/** mobilePhone, descr -> a six-digit code "sent" to the phone. */
	static Object sendSmsValidation(Req r) {
		String phone = r.p("mobilePhone");
		if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
		sms(phone, String.format("%06d", new Random().nextInt(1000000)));
		return ok(null, "验证码已发送");
	}

	/** mobilePhone, descr, vcode -> whether the code is the one last sent to the phone. */
	static Object validCode(Req r) {
		return checkCode(r.p("mobilePhone"), r.p("vcode")) ? ok(null, "验证成功") : fail("验证码错误");
	}

	/** Whether code is the one last sent to phone (for the areas that bind or register with a code). */
	public static boolean checkCode(String phone, String code) {
		return code != null && code.equals(lastSms(phone));
	}
}
