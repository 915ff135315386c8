// Stand-in for the app's backend: a red packet ("bonus") and who has received it.
package backend;

import java.util.HashSet;
import java.util.Set;

class Bonus {
	int catId;	// 1 score, 2 cash
	String status;	// "1" active, "-1"/"-2" closed states
	final Set<String> receivers = new HashSet<String>();
}
