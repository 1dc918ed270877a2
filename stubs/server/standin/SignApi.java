// Stands in for the company's backend server: the endpoints of attendance sign-in (考勤). The user's shift (班次) is the
// first of seed key "shifts" (its times are the slots, slot ids 1..n); signs are kept in seed key "signs", each with the
// state worked out from the slot's times: 1 迟到, 2 早退, 3 正常签到, 4 旷工, 5 正常签退 (array signstate).
package standin;

import static standin.StandIn.*;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SignApi {

	static void register() {
		ROUTES.put("showKqPage", SignApi::showKqPage);
		ROUTES.put("startSign", SignApi::startSign);
		ROUTES.put("showOneDaySign", SignApi::showOneDaySign);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> times() {
		List<Map<String, Object>> shifts = table("shifts");
		return shifts.isEmpty() ? null : (List<Map<String, Object>>) shifts.get(0).get("times");
	}

	/** "09:00~12:00,13:00~18:00" of the shift, or null without one. */
	static String section() {
		List<Map<String, Object>> times = times();
		if (times == null) return null;
		List<String> s = new ArrayList<>();
		for (Map<String, Object> t : times) s.add(t.get("start") + "~" + t.get("end"));
		return String.join(",", s);
	}

	/** The user's signs of a day, newest first. */
	static List<Map<String, Object>> signs(Object userId, String day) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : table("signs"))
			if (same(s.get("userId"), userId) && day.equals(s.get("dayTime"))) out.add(0, s);
		return out;
	}

	/** The shift's slots, its name and flexible minutes, and today's signs per slot (newest sign-in and sign-out). */
	static Object showKqPage(Req r) {
		Map<String, Object> u = requireUser(r);
		Map<String, Object> o = new LinkedHashMap<>();
		List<Map<String, Object>> times = times();
		List<Object> kqTimeList = null, signList = new ArrayList<>();
		if (times != null) {
			Map<String, Object> shift = table("shifts").get(0);
			kqTimeList = new ArrayList<>();
			List<Map<String, Object>> today = signs(u.get("id"), today());
			for (int i = 0; i < times.size(); i++) {
				Map<String, Object> t = new LinkedHashMap<>();
				t.put("id", i + 1);
				t.put("signInTime", times.get(i).get("start"));
				t.put("signOutTime", times.get(i).get("end"));
				kqTimeList.add(t);
				List<Object> slot = new ArrayList<>();
				for (int io = 0; io < 2; io++)
					for (Map<String, Object> s : today)
						if (same(i + 1, s.get("banciTimeId")) && same(io, s.get("isinOrout"))) {
							slot.add(s);
							break;
						}
				signList.add(slot.isEmpty() ? null : slot);
			}
			Map<String, Object> banci = new LinkedHashMap<>();
			banci.put("banciName", shift.get("name"));
			banci.put("tanxingTime", shift.getOrDefault("tanxingTime", 0));
			o.put("banciMap", banci);
		} else {
			// no shift: the app puts its default slot (09:00~18:00, no id) and matches signs by in/out only
			List<Object> all = new ArrayList<>(signs(u.get("id"), today()));
			signList.add(all.isEmpty() ? null : all);
		}
		o.put("kqTimeList", kqTimeList);
		o.put("signList", signList);
		return new GsonBuilder().serializeNulls().create().toJson(ok(o));
	}

	/** One sign (multipart, optional file part "pic"): its state from the slot's times, stored in "signs". */
	static Object startSign(Req r) {
		Map<String, Object> u = requireUser(r);
		String should = r.p("shouldTime"), now = r.p("banciTimeNowSection");
		int inOut = Integer.parseInt(r.p("isinOrout"));
		if (should == null || now == null || !now.contains("~")) return fail("班次时间有误");
		int flex = r.p("tanxingTime") == null ? 0 : Integer.parseInt(r.p("tanxingTime"));
		LocalTime t = LocalTime.now(), shouldTime = LocalTime.parse(should);
		LocalTime start = LocalTime.parse(now.split("~")[0]), end = LocalTime.parse(now.split("~")[1]);
		int state;
		if (inOut == 0) state = !t.isAfter(shouldTime.plusMinutes(flex).withSecond(59)) ? 3 : t.isBefore(end) ? 1 : 4;
		else state = !t.isBefore(shouldTime) ? 5 : t.isAfter(start) ? 2 : 4;
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", nextId("signs"));
		s.put("userId", u.get("id"));
		s.put("entId", ((Map<?, ?>) DB.get("company")).get("id"));
		if (r.p("banciTimeId") != null) s.put("banciTimeId", Integer.parseInt(r.p("banciTimeId")));
		s.put("isinOrout", inOut);
		s.put("shouldSignTime", should);
		s.put("signTime", now());
		s.put("dayTime", today());
		s.put("signState", state);
		for (String k : new String[] { "locx", "locy", "locz" })
			s.put(k, r.p(k) == null ? 0.0 : Double.parseDouble(r.p(k)));
		for (String k : new String[] { "signAddress", "signCity", "signDevId", "signIp", "remark", "banciTimeSection", "banciName" })
			s.put(k, r.p(k));
		s.put("signWay", r.p("signWay") == null ? 0 : Integer.parseInt(r.p("signWay")));
		for (Map<String, Object> f : r.uploads)
			if ("pic".equals(f.get("part"))) s.put("picUrl", f.get("path"));
		table("signs").add(s);
		return ok(s, inOut == 0 ? "签到成功" : "签退成功");
	}

	/** dayTime (yyyy-MM-dd) -> the shift times of that day (from its signs, else the current shift) and its signs. */
	static Object showOneDaySign(Req r) {
		Map<String, Object> u = requireUser(r);
		String day = r.p("dayTime");
		if (day == null) return fail("请选择日期");
		List<Map<String, Object>> list = signs(u.get("id"), day);
		String section = list.isEmpty() ? section() : (String) list.get(list.size() - 1).get("banciTimeSection");
		if (section == null) return ok(null);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("oneDaySign", Map.of("banciTimeSection", section));
		o.put("signList1", list);
		return ok(o);
	}
}
