// Stands in for the company's backend server: the endpoints of repairs (报修).
package standin;

import static standin.StandIn.*;

public class RepairApi {

	static void register() {
	}
}
