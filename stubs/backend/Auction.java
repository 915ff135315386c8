// Stand-in for the app's backend: an auction (start data from seed.json) and the bids on it.
package backend;

import java.util.ArrayList;
import java.util.List;

class Auction {
	final long loaded = System.currentTimeMillis() / 1000;	// when seed.json was read
	String id;
	String auction_paper;
	String auction_pid;	// product id
	String auction_adv;	// advert id
	String auction_score_base;	// price of the first bid
	String auction_score_twice;	// each later bid is this much above the last
	long begins_in, ends_in;	// seconds after loaded
	final List<Bid> bids = new ArrayList<Bid>();	// oldest first; the last is the highest

	long begin() {
		return loaded + begins_in;
	}

	long end() {
		return loaded + ends_in;
	}

	Bid top() {
		return bids.isEmpty() ? null : bids.get(bids.size() - 1);
	}

	/** The least the next bid may offer. */
	int nextPrice() {
		Bid top = top();
		return top == null ? Integer.parseInt(auction_score_base) : top.score + Integer.parseInt(auction_score_twice);
	}

	static class Bid {
		User user;
		int score;
		long time;	// Unix seconds
	}
}
