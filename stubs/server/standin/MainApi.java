// Stands in for the company's backend server: the endpoints of the main screen and the message timeline (时间轴).
package standin;

import static standin.StandIn.*;

public class MainApi {

	static void register() {
	}
}
