// Stands in for the company's backend server: the endpoints of work journals (日志).
package standin;

import static standin.StandIn.*;

public class JournalApi {

	static void register() {
	}
}
