// Stands in for the company's backend server: the endpoints of field check-in (外勤) and contacts (通讯录).
package standin;

import static standin.StandIn.*;

public class CheckWorkApi {

	static void register() {
	}
}
