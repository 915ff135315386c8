/*
 * Lets the user type feedback and submit it to the server. A text watcher enables the submit
 * button, and swaps its background and hint, once the text reaches five characters. The click
 * handler checks the trimmed length again before posting. The post carries the content, plus the
 * user id and token only when someone is logged in. The screen closes with a thank-you toast only
 * when the reply's "success" flag is true; otherwise it stays open and shows a failure toast.
 */
package com.android.fm.lock.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 意见反馈
 */
public class FeedbackActivity extends NewBaseActivity
{

    Button feed_submit_btn;
    TextView textview_tip_length;
    EditText feedback_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_feedback_activity);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    /**
     * Calls the base initViews first, then looks up the views this screen uses. The listeners
     * below refer to those fields, so the lookups must stay ahead of them.
     */
    @Override
    protected void initViews()
    {
        super.initViews();
        title_textview.setText("意见反馈");
        feed_submit_btn = (Button) findViewById(R.id.feed_submit_btn);
        textview_tip_length = (TextView) findViewById(R.id.textview_tip_length);
        feedback_edittext = (EditText) findViewById(R.id.feedback_edittext);
        // The button's enabled state is changed only by this watcher. Before any typing it keeps
        // whatever state and background the layout gives it.
        feedback_edittext.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The button is enabled from 5 raw characters, spaces included.
                if (s.toString().length() >= 5)
                {
                    textview_tip_length.setText("字数最多不能超过250个字");
                    feed_submit_btn.setEnabled(true);
                    feed_submit_btn.setBackgroundResource(R.drawable.n_red_btn_xml);
                }
                else
                {
                    feed_submit_btn.setEnabled(false);
                    feed_submit_btn.setBackgroundResource(R.drawable.gray_btn_xml);
                    textview_tip_length.setText("输入内容不能少于5个字");
                }
            }
        });
        feed_submit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                feedbackClick(arg0);
            }
        });
    }

    public void feedbackClick(View v)
    {
        // The watcher counts raw characters, but this check trims first. So text such as five
        // spaces enables the button, yet a tap only shows this toast and sends nothing.
        if (feedback_edittext.getText().toString().trim().length() < 5)
        {
            ToastUtil.getInstance(mActivity).showToast("请您提供更加详尽的建议");
        }
        else
        {
            // The untrimmed text is what gets sent.
            feedbackRequest(feedback_edittext.getText().toString());
            // The progress dialog shows until the reply arrives.
            showProgressDialog(true);
        }
    }

    private void feedbackRequest(String content)
    {
        RequestParams params = new RequestParams();
        // Feedback is still posted without a login; in that case only the content parameter is
        // sent.
        if (Constant.isLogin(mActivity))
        {
            params.put("uid", Constant.getUserEntity(mActivity).id);
            params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
        }
        params.put("content", content);
        // httpClient, mContext and mActivity are not declared here, so they come from
        // NewBaseActivity.
        httpClient.post(mContext, API.SERVER_IP + API.FEEDBACK_URL, params, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response)
            {
                // The dialog is hidden on both outcomes.
                showProgressDialog(false);
                try
                {
                    LogUtil.e("test", response);
                    // A missing or non-boolean "success" throws. In that case, and when success
                    // is false, the screen stays open and a failure message is shown.
                    boolean success = ((Boolean) JsonUtil.getJsonValue(response, "success")).booleanValue();
                    if (success)
                    {
                        ToastUtil.getInstance(mActivity).showToast("感谢您的反馈！！！");
                        finish();
                        exitAnimation();
                    }
                    else
                    {
                        ToastUtil.getInstance(mActivity).showToast("提交失败，请稍后重试");
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.getInstance(mActivity).showToast("提交失败，请稍后重试");
                }
            }

            // Network or HTTP errors end the same way as a false success flag: the dialog is
            // hidden, a toast is shown, and the screen stays open.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                showProgressDialog(false);
                ToastUtil.getInstance(mActivity).showToast("提交失败，请稍后重试");
            }
        });
    }
}
