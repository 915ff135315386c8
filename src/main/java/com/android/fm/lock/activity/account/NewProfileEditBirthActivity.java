/*
 * Lets the user pick a birthday on a wheel date picker in a bottom popup and sends it to the
 * server as a profile edit of type 304. initViews shows the stored birthday from
 * Constant.getUserEntity. onBirthPopupClick builds the popup and its WheelMain once and afterwards
 * only toggles the popup. The popup's submit button calls submitClick, which reads the picked date
 * from wheelMain and passes it to editRequest. A reply on code 1 with success true closes the
 * screen; any other reply shows a failure toast.
 */
package com.android.fm.lock.activity.account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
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
import com.android.fm.lock.widgets.wheel.JudgeDate;
import com.android.fm.lock.widgets.wheel.ScreenInfo;
import com.android.fm.lock.widgets.wheel.WheelMain;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewProfileEditBirthActivity extends NewBaseActivity {

    PopupWindow birthPopupWindow;
    TextView birth_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_birth_set);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("生日修改");
        birth_textview = (TextView) findViewById(R.id.birth_textview);
        // A stored birthday is shown and the text view is made non-clickable; a null or empty one
        // keeps the layout's clickability and shows a prompt to set it.
        if (Constant.getUserEntity(mActivity).birthday != null &&
                !Constant.getUserEntity(mActivity).birthday.equals("")) {
            birth_textview.setClickable(false);
            birth_textview.setText("生日：" + Constant.getUserEntity(mActivity).birthday);
        } else {
            birth_textview.setText("暂未设置生日,点击设置");
        }
    }

    /**
     * Created in onBirthPopupClick together with the popup and read by submitClick, so it stays
     * null until the popup has been opened once.
     */
    WheelMain wheelMain;

    public void onBirthPopupClick(View v) {
        // The popup, its picker and the submit listener are built only on the first call; later
        // calls reuse them and just show or hide the window.
        if (birthPopupWindow == null) {
            View h_popupView = getLayoutInflater().inflate(R.layout.n_birth_set_popup, null, false);
            ScreenInfo screenInfo = new ScreenInfo(this);
            wheelMain = new WheelMain(h_popupView);
            wheelMain.screenheight = screenInfo.getHeight();
            Calendar calendar = Calendar.getInstance();
            String time = calendar.get(Calendar.YEAR) + "年"
                    + calendar.get(Calendar.MONTH) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            if (JudgeDate.isDate(time, "yyyy/MM/dd")) {
                try {
                    calendar.setTime(dateFormat.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The picker starts from the fields of calendar, which holds the current date unless
            // the parse above replaced it; Calendar.MONTH is zero-based, so March gives 2.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            wheelMain.initDateTimePicker(year, month, day);
            Button submit_btn = (Button) h_popupView.findViewById(R.id.submit_btn);
            submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    submitClick(arg0);
                }
            });
            // Full width and as tall as its content, shown anchored to the bottom of the window
            // further down.
            birthPopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            birthPopupWindow.setContentView(h_popupView);
            birthPopupWindow.setFocusable(true);
            birthPopupWindow.setTouchable(true);
            birthPopupWindow.setOutsideTouchable(true);
            // On older platform versions a PopupWindow needs a background before outside taps or
            // the back key can dismiss it, so a transparent drawable is set here.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            birthPopupWindow.setBackgroundDrawable(dw);
            birthPopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
            birthPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Repeated taps on the anchor toggle the same popup instead of stacking new ones.
        if (birthPopupWindow.isShowing()) {
            birthPopupWindow.dismiss();
        } else {
            birthPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Reached from the popup's submit button, after onBirthPopupClick has set wheelMain; 304 is
     * this screen's type code, while the nickname and sex screens send 301 and 303 to the same
     * URL.
     */
    public void submitClick(View v) {
        editRequest(wheelMain.getTime(), 304);
    }

    /**
     * Sends the token, the new value, the type code and the user id as request parameters; the
     * trailing 1 is the code onResponseSuccess checks before reading the reply.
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
        LogUtil.d("test", "response:" + response);
        // A missing or non-Boolean "success" value throws and is reported as a failure, so the
        // screen stays open.
        try {
            // Only replies tagged 1, the code editRequest passes, are handled; any other code
            // leaves the screen open with no message.
            if (responseCode == 1) {
                boolean success = (Boolean) JsonUtil.getJsonValue(response, "success");
                if (success) {
                    ToastUtil.getInstance(mActivity).showToast("设置成功");
                    finish();
                } else {
                    ToastUtil.getInstance(mActivity).showToast("设置失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance(mActivity).showToast("设置失败");
        }
    }

}
