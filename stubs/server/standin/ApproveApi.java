// Stands in for the company's backend server: the endpoints of approvals (审批).
package standin;

import static standin.StandIn.*;

public class ApproveApi {

	static void register() {
	}
}
