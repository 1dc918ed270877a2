// Stands in for the company's backend server: the endpoints of approvals (审批).
// Table "applies": {id, userId (applicant), typeId, appName, applyContent, datetime, fileName, filePath,
// approvalstate 0 pending/1 refused/2 agreed, gdstate 0/1 archived, approvers [{userId, state 0 pending/1 refused/
// 2 agreed/3 handed on, content, approdate, takeovername}] (the pending one last), copies [{senderId, userId,
// copydate}], hidden ["<userId>:<page>" lists a user deleted it from]}; table "applyTypes": {id, appName}.
package standin;

import static standin.StandIn.*;

import java.util.*;

public class ApproveApi {

	static void register() throws Exception {
		for (Map<String, Object> a : table("applies")) // the seeded attachments
			if (a.get("filePath") != null && !"".equals(a.get("filePath"))) seedFile(a.get("filePath"), "附件：" + a.get("fileName"));
		ROUTES.put("getApplyList", ApproveApi::list);
		ROUTES.put("showWorkBenchList", ApproveApi::list);
		ROUTES.put("delApply", ApproveApi::del);
		ROUTES.put("getOneApply", ApproveApi::one);
		ROUTES.put("showApproveApply", ApproveApi::showApprove);
		ROUTES.put("getAllApprovers", ApproveApi::approvers);
		ROUTES.put("startApproveApply", ApproveApi::approve);
		ROUTES.put("copy", ApproveApi::copy);
		ROUTES.put("guidangApply", r -> archive(r, 1));
		ROUTES.put("cancelGdApply", r -> archive(r, 0));
		ROUTES.put("cancelApply", ApproveApi::cancel);
		ROUTES.put("addApply", ApproveApi::add);
		ROUTES.put("getOneType", ApproveApi::oneType);
		ROUTES.put("addApplyType", ApproveApi::addType);
		ROUTES.put("updateApplyType", ApproveApi::updateType);
		ROUTES.put("delApplyType", ApproveApi::delType);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(Map<String, Object> a, String key) {
		return (List<Map<String, Object>>) a.computeIfAbsent(key, k -> new ArrayList<>());
	}

	static Map<String, Object> pending(Map<String, Object> a) {
		for (Map<String, Object> ap : rows(a, "approvers"))
			if (num(ap.get("state")) == 0) return ap;
		return null;
	}

	static boolean hidden(Map<String, Object> a, Object uid, String page) {
		return ((List<?>) a.getOrDefault("hidden", List.of())).contains(uid + ":" + page);
	}

	static boolean involved(Map<String, Object> a, Object uid) {
		if (same(a.get("userId"), uid)) return true;
		for (Map<String, Object> ap : rows(a, "approvers")) if (same(ap.get("userId"), uid)) return true;
		for (Map<String, Object> c : rows(a, "copies")) if (same(c.get("userId"), uid)) return true;
		return false;
	}

	static boolean inList(Map<String, Object> a, Object uid, String flag) {
		switch (flag) {
		case "myapply":
			return same(a.get("userId"), uid) && num(a.get("gdstate")) == 0;
		case "ygd":
			return same(a.get("userId"), uid) && num(a.get("gdstate")) == 1;
		case "copy":
			for (Map<String, Object> c : rows(a, "copies")) if (same(c.get("userId"), uid)) return !hidden(a, uid, "csgw");
			return false;
		case "apply":
			return num(a.get("approvalstate")) == 0 && pending(a) != null && same(pending(a).get("userId"), uid);
		}
		if (hidden(a, uid, "wdsp")) return false;
		for (Map<String, Object> ap : rows(a, "approvers"))
			if (same(ap.get("userId"), uid) && ("myapprove".equals(flag) || "applyed".equals(flag) && num(ap.get("state")) != 0)) return true;
		return false;
	}

	/** getApplyList {pageIndex, pageFlag myapply|myapprove|copy|ygd|set} and showWorkBenchList {pageIndex, pageFlag apply|applyed} */
	static Object list(Req r) {
		Map<String, Object> me = requireUser(r);
		String flag = r.p("pageFlag") == null ? "apply" : r.p("pageFlag");
		List<Map<String, Object>> all = new ArrayList<>();
		if ("set".equals(flag)) {
			for (Map<String, Object> t : table("applyTypes")) all.add(Map.of("id", t.get("id"), "appName", t.get("appName")));
		} else {
			for (Map<String, Object> a : table("applies")) {
				if (!inList(a, me.get("id"), flag)) continue;
				Map<String, Object> u = user(a.get("userId"));
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[] { "id", "appName", "applyContent", "datetime", "approvalstate", "gdstate" }) m.put(k, a.get(k));
				m.put("name", u.get("name"));
				m.put("photo", u.get("photo"));
				m.put("orgname", orgName(u));
				all.add(m);
			}
			all.sort((x, y) -> String.valueOf(y.get("datetime")).compareTo(String.valueOf(x.get("datetime"))));
		}
		List<Map<String, Object>> list = page(r, all);
		if (list.isEmpty()) return ok(null);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("list", list);
		o.put("total", all.size());
		o.put("totalPage", pages(all.size()));
		o.put("set", "");
		return ok(o);
	}

