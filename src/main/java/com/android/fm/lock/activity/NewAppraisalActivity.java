package com.android.fm.lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.OrderDetailVo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

/**
 * 评价订单: stars and a comment on the product of one received order ("vo").
 */
public class NewAppraisalActivity extends NewBaseActivity {

    OrderDetailVo vo;
    ImageView product_imageview;
    TextView product_name_textview;
    RatingBar appraisal_ratingbar;
    EditText appraisal_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_appraisal);
        connectionManager = ConnectionManager.getInstance(this);
        vo = (OrderDetailVo) getIntent().getExtras().getSerializable("vo");
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("评价");
        product_imageview = (ImageView) findViewById(R.id.product_imageview);
        product_name_textview = (TextView) findViewById(R.id.product_name_textview);
        appraisal_ratingbar = (RatingBar) findViewById(R.id.appraisal_ratingbar);
        appraisal_edittext = (EditText) findViewById(R.id.appraisal_edittext);
        if (vo.trade_snapshot != null) {
            product_name_textview.setText(vo.trade_snapshot.product_name);
            ImageLoader.getInstance().displayImage(vo.trade_snapshot.product_content.cover, product_imageview);
        }
    }

    public void appraisalSubmitClick(View v) {
        String content = appraisal_edittext.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtil.getInstance(mActivity).showToast("请输入评价内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
        params.put("did", vo.trade_detail);
        params.put("remark_start", String.valueOf((int) appraisal_ratingbar.getRating()));
        params.put("remark_content", content);
        showProgressDialog(true);
        httpClient.post(mContext, API.SERVER_IP + API.ORDER_REMARK_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                showProgressDialog(false);
                LogUtil.d("test", "remark:" + response);
                try {
                    boolean success = ((Boolean) JsonUtil.getJsonValue(response, "success")).booleanValue();
                    if (success) {
                        ToastUtil.getInstance(mActivity).showToast("评价成功");
                        finish();
                        exitAnimation();
                    } else {
                        ToastUtil.getInstance(mActivity).showToast("评价失败");
                    }
                } catch (Exception e) {
                    ToastUtil.getInstance(mActivity).showToast("评价失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showProgressDialog(false);
                ToastUtil.getInstance(mActivity).showToast("网络异常，请重试");
            }
        });
    }
}
