/*
 * Lets a logged-in user change the account password. Each of the two text fields shows its clear
 * button only while it holds text. submitPwdClick checks the input, hashes both passwords with
 * MD5andKL.MD5 and posts them through the inherited requestByPost under tag 1. onResponseSuccess
 * handles the reply: on success it logs the user out with Constant.logout and closes the screen,
 * otherwise it shows a failure toast. onMorePopupClick builds the overflow popup menu once and
 * afterwards only toggles it.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.MD5andKL;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class ChangePwdActivity extends NewBaseActivity {
    EditText old_pwd_edittext;
    EditText new_pwd_edittext;
    Button clear_old_pwd_btn, clear_new_pwd_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // initBarViews is called before initViews, which sets text on the inherited
        // title_textview.
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        title_textview.setText("修改密码");
        old_pwd_edittext = (EditText) findViewById(R.id.old_pwd_edittext);
        new_pwd_edittext = (EditText) findViewById(R.id.new_pwd_edittext);
        clear_old_pwd_btn = (Button) findViewById(R.id.clear_old_pwd_btn);
        clear_new_pwd_btn = (Button) findViewById(R.id.clear_new_pwd_btn);
        // Both clear buttons start hidden because the fields start empty; the watchers below show
        // them once text appears.
        clear_old_pwd_btn.setVisibility(View.GONE);
        clear_new_pwd_btn.setVisibility(View.GONE);
        old_pwd_edittext.addTextChangedListener(nameTextWatcher);
        new_pwd_edittext.addTextChangedListener(pwdTextWatcher);
    }

    /*旧密码变化监听器*/
    TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does work. Length 0 hides the clear button and any character
            // shows it. clearOldPwdClick setting "" also fires this, which hides the button again.
            if (s.toString().length() < 1) {
                clear_old_pwd_btn.setVisibility(View.GONE);
            } else {
                clear_old_pwd_btn.setVisibility(View.VISIBLE);
            }
        }
    };

    /*新密码变化监听器*/
    TextWatcher pwdTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the old-password watcher, applied to the new-password field and its
            // clear button.
            if (s.toString().length() < 1) {
                clear_new_pwd_btn.setVisibility(View.GONE);
            } else {
                clear_new_pwd_btn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Checks run in order: old password empty, new password empty, then old and new identical. The
     * emptiness tests trim, so "   " counts as empty. Hashing uses the untrimmed text, so "abc "
     * and "abc" count as different passwords.
     */
    public void submitPwdClick(View v) {
        if (old_pwd_edittext.getText().toString().trim().toString().equals("")) {
            old_pwd_edittext.requestFocus();
            ToastUtil.getInstance(this).showToast("请输入原始密码");
        } else if (new_pwd_edittext.getText().toString().trim().toString().equals("")) {
            new_pwd_edittext.requestFocus();
            ToastUtil.getInstance(this).showToast("请输入新密码");
        } else if (MD5andKL.MD5(old_pwd_edittext.getText().toString()).equals(MD5andKL.MD5(new_pwd_edittext.getText().toString()))) {
            new_pwd_edittext.requestFocus();
            ToastUtil.getInstance(this).showToast("新密码不能跟旧密码一样");
        } else {
            // Only the two digests are passed on; the plain text never goes into the request.
            editPwdRequest(MD5andKL.MD5(old_pwd_edittext.getText().toString()), MD5andKL.MD5(new_pwd_edittext.getText().toString()));
        }
    }

    /**
     * Sends the user id from the stored user entity, the saved token, the old hash as "rcp" and
     * the new hash as "cpp". Tag 1 routes the reply to the matching branch in onResponseSuccess.
     */
    private void editPwdRequest(String oldPw, String newPw) {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
        params.put("rcp", oldPw);
        params.put("cpp", newPw);
        requestByPost(params, "http://api.lockapp.example/index.php?fm=" + API.PASSWORD_URL, true, 1);
    }

    @Override
    public void onResponseSuccess(String resultString, int tag) {
        // The base class handles the response first; this override then reacts only to tag 1.
        super.onResponseSuccess(resultString, tag);
        LogUtil.d("test", resultString);
        try {
            if (tag == 1) {
                // The cast throws if "success" is missing or not a boolean. The catch below then
                // shows the same failure toast as an explicit false.
                boolean result = (Boolean) JsonUtil.getJsonValue(resultString, "success");
                if (result) {
                    ToastUtil.getInstance(mActivity).showToast("密码修改成功,请重新登录");
                    // Logs out before finishing, so the user has to sign in again with the new
                    // password.
                    Constant.logout(mActivity);
                    finish();
                    exitAnimation();
                } else {
                    ToastUtil.getInstance(mActivity).showToast("密码修改失败");
                }
            }
        } catch (Exception e) {
            ToastUtil.getInstance(mActivity).showToast("密码修改失败");
        }
    }

    public void clearOldPwdClick(View view) {
        old_pwd_edittext.setText("");
    }

    public void clearNewPwdClick(View view) {
        new_pwd_edittext.setText("");
    }

    @Override
    public void onMorePopupClick(View view) {
        // Built only on the first click; later clicks reuse the same window and adapter.
        if (morePopupWindow == null) {
            View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup, null, false);
            morePopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopupWindow.setContentView(content_view);
            ListView listView = (ListView) content_view.findViewById(R.id.menu_more_listview);
            menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.normal_more_menu_array));
            listView.setAdapter(menuMoreListViewAdapter);
            morePopupWindow.setFocusable(true);
            morePopupWindow.setTouchable(true);
            morePopupWindow.setOutsideTouchable(true);
            // PopupWindow needs a background drawable before outside touches and the back key can
            // dismiss it on older Android versions.
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            morePopupWindow.setBackgroundDrawable(drawable);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, final View arg1,
                                        int pos, long arg3) {
                    // Only row 0 does anything: it opens SlideMenuActivity with CLEAR_TOP, which
                    // brings an existing instance forward and clears activities above it.
                    if (pos == 0) {
                        Intent intent = new Intent(mContext, SlideMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
            content_view.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the content dismisses the popup. Returning false leaves the
                    // event unconsumed, so it still reaches the list rows.
                    morePopupWindow.dismiss();
                    return false;
                }
            });
            content_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    morePopupWindow.dismiss();
                }
            });
        }
        // A click toggles the popup: it closes it if showing, otherwise drops it under the anchor
        // offset 15 px down.
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        } else {
            morePopupWindow.showAsDropDown(view, 0, 15);
        }
    }
}