	static Map<String, Object> apply(Req r) {
		Map<String, Object> me = requireUser(r);
		Map<String, Object> a = find("applies", "id", r.p("applyId"));
		if (a == null) throw new Fail("该审批不存在或已撤销");
		if (!involved(a, me.get("id"))) throw new Fail("无权查看该审批");
		return a;
	}

	/** delApply {applyId, currentPage csgw|wdsp|none}: drops it from the user's list */
	@SuppressWarnings("unchecked")
	static Object del(Req r) {
		Map<String, Object> a = apply(r), me = r.user;
		if (num(a.get("approvalstate")) == 0) return fail("该条审批正在审批中，不能删除");
		if (same(a.get("userId"), me.get("id")) && !"csgw".equals(r.p("currentPage"))) return fail("该类型审批不能删除");
		((List<Object>) a.computeIfAbsent("hidden", k -> new ArrayList<>())).add(me.get("id") + ":" + ("csgw".equals(r.p("currentPage")) ? "csgw" : "wdsp"));
		return ok(null, "删除成功");
	}

	static Map<String, Object> person(Object id, Map<String, Object> m) {
		Map<String, Object> u = user(id);
		m.put("photo", u.get("photo"));
		m.put("orgname", orgName(u));
		m.put("rolename", u.get("roleName"));
		return m;
	}

	/** getOneApply {applyId}: the application, its approvers (pending last) and copies */
	static Object one(Req r) {
		Map<String, Object> a = apply(r), me = r.user;
		Map<String, Object> u = user(a.get("userId"));
		int done = 0;
		List<Object> approvers = new ArrayList<>(), mine = new ArrayList<>(), copies = new ArrayList<>(), copyNames = new ArrayList<>();
		for (Map<String, Object> ap : rows(a, "approvers")) {
			if (num(ap.get("state")) != 0) done++;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userId", ap.get("userId"));
			m.put("name", user(ap.get("userId")).get("name"));
			for (String k : new String[] { "content", "state", "approdate", "takeovername" }) m.put(k, ap.get(k));
			approvers.add(person(ap.get("userId"), m));
			if (same(ap.get("userId"), me.get("id"))) mine.add(Map.of("state", ap.get("state")));
		}
		for (Map<String, Object> c : rows(a, "copies")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userId", c.get("senderId"));
			m.put("sendername", user(c.get("senderId")).get("name"));
			m.put("recivername", user(c.get("userId")).get("name"));
			m.put("copydate", c.get("copydate"));
			copies.add(person(c.get("senderId"), m));
			copyNames.add(Map.of("name", user(c.get("userId")).get("name")));
		}
		Map<String, Object> one = new LinkedHashMap<>();
		for (String k : new String[] { "id", "userId", "appName", "applyContent", "datetime", "fileName", "filePath", "approvalstate", "gdstate" })
			one.put(k, a.get(k));
		one.put("uname", u.get("name"));
		person(a.get("userId"), one);
		one.put("isapprove", done);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("oneApplyMap", one);
		o.put("approverList", approvers);
		o.put("copyUserList", copies);
		o.put("cancelplag", done == 0 && num(a.get("approvalstate")) == 0 ? "isapprove" : "");
		o.put("copyUsers", copyNames);
		o.put("approvals", mine);
		return ok(o);
	}

