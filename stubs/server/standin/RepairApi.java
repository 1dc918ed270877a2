// Stands in for the company's backend server: the endpoints of repairs (报修). A request lives
// new "0" -> approved "1" -> assigned "2" -> started "3" -> finished "4" (or refused "5", cancelled "6"). Approval and
// assignment happen on the company's platform, outside the app: here a new request is approved and assigned to the
// seeded worker at once. Each step is a timeline message for the reporter and/or the worker.
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RepairApi {

	static final Object WORKER = 6, PLATFORM = 2; // the seeded worker; the admin who approves and assigns

	static void register() {
		ROUTES.put("getAllQuestionList", RepairApi::getAllQuestionList);
		ROUTES.put("getAllOrg", RepairApi::getAllOrg);
		ROUTES.put("addQuestion", RepairApi::addQuestion);
		ROUTES.put("getOneQuestion", RepairApi::getOneQuestion);
		ROUTES.put("cancelQuestion", RepairApi::cancelQuestion);
		ROUTES.put("workEnd", RepairApi::workEnd);
		ROUTES.put("showWorkerList", RepairApi::showWorkerList);
		ROUTES.put("getOneWorkerQuestion", RepairApi::getOneWorkerQuestion);
		ROUTES.put("workStart", RepairApi::workStart);
		ROUTES.put("showAllNewQuestion", RepairApi::showAllNewQuestion);
	}

	/** The request questionId that the current user reported or works on (or any, for an admin). */
	static Map<String, Object> question(Req r) {
		Map<String, Object> u = requireUser(r);
		Map<String, Object> q = find("repairs", "id", r.p("questionId"));
		if (q == null) throw new Fail("报修单不存在");
		if (!same(q.get("userId"), u.get("id")) && !same(q.get("workerId"), u.get("id")) && !same(u.get("admin"), 1)) throw new Fail("无权查看此报修单");
		return q;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> worker(Map<String, Object> q) {
		List<Map<String, Object>> ws = (List<Map<String, Object>>) q.get("workers");
		return ws == null || ws.isEmpty() ? null : ws.get(0);
	}

	@SuppressWarnings("unchecked")
	static Object filepath(Map<String, Object> q) {
		List<Object> pics = (List<Object>) q.get("pic");
		return pics == null || pics.isEmpty() ? null : pics.get(0);
	}

	/** A page (1-based) of rows, newest first: {list, total pages}, or null when the page is empty. */
	static Object page(Req r, List<Map<String, Object>> rows) {
		rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
		List<Map<String, Object>> list = StandIn.page(r, rows);
		if (list.isEmpty()) return ok(null);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("list", list);
		o.put("total", pages(rows.size()));
		return ok(o);
	}

	/** pageIndex -> the current user's requests: {id, state, createTime, content, filepath}. */
	static Object getAllQuestionList(Req r) {
		Map<String, Object> u = requireUser(r);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : table("repairs"))
			if (same(q.get("userId"), u.get("id"))) rows.add(row(q, "createTime"));
		return page(r, rows);
	}

	static Map<String, Object> row(Map<String, Object> q, String... more) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", q.get("id"));
		m.put("state", q.get("state"));
		for (String k : more) m.put(k, q.get(k));
		m.put("content", q.get("content"));
		m.put("filepath", filepath(q));
		return m;
	}

	/** The departments a request can be filed for: [{orgId, name}]. */
	static Object getAllOrg(Req r) {
		requireUser(r);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> o : table("orgs")) {
			if (same(o.get("parentId"), 0)) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("orgId", o.get("id"));
			m.put("name", o.get("name"));
			list.add(m);
		}
		return ok(list);
	}

	/** multipart userName, orgId, content, pic x n -> {uploaded file name: stored path}; approved and assigned at once. */
	static Object addQuestion(Req r) {
		Map<String, Object> u = requireUser(r);
		String name = r.p("userName"), content = r.p("content");
		Map<String, Object> org = find("orgs", "id", r.p("orgId"));
		if (name == null || name.trim().isEmpty() || content == null || content.trim().isEmpty() || org == null)
			return fail("请填写姓名、部门和故障描述");
		Map<String, Object> q = new LinkedHashMap<>();
		q.put("id", nextId("repairs"));
		q.put("userId", u.get("id"));
		q.put("userName", name);
		q.put("orgId", org.get("id"));
		q.put("name", org.get("name") + " " + name);
		q.put("content", content);
		q.put("state", "0");
		q.put("createTime", now());
		List<Object> pics = new ArrayList<>();
		Map<String, Object> stored = new LinkedHashMap<>();
		for (Map<String, Object> f : r.uploads)
			if ("pic".equals(f.get("part"))) {
				pics.add(f.get("path"));
				stored.put((String) f.get("name"), f.get("path"));
			}
		q.put("pic", pics);
		table("repairs").add(q);
		tell(q, true, false, "您的报修单已提交：" + content);
		// the platform approves and assigns it to the worker
		Map<String, Object> admin = user(PLATFORM), worker = user(WORKER);
		q.put("state", "1");
		q.put("approveName", admin.get("name"));
		q.put("approveTime", now());
		tell(q, true, false, "您的报修单已核准：" + content);
		q.put("state", "2");
		q.put("assignName", admin.get("name"));
		q.put("assignTime", now());
		q.put("workerId", worker.get("id"));
		List<Object> workers = new ArrayList<>();
		Map<String, Object> w = new LinkedHashMap<>();
		w.put("name", worker.get("name"));
		w.put("start_time", null);
		w.put("end_time", null);
		workers.add(w);
		q.put("workers", workers);
		tell(q, true, false, "您的报修单已派工给" + worker.get("name") + "：" + content);
		tell(q, false, true, "新的维修任务：" + content);
		return ok(stored, "报修成功");
	}

	/** A timeline message about q for its reporter and/or its worker, with the link each one opens. */
	static void tell(Map<String, Object> q, boolean reporter, boolean worker, String text) {
		if (reporter)
			message(q.get("userId"), null, "报修", text, "repair/toQuestionInfo.action?currTab=1&questionId=" + q.get("id"));
		if (worker && q.get("workerId") != null)
			message(q.get("workerId"), null, "报修", text, "repair/toWorkerQuestion.action?pageFlag=wait&questionId=" + q.get("id"));
	}

	/** questionId -> the request with its pictures, approval, assignment and workers. */
	static Object getOneQuestion(Req r) {
		Map<String, Object> q = question(r);
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : new String[] { "id", "state", "createTime", "content", "pic", "approveName", "approveTime",
				"assignName", "assignTime", "workers" })
			o.put(k, q.get(k));
		return ok(o);
	}

	/** The reporter withdraws a request that no one has started on yet. */
	static Object cancelQuestion(Req r) {
		Map<String, Object> q = question(r);
		if (!same(q.get("userId"), r.user.get("id"))) return fail("只能撤销自己的报修单");
		if (num(q.get("state")) > 2) return fail("维修已开始或已结束，不能撤销");
		q.put("state", "6");
		tell(q, true, true, "报修单已撤销：" + q.get("content"));
		return ok(null, "撤销成功");
	}

	/** The reporter confirms that the started work is finished. */
	static Object workEnd(Req r) {
		Map<String, Object> q = question(r);
		if (!same(q.get("userId"), r.user.get("id"))) return fail("只有报修人可以确认完工");
		if (!same(q.get("state"), "3")) return fail("维修尚未开始，不能确认完工");
		q.put("state", "4");
		worker(q).put("end_time", now());
		tell(q, true, true, "维修已完工：" + q.get("content"));
		return ok(null, "已确认完工");
	}

	/** pageIndex, pageFlag wait | complete | all -> the current worker's jobs: {id, state, name, assignTime, content, filepath}. */
	static Object showWorkerList(Req r) {
		Map<String, Object> u = requireUser(r);
		String flag = r.p("pageFlag") == null ? "wait" : r.p("pageFlag");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : table("repairs")) {
			if (!same(q.get("workerId"), u.get("id"))) continue;
			String s = (String) q.get("state");
			if ("wait".equals(flag) && !s.equals("2") && !s.equals("3") || "complete".equals(flag) && !s.equals("4")) continue;
			rows.add(row(q, "name", "assignTime"));
		}
		return page(r, rows);
	}

	/** questionId -> the worker's view of a job. */
	static Object getOneWorkerQuestion(Req r) {
		Map<String, Object> q = question(r);
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : new String[] { "id", "state", "name", "assignTime", "content", "pic" })
			o.put(k, q.get(k));
		return ok(o);
	}

	/** The assigned worker starts on the job. */
	static Object workStart(Req r) {
		Map<String, Object> q = question(r);
		if (!same(q.get("workerId"), r.user.get("id"))) return fail("这不是您的维修任务");
		if (!same(q.get("state"), "2")) return fail("该报修单不能开始维修");
		q.put("state", "3");
		worker(q).put("start_time", now());
		tell(q, true, false, r.user.get("name") + "已开始维修：" + q.get("content"));
		return ok(null, "已开始维修");
	}

	/** The requests the current user reported or works on that no one has started on yet: [{id, content, createTime}]. */
	static Object showAllNewQuestion(Req r) {
		Map<String, Object> u = requireUser(r);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> q : table("repairs"))
			if ((same(q.get("userId"), u.get("id")) || same(q.get("workerId"), u.get("id"))) && num(q.get("state")) <= 2) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", q.get("id"));
				m.put("content", q.get("content"));
				m.put("createTime", q.get("createTime"));
				list.add(m);
			}
		return ok(list);
	}
}
