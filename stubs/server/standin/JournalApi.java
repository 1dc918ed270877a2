// Stands in for the company's backend server: the endpoints of work journals (日志). Journals are kept in seed key
// "journals" ({id, userId, dpUserId, copyIds, jrzj, mrjh, xdth, cjsj, state 0 未点评 / 1 已点评, pjnr, pjsj}); each user's
// three lists (myjournal: written, mydp: to comment, mycopy: copied to) are answered from them, ten a page.
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JournalApi {

	static void register() {
		ROUTES.put("getJournalList", JournalApi::getJournalList);
		ROUTES.put("addJournal", JournalApi::addJournal);
		ROUTES.put("getOneJournal", JournalApi::getOneJournal);
		ROUTES.put("startDianp", JournalApi::startDianp);
	}

	static String name(Object userId) {
		Map<String, Object> u = find("users", "id", userId);
		return u == null ? "" : (String) u.get("name");
	}

	/** pageIndex, pageFlag -> {list, total}, or object null past the last page. */
	static Object getJournalList(Req r) {
		Object me = requireUser(r).get("id");
		String flag = r.p("pageFlag");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> j : table("journals"))
			if ("mydp".equals(flag) ? same(j.get("dpUserId"), me) : "mycopy".equals(flag) ? has(j, "copyIds", me) : same(j.get("userId"), me))
				all.add(0, j);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> j : page(r, all)) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String k : new String[] { "id", "state", "jrzj", "mrjh", "xdth", "cjsj" })
				row.put(k, j.get(k));
			row.put("name", name(j.get("userId")));
			list.add(row);
		}
		if (list.isEmpty()) return ok(null);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("list", list);
		o.put("total", all.size());
		return ok(o);
	}

	/** Multipart jrzjcontent, mrjhcontent, xdthcontent, strIds ("2,4,"), dpUserid; tells the commenter and the copy list. */
	static Object addJournal(Req r) {
		Map<String, Object> me = requireUser(r);
		String jrzj = r.p("jrzjcontent");
		if (jrzj == null || jrzj.trim().isEmpty()) return fail("请填写今日工作总结");
		Map<String, Object> dp = find("users", "id", r.p("dpUserid"));
		if (dp == null) return fail("请选择点评人");
		List<Object> copyIds = new ArrayList<>();
		for (String id : ids(r.p("strIds")))
			if (find("users", "id", id) != null && !copyIds.contains(Long.valueOf(id))) copyIds.add(Long.valueOf(id));
		Map<String, Object> j = new LinkedHashMap<>();
		j.put("id", nextId("journals"));
		j.put("userId", me.get("id"));
		j.put("dpUserId", dp.get("id"));
		j.put("copyIds", copyIds);
		j.put("jrzj", jrzj);
		j.put("mrjh", r.p("mrjhcontent") == null ? "" : r.p("mrjhcontent"));
		j.put("xdth", r.p("xdthcontent") == null ? "" : r.p("xdthcontent"));
		j.put("cjsj", now());
		j.put("state", 0);
		j.put("pjnr", "");
		j.put("pjsj", "");
		table("journals").add(j);
		notify(j, dp.get("id"), "mydp", me.get("name") + "提交了日志，请您点评", me);
		for (Object id : copyIds)
			notify(j, id, "mycopy", me.get("name") + "抄送给您一篇日志", me);
		return ok(null, "日志提交成功");
	}

	static void notify(Map<String, Object> j, Object to, String pageFlag, String content, Map<String, Object> me) {
		Map<String, Object> m = message(to, me, "日志", content, "journal/toJournalDetail.action?pageFlag=" + pageFlag + "&rzId=" + j.get("id"));
		Map<String, Object> one = new LinkedHashMap<>();
		for (String k : new String[] { "jrzj", "mrjh", "xdth", "pjnr" })
			one.put(k, j.get(k));
		one.put("pjrname", name(j.get("dpUserId")));
		m.put("oneJournalMap", one);
	}

	/** rzId -> {oneJournalMap, copyUsers}, for its writer, commenter and copy list. */
	static Object getOneJournal(Req r) {
		Object me = requireUser(r).get("id");
		Map<String, Object> j = find("journals", "id", r.p("rzId"));
		if (j == null) return fail("日志不存在");
		if (!same(j.get("userId"), me) && !same(j.get("dpUserId"), me) && !has(j, "copyIds", me)) return fail("无权查看该日志");
		Map<String, Object> one = new LinkedHashMap<>();
		for (String k : new String[] { "id", "cjsj", "pjsj", "jrzj", "mrjh", "xdth", "pjnr" })
			one.put(k, j.get(k));
		one.put("tjrname", name(j.get("userId")));
		one.put("pjrname", name(j.get("dpUserId")));
		List<Object> copyUsers = new ArrayList<>();
		for (String id : ids(j.get("copyIds")))
			copyUsers.add(Map.of("name", name(id)));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("oneJournalMap", one);
		o.put("copyUsers", copyUsers);
		return ok(o);
	}

	/** rzId, dpnrcontent: the commenter's comment on an uncommented journal. */
	static Object startDianp(Req r) {
		Object me = requireUser(r).get("id");
		Map<String, Object> j = find("journals", "id", r.p("rzId"));
		if (j == null) return fail("日志不存在");
		if (!same(j.get("dpUserId"), me)) return fail("您不是该日志的点评人");
		if (same(j.get("state"), 1)) return fail("该日志已点评");
		String c = r.p("dpnrcontent");
		if (c == null || c.trim().isEmpty()) return fail("点评内容不能为空");
		j.put("pjnr", c);
		j.put("pjsj", now());
		j.put("state", 1);
		return ok(null, "点评成功");
	}
}
