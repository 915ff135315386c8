package com.android.fm.lock.http;

public class API {
	public static boolean isDebug = false;  //生产环境为false,开发环境为true
	public static boolean isLogDebug = false;
	public static final String BONUS_SERVER_IP = System.getProperty("fm.server.b", isDebug ? "http://dev.app.example/front/public/":"http://admin.app.example/");
	public static final String SERVER_IP = System.getProperty("fm.server.a", isDebug ? "http://api.apptest.example/index.php?fm=":"http://api.app.example/index.php?fm=");
	public static final String IMAGE_URL = System.getProperty("fm.image", isDebug ? "http://203.0.113.10":"http://203.0.113.20");
	public static final String WEATHER_URL = System.getProperty("fm.weather", "http://wthrcdn.etouch.cn/weather_mini?city=");
	public static final String TEST_API = "http://203.0.113.10/app.api/index.php?fm=android/encryption/index";

	/**登录类*/
	public static String REGISTER_URL = "android/system/register";//注册接口
	public static String VERFIY_URL = "android/system/verfiy";//检测注册信息接口
	public static String FORGOT_URL = "android/system/forget";//忘记密码取回密码接口
	public static String FORGOT_CHECK_URL = "android/system/forgetcheck";//忘记密码检测接口
	public static String PASSWORD_RESET_URL = "android/system/password";//重置密码
	public static String LOGIN_URL = "android/system/login";//登录验证接口
	public static String LOGOUT_URL = "android/system/logout";//退出接口
	public static String GET_TOKEN_URL = "android/system/token";//获取接口

	/**地址接口*/
	public static String DELIVER_LIST_URL = "android/deliver/list";//发货地址
	public static String DELIVER_ADD_URL = "android/deliver/add"; //=添加
	public static String DELIVER_DEFAULT_URL = "android/deliver/default";//默认
	public static String DELIVER_EDIT_URL = "android/deliver/edit";//修改
	public static String DELIVER_DELETE_URL = "android/deliver/delete";//删除

	public static final String IMAGE_CODE_URL = (SERVER_IP +"android/system/verifycode");  //图形验证码
	public static String UPLOAD_URL =  "system/upload/image";
	
	/**积分详情*/
	public static String SCORE_DETAIL_URL = "android/score/index";

	/**今日积分*/
	public static String SCORE_TOADY_URL = "android/score/today";
	
	/**排行个人信息*/
	public static String RANK_PERSON_URL = "android/rank/person";
	
	/**今日排行*/
	public static String RANK_TODDY_URL = "android/rank/today";
	
	/**总排行*/
	public static String RANK_TOTAL_URL = "android/rank/total";
	
	/**积分兑换*/
	public static String RANK_USE_URL = "android/rank/exchange";
	
	/**商品分类列表*/
	public static String PRODUCT_CATEGORY_URL = "android/product/category";

	/**分类产品下的列表*/
	public static String PRODUCT_LIST_URL = "android/product/categorylist";

	public static String PRODUCT_HOT_LIST_URL = "android/product/hotsale";

	public static String PRODUCT_DOWN_LIST_URL = "android/product/unhotsale";
	
	
	/**订单列表*/
	public static String PRODUCT_ORDERS_URL = "android/detail/index";
	
	/**商品详情*/
	public static String PRODUCT_DETAIL_URL = "android/product/view";
	
	/**生成订单*/
	public static String ORDER_SUBMIT_URL = "android/detail/order";

	/**订单兑换*/
	public static String ORDER_EXCHANGE_URL = "android/detail/exchange";
	
	/**订单详情*/
	public static String ORDER_DETAIL_URL = "android/detail/view";
	
	/**订单列表*/
	public static String ORDER_LIST_URL = "android/detail/index";
	
	/**确认收货*/
	public static String CONFIRM_ORDER_URL = "android/detail/confirm";
	
	/**支付*/
	public static String ORDER_PAYMENT_URL = "android/detail/exchange";
	
	
	/**我的收益列表*/
	public static String PROFIT_LIST_URL = "android/proceeds/index";
	
	/**修改密码*/
	public static String PASSWORD_URL = "android/management/password";
	
	
	/**广告详情*/
	public static String ADV_DETAIL_URL = "android/ad/detailed";
	
	/**订单列表*/
	public static String ADV_LIST_URL = "android/ad/order";

	/**广告订单类型*/
	public static String ADV_LIST_TYPE_URL = "android/ad/type";

	
	/**订单编辑*/
	public static String ORDER_REMARK_URL = "android/detail/remark";
	
	/**评论列表*/
	public static String PRODUCT_COMMENT_URL = "android/product/comments";
	
	
	/**新闻列表*/
	public static String SHORT_NEWS_URL = "android/news/index";
	
	
	/**积分用途*/
	public static String SCORE_OPTION_URL = "android/score/scoreoption";
	
	/**新闻分类*/
	public static String NEWS_SUB_URL = "android/news/category";

	/**新闻自定义订阅*/
	public static String ADD_NEWS_SUB_URL = "android/news/subscribe";
	
	
	/**订单列表*/
	public static String ADVERT_LIST_URL = "android/ad/order";
	
	
	/**上传积分决定*/
	public static String TASK_DECIDE_URL = "android/task/decide";
	
