/*
 * Edits the user's nickname: initViews pre-fills the field from the stored user entity,
 * submitClick sends the trimmed text to the profile edit URL as type 301, and onResponseSuccess
 * closes the screen when the server reports success.
 */
package com.android.fm.lock.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class NewProfileEditNickNameActivity extends NewBaseActivity {

    EditText nick_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_nickname_set);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("昵称修改");
        nick_edittext = (EditText) findViewById(R.id.nickname_edittext);
        // A null or empty stored nickname leaves the field blank with a hint instead of
        // pre-filling it.
        if (Constant.getUserEntity(mActivity).nickname != null &&
                !"".equals(Constant.getUserEntity(mActivity).nickname)) {
            nick_edittext.setText(Constant.getUserEntity(mActivity).nickname);
        } else {
            nick_edittext.setText("");
            nick_edittext.setHint("未设置昵称");
        }
    }

    public void submitClick(View v) {
        // Input that is empty after trimming, such as three spaces, sends no request and gives no
        // feedback.
        if (nick_edittext.getText().toString().trim().equals("")) {
            return;
        }
        editRequest(nick_edittext.getText().toString().trim(), 301);
    }


    /**
     * Same request shape as the birthday and sex screens: token, value, type and user id, with 1
     * as the code checked in onResponseSuccess.
     */
    private void editRequest(String value, int type) {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("value", value);
        params.put("type", type);
        params.put("uid", Constant.getUserEntity(mActivity).id);
        requestByGet(params, API.SERVER_IP + API.SCORE_OPTION_URL, true, 1);
    }

    @Override
    public void onResponseSuccess(String response, int responseCode) {
        super.onResponseSuccess(response, responseCode);
        // Replies tagged with any other code are ignored, leaving the screen open.
        if (responseCode == 1) {
            LogUtil.d("test", "response:" + response);
            try {
                // A reply whose "success" value is missing or not a Boolean throws and is reported
                // as a failure, so the screen stays open.
                boolean success = (Boolean)JsonUtil.getJsonValue(response, "success");
                if(success){
                    ToastUtil.getInstance(mActivity).showToast("设置成功");
                    finish();
                }else{
                    ToastUtil.getInstance(mActivity).showToast("设置失败");
                }
            }catch (Exception e){
                // Parse failures are logged, then reported with the same toast as a false success.
                LogUtil.d("test", "response parse error:" + e);
                ToastUtil.getInstance(mActivity).showToast("设置失败");
            }
        }
    }
}
