// Stands in for the company's backend server: the endpoints of field check-in (外勤) and contacts (通讯录).
// addAtt stores a check-in (seed key "checkins") and tells each receiver on the timeline; queryAttList pages the
// check-ins a user made or was sent; getContacts gives the company's departments and people as one bare tree.
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckWorkApi {

	static void register() {
		ROUTES.put("addAtt", CheckWorkApi::addAtt);
		ROUTES.put("queryAttList", CheckWorkApi::queryAttList);
		ROUTES.put("getContacts", CheckWorkApi::getContacts);
	}

	/** multipart signAddress, locx (lat), locy (lng), signDevId, signCity, receiverId ("7,9,"), pic file. */
	static Object addAtt(Req r) {
		Map<String, Object> me = requireUser(r);
		String address = r.p("signAddress"), locx = r.p("locx"), locy = r.p("locy"), receivers = r.p("receiverId");
		if (address == null || locx == null || locy == null) return fail("未获取到签到位置");
		if (receivers == null || receivers.replace(",", "").trim().isEmpty()) return fail("请先选择抄送人");
		List<String> to = new ArrayList<>();
		for (String id : receivers.split(",")) {
			if (id.trim().isEmpty()) continue;
			if (find("users", "id", id.trim()) == null) return fail("抄送人不存在");
			to.add(id.trim());
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", nextId("checkins"));
		c.put("userId", me.get("id"));
		c.put("name", me.get("name"));
		c.put("signAddress", address);
		c.put("locx", Double.parseDouble(locx));
		c.put("locy", Double.parseDouble(locy));
		c.put("signCity", r.p("signCity"));
		c.put("signDevId", r.p("signDevId"));
		c.put("receiverIds", to);
		for (Map<String, Object> u : r.uploads)
			if ("pic".equals(u.get("part"))) c.put("picUrl", u.get("path"));
		c.put("signTime", now());
		table("checkins").add(c);
		for (String id : to)
			message(Long.parseLong(id), me, "外勤签到", "签到人-" + me.get("name") + ":" + address,
					"atten/showAtt.action?id=" + c.get("id") + "&locx=" + locx + "&locy=" + locy);
		return ok(null, "签到成功");
	}

	/** form pageIndex [, userId, entId]: the check-ins of that user, else those the user made or was sent; newest first. */
	static Object queryAttList(Req r) {
		Map<String, Object> me = requireUser(r);
		String userId = r.p("userId");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : table("checkins")) {
			boolean mine = same(c.get("userId"), me.get("id")), sent = has(c, "receiverIds", me.get("id"));
			if (userId != null ? String.valueOf(c.get("userId")).equals(userId) && (mine || sent) : mine || sent) rows.add(0, c);
		}
		List<Map<String, Object>> shown = page(r, rows), list = new ArrayList<>();
		if (shown.isEmpty()) return ok(null);
		for (Map<String, Object> c : shown) {
			Map<String, Object> a = new LinkedHashMap<>();
			for (String k : new String[] { "id", "userId", "name", "signAddress", "locx", "locy", "signTime", "picUrl" })
				if (c.get(k) != null) a.put(k, c.get(k));
			list.add(a);
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("attList", list);
		o.put("total", pages(rows.size()));
		return ok(o);
	}

	/** The bare tree: departments {id "org_<n>", isOrg, pOrgId, children}, people {id, isUser, mobile, sex "0"|"1", email, photo, birth, userOrg}. */
	static Object getContacts(Req r) {
		requireUser(r);
		return GSON.toJson(org(find("orgs", "parentId", 0)));
	}

	static Map<String, Object> org(Map<String, Object> o) {
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("id", "org_" + o.get("id"));
		n.put("text", o.get("name"));
		n.put("isOrg", true);
		n.put("isUser", false);
		if (!same(o.get("parentId"), 0)) n.put("pOrgId", String.valueOf(o.get("parentId")));
		List<Object> children = new ArrayList<>();
		for (Map<String, Object> c : table("orgs"))
			if (same(c.get("parentId"), o.get("id"))) children.add(org(c));
		for (Map<String, Object> u : table("users")) {
			if (!same(u.get("orgId"), o.get("id"))) continue;
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", String.valueOf(u.get("id")));
			p.put("text", u.get("name"));
			p.put("isOrg", false);
			p.put("isUser", true);
			p.put("mobile", u.get("phone"));
			p.put("sex", "女".equals(u.get("sex")) ? "1" : "0");
			p.put("email", u.get("email"));
			p.put("photo", u.get("photo"));
			p.put("birth", u.get("birth"));
			p.put("userOrg", String.valueOf(u.get("orgId")));
			children.add(p);
		}
		n.put("children", children);
		return n;
	}
}
