// Stand-in for the app's backend: one user's record (profile, password, score, cash, daily tasks).
package backend;

import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class User {
	final UserVo vo = new UserVo();
	String password;	// lowercase hex MD5, as the app sends it
	int score, scoreTotal, scoreReward, scoreToday, scoreExchanged;
	String scoreDay = "";	// the day score_today counts
	double cash, cashBonus, cashUsed, cashFrozen;
	int signCount;
	final Set<Integer> newsSubscribed = new HashSet<Integer>();	// news category ids
	final Map<String, String> doneOn = new HashMap<String, String>();	// daily task -> day last done
	String inviter;	// uid of the user whose invite code this one registered with
	final Set<String> rewarded = new HashSet<String>();	// one-time awards given (INFO_*)
	final List<AddressVo> addresses = new ArrayList<AddressVo>();	// delivery addresses, oldest first
	int lastAddress;	// the last address id given
	final List<Order> orders = new ArrayList<Order>();	// exchange orders, oldest first
	int lastOrder;	// the last order number part given
}
