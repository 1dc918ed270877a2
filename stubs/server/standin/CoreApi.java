// Stands in for the company's backend server: the core endpoints (login). Areas add theirs in their own XxxApi file.
package standin;

import static standin.StandIn.*;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoreApi {

	static void register() {
		ROUTES.put("userLoginMB", CoreApi::userLoginMB);
	}

	/** userName, password, deviceToken -> {entId, userId, name, admin, password:"default" while on the default one} */
	static Object userLoginMB(Req r) {
		Map<String, Object> u = find("users", "account", r.p("userName"));
		if (u == null || !String.valueOf(u.get("password")).equals(r.p("password"))) return fail("用户名或密码错误");
		newSession(r, u);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("entId", ((Map<?, ?>) DB.get("company")).get("id"));
		o.put("userId", u.get("id"));
		o.put("name", u.get("name"));
		o.put("admin", String.valueOf(u.get("admin")));
		if (Boolean.TRUE.equals(u.get("defaultPwd"))) o.put("password", "default");
		return ok(o);
	}
}
