// Stands in for the company's backend server: the endpoints of sharing (分享), and the praise (approveMsg) and reply
// (addReply) of timeline messages. A share (seed key "shares") is sent to its receivers as timeline messages that
// carry its "shareId"; its own message id ("msgId") is the msg_id its praises and replies act on. Replies are kept
// in "replies"; praises, archive and delete state per user in the share row (praisers, archived, deleted), the
// praises of other messages in the message row (praisers).
package standin;

import static standin.StandIn.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ShareApi {

	static void register() throws Exception {
		ROUTES.put("getShareList", ShareApi::list);
		ROUTES.put("getOneShare", ShareApi::one);
		ROUTES.put("addShare", ShareApi::add);
		ROUTES.put("guidangShare", r -> mark(r, true));
		ROUTES.put("cancelGuidangShare", r -> mark(r, false));
		ROUTES.put("deleteShare", ShareApi::delete);
		ROUTES.put("zhuanfaShare", ShareApi::zhuanfa);
		ROUTES.put("approveMsg", ShareApi::approve);
		ROUTES.put("addReply", ShareApi::reply);
		// seeded shares reach their receivers' timelines like new ones; seeded replies name their share
		for (Map<String, Object> s : table("shares")) {
			if (s.get("msgId") != null) continue;
			send(s, ids(s.get("copyuserIds")));
			for (Map<String, Object> m : table("messages"))
				if (same(s.get("id"), m.get("shareId"))) m.put("msgdate", s.get("createtime"));
			for (Map<String, Object> rp : table("replies"))
				if (rp.get("msg_id") == null && same(s.get("id"), rp.get("shareId"))) rp.put("msg_id", s.get("msgId"));
			sync(s);
			// the seeded attachments' contents
			for (Object f : (List<?>) s.get("files"))
				seedFile(((Map<?, ?>) f).get("filePath"), "附件：" + ((Map<?, ?>) f).get("fileName"));
		}
	}

	// ---- helpers ----

	static void set(Map<String, Object> row, String key, Object userId, boolean on) {
		List<String> l = ids(row.get(key));
		l.remove(id(userId));
		if (on) l.add(id(userId));
		row.put(key, l);
	}

	static boolean mine(Map<String, Object> share, Object userId) {
		return same(share.get("userId"), userId);
	}

	static String link(Map<String, Object> share, Object toUserId) {
		return "share/toShareInfo.action?pageFlag=" + (mine(share, toUserId) ? "myshare" : "shareme") + "&shareId=" + share.get("id");
	}

	/** Timeline messages of the share for these users; the first one's id becomes the share's msgId. */
	static void send(Map<String, Object> share, List<String> to) {
		Map<String, Object> author = find("users", "id", share.get("userId"));
		for (String u : to) {
			Map<String, Object> m = message(Long.valueOf(u), author, "分享", String.valueOf(share.get("shareContent")), link(share, u));
			m.put("shareId", share.get("id"));
			m.put("pic", share.get("pics"));
			m.put("file", share.get("files"));
			if (share.get("msgId") == null) share.put("msgId", m.get("msgId"));
		}
		sync(share);
	}

	/** [userId, name, content, time, replyTags, photo] of each reply to the message */
	static List<Object> replyList(Object msgId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> rp : replies(msgId)) {
			Map<String, Object> u = user(rp.get("userId"));
			out.add(Arrays.asList(rp.get("userId"), u.get("name"), rp.get("reply_content"), rp.get("reply_time"), rp.get("replyTags"), u.get("photo")));
		}
		return out;
	}

	/** Every message of the share shows its praises and replies. */
	static void sync(Map<String, Object> share) {
		List<Object> replyList = replyList(share.get("msgId"));
		for (Map<String, Object> m : table("messages"))
			if (same(share.get("id"), m.get("shareId"))) {
				m.put("approveCount", ids(share.get("praisers")).size());
				m.put("isApprove", has(share, "praisers", m.get("userId")) ? "1" : "2");
				m.put("replyList", replyList);
				m.put("reply_count", replyList.size());
			}
	}

	static List<Map<String, Object>> replies(Object msgId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> rp : table("replies"))
			if (same(rp.get("msg_id"), msgId)) out.add(rp);
		return out;
	}

	/** The share a message id belongs to: its own msgId, or a message carrying its shareId. */
	static Map<String, Object> shareOf(String msgId) {
		for (Map<String, Object> s : table("shares"))
			if (same(s.get("msgId"), msgId)) return s;
		Map<String, Object> m = find("messages", "msgId", msgId);
		return m == null || m.get("shareId") == null ? null : find("shares", "id", m.get("shareId"));
	}

	/** The share of the request's shareId that the user may see. */
	static Map<String, Object> share(Req r) {
		Object me = requireUser(r).get("id");
		Map<String, Object> s = find("shares", "id", r.p("shareId"));
		if (s == null || has(s, "deleted", me)) throw new Fail("该分享已被删除");
		if (!mine(s, me) && !has(s, "copyuserIds", me)) throw new Fail("没有权限");
		return s;
	}

	static Map<String, Object> item(Map<String, Object> s, Object viewer) {
		Map<String, Object> author = user(s.get("userId"));
		List<String> names = new ArrayList<>(), ids = ids(s.get("copyuserIds"));
		for (String id : ids) names.add(String.valueOf(user(id).get("name")));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", s.get("id"));
		m.put("createtime", s.get("createtime"));
		m.put("approveCounts", ids(s.get("praisers")).size());
		m.put("replyCounts", replies(s.get("msgId")).size());
		m.put("copyusernames", String.join("，", names));
		m.put("copyuserIds", String.join(",", ids));
		m.put("gdstate", has(s, "archived", viewer) ? 1 : 0);
		m.put("name", author.get("name"));
		m.put("photo", author.get("photo"));
		m.put("shareContent", s.get("shareContent"));
		m.put("userId", s.get("userId"));
		m.put("fileList", s.get("files"));
		m.put("picsList", s.get("pics"));
		return m;
	}

	// ---- endpoints ----

	/** pageFlag shareme|myshare|guidang, pageIndex -> {total,totalPage,list}, newest first. */
	static Object list(Req r) {
		Object me = requireUser(r).get("id");
		String flag = r.p("pageFlag");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : table("shares")) {
			if (has(s, "deleted", me) || !mine(s, me) && !has(s, "copyuserIds", me)) continue;
			boolean archived = has(s, "archived", me);
			if ("guidang".equals(flag) ? archived : !archived && ("myshare".equals(flag) ? mine(s, me) : !mine(s, me)))
				rows.add(0, item(s, me));
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("total", rows.size());
		o.put("totalPage", pages(rows.size()));
		o.put("list", page(r, rows));
		return ok(o);
	}

	/** pageFlag, shareId -> the share with its receivers, replies, pictures and files. */
	static Object one(Req r) {
		Map<String, Object> s = share(r);
		Object me = r.user.get("id");
		Map<String, Object> one = item(s, me);
		one.put("pageFlag", r.p("pageFlag"));
		List<Map<String, Object>> rs = replies(s.get("msgId"));
		List<Object> replyList = new ArrayList<>();
		for (Map<String, Object> rp : rs) {
			Map<String, Object> u = user(rp.get("userId"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", rp.get("id"));
			m.put("msg_id", rp.get("msg_id"));
			m.put("name", u.get("name"));
			m.put("photo", u.get("photo"));
			m.put("userId", rp.get("userId"));
			m.put("reply_content", rp.get("reply_content"));
			m.put("reply_time", rp.get("reply_time"));
			m.put("oneMsgApproveCount", one.get("approveCounts"));
			m.put("oneMsgReplyCount", rs.size());
			replyList.add(m);
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("approveCounts", one.get("approveCounts"));
		o.put("replyCounts", one.get("replyCounts"));
		o.put("copyusernames", one.get("copyusernames"));
		o.put("loginUserid", me);
		o.put("oneShareMap", one);
		o.put("msgReplyList", replyList);
		o.put("picsList", s.get("pics"));
		o.put("fileList", s.get("files"));
		return ok(o);
	}

	/** multipart: shareContent, copyUserIds ("5,9"), repeated "pic" and "file" parts -> a new share for its receivers. */
	static Object add(Req r) {
		Map<String, Object> me = requireUser(r);
		String content = r.p("shareContent");
		List<String> to = new ArrayList<>(new LinkedHashSet<>(ids(r.p("copyUserIds"))));
		to.remove(id(me.get("id")));
		if (content == null || content.trim().isEmpty()) return fail("内容不能为空");
		if (to.isEmpty()) return fail("请选择分享的人");
		for (String id : to) if (find("users", "id", id) == null) return fail("分享的人不存在");
		long id = nextId("shares");
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", id);
		s.put("userId", me.get("id"));
		s.put("shareContent", content.trim());
		s.put("createtime", now());
		s.put("copyuserIds", to);
		List<Object> pics = new ArrayList<>(), files = new ArrayList<>();
		int n = 1;
		for (Map<String, Object> u : r.uploads) {
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("id", id * 100 + n++);
			if ("pic".equals(u.get("part"))) {
				f.put("picName", u.get("name"));
				f.put("picPath", u.get("path"));
				pics.add(f);
			} else {
				f.put("shareid", id);
				f.put("fileName", u.get("name"));
				f.put("filePath", u.get("path"));
				files.add(f);
			}
		}
		s.put("pics", pics);
		s.put("files", files);
		table("shares").add(s);
		send(s, to);
		return ok(id, "分享成功");
	}

	/** shareId, pageFlag -> archive (or cancel it) for the user. */
	static Object mark(Req r, boolean on) {
		Map<String, Object> s = share(r);
		set(s, "archived", r.user.get("id"), on);
		return ok(null);
	}

	/** shareId, pageFlag -> the author deletes the share for everyone, a receiver only for himself. */
	static Object delete(Req r) {
		Map<String, Object> s = share(r);
		if (mine(s, r.user.get("id"))) {
			table("shares").remove(s);
			table("replies").removeIf(rp -> same(rp.get("msg_id"), s.get("msgId")));
		} else {
			set(s, "deleted", r.user.get("id"), true);
		}
		return ok(null, "删除成功");
	}

	/** shareId, copyUserIds "5,9," -> the share also goes to these users (not the author, not those who have it). */
	static Object zhuanfa(Req r) {
		Map<String, Object> s = share(r);
		List<String> to = new ArrayList<>();
		for (String id : new LinkedHashSet<>(ids(r.p("copyUserIds"))))
			if (find("users", "id", id) != null && !has(s, "copyuserIds", id) && !mine(s, id)) to.add(id);
		if (to.isEmpty()) return fail("请选择转发的人");
		List<String> all = ids(s.get("copyuserIds"));
		all.addAll(to);
		s.put("copyuserIds", all);
		send(s, to);
		return ok(null, "转发成功");
	}

	/** msgId -> the user's praise toggled: object "+" (now praised) or "-" (taken back); "object" is always there. */
	static Object approve(Req r) {
		Object me = requireUser(r).get("id");
		String msgId = id(r.p("msgId"));
		Map<String, Object> s = shareOf(msgId), row = s != null ? s : find("messages", "msgId", msgId);
		if (row == null) {
			Map<String, Object> f = fail("消息不存在");
			f.put("object", "");
			return f;
		}
		boolean on = !has(row, "praisers", me);
		set(row, "praisers", me, on);
		if (s != null) {
			sync(s);
		} else {
			row.put("approveCount", ids(row.get("praisers")).size());
			row.put("isApprove", has(row, "praisers", row.get("userId")) ? "1" : "2");
		}
		return ok(on ? "+" : "-", on ? "点赞成功" : "取消点赞");
	}

	/** msgId, replyContent, replyTags ("3,7"), replyTag -> a reply to the message (to a share's: to the share). */
	static Object reply(Req r) {
		Map<String, Object> me = requireUser(r);
		String msgId = id(r.p("msgId"));
		String content = r.p("replyContent");
		if (content == null || content.trim().isEmpty()) return fail("评论内容不能为空");
		Map<String, Object> s = shareOf(msgId), m = find("messages", "msgId", msgId);
		if (s == null && m == null) return fail("消息不存在");
		Map<String, Object> rp = new LinkedHashMap<>();
		rp.put("id", nextId("replies"));
		rp.put("msg_id", s != null ? s.get("msgId") : m.get("msgId"));
		rp.put("userId", me.get("id"));
		rp.put("reply_content", content.trim());
		rp.put("reply_time", now());
		rp.put("replyTags", r.p("replyTags") == null ? "" : r.p("replyTags"));
		table("replies").add(rp);
		if (s == null) {
			m.put("replyList", replyList(m.get("msgId")));
			m.put("reply_count", replies(m.get("msgId")).size());
			return ok(rp.get("id"), "评论成功");
		}
		// the share's author and the people replied to hear of it on their timelines
		List<String> to = ids(rp.get("replyTags"));
		to.add(0, id(s.get("userId")));
		to.remove(id(me.get("id")));
		for (String u : new LinkedHashSet<>(to)) {
			if (find("users", "id", u) == null || !mine(s, u) && !has(s, "copyuserIds", u)) continue;
			message(Long.valueOf(u), me, "分享", me.get("name") + "评论：" + content.trim(), link(s, u)).put("shareId", s.get("id"));
		}
		sync(s);
		return ok(rp.get("id"), "评论成功");
	}
}
