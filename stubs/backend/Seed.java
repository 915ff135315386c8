// Stand-in for the app's backend: the shape of its start data, stubs/backend/seed.json.
package backend;

import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.AdvertTypeVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.NewsCategoryVo;
import com.android.fm.lock.vo.BusinessDetailVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.vo.QuestionVo;
import com.android.fm.lock.vo.ShortNewsVo;
import com.android.fm.lock.vo.UpdateVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Seed {
	UpdateVo update;
	int[] sign_scores;	// award of day 1..n of the consecutive-sign cycle
	int share_score;
	int info_score;	// first setting of each profile field (nickname, head image, sex, birthday)
	Map<String, List<AdvertSeatVo>> seats;	// by seat tp
	List<AdvertVo> adverts;
	List<BusinessDetailVo> shops;
	List<NewsCategoryVo> news_categories;
	Map<String, String> merchant_cats;	// merchant type id -> name
	List<Category> categories;
	List<Auction> auctions;
	List<AdvertTypeVo> ad_types;	// advert categories (ad/type); an advert's ad_type is one of their ids
	List<QuestionVo> questions;	// advert questions (question_ad = advert id)
	Map<String, Integer> question_rights;	// question id -> 0-based index of its right answer
	Map<String, List<AdvertSeatVo>> lock_seats;	// lock-screen seats by tp: 8 call tip, 10 double screen
	final Map<String, List<AdvertSeatVo>> withdrawn = new HashMap<String, List<AdvertSeatVo>>();	// by seat tp
	Map<String, String> birthday;	// the birthday card
	Map<String, Map<String, String>> weather;	// by city: wendu, aqi, type
	Map<String, Integer> lock_scores;	// scoreoption type -> points
	List<ShortNewsVo> news;

	static class Category {
		String cid;
		String title;
		List<ProductVo> products;
	}
}