	/** showApproveApply {applyId} */
	static Object showApprove(Req r) {
		Map<String, Object> a = apply(r);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("uname", user(a.get("userId")).get("name"));
		o.put("datetime", a.get("datetime"));
		o.put("applyContent", a.get("applyContent"));
		o.put("applyuser", a.get("userId"));
		return ok(o);
	}

	/** getAllApprovers {applyId} */
	static Object approvers(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> ap : rows(apply(r), "approvers")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", user(ap.get("userId")).get("name"));
			for (String k : new String[] { "state", "approdate", "content" }) m.put(k, ap.get(k));
			out.add(m);
		}
		return ok(out);
	}

	static void notifyApprover(Map<String, Object> a, Object approverId, Map<String, Object> sender) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> ap : rows(a, "approvers")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", user(ap.get("userId")).get("name"));
			m.put("state", ap.get("state"));
			m.put("approdate", ap.get("approdate"));
			list.add(m);
		}
		Map<String, Object> msg = message(approverId, sender, "审批", user(a.get("userId")).get("name") + "的" + a.get("appName") + "申请：" + a.get("applyContent"),
				"approve/toApplyInfo.action?p=wdsp&id=" + a.get("id"));
		msg.put("approverList", list);
		if (a.get("fileName") != null && !"".equals(a.get("fileName")))
			msg.put("applyfile", List.of(Map.of("fileName", a.get("fileName"), "filePath", a.get("filePath"))));
	}

	static Map<String, Object> newApprover(Map<String, Object> a, String id) {
		if (id == null || id.isEmpty() || !id.matches("\\d+") || find("users", "id", id) == null) throw new Fail("请选择审批人");
		if (same(a.get("userId"), id)) throw new Fail("不能选择申请人作为审批人！");
		Map<String, Object> ap = new LinkedHashMap<>();
		ap.put("userId", Long.parseLong(id));
		ap.put("state", 0L);
		rows(a, "approvers").add(ap);
		return ap;
	}

	static void addCopies(Map<String, Object> a, String strIds, Object sender) {
		for (String id : ids(strIds))
			if (find("users", "id", id) != null) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("senderId", sender);
				c.put("userId", Long.parseLong(id));
				c.put("copydate", now());
				rows(a, "copies").add(c);
			}
	}

	/** startApproveApply {applyId, opo 0 agree|1 refuse|2 hand on, content, approvalid (next approver / receiver), copyIds|strIds} */
	static Object approve(Req r) {
		Map<String, Object> a = apply(r), me = r.user;
		Map<String, Object> p = pending(a);
		if (num(a.get("approvalstate")) != 0 || p == null) return fail("该审批已结束");
		if (!same(p.get("userId"), me.get("id"))) return fail("您不是当前审批人");
		String opo = String.valueOf(r.p("opo")), next = r.p("approvalid");
		boolean hasNext = next != null && !next.isEmpty();
		if ("2".equals(opo) && !hasNext) return fail("请选择转交人");
		if (!"0".equals(opo) && !"1".equals(opo) && !"2".equals(opo)) return fail("审批操作有误");
		Map<String, Object> added = "1".equals(opo) || !hasNext ? null : newApprover(a, next);
		p.put("state", "0".equals(opo) ? 2L : "1".equals(opo) ? 1L : 3L);
		p.put("content", r.p("content") == null ? "" : r.p("content"));
		p.put("approdate", now());
		if (added != null && "2".equals(opo)) p.put("takeovername", user(next).get("name"));
		if (added == null) a.put("approvalstate", "0".equals(opo) ? 2L : 1L);
		addCopies(a, r.p("copyIds") != null ? r.p("copyIds") : r.p("strIds"), me.get("id"));
		if (added != null) notifyApprover(a, added.get("userId"), me);
		return ok(null, "审批成功");
	}

	/** copy {strIds "1,2[,]", applyId} */
	static Object copy(Req r) {
		Map<String, Object> a = apply(r);
		int before = rows(a, "copies").size();
		addCopies(a, r.p("strIds"), r.user.get("id"));
		return rows(a, "copies").size() > before ? ok(null, "抄送成功") : fail("请先选择抄送人员!");
	}

	/** guidangApply / cancelGdApply {applyId}: the applicant archives a finished application, or takes it back */
	static Object archive(Req r, int gd) {
		Map<String, Object> a = apply(r);
		if (!same(a.get("userId"), r.user.get("id"))) return fail("只有申请人可以归档");
		if (num(a.get("approvalstate")) == 0) return fail("审批未结束，不能归档");
		if (num(a.get("gdstate")) == gd) return fail(gd == 1 ? "该审批已归档" : "该审批未归档");
		a.put("gdstate", (long) gd);
		return ok(null, gd == 1 ? "归档成功" : "撤销归档成功");
	}

	/** cancelApply {applyId}: the applicant withdraws an application nobody has handled yet */
	static Object cancel(Req r) {
		Map<String, Object> a = apply(r);
		if (!same(a.get("userId"), r.user.get("id"))) return fail("只有申请人可以撤销");
		for (Map<String, Object> ap : rows(a, "approvers"))
			if (num(ap.get("state")) != 0) return fail("该审批已被处理，不能撤销");
		table("applies").remove(a);
		return ok(null, "撤销成功");
	}

	/** addApply (multipart) {applyTypeId, applyContent, approvalid, copyIds, file part} */
	static Object add(Req r) {
		Map<String, Object> me = requireUser(r);
		Map<String, Object> t = find("applyTypes", "id", r.p("applyTypeId"));
		if (t == null) return fail("请选择审批类型");
		String content = r.p("applyContent");
		if (content == null || content.trim().isEmpty()) return fail("请输入申请内容");
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("id", nextId("applies"));
		a.put("userId", me.get("id"));
		a.put("typeId", t.get("id"));
		a.put("appName", t.get("appName"));
		a.put("applyContent", content.trim());
		a.put("datetime", now());
		a.put("fileName", r.uploads.isEmpty() ? "" : r.uploads.get(0).get("name"));
		a.put("filePath", r.uploads.isEmpty() ? "" : r.uploads.get(0).get("path"));
		a.put("approvalstate", 0L);
		a.put("gdstate", 0L);
		Map<String, Object> ap = newApprover(a, r.p("approvalid"));
		addCopies(a, r.p("copyIds"), me.get("id"));
		table("applies").add(a);
		notifyApprover(a, ap.get("userId"), me);
		return ok(null, "申请提交成功");
	}

	static Map<String, Object> type(Req r) {
		requireUser(r);
		Map<String, Object> t = find("applyTypes", "id", r.p("applyTypeId"));
		if (t == null) throw new Fail("该审批类型不存在");
		return t;
	}

	static String typeName(Req r) {
		String name = r.p("applyTypeName") == null ? "" : r.p("applyTypeName").trim();
		if (name.isEmpty()) throw new Fail("类型名称不能为空");
		if (find("applyTypes", "appName", name) != null) throw new Fail("该审批类型已存在");
		return name;
	}

	static Object oneType(Req r) {
		return ok(type(r));
	}

	static Object addType(Req r) {
		requireUser(r);
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("appName", typeName(r));
		t.put("id", nextId("applyTypes"));
		table("applyTypes").add(t);
		return ok(null, "添加成功");
	}

	static Object updateType(Req r) {
		Map<String, Object> t = type(r);
		t.put("appName", typeName(r));
		return ok(null, "修改成功");
	}

	static Object delType(Req r) {
		table("applyTypes").remove(type(r));
		return ok(null, "删除成功");
	}
}
