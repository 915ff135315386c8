// Stand-in for the app's backend: one exchange order of a user (status 1 unpaid, 2 paid, 3 awaiting
// receipt, 4 complete) and the review its buyer wrote.
package backend;

import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.ProductVo;

class Order {
	String no;
	long time;	// created, Unix seconds
	ProductVo snapshot;	// the product as it was ordered
	int count;
	int status = 1;
	AddressVo deliver;	// null: picked up at the shop
	String remark;	// the review, null until written
	int stars;
	long remarkTime;
}
