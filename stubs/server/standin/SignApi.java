// Stands in for the company's backend server: the endpoints of attendance sign-in (考勤).
package standin;

import static standin.StandIn.*;

public class SignApi {

	static void register() {
	}
}
