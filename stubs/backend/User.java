// Stand-in for the app's backend: one user's record (profile, password, score, cash, daily tasks).
package backend;

import com.android.fm.lock.vo.UserVo;

import java.util.HashMap;
import java.util.Map;

class User {
	final UserVo vo = new UserVo();
	String password;	// lowercase hex MD5, as the app sends it
	int score, scoreTotal, scoreReward, scoreToday, scoreExchanged;
	String scoreDay = "";	// the day score_today counts
	double cash, cashBonus, cashUsed, cashFrozen;
	int signCount;
	String inviter;	// uid of the user whose invite code this one registered with, or null
	final Map<String, String> doneOn = new HashMap<String, String>();	// daily task -> day last done
}
