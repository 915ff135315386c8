/*
 * Lets the user cycle the profile sex through female, male and private with changeClick and submit
 * the choice as type 303. Field s holds the value sent (0 private, 1 male, 2 female) and clickTime
 * holds which value the next tap shows. initViews seeds both from the stored entity, and a success
 * reply closes the screen.
 */
package com.android.fm.lock.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class NewProfileEditSexActivity extends NewBaseActivity {

    TextView sex_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_sex_set);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("性别修改");
        sex_textview = (TextView) findViewById(R.id.sex_textview);
        // Seeding: stored "1" gives s 1 and clickTime 1, so the first tap shows female; "2" gives
        // s 2 and clickTime 2, so it shows male; anything else, null included, gives private with
        // clickTime 1.
        if (Constant.getUserEntity(mActivity).sex != null &&
                Constant.getUserEntity(mActivity).sex.equals("1")) {
            sex_textview.setText("性别：男");
            s = 1;
            clickTime = 1;
        } else if (Constant.getUserEntity(mActivity).sex != null &&
                Constant.getUserEntity(mActivity).sex.equals("2")) {
            sex_textview.setText("性别：女");
            s = 2;
            clickTime = 2;
        } else {
            s = 0;
            clickTime = 1;
            sex_textview.setText("性别：保密");
        }
    }


    int s = 0;
    int clickTime = 0;

    /**
     * Only one branch fires per call because clickTime changes only after all three checks; it
     * then advances 1, 2, 0 and back to 1. Starting from male, taps show female, male, private,
     * then female again.
     */
    public void changeClick(View v) {
        if (clickTime == 1) {
            sex_textview.setText("性别：女");
            s = 2;
        }
        if (clickTime == 2) {
            sex_textview.setText("性别：男");
            s = 1;
        }
        if (clickTime == 0) {
            sex_textview.setText("性别：保密");
            s = 0;
        }
        clickTime++;
        if (clickTime > 2) {
            clickTime = 0;
        }
    }

    public void submitClick(View v) {
        editRequest();
    }

    private void editRequest() {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        // The int s, 0, 1 or 2, is sent rather than the displayed text.
        params.put("value", s);
        params.put("type", 303);
        params.put("uid", Constant.getUserEntity(mActivity).id);
        LogUtil.d("test", params.toString());
        requestByGet(params, API.SERVER_IP + API.SCORE_OPTION_URL, true, 1);
    }

    @Override
    public void onResponseSuccess(String response, int responseCode) {
        super.onResponseSuccess(response, responseCode);
        if (responseCode == 1) {
            LogUtil.d("test", "response:" + response);
            try {
                // A missing or non-Boolean success value throws and lands in the catch, which
                // shows the failure toast and keeps the screen open.
                boolean success = (Boolean)JsonUtil.getJsonValue(response, "success");
                if (success) {
                    ToastUtil.getInstance(mActivity).showToast("设置成功");
                    finish();
                } else {
                    ToastUtil.getInstance(mActivity).showToast("设置失败");
                }
            }catch (Exception e){
                ToastUtil.getInstance(mActivity).showToast("设置失败");
            }
        }
    }
}
