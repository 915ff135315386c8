/*
 * Shows a paged list of bonuses in two categories, cat_id 2 labelled cash and cat_id 1 labelled
 * points, lets the user switch between them, and opens or receives a bonus when a row is tapped.
 * List pages come from api/bonus/list through the field client and are merged into
 * envelopResponses, the list the adapter shows. page, isLoadMore and cat_id are shared state that
 * each caller sets before bonusListRequest reads them. initBonusMode, run from onResume,
 * onNewIntent and sendInitRequest, highlights the current tab, reloads every row paged in so far
 * and asks bonusCountRequest how many bonuses of the other category are unreceived, to show a tip.
 * Tapping an unopened bonus shows an NDialogBonusDetail whose callback calls
 * getReceiveBonusRequest, which refreshes the list and opens BonusDetailsActivity on success.
 */
package com.android.fm.lock.activity.bonus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.UploadApproveActivity;
import com.android.fm.lock.adapter.BonusAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BonusResponse;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.GetBonusResponse;
import com.android.fm.lock.widgets.NDialog;
import com.android.fm.lock.widgets.NDialogBonusDetail;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.Header;

public class BonusActivity extends NewBaseActivity implements NDialog.NCustomDialogListener {

    TextView title_cash_textview, title_integral_textview, bonus_receive_count_textview;

    /**
     * Rows shown by the list. They are cleared by each fresh load (isLoadMore false) and appended
     * to when a further page arrives. Entry i sits at list position i + 1.
     */
    List<BonusResponseVo> envelopResponses = new ArrayList<BonusResponseVo>();
    TextView txt_bonus_situation, txt_bonus_number;

    DropDownListView listview;

    BonusAdapter adapter;

    /**
     * Carries only the list-page requests, with the 50000 ms connect timeout set in onCreate; the
     * unreceived count goes through httpClient instead.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    NDialog approvalDialog;
    /**
     * When false, the next successful list response replaces envelopResponses; when true, it is
     * appended. Only the footer tap sets it to true.
     */
    boolean isLoadMore = true;
    /**
     * 1-based number of the last page asked for. The query sends it, and the footer check compares
     * the total page count with it.
     */
    int page = 1;
    int pageSize = 10;

    /**
     * Current category, 2 or 1. It is read from the "mode" extra and switched by the two title
     * tabs and by hiddenTextview.
     */
    int cat_id = 2;
    NDialogBonusDetail nDialogBonusDetail;
    PopupWindow nDialogBonusType;
    int balance;

    /**
     * List position of the last tapped row, header offset included, and -1 until a row is tapped.
     * A value above 0 makes the next successful list load scroll back to it, so reloads that
     * should start at the top set it to 0.
     */
    int clickPosition = -1;
    /**
     * Handed to each open dialog. It reads the dialog's own vo field, so it relies on
     * nDialogBonusDetail still holding the dialog that showOpenBonusDialog showed.
     */
    NDialogBonusDetail.OpenBonusCallback bonusCallback = new NDialogBonusDetail.OpenBonusCallback() {

        @Override
        public void openBonusClick(int position) {
            getReceiveBonusRequest(nDialogBonusDetail.vo, position);
        }
    };

