// Stands in for the company's backend server: the endpoints of settings: profile, password, phone, feedback.
package standin;

import static standin.StandIn.*;

public class SetupApi {

	static void register() {
	}
}
