// Stands in for the company's backend server: the endpoints of the main screen and the message timeline (时间轴).
// App rights: the company's installed apps are seed key "apps", each user's are the user row's "apps" (a user row's
// "shifts", else the company's "shifts", tell whether attendance has a shift). Messages are the rows of "messages"
// (made by StandIn.message(...); seeded ones too), each for one user ("userId"); read, delete and praise are kept in
// the row ("sysMsgRead", "deleted", "praisers" by ShareApi.approve), replies in "replies" (ShareApi.reply).
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainApi {

	static void register() {
		ROUTES.put("showWorkBench", MainApi::showWorkBench);
		ROUTES.put("getUserAppsFunc", MainApi::getUserAppsFunc);
		ROUTES.put("getEntApps", MainApi::getEntApps);
		ROUTES.put("getUserAppFunc", MainApi::getUserAppFunc);
		ROUTES.put("getloginUserInfo", MainApi::getloginUserInfo);
		ROUTES.put("getAllMsg", MainApi::getAllMsg);
		ROUTES.put("updateOneMsg", MainApi::updateOneMsg);
		ROUTES.put("deleteOneMsg", MainApi::deleteOneMsg);
	}

	/** the apps the company has installed and this user may use */
	static List<String> userApps(Map<String, Object> u) {
		List<String> out = ids(u.get("apps"));
		out.retainAll(ids(DB.get("apps")));
		return out;
	}

	/** {applyCount: applications waiting for me, rzCount: journals waiting for my comment, shareCount: shares to me} */
	static Object showWorkBench(Req r) {
		Map<String, Object> me = requireUser(r);
		int apply = 0, rz = 0, share = 0;
		for (Map<String, Object> a : table("applies"))
			if (ApproveApi.inList(a, me.get("id"), "apply")) apply++;
		for (Map<String, Object> j : table("journals"))
			if (same(me.get("id"), j.get("dpUserId")) && same(j.get("state"), 0)) rz++;
		for (Map<String, Object> s : table("shares"))
			if (has(s, "copyuserIds", me.get("id"))) share++;
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("applyCount", apply);
		o.put("rzCount", rz);
		o.put("shareCount", share);
		return ok(o);
	}

	/** {entAppIdlist:[{appId}], noexist: "2,6,…" (the user's apps) or "noexist", havekq: havekq|havenobanci|havenokq} */
	static Object getUserAppsFunc(Req r) {
		Map<String, Object> me = requireUser(r);
		List<Map<String, Object>> installed = new ArrayList<>();
		for (String id : ids(DB.get("apps"))) installed.add(Map.of("appId", id));
		List<String> mine = userApps(me);
		Object shifts = me.containsKey("shifts") ? me.get("shifts") : DB.get("shifts");
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("entAppIdlist", installed);
		o.put("noexist", mine.isEmpty() ? "noexist" : String.join(",", mine));
		o.put("havekq", !mine.contains("11") ? "havenokq" : shifts instanceof List && !((List<?>) shifts).isEmpty() ? "havekq" : "havenobanci");
		return ok(o);
	}

	/** the company's installed apps: "2,6,8,10,11" */
	static Object getEntApps(Req r) {
		requireUser(r);
		return ok(String.join(",", ids(DB.get("apps"))));
	}

	/** appId -> {code: d may use, b not installed, c no right} */
	static Object getUserAppFunc(Req r) {
		Map<String, Object> me = requireUser(r);
		String app = id(r.p("appId"));
		String code = !ids(DB.get("apps")).contains(app) ? "b" : userApps(me).contains(app) ? "d" : "c";
		return ok(Map.of("code", code));
	}

	/** {name, account, photo} of the logged-in user */
	static Object getloginUserInfo(Req r) {
		Map<String, Object> me = requireUser(r);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("name", me.get("name"));
		o.put("account", me.get("account"));
		o.put("photo", me.get("photo"));
		return ok(o);
	}

	static List<Map<String, Object>> myMessages(Map<String, Object> me) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : table("messages"))
			if (same(me.get("id"), m.get("userId")) && !Boolean.TRUE.equals(m.get("deleted"))) out.add(m);
		return out;
	}

	/** pageIndex -> msg: my unread count, object {total, list: my messages, newest first, ten a page} */
	static Object getAllMsg(Req r) {
		Map<String, Object> me = requireUser(r);
		List<Map<String, Object>> all = myMessages(me);
		int unread = 0;
		for (Map<String, Object> m : all)
			if ("1".equals(String.valueOf(m.get("sysMsgRead")))) unread++;
		all.sort((x, y) -> {
			int c = String.valueOf(y.get("msgdate")).compareTo(String.valueOf(x.get("msgdate")));
			return c != 0 ? c : Long.compare(num(y.get("msgId")), num(x.get("msgId")));
		});
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : page(r, all)) {
			Map<String, Object> row = new LinkedHashMap<>(m);
			row.remove("praisers");
			row.remove("deleted");
			row.computeIfAbsent("replyList", k -> ShareApi.replyList(m.get("msgId")));
			row.putIfAbsent("reply_count", ((List<?>) row.get("replyList")).size());
			row.putIfAbsent("approveCount", 0);
			row.putIfAbsent("isApprove", "2");
			list.add(row);
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("total", all.size());
		o.put("list", list);
		return ok(o, String.valueOf(unread));
	}

	static Map<String, Object> mine(Req r) {
		Map<String, Object> me = requireUser(r);
		for (Map<String, Object> m : myMessages(me))
			if (same(r.p("msgId"), m.get("msgId"))) return m;
		throw new Fail("消息不存在");
	}

	/** msgId -> the message is read */
	static Object updateOneMsg(Req r) {
		mine(r).put("sysMsgRead", "2");
		return ok(null);
	}

	/** msgId -> the message leaves my timeline */
	static Object deleteOneMsg(Req r) {
		mine(r).put("deleted", true);
		return ok(null, "删除成功");
	}
}