    /**
     * The "mode" extra picks the starting category and defaults to 2. initViews runs here, before
     * any list or count request, because the response handlers write to the views it looks up.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        connectionManager = ConnectionManager.getInstance(BonusActivity.this);
        client.setConnectTimeout(50000);

        cat_id = getIntent().getIntExtra("mode", 2);

        initBarViews();
        initViews();

        getWebOpen();

    }

    /**
     * Shows the progress dialog and reloads the current category through initBonusMode, keeping
     * the last tapped position.
     */
    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        this.showProgressDialog(true);
        initBonusMode(clickPosition);
    }

    /**
     * Reads the launching intent; when it carries a data URI, its scheme, action and data string
     * are written to the log.
     */
    private void getWebOpen() {

        Intent intent = getIntent();
        if (intent != null) {
            String tSchema = intent.getScheme();
            String tAction = intent.getAction();
            String tDataString = intent.getDataString();
            intent.getType();
            Uri myURI = intent.getData();
            if (myURI != null) {
                LogUtil.e("test", tSchema);
                LogUtil.e("test", tAction);
                LogUtil.e("test", tDataString);

                myURI.getQueryParameter("id");
            }
        }

    }

    /**
     * Takes a View so it can serve as a click handler. A logged-in user goes to BonusSendActivity
     * with isBonus true. Otherwise a toast is shown and SignInActivity opens with this class's
     * name as the returnActivity extra.
     */
    public void sendBonusClick(View view) {

        if (Constant.isLogin(mActivity)) {
            Intent intent = new Intent(mActivity, BonusSendActivity.class);
            intent.putExtra("isBonus", true);
            startActivity(intent);
        } else {
            ToastUtil.getInstance(mActivity).showToast("请先登录...");
            Intent intent = new Intent(mActivity, SignInActivity.class);
            intent.putExtra("returnActivity", BonusActivity.class.getName());
            startActivity(intent);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();

        title_cash_textview = (TextView) findViewById(R.id.title_cash_textview);
        title_integral_textview = (TextView) findViewById(R.id.title_integral_textview);
        empty_view = findViewById(R.id.empty_view);

        bonus_receive_count_textview = (TextView) findViewById(R.id.bonus_receive_count_textview);

        // Cash tab: selects category 2 and counts the unreceived bonuses of category 1. page and
        // isLoadMore are reset before bonusListRequest, because the query reads page and the
        // response handler reads isLoadMore to decide whether to clear the rows. clickPosition 0
        // keeps the reload from scrolling.
        title_cash_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                title_cash_textview.setTextColor(getResources().getColor(R.color.actionbar_bg));
                title_cash_textview.setBackgroundResource(R.drawable.ellipse_rec_left_fill_btn);
                title_integral_textview.setTextColor(getResources().getColor(R.color.white));
                title_integral_textview.setBackgroundResource(R.drawable.ellipse_rec_right_btn);

                cat_id = 2;
                bonusCountRequest(1);
                page = 1;
                isLoadMore = false;
                clickPosition = 0;
                showProgressDialog(true);
                bonusListRequest(true, 0);
            }
        });

        // Points tab: the same steps as the cash tab, with category 1 shown and category 2
        // counted.
        title_integral_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                title_integral_textview.setTextColor(getResources().getColor(R.color.actionbar_bg));
                title_integral_textview.setBackgroundResource(R.drawable.ellipse_rec_right_fill_btn);
                title_cash_textview.setTextColor(getResources().getColor(R.color.white));
                title_cash_textview.setBackgroundResource(R.drawable.ellipse_rec_left_btn);
                showProgressDialog(true);
                clickPosition = 0;
                cat_id = 1;
                bonusCountRequest(2);
                page = 1;
                isLoadMore = false;
                bonusListRequest(true, 0);
            }
        });

        // The list keeps the adapter built last, which receives envelopResponses through setList
        // on each successful list response.
        adapter = new BonusAdapter(BonusActivity.this);
        adapter.setList(envelopResponses);
        adapter = new BonusAdapter(mActivity);

        listview = (DropDownListView) findViewById(R.id.listview);
        // Doubles the platform's default fling friction so the list stops sooner.
        listview.setFriction(ViewConfiguration.getScrollFriction() * 2);

        listview.setShowFooterWhenNoMore(true);

        // Pull to refresh: asks for page 1 again and replaces the rows.
        listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                page = 1;
                isLoadMore = false;
                bonusListRequest(true, 0);

            }
        });

        // Footer tap: asks for the next page and appends it. If the request fails, onFailure steps
        // page back by one, so a retry asks for the same page.
        listview.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLoadMore = true;
                page++;
                bonusListRequest(false, 0);
            }
        });

        listview.setAdapter(adapter);

        txt_bonus_situation = (TextView) findViewById(R.id.txt_bonus_situation);

        txt_bonus_number = (TextView) findViewById(R.id.txt_bonus_number);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                clickPosition = pos;
                LogUtil.e("test", "click clickPosition:" + clickPosition);
                // Positions are one ahead of envelopResponses, so pos 1 reads entry 0.
                // clickPosition keeps the raw position because setSelection uses the same
                // numbering.
                final BonusResponseVo vo = envelopResponses.get(pos - 1);
                if (Constant.isLogin(mActivity)) {

                    // Collects the image path of each ad on the bonus for the details screen.
                    String[] imgs = new String[vo.ad.size()];
                    for (int i = 0; i < imgs.length; i++) {
                        LogUtil.e("test", vo.ad.get(i).attach.toString());
                        imgs[i] = vo.ad.get(i).attach.path;
                    }
                    // A bonus already received, or with status "-2" or "-1", opens
                    // BonusDetailsActivity with the bonus, its images and the tapped position. Any
                    // other status shows the open dialog, from which the bonus can be received.
                    if (vo.is_received == 1) {
                        Intent intent = new Intent(mContext, BonusDetailsActivity.class);
                        intent.putExtra("data", vo);
                        intent.putExtra("imgs", imgs);
                        intent.putExtra("position", pos);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    } else if (vo.status.equals("-2")) {
                        Intent intent = new Intent(mContext, BonusDetailsActivity.class);
                        intent.putExtra("data", vo);
                        intent.putExtra("imgs", imgs);
                        intent.putExtra("position", pos);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    } else if (vo.status.equals("-1")) {
                        Intent intent = new Intent(mContext, BonusDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("data", vo);
                        intent.putExtra("imgs", imgs);
                        intent.putExtra("position", pos);
                        mContext.startActivity(intent);
                    } else {
                        showOpenBonusDialog(vo);
                    }

                } else {
                    ToastUtil.getInstance(mActivity).showToast("请先登录...");
                    Intent intent = new Intent(BonusActivity.this, SignInActivity.class);
                    intent.putExtra("returnActivity", BonusActivity.class.getName());
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Records clickPosition so the reload's response scrolls back to it, restyles the tabs for
     * cat_id and reloads the rows already paged in. A cat_id other than 1 or 2 skips the reload,
     * and the count is then asked for category 2.
     */
    private void initBonusMode(int clickPosition) {
        this.clickPosition = clickPosition;

        if (cat_id == 2) {
            title_cash_textview.setTextColor(getResources().getColor(R.color.actionbar_bg));
            title_cash_textview.setBackgroundResource(R.drawable.ellipse_rec_left_fill_btn);
            title_integral_textview.setTextColor(getResources().getColor(R.color.white));
            title_integral_textview.setBackgroundResource(R.drawable.ellipse_rec_right_btn);
            cat_id = 2;
            // This reloads everything already paged in as one first page, so the list keeps its
            // length and scroll target when the screen returns. For example, after loading page 3
            // with pageSize 10, it asks for page 1 with a pagesize of 30. The page number is then
            // set back, so later "load more" taps go on from page 4 at the normal pageSize.
            int tempPageSize = pageSize * page;
            page = 1;
            LogUtil.e("test", "onresume pagesize:" + pageSize);
            isLoadMore = false;
            showProgressDialog(true);
            bonusListRequest(true, tempPageSize);
            // The response handler runs after this method returns, so its footer check compares
            // against this restored page, not the page 1 that went into the query.
            page = tempPageSize / pageSize;
        } else if (cat_id == 1) {
            title_integral_textview.setTextColor(getResources().getColor(R.color.actionbar_bg));
            title_integral_textview.setBackgroundResource(R.drawable.ellipse_rec_right_fill_btn);
            title_cash_textview.setTextColor(getResources().getColor(R.color.white));
            title_cash_textview.setBackgroundResource(R.drawable.ellipse_rec_left_btn);
            showProgressDialog(true);
            cat_id = 1;
            int tempPageSize = pageSize * page;
            page = 1;
            LogUtil.e("test", "onresume pagesize:" + pageSize);

            isLoadMore = false;
            bonusListRequest(true, tempPageSize);
            page = tempPageSize / pageSize;
        }

        // count the unreceived bonuses of the other category
        bonusCountRequest(cat_id == 2 ? 1 : 2);
    }

    /**
     * Builds the query by hand from cat_id, page and pagesize, sorted by status descending.
     * pagesize is tempPageSize when above 0 and pageSize otherwise, and uid is added for a
     * logged-in user. isDropDown matters only on failure, where it keeps page from being stepped
     * back.
     */
    private void bonusListRequest(final boolean isDropDown, int tempPageSize) {

        StringBuffer paramSb = new StringBuffer();
        paramSb.append("/?cat_id=" + cat_id);
        paramSb.append("&page=" + page);
        paramSb.append("&pagesize=" + (tempPageSize <= 0 ? pageSize : tempPageSize));
        paramSb.append("&orderby=status");
        paramSb.append("&sortby=desc");
        if (Constant.isLogin(mActivity)) {
            paramSb.append("&uid=" + Constant.getUserEntity(BonusActivity.this).id);
        }

        client.get(mContext, API.BONUS_SERVER_IP + "api/bonus/list" + paramSb.toString(), null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {

                LogUtil.e("test", "bonus list" + response.toString());
                listview.setVisibility(View.VISIBLE);

                BonusResponse bonusResponse = (BonusResponse) JsonUtil.jsonToBean(response, BonusResponse.class);

                showProgressDialog(false);
                if (bonusResponse.success) {

                    if (bonusResponse.data.size() == 0) {
                        listview.setOnBottomStyle(false);
                    }

                    // The footer offers more only while the total page count, allcount divided by
                    // pageSize and rounded up, exceeds page. With allcount 25 and pageSize 10
                    // there are 3 pages, so page 2 offers more and page 3 does not. With allcount
                    // 20 the limit is 2 pages.
                    if (bonusResponse.allcount % pageSize != 0) {
                        if (bonusResponse.allcount / pageSize + 1 > page) {
                            listview.setOnBottomStyle(true);
                        } else {
                            listview.setOnBottomStyle(false);
                        }
                    } else {
                        if (bonusResponse.allcount / pageSize > page) {
                            listview.setOnBottomStyle(true);
                        } else {
                            listview.setOnBottomStyle(false);
                        }
                    }
                    List<BonusResponseVo> list = bonusResponse.data;

                    // Fresh loads replace the rows; footer loads append to them.
                    if (!isLoadMore) {
                        envelopResponses.clear();
                    }

                    envelopResponses.addAll(list);
                    adapter.setList(envelopResponses);

                    adapter.notifyDataSetChanged();

                }
                // The empty view follows the response's allcount whether or not success was set.
                if (bonusResponse.allcount == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }
                // Both loading indicators are closed, whichever gesture started the request.
                listview.onBottomComplete();
                listview.onDropDownComplete();

                // Scrolls back to the last tapped row after a reload; 0 or -1 leaves the list
                // where it is.
                if (clickPosition > 0) {
                    listview.setSelection(clickPosition);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                showProgressDialog(false);
                LogUtil.e("test", "server error message " + arg2);
                // Only a failed footer load undoes its page++, and page never drops below 1 here.
                if (!isDropDown && page > 1) {
                    page--;
                }
                listview.onBottomComplete();
                listview.onDropDownComplete();
                ToastUtil.getInstance(mActivity).showToast("网络异常，请检查网络后重试");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Response shape with a success flag, a total count and a list of BoundsLogsVo entries.
     */
    public class BonusLogsResponse implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean success;
        public int allcount;
        public List<BoundsLogsVo> data = new ArrayList<BoundsLogsVo>();
    }

    /**
     * Response shape with a message, a success flag and a single bonus.
     */
    public class BonusDetailResponse implements Serializable {

        private static final long serialVersionUID = 1L;
        public String message;
        public Boolean success;
        public BonusResponseVo data = new BonusResponseVo();
    }

    /**
     * Asks api/bonus/receive to give the bonus with vo's id to the user. It sends the stored
     * token, the user id and k, which is the current time in milliseconds plus a fixed suffix,
     * passed through Rsa.encryptByPublic and URL-encoded. The result is written into
     * nDialogBonusDetail, so this needs the dialog from showOpenBonusDialog, which is reached only
     * from the logged-in branch of the row click.
     */
    private void getReceiveBonusRequest(final BonusResponseVo vo, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", ProfileUtil.getTokenData(BonusActivity.this).token_code);
        params.put("uid", Constant.getUserEntity(this).id);
        params.put("id", vo.getId());

        try {
            String k = System.currentTimeMillis() + "@huako";
            k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
            params.put("k", k);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringCallback callback = new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1) {
                showProgressDialog(false);
                nDialogBonusDetail.txt_merchant_bonus_total.setText("网络异常，请检查网络后重试");
                nDialogBonusDetail.showViews();
            }

            @Override
            public void onResponse(String response) {
                showProgressDialog(false);

                LogUtil.e("test", "open bonus =" + response.toString());

                GetBonusResponse responseVo = (GetBonusResponse) JsonUtil.jsonToBean(response, GetBonusResponse.class);

                // On success the list reloads from page 1 so the row shows its new state, the
                // amount goes into the dialog, and BonusDetailsActivity opens with the bonus as it
                // was in the list. Category 1 amounts lose their fraction, so 12.7 shows as 12,
                // while a cash 1.5 stays 1.5.
                if (responseVo.success) {
                    page = 1;
                    isLoadMore = false;
                    bonusListRequest(true, 0);
                    float total = responseVo.data.amount;
                    if (responseVo.data.cat_id == 1) {
                        nDialogBonusDetail.txt_merchant_bonus_total.setText("抢到" + ((int) total) + " 积分");
                    } else {
                        nDialogBonusDetail.txt_merchant_bonus_total.setText("抢到" + total + " 现金");
                    }

                    Intent intent = new Intent(mContext, BonusDetailsActivity.class);
                    intent.putExtra("data", vo);
                    intent.putExtra("position", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    nDialogBonusDetail.dismiss();
                } else {
                    // The server's message replaces the amount text, and the dialog stays open.
                    nDialogBonusDetail.txt_merchant_bonus_total.setText(responseVo.message);
                }
                nDialogBonusDetail.showViews();

            }
        };
        OkHttpUtils.get().url(API.BONUS_SERVER_IP + "api/bonus/receive").params(params).build().execute(callback);

    }

    @Override
    public void OnNSubmitClick() {
        startActivity(new Intent(mContext, UploadApproveActivity.class));
    }

    /**
     * Builds a new dialog for each tap and stores it in nDialogBonusDetail, which the receive
     * request later writes to. vo is set on the dialog before it shows, because bonusCallback
     * passes that field to getReceiveBonusRequest.
     */
    private void showOpenBonusDialog(BonusResponseVo vo) {

        nDialogBonusDetail = NDialogBonusDetail.createDialog(mContext);
        nDialogBonusDetail.mActivity = mActivity;
        nDialogBonusDetail.initViews();
        nDialogBonusDetail.setBonusCallback(bonusCallback);

        nDialogBonusDetail.vo = vo;

        String[] imgs = new String[vo.ad.size()];
        for (int i = 0; i < imgs.length; i++) {
            LogUtil.e("test", vo.ad.get(i).attach.toString());
            imgs[i] = vo.ad.get(i).attach.path;

            // url is overwritten on each pass, so the dialog keeps the url of the last ad. With no
            // ads, url is not set and advImgs is empty.
            nDialogBonusDetail.url = vo.ad.get(i).url;
        }

        nDialogBonusDetail.advImgs = imgs;
        ImageLoader.getInstance().displayImage(vo.headimage, nDialogBonusDetail.logo_circleview, Utils.getNormalDisplayImageOptions());
        nDialogBonusDetail.txt_merchant_name.setText(vo.nickname);
        nDialogBonusDetail.show();
    }

    /**
     * Each return to the screen reloads the rows paged in so far and scrolls to the last tapped
     * row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBonusMode(clickPosition);
    }

    /**
     * setIntent makes getIntent return this intent. The "mode" extra resets cat_id with a default
     * of 2, and a "position" extra replaces clickPosition only when present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        cat_id = getIntent().getIntExtra("mode", 2);
        clickPosition = getIntent().getIntExtra("position", clickPosition);
        LogUtil.e("test", "onNewIntent------" + clickPosition);
        initBonusMode(clickPosition);
    }

    /**
     * After the default back handling, SlideMenuActivity opens and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(mContext, SlideMenuActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Finds the title bar. If the layout has one, its left button opens SlideMenuActivity and
     * finishes this activity.
     */
    @Override
    protected void initBarViews() {
        super.initBarViews();
        bar_view = findViewById(R.id.rl_title);
        if (bar_view != null) {
            iv_icon = (Button) bar_view.findViewById(R.id.iv_icon);

            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, SlideMenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            iv_more = (Button) bar_view.findViewById(R.id.iv_more);
            title_textview = (TextView) bar_view.findViewById(R.id.title_textview);
        }
    }

    /**
     * The parameter cat_id hides the field, so the count is for the category passed in, not the
     * one shown. A logged-in user adds uid and unreceived to the query. A count of 0 or less hides
     * the tip; a positive count shows it, worded by category (2 cash, 1 points), and plays the
     * enter animation. A response that fails to parse, or a failed request, leaves the tip as it
     * was.
     */
    private void bonusCountRequest(final int cat_id) {

        RequestParams params = new RequestParams();
        params.put("sortby", "desc");
        params.put("statistics", "1");
        params.put("status", "1");
        params.put("cat_id", cat_id);
        if (Constant.isLogin(mActivity)) {
            params.put("uid", Constant.getUserEntity(mActivity).id);
            params.put("unreceived", 1);
        }

        httpClient.get(mActivity, API.BONUS_SERVER_IP + "api/bonus/list", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                LogUtil.e("test", "----bonus list" + response.toString());
                try {
                    BonusResponse bonusResponse = (BonusResponse) JsonUtil.jsonToBean(response, BonusResponse.class);
                    if (bonusResponse.allcount <= 0) {
                        bonus_receive_count_textview.setVisibility(View.GONE);
                    } else {
                        bonus_receive_count_textview.setVisibility(View.VISIBLE);
                        bonus_receive_count_textview.setText("您还有" + bonusResponse.allcount + "个" + ((cat_id == 2) ? "现金" : "积分") + "红包未领取");
                        startTipAnimation();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }
        });
    }

    /**
     * Plays the scale_enter animation on the tip; its listener does nothing, so the tip stays
     * visible afterwards.
     */
    private void startTipAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        bonus_receive_count_textview.startAnimation(animation);
    }

    /**
     * Switches to the other category from its tip: cat_id flips between 2 and 1, the list reloads
     * at the top, and the tip plays its exit. initBonusMode keeps the current page count, so after
     * three pages of one category the other is fetched as one page of 30.
     */
    public void hiddenTextview(View v) {
        if (cat_id == 2) {
            cat_id = 1;
        } else {
            cat_id = 2;
        }
        initBonusMode(0);
        endTipAnimation();
    }

    /**
     * The tip is hidden only when the exit animation ends, so it stays on screen while the
     * animation plays.
     */
    private void endTipAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                bonus_receive_count_textview.setVisibility(View.GONE);
            }
        });
        bonus_receive_count_textview.startAnimation(animation);
    }

}
