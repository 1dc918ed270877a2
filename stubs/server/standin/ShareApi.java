// Stands in for the company's backend server: the endpoints of sharing (分享).
package standin;

import static standin.StandIn.*;

public class ShareApi {

	static void register() {
	}
}
