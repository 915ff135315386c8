/*
 * Builds the order confirmation screen for one product passed in the intent: it shows the price,
 * lets the user change the quantity and choose between express delivery and on-site pickup, then
 * sends the exchange request. The mode in isExpress, the quantity in i and the chosen address are
 * shared state read by submitOrderClick and orderPaymentRequest. onResume calls addressListRequest
 * each time the screen resumes, so addresses arrive after onCreate and again after returning from
 * the address book or the add screen. Each reply passes through initAddressData, which picks and
 * shows an address. A successful exchange opens NewOrderSubmitSuccessActivity with a status for
 * the mode and finishes this screen.
 */
package com.android.fm.lock.activity.account.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.account.address.AddressBookActivity;
import com.android.fm.lock.activity.account.address.AddressBookAddActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.AddressResponseVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.widgets.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewOrderSubmitActivity extends NewBaseActivity implements View.OnClickListener {

    String orderno;

    /**
     * Shown only as "x " followed by this text; the quantity actually sent is i, not this value.
     */
    String order_count;

    /**
     * Must hold an integer string, because onClick multiplies Integer.parseInt of it by i to get
     * the score total.
     */
    String order_price;

    String order_cash;

    ProductVo product;

    MarqueeTextView express_type_textview;

    /**
     * true for express delivery, false for on-site pickup. initData may overwrite it from
     * product_change_type, and submitOrderClick requires an address only while it is true.
     */
    boolean isExpress = true;

    Button youjian_btn;
    Button xianchang_btn;
    Button submit_btn;
    TextView txt_express_type;
    View add_address_view;
    View address_view;
    View address_content_view;

    TextView order_price_textview;
    TextView integral_textview;
    TextView product_count_textview;
    TextView product_price_textview;
    ImageView product_imgview;
    TextView order_no_textview;
    TextView product_name_textview;

    TextView business_name_textview;

    TextView name_textview;
    TextView phone_textview;
    TextView address_textview;
    TextView expand_textview;
    TextView business_name_editview;
    /**
     * Address used for delivery; null until initAddressData picks one or a pick returns from the
     * address book.
     */
    AddressVo address = null;
    /**
     * Quantity to order, sent as "count". onClick never lowers it below 1 and never raises it past
     * product_count minus product_purchase.
     */
    int i = 1;
    Button button, button2;
    /**
     * Score total for the current quantity, recomputed on each quantity click.
     */
    int totalScore;
    int totalCode;

    /**
     * Filled only by a successful addressListRequest reply, which replaces its contents; it stays
     * empty until the first reply arrives.
     */
    List<AddressVo> addressList = new ArrayList<AddressVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_order_submit);
        connectionManager = ConnectionManager.getInstance(this);
        // These extras are read once here. If product is null, initData leaves every product view
        // as the layout sets it.
        orderno = getIntent().getStringExtra("orderno");
        order_count = getIntent().getStringExtra("order_count");
        order_price = getIntent().getStringExtra("order_price");
        order_cash = getIntent().getStringExtra("order_cash");
        product = (ProductVo) getIntent().getSerializableExtra("product");
        LogUtil.e("test", "order_price:" + order_price);
        LogUtil.e("test", "order_price:" + order_price);
        initBarViews();
        initViews();
        // initData runs before initAddressData. The list is still empty at this point, so the last
        // call shows the add-address view and clears the name, phone and address texts.
        initData();
        initAddressData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("订单提交");
        youjian_btn = (Button) findViewById(R.id.youjian_btn);
        xianchang_btn = (Button) findViewById(R.id.xianchang_btn);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        address_view = findViewById(R.id.view4);
        address_content_view = findViewById(R.id.view5);
        add_address_view = findViewById(R.id.add_address_view);

        expand_textview = (TextView) findViewById(R.id.expand_textview);
        product_price_textview = (TextView) findViewById(R.id.product_price_textview);
        express_type_textview = (MarqueeTextView) findViewById(R.id.express_type_textview);
        txt_express_type = (TextView) findViewById(R.id.txt_express_type);
        business_name_textview = (TextView) findViewById(R.id.business_name_textview);
        product_imgview = (ImageView) findViewById(R.id.product_imgview);
        order_price_textview = (TextView) findViewById(R.id.order_price_textview);
        product_count_textview = (TextView) findViewById(R.id.product_count_textview);
        integral_textview = (TextView) findViewById(R.id.integral_textview);
        product_name_textview = (TextView) findViewById(R.id.product_name_textview);
        order_no_textview = (TextView) findViewById(R.id.order_no_textview);
        name_textview = (TextView) findViewById(R.id.name_textview);
        phone_textview = (TextView) findViewById(R.id.phone_textview);
        address_textview = (TextView) findViewById(R.id.address_textview);
        business_name_editview = (TextView) findViewById(R.id.business_name_editview);
        button = (Button) findViewById(R.id.reduce_view);
        button2 = (Button) findViewById(R.id.add_view);
    }

    private void initData() {
        // Both quantity buttons are routed to this activity's onClick.
        button.setOnClickListener(this);
        button2.setOnClickListener(this);
        order_no_textview.setText(orderno);
        if (product != null) {
            product_name_textview.setText(product.product_name);
            business_name_textview.setText(product.product_provider.store_name);
            // The pattern groups the integer score in threes with no forced leading zeros.
            DecimalFormat df1 = new DecimalFormat("#,##0");

            // Only one branch is taken: both values positive gives the combined text, otherwise
            // cash alone, otherwise score alone. With neither positive, the three price views keep
            // their layout text. For example, a score of 12000 with no cash shows "12,000 积分" in
            // all three.
            if (0 < product.product_cash && product.product_score > 0) {//积分+现金购买

                product_price_textview.setText(df1.format(product.product_score) + " 积分" + " +"
                        + product.product_cash + " 现金");
                order_price_textview.setText(df1.format(product.product_score) + " 积分" + " +"
                        + product.product_cash + " 现金");
                integral_textview.setText(order_price_textview.getText().toString());
            } else if (0 < product.product_cash) {//现金购买
                product_price_textview.setText(product.product_cash + " 现金");
                order_price_textview.setText(product.product_cash + " 现金");
                integral_textview.setText(order_price_textview.getText().toString());
            } else if (product.product_score > 0) {//积分购买
                product_price_textview.setText(df1.format(product.product_score) + " 积分");
                order_price_textview.setText(df1.format(product.product_score) + " 积分");
                integral_textview.setText(order_price_textview.getText().toString());
            }
            product_count_textview.setText("x " + order_count);
            // This first text is provisional: product_change_type below can still flip isExpress,
            // and the block after it sets the final text.
            if (isExpress) {
                txt_express_type.setText("配送方式：");
                express_type_textview.setText("快递(邮费自理)");
            } else {
                txt_express_type.setText("自取地址：");
                express_type_textview
                        .setText("示例市示例区示例路1号示例大厦101");
            }

            // product_change_type limits the offered modes. {0} gives pickup only and hides the
            // express button; {1} gives express only and hides the pickup button. An empty array
            // hides both buttons and leaves isExpress true, and two or more entries keep both
            // buttons with express selected.
            if (product.product_change_type.length == 1) {
                if (product.product_change_type[0] == 0) {
                    isExpress = false;
                    youjian_btn.setVisibility(View.GONE);
                }
                if (product.product_change_type[0] == 1) {
                    isExpress = true;
                    xianchang_btn.setVisibility(View.GONE);
                }
            } else {
                if (!(product.product_change_type.length > 0)) {
                    youjian_btn.setVisibility(View.GONE);
                    xianchang_btn.setVisibility(View.GONE);
                }
            }

            // Applies the final mode; in express mode initAddressData decides between showing the
            // address content and the add-address view.
            if (isExpress) {
                txt_express_type.setText("配送方式：");
                express_type_textview.setText("快递(邮费自理)");
                address_view.setVisibility(View.VISIBLE);
                initAddressData();
                youjian_btn.setBackgroundResource(R.drawable.rect_red_full);
                xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
            } else {
                txt_express_type.setText("自取地址：");
                express_type_textview
                        .setText("示例市示例区示例路1号示例大厦101");
                address_view.setVisibility(View.GONE);
                add_address_view.setVisibility(View.GONE);
                address_content_view.setVisibility(View.GONE);
                youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
                xianchang_btn.setBackgroundResource(R.drawable.rect_red_full);
            }
            // Universal Image Loader loads the cover into the image view asynchronously.
            ImageLoader.getInstance().displayImage(product.product_content.cover,
                    product_imgview);
        }


    }

    /**
     * Unlike checkNotExpressClick, this leaves address_content_view and add_address_view to
     * initAddressData, which shows the content when the list has entries and the add view
     * otherwise.
     */
    public void checkExpressClick(View view) {
        isExpress = true;
        youjian_btn.setBackgroundResource(R.drawable.rect_red_full);
        // In express mode both buttons get black text; the white text is used only when pickup is
        // selected.
        youjian_btn.setTextColor(getResources().getColor(R.color.black));
        xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
        xianchang_btn.setTextColor(getResources().getColor(R.color.black));
        address_view.setVisibility(View.VISIBLE);
        initAddressData();
        if (isExpress) {
            txt_express_type.setText("配送方式：");
            express_type_textview.setText("快递(邮费自理)");
        } else {
            txt_express_type.setText("自取地址：");
            express_type_textview
                    .setText("示例市示例区示例路1号示例大厦101");
        }
    }

    public void checkNotExpressClick(View view) {
        // The held address stays in its field while hidden, so switching back to express shows it
        // again. In pickup mode orderPaymentRequest sends "-1" instead of it.
        isExpress = false;
        youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
        youjian_btn.setTextColor(getResources().getColor(R.color.black));
        xianchang_btn.setBackgroundResource(R.drawable.rect_red_full);
        xianchang_btn.setTextColor(getResources().getColor(R.color.white));
        address_view.setVisibility(View.GONE);
        address_content_view.setVisibility(View.GONE);
        add_address_view.setVisibility(View.GONE);
        if (isExpress) {
            txt_express_type.setText("配送方式：");
            express_type_textview.setText("快递(邮费自理)");
        } else {
            txt_express_type.setText("自取地址：");
            express_type_textview
                    .setText("示例市示例区示例路1号示例大厦101");
        }
    }

    public void selectOtherAddressClick(View view) {
        // With no saved addresses the user goes straight to the add screen and no result is
        // awaited; the new address appears because onResume fetches the list again on return.
        if (addressList.size() > 0) {
            Intent intent = new Intent(mContext, AddressBookActivity.class);
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(mContext, AddressBookAddActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Picks the displayed address. An address already held (one picked from the address book) is
     * kept; else the first entry with inuse "1" is taken, else the last list entry. An empty list
     * clears it.
     */
    private void initAddressData() {
        // For example, with entries A (inuse "0"), B ("1") and C ("1") and no held address, B is
        // taken. If no entry is marked "1", C is taken by the fallback further down.
        if (addressList.size() > 0) {
            for (AddressVo addressVo : addressList) {
                if (address == null && addressVo.getInuse().equals("1")) {
                    address = addressVo;
                    LogUtil.e("test", "set init address.." + address.toString());
                }
            }
            expand_textview.setText("选择其它地址");
        } else {
            expand_textview.setText("新增收货地址");
        }
        if (addressList.size() > 0) {
            address_content_view.setVisibility(View.VISIBLE);
            add_address_view.setVisibility(View.GONE);
        } else {
            add_address_view.setVisibility(View.VISIBLE);
            address_content_view.setVisibility(View.GONE);
            address = null;
        }
        if (address == null && addressList.size() > 0) {
            address = addressList.get(addressList.size() - 1);
        }
        if (address != null) {
            name_textview.setText(address.getRealname());
            address_textview.setText(address.getAddress());
            phone_textview.setText(address.getCellphone());
        } else {
            name_textview.setText("");
            address_textview.setText("");
            phone_textview.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The chosen address is set and kept by initAddressData; onResume then reloads the list.
        if (requestCode == 101) {
            try {
                // A null returned intent makes this line throw, so the empty catch keeps the
                // current address. An intent without "data" sets address to null, and
                // initAddressData then falls back to its default choice.
                address = (AddressVo) intent.getSerializableExtra("data");
                initAddressData();
            } catch (Exception e) {
            }
        }
    }

    public void submitOrderClick(View v) {
        LogUtil.e("test", "isExpress:" + isExpress);
        // In pickup mode no address is needed, so the request goes out even while address is null.
        if (isExpress && address == null) {
            //未选择地址
            ToastUtil.getInstance(mActivity).showToast("请填写收货地址信息");
            return;
        } else {
            orderPaymentRequest();
        }
    }

    private void orderPaymentRequest() {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
        if (isExpress) {
            // orderPaymentRequest is reached only through submitOrderClick, which has already
            // checked that address is non-null in express mode.
            params.put("deliver", address.getId());
        } else {
            params.put("deliver", "-1");
        }
        // The quantity i goes with the order number, under the name the order request uses.
        params.put("did", orderno);
        params.put("count", i);
        // The dialog shown here is closed first thing in both callbacks, so it also closes when
        // the reply cannot be parsed.
        setTitleMessage("正在提交支付请求...");
        showProgressDialog(true);
        // The exchange goes to BONUS_SERVER_IP, a different base from the SERVER_IP used for the
        // address list.
        httpClient.post(API.BONUS_SERVER_IP + "api/trade/exchange", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                showProgressDialog(false);
                ToastUtil.getInstance(mActivity).showToast("支付失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.d("test", "complete pay:" + response);
                showProgressDialog(false);
                try {
                    PaymentResponseVo responseVo = JsonUtil.jsonToBean(
                            response, PaymentResponseVo.class);
                    if (responseVo.success) {
                        ToastUtil.getInstance(mActivity).showToast("支付成功");
                        Intent intent = new Intent(mContext, NewOrderSubmitSuccessActivity.class);
                        // 0 marks an express order and 1 a pickup order;
                        // NewOrderSubmitSuccessActivity picks its image from this value.
                        intent.putExtra("status", isExpress ? 0 : 1);
                        startActivity(intent);
                        // finish removes this screen, so Back from the success screen does not
                        // come back to the order that was just submitted.
                        finish();
                    } else {
                        ToastUtil.getInstance(mActivity).showToast("支付失败," + responseVo.message);
                    }
                } catch (Exception e) {
                    // A parse failure, or a null bean whose fields are then read, ends up here as
                    // a toast with the exception text.
                    ToastUtil.getInstance(mActivity).showToast("error:" + e.toString());
                }
            }
        });
    }

    /**
     * Holds the two fields read from the exchange reply: success decides the outcome, and message
     * is appended to the failure toast.
     */
    public class PaymentResponseVo {
        public boolean success;
        public String message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce_view:
                if (i > 1) {
                    i--;
                }
                // Worked case: with order_price "1500" and i going from 3 to 2, totalScore becomes
                // 3000, shown as "3,000 积分" for a score-only product.
                totalScore = Integer.parseInt(order_price) * i;
                business_name_editview.setText("" + i);
                DecimalFormat df1 = new DecimalFormat("#,##0");
                // Like initData and add_view, this branch needs a positive score for the
                // "score + cash" form.
                if (0 < product.product_cash && product.product_score > 0) {
                    order_price_textview.setText(df1.format(totalScore) + " 积分" + " +" + (product.product_cash * i) + " 现金");
                } else if (0 < product.product_cash) {
                    // A cash-only total is multiplied by i.
                    order_price_textview.setText((product.product_cash * i) + " 现金");
                } else if (product.product_score > 0) {
                    order_price_textview.setText(df1.format(totalScore) + " 积分");
                }
                integral_textview.setText(order_price_textview.getText().toString());
                break;
            case R.id.add_view:
                // Both counts are parsed from strings. With "10" and "7", i stops at 3; when the
                // difference is 1 or less, i stays at 1.
                if (i < Integer.parseInt(product.product_count) - Integer.parseInt(product.product_purchase)) {
                    i++;
                }
                business_name_editview.setText("" + i);
                totalScore = Integer.parseInt(order_price) * i;
                DecimalFormat df2 = new DecimalFormat("#,##0");
                if (0 < product.product_cash && product.product_score > 0) {
                    order_price_textview.setText(df2.format(totalScore) + " 积分" + " +" + (product.product_cash * i) + " 现金");
                } else if (0 < product.product_cash) {
                    order_price_textview.setText((product.product_cash * i) + " 现金");
                } else if (product.product_score > 0) {
                    order_price_textview.setText(df2.format(totalScore) + " 积分");
                }
                integral_textview.setText(order_price_textview.getText().toString());
                break;
        }
    }

    /**
     * Posts the token as "tk" together with the user id. A reply with code 200 and isSuccess
     * replaces addressList and refreshes the address views.
     */
    private void addressListRequest() {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("uid", Constant.getUserEntity(mActivity).id);
        httpClient.post(API.SERVER_IP + API.DELIVER_LIST_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.getInstance(mActivity).showToast("获取收货地址失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                LogUtil.e("test", "address list response:" + response);
                try {
                    AddressResponseVo responseVo = JsonUtil.jsonToBean(response,
                            AddressResponseVo.class);
                    // Any other code apart from 1001 changes nothing, and the current list stays
                    // as it is.
                    if (responseVo.code == 200 && responseVo.isSuccess()) {
                        addressList.clear();
                        addressList.addAll(responseVo.getDeliver());
                        initAddressData();
                    }
                    if (responseVo.code == 1001) {//登录过期时跳转登录页面
                        // Logout runs before finish and before the sign-in screen starts; the
                        // screen passed as the return target is AddressBookActivity, not this one.
                        Constant.logout(mActivity);
                        finish();
                        Intent intent = new Intent(NewOrderSubmitActivity.this, SignInActivity.class);
                        intent.putExtra("returnActivity", AddressBookActivity.class.getName());
                        startActivity(intent);
                        ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
                    }
                } catch (Exception e) {
                    ToastUtil.getInstance(mActivity).showToast("获取收货地址失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list and the shown address refresh whenever the address
        // book, the add screen or any other screen returns here.
        addressListRequest();
    }
}