	/**广告位置*/
	public static String ADVERT_AREA_URL = "android/ad/seat";
	
	/**个人资料*/
	public static String PROFILE_GET_URL = "android/information/get";
	
	/**粉丝列表*/
	public static String FANS_LIST_URL = "android/management/fans";
	
	/**评论列表*/
	public static String MY_COMMENTS_LIST_URL = "android/management/mycommet";
	
	/**商家详情*/
	public static String BUSINESS_DETAIL_URL = "android/proceeds/shop";

	public static final String ABOUNT_HTML_URL = "http://app.example/fuma.php?fm=about/index/index";
	
	/**意见反馈*/
	public static String FEEDBACK_URL = "android/system/suggest";

	/**题目接口*/
	public static String QUESTION_LIST_URL = "android/task/question";
	public static String QUESTION_ANSWER_URL = "android/task/answer";
	public static String DOWN_ADV_URL = "android/ad/unad";

	public static String UPDATE_URL = System.getProperty("fm.update", "http://www.app.example/update.json");
	
	/**通讯录*/
	public static String BOOK_URL = "android/information/adrbook";

	/*分享产品*/
	public static final String SHARE_URL = "bonus/share/id/";

	/*下载token*/
	public static final String DOWNLOAD_URL = "bonus/download/code/";

	/*红包规则*/
	public static final String BONUS_RULES_URL = "bonus/about/";


	/**接口配置*/
	/**新闻模块开关*/
	public static final String NEWS_MODEL_URL = "android/system/control";

	/**统计更新接口*/
	public final static String STATISTICS_UPDATE_URL = "android/system/renew";

	/**生日提醒*/
	public final static String BIRTHDAY_REMINDER_URL = "android/ad/birthday"; //生日提醒接口
	
	/**锁屏签到*/
	public static final String SIGN_IN_URL = "android/task/sign";  //锁屏签到

	/**积分商城竞拍记录*/
	public static final String AUCTION_RECORD_URL = "android/auction/record";

	/**充值红包*/
	public static final String RECHARGE_BONUS_URL = "api/bonus/deposit";

	/**提现*/
	public static final String GET_BONUS_URL = "api/bonus/receive";

	/**交易*/
	public static final String TRADE_ORDER_URL = "api/trade/order";

	/**交易兑换*/
	public static final String TRADE_EXCHANGE_URL = "api/trade/exchange";

	/**我的交易记录*/
	public static final String LIST_MY_BONUS_RECORDS_URL = "api/bonus/log/total";

	/**获取红包列表*/
	public static final String LIST_BONUS_URL = "api/bonus/list";

	/**发布红包*/
	public static final String ADD_BONUS_URL = "api/bonus/add";

	/**获取个人提现信息接口*/
	public static final String USER_CASH_URL = "api/user/cash";

	/**提交个人提现申请接口*/
	public static final String USER_CASH_LOG_URL = "api/user/cash/log";

	/**获取商户资料*/
	public static final String MERCHANT_DATE_URL = "api/user/cat";

	/**提交开通商户资料*/
	public static final String APPLYFOR_MERCHANT_URL = "api/user/apply/add";

	/**是否开通接口*/
	public static final String APPLY_HAS_RECORDS_URL = "/api/user/apply/has";

	/**评论商品*/
	public static final String ADD_COMENT_URL = "/api/bonus/comment/add";

	/**主播上传截图接口*/
	public static final String REDPACKET_UPLOADING_URL = "api/user/attach/add";

	/**红包详情*/
	public static final String DETAIL_BONUS_URL = "api/bonus/detail";

	/**领取记录*/
	public static final String LOGS_BONUS_URL = "api/bonus/log/list";

	/**编辑红包*/
	public static final String EDIT_BONUS_URL = "api/bonus/edit";

	/**充值广告*/
	public static final String ADD_BONUS_AD_URL = "api/bonus/ad/add";

	/**编辑广告*/
	public static final String EDIT_BONUS_AD_URL = "api/bonus/ad/edit";

	/**广告列表*/
	public static final String LIST_BONUS_AD_URL = "api/bonus/ad/list";

	/**生成红包*/
	public static final String BONUS_LUCKY_URL = "api/bonus/lucky";

	/**我的红包记录*/
	public static final String BONUS_MY_RECORD_URL = "api/bonus/log/bonus";

	/**竞拍接口*/

	/**竞拍列表*/
	public static String AUCTION_LIST_URL="android/auction/index";

	/**竞拍详情*/
	public static String AUCTION_DETAIL_URL="android/auction/detailed";

	/**竞拍出价*/
	public static String AUCTION_BIND_URL="android/auction/bid";

	/**我参与*/
	public static String AUCTION_CAN_BIND_URL="android/auction/canbid";

	/**参与用户列表*/
	public static String AUCTION_USERS_URL="android/auction/auctionusers";

	/**用户竞拍记录*/
	public static String AUCTION_USERS_HISTORY_URL="android/auction/record";
}
