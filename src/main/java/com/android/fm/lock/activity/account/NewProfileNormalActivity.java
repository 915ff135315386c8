/*
 * Shows the user's nickname, birthday and sex from the stored user entity and opens a separate
 * edit screen for each. Started with the extra opt set to "1", it runs as a profile-completion
 * step: the title changes, iv_more is hidden, text1 to text3 are shown, and once all three fields
 * count as set it starts SlideMenuActivity. Returning from an edit screen triggers onRestart,
 * which refetches the profile, stores it with Constant.setUserEntity and reruns initData, so the
 * display and the completion check follow each edit.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.UserVo;
import com.loopj.android.http.RequestParams;

public class NewProfileNormalActivity extends NewBaseActivity {

    TextView nickname_textview;
    TextView sex_textview;
    TextView birth_textview;

    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent, so each
     * check on opt tests for null first.
     */
    String opt = "0";

    /**
     * These are only ever set to true, never back to false.
     */
    boolean nicknameSet = false, birthdaySet = false, sexSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_normal_profile);
        connectionManager = ConnectionManager.getInstance(this);
        opt = getIntent().getStringExtra("opt");
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (opt != null && opt.equals("1")) {
            title_textview.setText("用户资料完善");
            iv_more.setVisibility(View.GONE);
        } else {
            title_textview.setText("基本资料编辑");
        }

        nickname_textview = (TextView) findViewById(R.id.nickname_textview);
        sex_textview = (TextView) findViewById(R.id.sex_textview);
        birth_textview = (TextView) findViewById(R.id.birth_textview);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        initData();
    }

    TextView text1, text2, text3;

    /**
     * Runs once from initViews and again after each successful refetch, so texts and flags are
     * rebuilt from the current entity each time.
     */
    private void initData() {

        // A null reference or the literal string "null" counts as unset; an empty string counts as
        // set and shows the label with nothing after it.
        if (Constant.getUserEntity(mActivity).nickname == null ||
                "null".equals(Constant.getUserEntity(mActivity).nickname)) {
            nickname_textview.setText("暂未设置昵称");
        } else {
            nickname_textview.setText("昵称：" + Constant.getUserEntity(mActivity).nickname);
            nicknameSet = true;
        }

        if (Constant.getUserEntity(mActivity).birthday != null &&
                !Constant.getUserEntity(mActivity).birthday.equals("")) {
            birth_textview.setText("生日：" + Constant.getUserEntity(mActivity).birthday);
            birthdaySet = true;
        } else {
            birth_textview.setText("暂未设置生日");
        }


        // Null or "0" counts as unset; any other value marks sex as set, but only "1" and "2"
        // change the text.
        if (Constant.getUserEntity(mActivity).sex != null &&
                !Constant.getUserEntity(mActivity).sex.equals("0")) {
            sexSet = true;
            if (Constant.getUserEntity(mActivity).sex != null &&
                    Constant.getUserEntity(mActivity).sex.equals("1")) {
                sex_textview.setText("性别：男");
            } else if (Constant.getUserEntity(mActivity).sex != null &&
                    Constant.getUserEntity(mActivity).sex.equals("2")) {
                sex_textview.setText("性别：女");
            }
        } else {
            sex_textview.setText("性别：保密");
        }
        if (opt != null && opt.equals("1")) {
            title_textview.setText("用户资料完善");
            iv_more.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
        }
        // Fires only in opt "1" mode with all three flags true: on first open if the profile is
        // already complete, otherwise after the refetch that follows the edit filling the last
        // field. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SlideMenuActivity in
        // the task.
        if (opt != null && opt.equals("1") && nicknameSet && birthdaySet && sexSet) {
            ToastUtil.getInstance(mActivity).showToast("资料完善成功");
            Intent intent = new Intent(mContext, SlideMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void clickView1(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, NewProfileEditNickNameActivity.class);
        startActivity(intent);
    }

    public void clickView2(View v) {
        Intent intent = new Intent(mContext, NewProfileEditBirthActivity.class);
        startActivity(intent);
    }

    public void clickView3(View v) {
        startActivity(new Intent(mContext, NewProfileEditSexActivity.class));
    }

    /*************
     * 刷新数据
     ********************************/

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches only while logged in; otherwise the shown data stays as it was.
        if (Constant.isLogin(mActivity)) {
            profileDetailRequest();
        }
    }


    private void profileDetailRequest() {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("uid", Constant.getUserEntity(mActivity).id);
        // The trailing 1 is the code onResponseSuccess checks before parsing the reply.
        requestByGet(params, API.SERVER_IP + API.PROFILE_GET_URL, false, 1);
    }

    @Override
    public void onResponseSuccess(String response, int responseCode) {
        super.onResponseSuccess(response, responseCode);
        LogUtil.d("test", "GET response:" + response);
        if (responseCode == 1) {
            try {
                // A parse failure or success false leaves the stored entity and the display
                // unchanged, with no message.
                ProfileDetailResponse profileDetailResponse = (ProfileDetailResponse) JsonUtil.jsonToBean(
                        response, ProfileDetailResponse.class);
                if (profileDetailResponse.success) {
                    Constant.setUserEntity(mActivity, profileDetailResponse.information);
                    initData();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Target of JsonUtil.jsonToBean for the profile reply; on success its information replaces the
     * stored user entity.
     */
    public class ProfileDetailResponse {
        public boolean success;
        public int code;
        public UserVo information;
    }

}
