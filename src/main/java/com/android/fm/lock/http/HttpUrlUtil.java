/*
 * Collects the endpoint addresses the app calls as string constants built from two roots.
 * Endpoints under BASE_URL are JSON paths such as /api/login.json. Endpoints under IMAGE_URL go
 * through an index.php entry point, with the route carried in the yun query parameter.
 * CHECK_UPDATE_URL is a fixed absolute address that neither root affects. A few constants end in a
 * slash rather than a file name, so they are prefixes rather than complete addresses. Some pairs
 * resolve to identical strings but are separate constants, such as PUBLIC_ADVERT_LIST_URL and
 * ADVERTISEMENT_URL, or NEW_WEATHER_URL and WEATHER_URL.
 */
package com.android.fm.lock.http;

/**
 * Every member is a public static final String, so the class is used without an instance.
 */
public class HttpUrlUtil {
	/**
	 * BASE_URL has no trailing slash, and each constant built on it appends a path that starts
	 * with one. Because BASE_URL is a literal, the compiler folds it and each concatenation with
	 * it into compile-time constants that are copied into the calling classes. Changing it
	 * therefore means recompiling those classes, not just this one.
	 */
	public static final String BASE_URL = "http://api.example:8080";

	/**
	 * The value is read once from the fm.image.content system property when the class is
	 * initialised, and falls back to the default if the property is unset. Setting the property
	 * later has no effect. Despite its name, it is the root of many API endpoints as well as the
	 * prefix the list adapters put before relative image paths, joined without inserting a
	 * separator. It is not a compile-time constant, so every constant derived from it is computed
	 * at class initialisation rather than inlined.
	 */
	public static final String IMAGE_URL = System.getProperty("fm.image.content", "http://content.example");

	/**
	 * 检查更新接口
	 */
	public static final String CHECK_UPDATE_URL = "http://203.0.113.10/huake/index.php?yun=default/index/showjson";

	/**
	 * 注册
	 */
	public static final String SIGN_UP_URL = BASE_URL + "/api/reg.json";

	/**
	 * 登录
	 */
	public static final String SIGN_IN_URL = BASE_URL + "/api/login.json";

	/**
	 * 获取个人信息
	 */
	public static final String PROFILE_URL = BASE_URL + "/api/profile.json";

	/**
	 * 产品列表
	 */
	public static final String LIST_PRODUCTS_URL = BASE_URL
			+ "/api/listProducts.json";

	/**
	 * 我的邀请
	 */
	public static final String LIST_INVITE_URL = BASE_URL + "/api/myInvite/";

	/**
	 * 佣金明细
	 */
	public static final String LIST_PROFITS = BASE_URL + "/api/listProfits.json";

	/**
	 * 上传并更新个人头像
	 */
	public static final String UPLOAD_FACE_PIC_URL = BASE_URL
			+ "/api/upFacePic.json";

	/**
	 * 更新个人信息
	 */
	public static final String UP_PROFILE_URL = BASE_URL + "/api/uprofile.json";

	/**
	 * 产品类别
	 */
	public static final String PRODUCT_CATEGORY_URL = BASE_URL
			+ "/api/listProductCategory.json";

	/**
	 * 产品详情
	 */
	public static final String PRODUCT_DETAIL_URL = BASE_URL
			+ "/api/product/";

	/**
	 * 积分类别
	 */
	public static final String NOMARL_INTEGRAL_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/integralCategoryJson";

	/**
	 * 产品列表
	 */
	public static final String DOWW_PRODUCT_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/downProductJson";

	/**
	 * 广告列表
	 */
	public static final String PUBLIC_ADVERT_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/advertisement";

	/**
	 * 锁屏广告列表
	 */
	public static final String LOCK_ADVERT_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/advertisementJson";

	/**
	 * 锁屏文本广告
	 */
	public static final String LOCK_TEXT_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/advertisement/locktext";

	/**
	 * 锁屏新闻
	 */
	public static final String LOCK_NEWS_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/news";

	/**
	 * 广告列表
	 */
	public static final String ADVERTISEMENT_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/advertisement";

	/**
	 * 收货地址列表
	 */
	public static final String ADDRESS_PROFILE_URL = BASE_URL
			+ "/api/listShippingAddress.json";

	/**
	 * 添加收货地址
	 */
	public static final String ADD_ADDRESS_PROFILE_URL = BASE_URL
			+ "/api/addShippingAddress.json";

	/**
	 * 编辑收货地址
	 */
	public static final String EDIT_ADDRESS_PROFILE_URL = BASE_URL
			+ "/api/editShippingAddress.json";

	/**
	 * 删除收货地址
	 */
	public static final String DEL_ADDRESS_PROFILE_URL = BASE_URL
			+ "/api/delShippingAddress.json";

	/**
	 * 广告栏目
	 */
	public static final String GET_ADVERTS_URL = BASE_URL
			+ "/api/getAdvertCategory.json";

	/**
	 * 广告列表
	 */
	public static final String LIST_ADVERTS_URL = BASE_URL
			+ "/api/listAdvert.json";

	/**
	 * 广告详情
	 */
	public static final String ADVERT_DETAIL_URL = BASE_URL
			+ "/api/advert/";

	/**
	 * 点赞
	 */
	public static final String ADD_DIGS_URL = BASE_URL + "/api/addDig.json";

