// Stand-in for the app's backend: a red packet ("bonus"), its claims and the adverts attached to it.
package backend;

import com.android.fm.lock.vo.BonusResponseVo;

import java.util.ArrayList;
import java.util.List;

class Bonus {
	static final long LIFE = 24 * 3600;	// a packet expires a day after it starts

	int catId;	// 1 score, 2 cash
	String status;	// "1" active, "-1" expired, "-2" all claimed
	String id;
	User owner;	// null: put in by the house (test hook)
	String typeId = "1";	// "1" everyone, "3" fans only
	double total, remain;
	int qty;
	String notes = "";
	long start;	// Unix seconds
	final List<BonusLog> logs = new ArrayList<BonusLog>();	// claims, oldest first
	final List<BonusResponseVo.AdvVo> ads = new ArrayList<BonusResponseVo.AdvVo>();

	/** The claim of this uid, or null. */
	BonusLog logOf(String uid) {
		for (BonusLog l : logs) {
			if (l.user.vo.id.equals(uid)) {
				return l;
			}
		}
		return null;
	}
}
