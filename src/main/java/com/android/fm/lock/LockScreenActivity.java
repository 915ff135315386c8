/*
 * Runs the lock screen, shown over the system keyguard. It displays a clock, the date, cached
 * weather, a ViewPager of image pages and a GlowPadView whose targets unlock, open a link, open
 * the side menu or show a style dialog. On creation it fires several HTTP requests whose success
 * handlers insert, update or delete CacheVo rows by type, then call initTotalCacheData. That
 * method re-reads the cache, drops unusable entries and swaps the result into the shared
 * advertTotalList on the main thread. currentIndex follows the visible page through swipes, shakes
 * and the birthday reply, and triggers use it to raise that row's view_times. Logged-in users earn
 * points through a rate-limited score request, and a worker thread ticks the clock until onDestroy
 * interrupts it.
 */
package com.android.fm.lock;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.activity.NewAdvertDetailActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.adapter.LockViewPagerAdatper;
import com.android.fm.lock.adapter.NewsViewPagerAdatper;
import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.http.LockScreenRequest;
import com.android.fm.lock.model.NewsResponseVo;
import com.android.fm.lock.model.WeatherVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.PM25Util;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AdvertSeatResponseVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.ShortNewsResponseVo;
import com.android.fm.lock.vo.ShortNewsVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.LockSettingDialog;
import com.android.fm.lock.widgets.MarqueeTextView;
import com.fima.glowpadview.GlowPadView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.Sql;
import com.shizhefei.db.sql.SqlFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 锁屏主界面
 */
