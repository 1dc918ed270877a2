// Stands in for the company's backend server: the endpoints of the start: update check, register, find password.
package standin;

import static standin.StandIn.*;

public class StartApi {

	static void register() {
	}
}