	/**
	 * 点赞列表
	 */
	public static final String LIST_DIGS_URL = BASE_URL
			+ "/api/listDig.json";

	/**
	 * 提交评论
	 */
	public static final String ADD_COMMENTS_URL = BASE_URL
			+ "/api/addComments.json";

	/**
	 * 评论列表
	 */
	public static final String LIST_COMMENTS_URL = BASE_URL
			+ "/api/listComments.json";

	/**
	 * 积分兑换
	 */
	public static final String ADD_INTEGRAL_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/userCodeChangeJson";

	/**
	 * 提交兑换信息
	 */
	public static final String ADD_EXCHANGE_URL = BASE_URL
			+ "/api/addExchange.json";

	/**
	 * 读取兑换信息
	 */
	public static final String LIST_EXCHANGE_URL = BASE_URL
			+ "/api/listExchanges.json";

	/**
	 * 提交栏目订阅
	 */
	public static final String ADD_ADVERTS_SUBSCIRBE_URL = BASE_URL
			+ "/api/addAdvertSubscribe.json";

	/**
	 * 取消栏目订阅
	 */
	public static final String DELETE_ADVERTS_SUBSCIRBE_URL = BASE_URL
			+ "/api/delAdvertSubscribe.json";

	/**
	 * 获取栏目订阅列表
	 */
	public static final String LIST_ADVERTS_SUBSCIRBE_URL = BASE_URL
			+ "/api/getAdvertCategory/";

	/**
	 * 获取天气接口
	 */
	public static final String NEW_WEATHER_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/weatherJson";

	/**
	 * 签到
	 */
	public static final String TASK_SIGN_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/task/sign";

	/**
	 * 任务完成查询
	 */
	public static final String TASK_FINISH_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/task/isFinish";

	/**
	 * 获取优惠券类别
	 */
	public static final String COUPONS_CATEGORY_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/category";

	/**
	 * 获取优惠券列表
	 */
	public static final String COUPONS_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/index";

	/**
	 * 获取优惠券详情
	 */
	public static final String COUPONS_DETAIL_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/detail";

	/**
	 * 优惠券操作
	 */
	public static final String CONPONS_OPERATE_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/operate";

	/**
	 * 优惠券兑换
	 */
	public static final String COUPONS_EXCHANGE_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/exchange";

	/**
	 * 优惠券兑换记录
	 */
	public static final String COUPONS_EXCHANGE_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/exchangerecord";

	/**
	 * 优惠券兑换完成
	 */
	public static final String EXCHANGE_FINISH_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/coupons/exchangefinish";

	/**
	 * 重置密码
	 */
	public static final String RESETPASSWORD_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/users/postpassword";

	/**
	 * 验证电话号码接口
	 */
	public static final String JUDGEPHONE_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/users/judgephone";

	/**
	 * 短信验证
	 */
	public static final String SMS_VALIDATE_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/users/validate";

	/**
	 * 发送短信接口
	 */
	public static final String SMS_SEND_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/users/registers";

	/**
	 * 客户端安装上报
	 */
	public static final String USERS_INSTALL_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/users/install";

	/**
	 * 商户登录
	 */
	public static final String BUSINESS_SIGNIN_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/users/adminlogin";

	/**
	 * 获取商户列表
	 */
	public static final String BUSINESS_DETAIL_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/jsonlist/shopdetail";

	/**
	 * 广播信息列表
	 */
	public static final String BILLBOARD_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/compositor/billboardJson";

	/**
	 * 判断产品是否已记录
	 */
	public static final String IS_RECORD_LIST_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/jsonlist/productIsRecord";

	/**
	 * 邀请分佣
	 */
	public static final String INV_COMMISSION_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/profits/InvCommission";

	/**
	 * 用户潜在利润判断
	 */
	public static final String PROFITS_PERSONAL_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/profits/UserPersonal";

	/**
	 * 增加潜在客户信息
	 */
	public static final String ADD_PERSONAL_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/profits/AddPersonal";

	/**
	 * 增加积分
	 */
	public static final String INCREASE_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/integra/increase";

	/**
	 * 获取广告分类
	 */
	public static final String ADVERTISEMENT_CATEGORY_URL = IMAGE_URL
			+ "/huake/index.php?yun=interface/advertisement/category";

	/**
	 * 批量上传图片
	 */
	public static final String UP_LOAD_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/uploadjson";

	/**
	 * 分享接口
	 */
	public static final String SHARE_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/userPeri2";

	/**
	 * 分享预览
	 */
	public static final String SHARE_PREVIEW_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/index";

	/**
	 * 提交刊登
	 */
	public static final String PREVIEW_DIY_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/postperi";

	/**
	 * 删除刊登
	 */
	public static final String DEL_SHARE_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/delperi";

	/**
	 * 删除图片
	 */
	public static final String DEL_PIC_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/periodical/delpic";

	/**
	 * APP日志上传
	 */
	public static final String LOGS_UPLOAD_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/logsjson";

	/**
	 * 天气接口
	 */
	public static final String WEATHER_URL = IMAGE_URL
			+ "/huake/index.php?yun=default/huake/weatherJson";

	/**
	 * 生日提醒
	 */
	public static final String BIRTHDAY_REMINDER_URL = IMAGE_URL
			+ "/huake/index.php?yun=interfaces/loglist/birthday";
}