public class LockScreenActivity extends Activity implements NewsViewPagerAdatper.ShortNewsCallback,
        LockScreenRequest.InitWeatherCallback, GlowPadView.OnTriggerListener, SensorEventListener {

    /**
     * 锁屏文本广告的model
     */
    public class LockTextBaseVo {
        /**
         * Model for a text-advert reply: public fields so JsonUtil.jsonToBean can fill them, with
         * data starting as an empty list rather than null.
         */
        public List<LockTextVo> data = new ArrayList<LockTextVo>();
        public boolean status;

        public class LockTextVo {
            public String id;
            public String news_url;
            public String title;
        }
    }

    /**
     * 生日广告提醒的model
     */
    public class BirthReminderVo {
        /**
         * Filled by JsonUtil.jsonToBean in birthReminderRequest: birthday.bless becomes the
         * greeting title, birthday.birt_image the page image, and user.nickname personalises the
         * text in onPageSelected.
         */
        public BirthReminder birthday;
        /**
         * birthReminderRequest builds a birthday page from the reply only when this is true.
         */
        public boolean success;
        public UserVo user;

        public class BirthReminder {
            public String addtime;
            public String birt_image;
            public String birthday;
            public String bless;
            public String id;
        }
    }

    /**
     * 显示时间的handler
     */
    Handler timeHandler;
    Handler handler;
    /**
     * Acceleration threshold in m/s² for a shake. onSensorChanged advances the page when any axis
     * exceeds it, and resting gravity of about 9.8 on one axis stays below it.
     */
    private final int ROCKPOWER = 14;

    /**
     * 上下文对象
     */
    Activity mContext;

    /**
     * 定义时间和日期组件
     */
    TextView time_hour_textview, date_textview;

    /**
     * 定义天气温度组件
     */
    TextView city_textview, weather_textview, aq_textview, avg_temp_textview;

    /**
     * Shows the "+10" points label that initAnimation fades, scales and moves before the follow-up
     * action runs.
     */
    TextView animation_textview;

    /**
     * 滚动新闻文本框
     */
    MarqueeTextView news_textview;

    /**
     * Fetches weather for the located city and reports back through initWeather.
     */
    LockScreenRequest screenRequest;

    /**
     * 请求返回的model对象
     */
    NewsResponseVo responseVo;

    /**
     * 定义广告页面view数据组成的集合
     */
    List<CacheVo> advertTotalList = new ArrayList<CacheVo>();

    /**
     * 请求广告座位返回的model对象
     */
    AdvertSeatResponseVo seatResponseVo;

    /**
     * Message line under the pager: the birthday greeting for type "4" pages, otherwise the first
     * ad title held in seatResponseVo.
     */
    TextView msg_textview;

    ImageView weather_imageview;

    /**
     * 图片处理类
     */
    ImageDownLoader mImageDownLoader;

    /**
     * 积分请求是否已完成
     */
    boolean isFinished = true;

    /**
     * 锁屏动画按钮组件
     */
    GlowPadView mGlowPadView;

    /**
     * 锁屏时间间隔
     */
    long lockTime = 1000;

    /**
     * 锁屏适配器
     */
    LockViewPagerAdatper lockViewPagerAdatper;

    /**
     * Last parsed birthday reply, read by onPageSelected for the nickname when a type "4" page is
     * shown.
     */
    BirthReminderVo birthReminderVo;

    /**
     * Shared cache database handle, created in onCreate before any worker thread or network
     * callback queries it.
     */
    DBExecutor dbExecutor;

    /**
     * Arrow hints beside the pager, toggled in onPageSelected by whether a page exists on that
     * side.
     */
    ImageView left_imageview, right_imageview;

    /**
     * Read once in onCreate. True selects news pages (type "1"), false selects wallpaper ads (type
     * "2"). A change takes effect only through the restart that changeLockStyleCallback performs.
     */
    boolean isNewsLockStyle;

    /**
     * 定义锁屏ViewPager
     */
    ViewPager viewPager;

    /**
     * 定义viewpage当前页面
     */
    int currentIndex = 0;

    /**
     * Kept as fields but rebuilt on every initAnimation call.
     */
    ScaleAnimation scaleAnimation;
    TranslateAnimation translateAnimation;
    AlphaAnimation alphaAnimation;

    /**
     * Moves the pager to currentIndex, then steps currentIndex forward, going back to 0 once it
     * has reached the list size.
     */
    Handler pageChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Covers a message arriving before initViewPager has set the pager.
            if (viewPager != null) {
                viewPager.setCurrentItem(currentIndex, true);
            }
            if (currentIndex < advertTotalList.size()) {
                currentIndex++;
            } else {
                currentIndex = 0;
            }
        }
    };

    /**
     * Obtained at the end of onCreate. onResume registers the accelerometer and onStop unregisters
     * it, so shakes are read only in between.
     */
    private SensorManager mSensorManager;

    /**
     * Keeps currentIndex in step with swipes, so triggers, shakes and the view count act on the
     * page the user sees.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            currentIndex = index;
            LogUtil.d("test", "pic url:" + advertTotalList.get(currentIndex).img_url);
            LogUtil.d("test", "pic title:" + advertTotalList.get(currentIndex).title);
            LogUtil.d("test", "pic view_times:" + advertTotalList.get(currentIndex).view_times);
            // The left arrow shows only when a previous page exists, and the right arrow is hidden
            // on the last page. With 3 pages, index 0 shows only the right arrow, index 1 both,
            // and index 2 only the left.
            if (index > 0) {
                left_imageview.setVisibility(View.VISIBLE);
            } else {
                left_imageview.setVisibility(View.GONE);
            }
            if (index == advertTotalList.size() - 1) {
                right_imageview.setVisibility(View.GONE);
            } else {
                right_imageview.setVisibility(View.VISIBLE);
            }
            // Birthday pages (type "4", built in birthReminderRequest) get the greeting, prefixed
            // with the nickname when the user has a non-empty one. Html.fromHtml renders any
            // markup in the server text.
            if (advertTotalList.get(currentIndex).type.equals("4")) {
                if (birthReminderVo.user.nickname != null && !birthReminderVo.user.nickname.equals("")) {
                    msg_textview.setText(Html.fromHtml("亲爱的" + birthReminderVo.user.nickname + ","
                            + advertTotalList.get(currentIndex).title));
                } else {
                    msg_textview.setText(Html.fromHtml(advertTotalList.get(currentIndex).title));
                }
            } else {
                // Other pages show the first ad title from whichever of doubleScreenAdvertRequest
                // or bannerTextAdvertRequest last stored seatResponseVo. With no reply yet, or an
                // empty ad list, the text is left unchanged.
                if (seatResponseVo != null) {
                    if (seatResponseVo.ad_list.size() > 0) {
                        msg_textview.setText(seatResponseVo.ad_list.get(0).ad_title);
                    }
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Started by timeStart and interrupted in onDestroy.
     */
    Thread timeThread;

    /**
     * Sends the current HH:mm to timeHandler once a second as message what 100. An interrupt
     * during the sleep breaks the loop, which is how onDestroy stops it.
     */
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            while (true) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String str = sdf.format(new Date());
                // timeHandler must exist before this thread starts, and timeStart assigns it
                // first.
                timeHandler.sendMessage(timeHandler.obtainMessage(100, str));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };
    /**
     * 天气视图
     */
    View weahterView;

    /**
     * endtime records when the last score request finished, and starttime when the last trigger
     * began. onTrigger compares the two against lockTime, and endtime 0 means no request has
     * finished yet.
     */
    long starttime = 0, endtime = 0;
    /**
     * Bitmaps gathered by loadImageOnWifi, including null entries for images still downloading.
     * onPause and the style switch recycle the non-null ones.
     */
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. The keyguard flags let this
        // activity show over, and dismiss, the system lock screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        // Times the layout inflation for the debug log below.
        long start = System.currentTimeMillis();
        setContentView(R.layout.lockscreen_layout);
        long end = System.currentTimeMillis();
        mContext = LockScreenActivity.this;
        isNewsLockStyle = ProfileUtil.getLockStyle(mContext);
        // With no network, initTotalCacheData uses yesterday's midnight as the news cutoff, so
        // older cached news still counts.
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETTYPE_NONE) {
            showHisNews = true;
        } else {
            showHisNews = false;
        }
        LogUtil.d("test", "spend time:" + (end - start) + " ms");
        dbExecutor = DBExecutor.getInstance(mContext);
        // This is called on the main thread, so runOnUiThread runs the wallpaper load at once
        // rather than later.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getWallpaperPic();
            }
        });
        // The downloader must exist before initTotalCacheData and loadImageOnWifi read its cache.
        mImageDownLoader = new ImageDownLoader(this);
        // Views, pad and adapter are set up before the cache load below can post a list to the
        // adapter.
        initViews();
        initLockView();
        initViewPager();
        // Reads the cached weather off the main thread, so stored values show until a network
        // reply replaces them.
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadCacheWeatherData();
                // Built on the main thread, in turn with the network callbacks' reloads, so an
                // older snapshot can't replace a newer one.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initTotalCacheData();
                    }
                });
            }
        }).start();
        screenRequest = new LockScreenRequest();
        screenRequest.setInitWeatherCallback(this);
        // Network weather is requested only when a location is already known; otherwise only the
        // cached weather shows.
        if (FMApplication.getInstance().mBdLocation != null) {
            screenRequest.getWeatherDataRequest(this, FMApplication.getInstance().mBdLocation.getCity());
        }
        // The requests run in parallel, and each success handler updates the cache and rebuilds
        // the pages.
        requestNetworkData();
        timeStart();
        dateInit();
        // Must be set here, because onResume, which follows onCreate, registers the listener
        // through it.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    }

    /**
     * Fetches double-screen ads (type "10"), then either news (type "1") or wallpaper ads (type
     * "2") depending on style, then the withdrawn ads of types "10" and "2" to delete, and the
     * birthday greeting for logged-in users. Replies can land in any order, and each ends by
     * re-reading the cache, so the pages reflect every reply received so far.
     */
    private void requestNetworkData() {
        doubleScreenAdvertRequest();
        if (isNewsLockStyle) {
            lockNewsRequest();
        } else {
            wallpaperRequest();
        }
        doubleAdvertDownRequest();
        advertDownRequest();
        if (Constant.isLogin(this)) {
            birthReminderRequest(Constant.getUserEntity(this).id);
        }
    }

    private void initViews() {
        right_imageview = (ImageView) findViewById(R.id.right_imageview);
        left_imageview = (ImageView) findViewById(R.id.left_imageview);
        weather_imageview = (ImageView) findViewById(R.id.weather_img);
        city_textview = (TextView) findViewById(R.id.city_textview);
        weather_textview = (TextView) findViewById(R.id.weather_textview);
        aq_textview = (TextView) findViewById(R.id.aq_textview);
        avg_temp_textview = (TextView) findViewById(R.id.avg_temp_textview);
        time_hour_textview = (TextView) findViewById(R.id.time_textview);
        date_textview = (TextView) findViewById(R.id.date_textview);
        msg_textview = (TextView) findViewById(R.id.msg_textview);
        news_textview = (MarqueeTextView) findViewById(R.id.news_textview);
        animation_textview = (TextView) findViewById(R.id.animation_textview);
        weahterView = findViewById(R.id.weather_layout);

    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter starts empty; initTotalCacheData later hands it the list.
        lockViewPagerAdatper = new LockViewPagerAdatper(this);

        viewPager.setAdapter(lockViewPagerAdatper);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    private void initLockView() {
        mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
        // Targets stay hidden until the handle is grabbed, and reaching one calls onTrigger here.
        mGlowPadView.setOnTriggerListener(this);
        mGlowPadView.setVibrateEnabled(true);
        mGlowPadView.setShowTargetsOnIdle(false);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, and DAY_OF_WEEK runs from 1 (Sunday) to 7, hence
     * the -1 as an array index. For a Wednesday, MONTH 2 gives 3月 and DAY_OF_WEEK 4 gives 星期三. The
     * text is set once at creation and isn't refreshed while the screen stays up.
     */
    private void dateInit() {
        Calendar calendar = Calendar.getInstance();
        int mon = calendar.get(Calendar.MONTH) + 1;
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        date_textview.setText(new StringBuilder(String.valueOf(mon)).append("月").append(calendar.get(Calendar.DATE))
                .append("日  ").append(weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1]).toString());
    }

    private void timeStart() {
        // 时间
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                time_hour_textview.setText(msg.obj.toString());
            }
        };
        timeThread = new Thread(timeRunnable);
        timeThread.start();
    }

    /**
     * 是否显示历史新闻
     */
    boolean showHisNews = false;
    /**
     * Starts the weather panel's exit animation for any message it receives.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissWeatherView();
        }
    };

    /**
     * Runs on the worker thread started in onCreate, and only the view update is posted to the
     * main thread. Nothing changes when no weather row is cached.
     */
    private void loadCacheWeatherData() {
        Sql sql = SqlFactory.find(WeatherVo.class);
        final WeatherVo vo = (WeatherVo) dbExecutor.executeQueryGetFirstEntry(sql);
        if (vo != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initWeatherData(vo);
                    LogUtil.d("test", "loadCacheWeatherData:" + vo.toString());
                }
            });
        }
    }

    /**
     * Appends the cached news rows (type "1") to the current list without clearing it first, then
     * pushes the combined list to the adapter.
     */
    private void loadCacheShortNewsData() {

        Sql sql = SqlFactory.find(CacheVo.class).where("type", "=", "1");
        List<CacheVo> cacheVos = dbExecutor.executeQuery(sql);
        advertTotalList.addAll(cacheVos);
        lockViewPagerAdatper.setAdvList(advertTotalList);
        lockViewPagerAdatper.notifyDataSetChanged();
    }

    @Override
    public void initWeather(WeatherVo weatherModel) {
        initWeatherData(weatherModel);
    }

    /**
     * Shared by the cached and network paths. The air-quality line changes only when pm25 is
     * non-empty: "75" is parsed to 75 and PM25Util.getPm turns it into the label. An empty value
     * leaves the previous text.
     */
    private void initWeatherData(WeatherVo weatherModel) {
        city_textview.setText(weatherModel.getCity());
        weather_textview.setText(weatherModel.getWeather());
        avg_temp_textview.setText(weatherModel.getTemperature());
        int pm = 0;
        if (!weatherModel.getPm25().equals("")) {
            pm = Integer.parseInt(weatherModel.getPm25());
            aq_textview.setText("空气质量:" + PM25Util.getPm(pm));
        }
    }

    @Override
    public void onGrabbed(View v, int handle) {

    }

    @Override
    public void onReleased(View v, int handle) {
        // Plays the pad's ping cue each time the handle is released.
        mGlowPadView.ping();
    }

    /**
     * Posts the points action for the user, with type carrying the trigger's code: 101 unlock, 102
     * shop, 103 internet. isFinished is false while the request is in flight, so onTrigger won't
     * start a second one, and both outcomes stamp endtime for the rate check.
     */
    private void scoreOptionRequest(int type) {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(this).id);
        params.put("type", type);
        params.put("tk", ProfileUtil.getTokenData(this).token_code);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(API.SERVER_IP + API.SCORE_OPTION_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                isFinished = false;
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                endtime = System.currentTimeMillis();
                isFinished = true;
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                isFinished = true;
                endtime = System.currentTimeMillis();
                try {
                    NewAdvertDetailActivity.OptionVo optionVo = (NewAdvertDetailActivity.OptionVo) JsonUtil.jsonToBean(
                            response, NewAdvertDetailActivity.OptionVo.class);
                    if (optionVo.success) {

                    }
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public void onTrigger(View v, int target) {
        // Maps the reached target to its drawable id, which picks the action.
        final int resId = mGlowPadView.getResourceIdForTarget(target);
        switch (resId) {
        case R.drawable.ic_item_unlock:
            starttime = System.currentTimeMillis();
            // Passes when no score request has ended yet (endtime 0), or when at least lockTime ms
            // separate now from the last end. With endtime 5000, a trigger at 5600 gives a gap of
            // 600 < 1000 and shows the toast; at 6200 the gap is 1200 and it passes. && binds
            // before ||, so endtime == 0 passes on its own.
            if ((endtime > 0) && Math.abs(endtime - starttime) >= lockTime || (endtime == 0)) {
                // Logged-in users see the "+10" animation, whose end finishes the activity (type
                // 101). The score request is skipped while one is still pending.
                if (Constant.isLogin(mContext)) {
                    animation_textview.setText("+10");
                    initAnimation(101);
                    if (isFinished) {
                        scoreOptionRequest(101);
                    }

                } else {
                    // Guests are told to sign in, and the lock screen closes at once.
                    ToastUtil.getInstance(this).showToast("请登录乐屏 注册会员才可得积分");
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    finish();
                }
                // Counts a view for the page shown at unlock. Only the stored row changes:
                // view_times 3 becomes 4 in the database, which raises the row in the view_times
                // ordering of later rebuilds, while the in-memory entry keeps 3.
                if (currentIndex < advertTotalList.size()) {
                    Sql updateAdvSql = SqlFactory.update(CacheVo.class, new String[] { "view_times" },
                            new Object[] { (advertTotalList.get(currentIndex).view_times + 1) }).where(
                            "id", "=", advertTotalList.get(currentIndex).id);
                    boolean advB = dbExecutor.execute(updateAdvSql);
                    LogUtil.d("test", "update data times:" + advertTotalList.get(currentIndex).view_times);
                    LogUtil.d("test", "update data type:" + advertTotalList.get(currentIndex).type);
                    LogUtil.d("test", "update data id:" + advertTotalList.get(currentIndex).id);
                    LogUtil.d("test", "update sql:" + advB);
                }
            } else {
                ToastUtil.getInstance(this).showToast("亲，解锁频率太快了哦");
            }

            break;
        case R.drawable.ic_item_internet:
            // The internet target needs a connection; without one it only shows a toast.
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                starttime = System.currentTimeMillis();
                if ((endtime > 0) && Math.abs(endtime - starttime) >= lockTime || endtime == 0) {
                    // Logged-in users get the animation, whose end (type 103) opens the page's
                    // link.
                    if (Constant.isLogin(mContext)) {
                        animation_textview.setText("+10");
                        initAnimation(103);
                        if (isFinished) {
                            scoreOptionRequest(103);
                        }
                    } else {
                        // Guests open the page's link at once, or a default site when the entry
                        // has no website. Nothing opens when the list is empty.
                        if (currentIndex < advertTotalList.size()) {
                            LogUtil.d("test", "currentIndex:" + currentIndex);

                            CacheVo advCacheVo = advertTotalList.get(currentIndex);
                            if (advCacheVo.website == null || "".equals(advCacheVo.website.trim())) {
                                Intent intent = new Intent(this, WebActivity.class);
                                intent.putExtra("title", "");
                                intent.putExtra("url", "http://www.fmlock.example");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(this, WebActivity.class);
                                intent.putExtra("title", advCacheVo.title);
                                intent.putExtra("url", advCacheVo.website);
                                startActivity(intent);
                            }

                        }

                    }
                    // Same stored view_times increment as for unlock.
                    if (currentIndex < advertTotalList.size()) {
                        Sql updateAdvSql = SqlFactory.update(CacheVo.class, new String[] { "view_times" },
                                new Object[] { (advertTotalList.get(currentIndex).view_times + 1) }).where(
                                "id", "=", advertTotalList.get(currentIndex).id);
                        boolean advB = dbExecutor.execute(updateAdvSql);
                        LogUtil.d("test", "update data times:" + advertTotalList.get(currentIndex).view_times);
                        LogUtil.d("test", "update data type:" + advertTotalList.get(currentIndex).type);
                        LogUtil.d("test", "update data id:" + advertTotalList.get(currentIndex).id);
                        LogUtil.d("test", "update sql:" + advB);
                    }
                } else {
                    ToastUtil.getInstance(this).showToast("亲，解锁频率太快了哦");
                }
            } else {
                ToastUtil.getInstance(this).showToast("网络已断开...");
            }

            break;
        // The shop target leads to SlideMenuActivity. Logged-in users get there after the
        // animation, guests at once, and offline users at once without the rate check.
        case R.drawable.ic_item_shop_xml:
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                starttime = System.currentTimeMillis();
                if ((endtime > 0) && (Math.abs(endtime - starttime) >= lockTime) || endtime == 0) {
                    if (Constant.isLogin(mContext)) {
                        animation_textview.setText("+10");
                        initAnimation(102);
                        if (isFinished) {
                            scoreOptionRequest(102);
                        }
                    } else {
                        Intent intent = new Intent(this, SlideMenuActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        finish();
                    }

                    // Same stored view_times increment as for unlock.
                    if (currentIndex < advertTotalList.size()) {
                        Sql updateAdvSql = SqlFactory.update(CacheVo.class, new String[] { "view_times" },
                                new Object[] { (advertTotalList.get(currentIndex).view_times + 1) }).where(
                                "id", "=", advertTotalList.get(currentIndex).id);
                        boolean advB = dbExecutor.execute(updateAdvSql);
                        LogUtil.d("test", "update data times:" + advertTotalList.get(currentIndex).view_times);
                        LogUtil.d("test", "update data type:" + advertTotalList.get(currentIndex).type);
                        LogUtil.d("test", "update data id:" + advertTotalList.get(currentIndex).id);
                        LogUtil.d("test", "update sql:" + advB);
                    }

                } else {
                    ToastUtil.getInstance(this).showToast("亲，解锁频率太快了哦");
                }
            } else {
                Intent intent = new Intent(this, SlideMenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
            }

            break;
        case R.drawable.ic_item_earn:
            // Opens the lock style dialog, with no rate check and no points.
            showSettingDialog();

            break;
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {

    }

    @Override
    public void onFinishFinalAnimation() {

    }

    /**
     * Uses the system wallpaper as the background behind the pages.
     */
    private void getWallpaperPic() {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        ImageView imageView = (ImageView) findViewById(R.id.bg_imageview);
        imageView.setDrawingCacheEnabled(true);
        imageView.setImageDrawable(wallpaperDrawable);
    }

    /**
     * 生日提醒请求，成功时把生日祝福放到锁屏页首位
     *
     * @param userid
     */
    private void birthReminderRequest(String userid) {
        // The uid comes from the stored user entity rather than the userid argument, and it is
        // sent only when logged in.
        RequestParams params = new RequestParams();
        if (Constant.isLogin(mContext)) {
            params.put("uid", Constant.getUserEntity(mContext).id);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(API.SERVER_IP + "android/ad/birthday", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                try {
                    LogUtil.d("test", "birth response:" + response);
                    // Kept in the field so onPageSelected can read the nickname later.
                    birthReminderVo = (BirthReminderVo) JsonUtil.jsonToBean(response, BirthReminderVo.class);
                    if (birthReminderVo.success) {
                        // The greeting becomes a type "4" entry that lives only in memory in
                        // birthNewsVos, not in the database. initTotalCacheData places it first on
                        // every rebuild, and its date is today's midnight in seconds.
                        CacheVo temp = new CacheVo();
                        temp.title = birthReminderVo.birthday.bless;
                        temp.img_url = birthReminderVo.birthday.birt_image;
                        temp.type = "4";
                        temp.view_times = 1;
                        temp.website = "";
                        temp.date = getTimesmorning(false);
                        // Clearing first means a repeated reply still leaves a single birthday
                        // page.
                        birthNewsVos.clear();
                        birthNewsVos.add(temp);
                        initTotalCacheData();
                        // Jumps to the first page, where the greeting is placed.
                        currentIndex = 0;
                        viewPager.setCurrentItem(currentIndex);

                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Sends an ad-area request with tp 6 plus token and uid, and shows the first ad title in the
     * message line. It also stores seatResponseVo, which onPageSelected reads for pages other than
     * the birthday one.
     */
    private void bannerTextAdvertRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(this).token_code);
        params.put("uid", Constant.getUserEntity(this).id);
        params.put("tp", 6);
        client.post(API.SERVER_IP + API.ADVERT_AREA_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                try {
                    seatResponseVo = (AdvertSeatResponseVo) JsonUtil.jsonToBean(response,
                            AdvertSeatResponseVo.class);
                    if (seatResponseVo.success) {
                        List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
                        if (ad_list.size() > 0) {
                            AdvertSeatVo seatVo = ad_list.get(0);
                            msg_textview.setText(seatVo.ad_title);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches double-screen ads (tp 10) and writes each as a type "10" row, keyed on id and type.
     * An existing row keeps its stored view_times, so its ranking survives refreshes, while new
     * rows start at 1.
     */
    private void doubleScreenAdvertRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tp", 10);
        client.post(API.SERVER_IP + API.ADVERT_AREA_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                try {
                    seatResponseVo = (AdvertSeatResponseVo) JsonUtil.jsonToBean(response,
                            AdvertSeatResponseVo.class);
                    if (seatResponseVo.success) {
                        List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
                        for (int i = 0; i < ad_list.size(); i++) {
                            CacheVo temp = new CacheVo();
                            temp.title = ad_list.get(i).ad_title;
                            temp.img_url = ad_list.get(i).ad_images;
                            temp.type = "10";
                            temp.id = ad_list.get(i).id;
                            temp.view_times = 1;
                            temp.isclick = ad_list.get(i).ad_isskip;
                            temp.website = ad_list.get(i).ad_link;
                            // date holds the current time in milliseconds here; initTotalCacheData
                            // applies its date cutoff only to type "1" rows.
                            temp.date = System.currentTimeMillis();
                            Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id)
                                    .and("type", "=", "10");
                            CacheVo queryCacheVo = (CacheVo) dbExecutor.executeQueryGetFirstEntry(sql);
                            if (queryCacheVo != null) {

                                temp.view_times = queryCacheVo.view_times;
                                Sql updateSql = SqlFactory.update(CacheVo.class, new String[] { "view_times",
                                        "website", "title", "img_url" },
                                        new Object[] { temp.view_times, temp.website, temp.title, temp.img_url })
                                        .where("id", "=", queryCacheVo.id);
                                boolean b = dbExecutor.execute(updateSql);
                                LogUtil.d("test", "更新后的数据:" + b + "----" + queryCacheVo.toString());

                            } else {
                                boolean insert = dbExecutor.insert(temp);
                                LogUtil.d("test", "insert:" + insert);
                            }
                            // Rebuilds after each ad rather than once after the loop, so 3 ads
                            // mean three cache reads.
                            initTotalCacheData();
                        }

                    }
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens to the accelerometer only while resumed, paired with the unregister in onStop.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onStop() {
        // Stops shake paging and returns the pad to idle, so it isn't left mid-drag when the
        // screen comes back.
        mSensorManager.unregisterListener(this);
        mGlowPadView.reset(true);
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {

            // A shake is any axis beyond ROCKPOWER. It advances one page and wraps from the last
            // page to the first: with 4 pages, index 3 goes to 0. With an empty list the index
            // becomes 0.
            if ((Math.abs(values[0]) > ROCKPOWER || Math.abs(values[1]) > ROCKPOWER || Math.abs(values[2]) > ROCKPOWER)) {
                if (currentIndex < advertTotalList.size() - 1) {
                    currentIndex++;
                } else {
                    currentIndex = 0;
                }
                viewPager.setCurrentItem(currentIndex, true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed here, so they don't leave the lock screen; other keys get the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 锁屏新闻接口
     */
    private void lockNewsRequest() {
        // Sends uid and token only when logged in. On success it clears the in-memory list and
        // writes each news item as a type "1" row, keyed on id and type. An existing row keeps its
        // view_times but takes the new link, title, image and date.
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        if (Constant.isLogin(this)) {
            params.put("uid", Constant.getUserEntity(this).id);
            params.put("tk", ProfileUtil.getTokenData(this).token_code);
        }
        client.post(API.SERVER_IP + API.SHORT_NEWS_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                ShortNewsResponseVo responseVo = (ShortNewsResponseVo) JsonUtil.jsonToBean(response,
                        ShortNewsResponseVo.class);
                if (responseVo.success) {
                    // Cleared under the same lock that loadImageOnWifi uses to copy the list.
                    synchronized (advertTotalList) {
                        advertTotalList.clear();
                    }

                    List<ShortNewsVo> tempList = responseVo.news;
                    LogUtil.d("test", "request news size:" + tempList.size());

                    if (tempList.size() > 0) {
                        for (ShortNewsVo newsVo : tempList) {
                            CacheVo temp = new CacheVo();
                            temp.title = newsVo.news_title;
                            // News without a wallpaper image gets an empty img_url, which the
                            // online filter in initTotalCacheData drops.
                            if (newsVo.news_images.news_wallpaper != null) {
                                temp.img_url = newsVo.news_images.news_wallpaper;
                            } else {
                                temp.img_url = "";
                            }
                            temp.type = "1";
                            temp.id = newsVo.news_id;
                            temp.view_times = 1;
                            temp.website = newsVo.news_link;
                            LogUtil.d("test", "news_public:" + newsVo.news_public);
                            temp.date = newsVo.news_public;
                            Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id)
                                    .and("type", "=", "1");
                            CacheVo queryCacheVo = (CacheVo) dbExecutor.executeQueryGetFirstEntry(sql);
                            if (queryCacheVo != null) {

                                temp.view_times = queryCacheVo.view_times;
                                Sql updateSql = SqlFactory.update(CacheVo.class, new String[] { "view_times",
                                        "website", "title", "img_url", "date" },
                                        new Object[] { temp.view_times, temp.website, temp.title,
                                                temp.img_url, temp.date }).where("id", "=", queryCacheVo.id);
                                boolean b = dbExecutor.execute(updateSql);
                                LogUtil.d("test", "更新后的数据:" + b + "----" + queryCacheVo.toString());
                                // Skips the insert for rows that already exist.
                                continue;
                            }
                            boolean insert = dbExecutor.insert(temp);
                            LogUtil.d("test", "insert:" + insert);
                        }
                        // With fresh news the cutoff is today's midnight. With none, or on
                        // failure, it is yesterday's, so older cached news can fill the screen. If
                        // today's midnight is T seconds, the two cutoffs are T and T - 86400.
                        showHisNews = false;
                        initTotalCacheData();

                    } else {
                        showHisNews = true;
                        initTotalCacheData();
                    }
                } else {
                    showHisNews = true;
                    initTotalCacheData();
                }

            }
        });
    }

    @Override
    public void shortNewsDetail(int pos) {
        // Adapter callback for a tapped news page: opens its link with sharing enabled. Nothing
        // happens on an empty list or a null website, and pos must lie within the list.
        if (advertTotalList.size() > 0) {
            CacheVo shortNewsVo = advertTotalList.get(pos);
            if (shortNewsVo.website != null) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("isShare", true);
                intent.putExtra("url", shortNewsVo.website);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches wallpaper ads (tp 1) and writes each as a type "2" row, the same way as the other
     * requests, with date 0 because the wallpaper query has no date filter. The local
     * seatResponseVo shadows the field, so this reply leaves the message line alone.
     */
    private void wallpaperRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        if (Constant.isLogin(mContext)) {
            params.put("tk", ProfileUtil.getTokenData(this).token_code);
            params.put("uid", Constant.getUserEntity(this).id);
        }
        params.put("tp", 1);
        client.post(API.SERVER_IP + API.ADVERT_AREA_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                LogUtil.d("test", "wallpaper rsponse:" + response);
                AdvertSeatResponseVo seatResponseVo = (AdvertSeatResponseVo) JsonUtil.jsonToBean(response,
                        AdvertSeatResponseVo.class);
                if (seatResponseVo.success) {
                    List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
                    for (int i = 0; i < ad_list.size(); i++) {
                        CacheVo temp = new CacheVo();
                        temp.title = ad_list.get(i).ad_title;
                        temp.img_url = ad_list.get(i).ad_images;
                        temp.type = "2";
                        temp.id = ad_list.get(i).id;
                        temp.view_times = 1;
                        temp.isclick = ad_list.get(i).ad_isskip;
                        temp.website = ad_list.get(i).ad_link;
                        temp.date = 0;
                        Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id).and("type", "=", "2");
                        CacheVo queryCacheVo = (CacheVo) dbExecutor.executeQueryGetFirstEntry(sql);
                        if (queryCacheVo != null) {

                            temp.view_times = queryCacheVo.view_times;
                            Sql updateSql = SqlFactory.update(CacheVo.class, new String[] { "view_times", "website",
                                    "title", "img_url" },
                                    new Object[] { temp.view_times, temp.website, temp.title, temp.img_url })
                                    .where("id", "=", queryCacheVo.id);
                            boolean b = dbExecutor.execute(updateSql);
                            LogUtil.d("test", "更新后的数据:" + b + "----" + queryCacheVo.toString());

                        } else {
                            boolean insert = dbExecutor.insert(temp);
                            LogUtil.d("test", "insert:" + insert);
                        }
                    }
                    // A single rebuild after all rows are written.
                    initTotalCacheData();
                }

            }
        });
    }

    /**
     * Fetches the ads withdrawn from area tp 1 and deletes their type "2" rows. Pages are rebuilt
     * only when at least one id was listed.
     */
    private void advertDownRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tp", 1);
        client.post(API.SERVER_IP + API.DOWN_ADV_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                AdvertSeatResponseVo seatResponseVo = (AdvertSeatResponseVo) JsonUtil.jsonToBean(response,
                        AdvertSeatResponseVo.class);
                if (seatResponseVo.success) {
                    List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
                    for (int i = 0; i < ad_list.size(); i++) {

                        Sql delQuery = SqlFactory.delete(CacheVo.class).where("type", "=", "2")
                                .and("id", "=", ad_list.get(i).id);
                        boolean delFlag = dbExecutor.execute(delQuery);
                        LogUtil.d("test", "下架广告移除delFlag:" + delFlag);
                    }
                    if (ad_list.size() > 0) {
                        initTotalCacheData();
                    }
                }
            }
        });
    }

    /**
     * 下掉双屏广告的请求
     */
    private void doubleAdvertDownRequest() {
        // Same as advertDownRequest, but for type "10" rows.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tp", 10);// 双屏广告标记
        client.post(API.SERVER_IP + API.DOWN_ADV_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                LogUtil.d("test", "double down adv rsponse:" + response);
                AdvertSeatResponseVo seatResponseVo = (AdvertSeatResponseVo) JsonUtil.jsonToBean(response,
                        AdvertSeatResponseVo.class);
                if (seatResponseVo.success) {
                    List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
                    for (int i = 0; i < ad_list.size(); i++) {

                        Sql delQuery = SqlFactory.delete(CacheVo.class).where("type", "=", "10")
                                .and("id", "=", ad_list.get(i).id);
                        boolean delFlag = dbExecutor.execute(delQuery);
                        LogUtil.d("test", "下架广告移除delFlag:" + delFlag);
                    }
                    if (ad_list.size() > 0) {
                        initTotalCacheData();
                    }
                }
            }
        });
    }

    /**
     * Runs on the background thread started by initTotalCacheData, and only on Wi-Fi. Pending
     * downloads are cancelled first, and the list is copied under its lock, so the main thread can
     * swap it meanwhile. Each entry with an image is looked up in the downloader cache and fetched
     * at 480x800 when missing.
     */
    private void loadImageOnWifi() {
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETTYPE_WIFI) {
            mImageDownLoader.cancelTasks();
            final List<CacheVo> advertTotalList;
            synchronized (this.advertTotalList) {
                advertTotalList = new ArrayList<CacheVo>(this.advertTotalList);
            }
            for (int i = 0; i < advertTotalList.size(); i++) {
                if (advertTotalList.get(i).img_url != null && !advertTotalList.get(i).img_url.equals("")) {
                    Bitmap bitmap = mImageDownLoader.getBitmapCache(advertTotalList.get(i).img_url);
                    if (bitmap == null) {
                        if (advertTotalList.size() > 0) {
                            mImageDownLoader.downloadImage(advertTotalList.get(i).img_url, 480, 800);
                        }
                    }
                    // Keeps the cached bitmap, or null when a download was just queued, for
                    // recycling in onPause.
                    bitmaps.add(bitmap);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recycles every non-null bitmap gathered so far when the activity pauses.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
                LogUtil.d("test", "bitmap recycle...");
            }
        }
    }

    /**
     * Returns midnight of the current day in seconds since the epoch, or 24 hours earlier when
     * hisNews is true. With midnight at T seconds, false returns T and true returns T - 86400.
     */
    public static long getTimesmorning(boolean hisNews) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        LogUtil.d("test", "current timestamp:" + cal.getTimeInMillis() / 1000);
        LogUtil.d("test", "hisNews:" + hisNews);
        if (hisNews) {
            LogUtil.d("test",
                    "<<<<<<<<<<<<<<查询昨天的新闻...." + (cal.getTimeInMillis() / 1000 - (60 * 60 * 24 - 60 * 60)));
            return cal.getTimeInMillis() / 1000 - (60 * 60 * 24);
        } else {
            return cal.getTimeInMillis() / 1000;
        }
    }

    /**
     * Rebuilds the pages from the cache. News style takes type "1" rows dated at or after
     * getTimesmorning(showHisNews), plus type "10" ads; wallpaper style takes types "2" and "10".
     * Both styles order on view_times. The query and filtering run on the caller's thread, and
     * only the swap into the shared list is posted to the main thread.
     */
    private void initTotalCacheData() {
        Sql querySql;
        if (isNewsLockStyle) {
            querySql = SqlFactory.find(CacheVo.class).where("type", "=", "1")
                    .and("date", ">=", getTimesmorning(showHisNews)).or("type", "=", "10")
                    .orderBy("view_times", false);
        } else {
            querySql = SqlFactory.find(CacheVo.class).where("type", "=", "2").or("type", "=", "10")
                    .orderBy("view_times", false);
        }
        // 先构建新的列表，再在主线程中替换
        final List<CacheVo> advertTotalList = new ArrayList<CacheVo>();
        List<CacheVo> cacheVos = dbExecutor.executeQuery(querySql);
        LogUtil.d("test", "cache size:" + cacheVos.size());
        // Offline, only rows whose image is already in the downloader cache are kept.
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETTYPE_NONE) {
            // 无网络时只保留本地已缓存图片的条目
            advertTotalList.addAll(cacheVos);
            for (int i = 0; i < advertTotalList.size(); i++) {
                LogUtil.d("test", advertTotalList.get(i).type + "[content type]:" + advertTotalList.get(i).type);
                if (advertTotalList.get(i).img_url != null && !"".equals(advertTotalList.get(i).img_url)) {
                    LogUtil.d("test", "pic url:" + advertTotalList.get(i).toString());
                    Bitmap bitmap = mImageDownLoader.getBitmapCache(advertTotalList.get(i).img_url);
                    if (bitmap == null) {
                        // Removal shifts later items left, so i-- makes the next pass recheck this
                        // index. For [A without image, B]: i=0 removes A, i becomes -1 and then 0,
                        // and B is checked.
                        advertTotalList.remove(i);
                        i--;
                    }
                } else {
                    LogUtil.d("test", "remove pic url:" + advertTotalList.get(i).toString());
                    advertTotalList.remove(i);
                    i--;
                }

            }
            // The birthday entry is added after the filter, so offline it shows even when its
            // image isn't cached.
            if (birthNewsVos.size() > 0) {
                advertTotalList.add(0, birthNewsVos.get(0));
            }
            LogUtil.d("test", "read cache   data....size:" + advertTotalList.size());
            if (advertTotalList.size() == 0) {

            }
        } else {
            advertTotalList.addAll(cacheVos);
            // Online, the birthday entry goes in before the filter, so one without an image is
            // dropped like any other entry.
            if (birthNewsVos.size() > 0) {
                advertTotalList.add(0, birthNewsVos.get(0));
            }

            for (int i = 0; i < advertTotalList.size(); i++) {
                LogUtil.d("test", "title:" + advertTotalList.get(i).title);
                LogUtil.d("test", advertTotalList.get(i).type + "[content type]:" + advertTotalList.get(i).type);
                long date = advertTotalList.get(i).date;
                LogUtil.d("test", "[content date]:" + date);
                if (advertTotalList.get(i).img_url == null || "".equals(advertTotalList.get(i).img_url)) {
                    LogUtil.d("test", "remove pic url:" + advertTotalList.get(i).toString());
                    advertTotalList.remove(i);
                    i--;
                }
            }
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Replaces the contents under the lock rather than assigning a new list, so the
                // adapter and loadImageOnWifi keep referring to the same list object.
                synchronized (LockScreenActivity.this.advertTotalList) {
                    LockScreenActivity.this.advertTotalList.clear();
                    LockScreenActivity.this.advertTotalList.addAll(advertTotalList);
                }
                lockViewPagerAdatper.setAdvList(LockScreenActivity.this.advertTotalList);
                lockViewPagerAdatper.notifyDataSetChanged();
                // Image prefetch runs off the main thread after each rebuild.
                new Thread() {
                    @Override
                    public void run() {
                        loadImageOnWifi();
                    }

                }.start();
            }
        });

    }

    /**
     * Holds at most one birthday entry, set by birthReminderRequest and put first on each rebuild.
     */
    List<CacheVo> birthNewsVos = new ArrayList<CacheVo>();

    /**
     * Plays the "+10" label animation: a fade-in and a scale from 0.5 to 1.5 around its centre
     * over 500 ms, while it moves by animation_distance on the y axis over 1000 ms. The set ends
     * with its longest child, so the end action starts after about one second. type picks that
     * action: 101 finishes, 102 opens SlideMenuActivity, and 103 opens the current page's link.
     */
    private void initAnimation(final int type) {
        AnimationSet set = new AnimationSet(true);
        scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        float moveDistance = getResources().getDimension(R.dimen.animation_distance);
        translateAnimation = new TranslateAnimation(0, 0, 0, moveDistance);
        translateAnimation.setDuration(1000);
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        // fillAfter is false, so the label drops its final transform, and onAnimationEnd also
        // hides it.
        set.setFillAfter(false);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

                animation_textview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animation_textview.setVisibility(View.GONE);
                // For 103, a page with a non-blank website opens it and returns, leaving the lock
                // screen underneath.
                if (type == 103) {
                    if (currentIndex < advertTotalList.size()) {
                        CacheVo advCacheVo = advertTotalList.get(currentIndex);
                        if (advCacheVo.website == null || "".equals(advCacheVo.website.trim())) {

                        } else {
                            Intent intent = new Intent(LockScreenActivity.this, WebActivity.class);
                            intent.putExtra("title", advCacheVo.title);
                            intent.putExtra("url", advCacheVo.website);
                            startActivity(intent);
                            return;
                        }

                    }
                    // Reached when the website is null or blank. A blank, non-null website still
                    // starts WebActivity with it and finishes, while a null website leaves the
                    // lock screen open.
                    if (currentIndex < advertTotalList.size()) {
                        FMApplication.getInstance().isRestart = false;
                        CacheVo shortNewsVo = advertTotalList.get(currentIndex);
                        if (shortNewsVo.website != null) {
                            Intent intent = new Intent(LockScreenActivity.this, WebActivity.class);
                            intent.putExtra("title", shortNewsVo.title);
                            intent.putExtra("url", shortNewsVo.website);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                // isRestart is set false on each path that finishes here for another screen, as
                // changeLockStyleCallback also does.
                if (type == 102) {
                    FMApplication.getInstance().isRestart = false;
                    Intent intent = new Intent(LockScreenActivity.this, SlideMenuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    finish();
                }
                if (type == 101) {
                    finish();
                }

            }
        });
        animation_textview.startAnimation(set);
    }

    @Override
    protected void onDestroy() {
        // Interrupts the clock thread, so its sleep throws and the loop ends. Then queued time
        // messages are dropped, so none reaches the views after destruction.
        if (timeThread != null) {
            timeThread.interrupt();
        }
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void showSettingDialog() {
        final LockSettingDialog lockSettingDialog = LockSettingDialog.createDialog(mContext,
                changeLockStyleCallback);
        // initViews runs before show. The pad is reset so it doesn't stay on the earn target
        // behind the dialog.
        lockSettingDialog.initViews();
        lockSettingDialog.show();
        mGlowPadView.reset(true);
    }

    /**
     * Each click acts only when the style actually changes. It recycles the gathered bitmaps,
     * saves the new style, and restarts this activity, so onCreate re-reads the style and queries
     * the matching row type.
     */
    LockSettingDialog.ChangeLockStyleCallback changeLockStyleCallback = new LockSettingDialog.ChangeLockStyleCallback() {

        @Override
        public void setWallpaperLockStyleClick(View v) {
            if (ProfileUtil.getLockStyle(mContext)) {
                for (Bitmap bitmap : bitmaps) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        LogUtil.d("test", "bitmap recycle...");
                    }
                }
                ToastUtil.getInstance(mContext).showToast("壁纸锁屏设置成功");
                ProfileUtil.setLockStyle(mContext, false);
                LogUtil.d("test", "flag:" + ProfileUtil.getLockStyle(mContext));
                FMApplication.getInstance().isRestart = false;
                finish();
                // The exit transition is applied right after finish, then a fresh instance starts.
                overridePendingTransition(0, R.anim.scale_exit);
                startActivity(new Intent(mContext, LockScreenActivity.class));
            }

        }

        @Override
        public void setNewsLockStyleClick(View v) {
            if (!ProfileUtil.getLockStyle(mContext)) {
                for (Bitmap bitmap : bitmaps) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        LogUtil.d("test", "bitmap recycle...");
                    }
                }
                ToastUtil.getInstance(mContext).showToast("新闻锁屏设置成功");
                ProfileUtil.setLockStyle(mContext, true);
                LogUtil.d("test", "flag:" + ProfileUtil.getLockStyle(mContext));
                FMApplication.getInstance().isRestart = false;
                finish();
                overridePendingTransition(0, R.anim.scale_exit);
                startActivity(new Intent(mContext, LockScreenActivity.class));
            }
        }
    };

    /**
     * Plays the weather panel's exit animation and sets the panel to GONE when it ends, so it
     * takes no space afterwards.
     */
    private void dismissWeatherView() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_weahter_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                weahterView.setVisibility(View.GONE);
            }
        });
        weahterView.startAnimation(animation);
    }
}
