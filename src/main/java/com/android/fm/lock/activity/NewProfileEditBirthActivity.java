/*
 * Lets the user set a birthday with a wheel picker in a bottom popup and send it to the server.
 * initViews shows the stored birthday, or a prompt when none is set. onBirthPopupClick builds the
 * picker popup once, starting at the current date, and toggles it on each call. The popup's submit
 * button sends the wheel's time as type 304 with mark 1, and a success reply shows a toast and
 * closes the screen.
 */
package com.android.fm.lock.activity;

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

/**
 *
 * description:生日修改
 */
public class NewProfileEditBirthActivity extends NewBaseActivity {
	
	TextView birth_textview;
	
	PopupWindow birthPopupWindow;
	WheelMain wheelMain;
	DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_birth_set);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
	}
	
	@Override protected void initViews() {
		super.initViews();
		title_textview.setText("生日修改");
		birth_textview = (TextView) findViewById(R.id.birth_textview);
		// A null or empty birthday shows a prompt to set one; otherwise the text shows the value
		// and is made non-clickable.
		if(Constant.getUserEntity(mActivity).birthday == null
				|| Constant.getUserEntity(mActivity).birthday.equals("")){
			birth_textview.setText("暂未设置生日,点击设置");
		}else{
			birth_textview.setClickable(false);
			birth_textview.setText("生日：" + Constant.getUserEntity(mActivity).birthday);
		}
	}
	
	public void onBirthPopupClick(View view) {
		// The popup and wheelMain are built only on the first call and reused afterwards.
		if(birthPopupWindow == null){
    		View contentView = getLayoutInflater()
    				.inflate(R.layout.n_birth_set_popup, null,  false);
			ScreenInfo screenInfo = new ScreenInfo(this);
			
			wheelMain = new WheelMain(contentView);
			// The wheel is given the screen height read through ScreenInfo.
			wheelMain.screenheight = screenInfo.getHeight();
			
            Calendar c = Calendar.getInstance();
            String time=new StringBuilder().append(c.get(Calendar.YEAR)).append("年").
            		append(c.get(Calendar.MONTH)).append("月").append(c.get(Calendar.DAY_OF_MONTH)).append("日").toString();
            
            //判断是否是日期
            if (JudgeDate.isDate(time, "yyyy/MM/dd")) {
				try {
					c.setTime(df.parse(time));//初始化年月日
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
            
            // If the parse branch is skipped or fails, c still holds the current date. Month is
            // zero-based as Calendar returns it, so January is 0, and the three values seed the
            // wheel.
            int year = c.get(Calendar.YEAR);
    		int month = c.get(Calendar.MONTH);
    		int day = c.get(Calendar.DAY_OF_MONTH);
    		
    		wheelMain.initDateTimePicker(year, month, day);
			
			Button submit_btn = (Button) contentView.findViewById(R.id.submit_btn);
			submit_btn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					submitClick(v);
				}
			});
			
    		// Full width and content height; it is shown at the bottom of the screen with the
    		// Dialog_Anim_Bottom animation.
    		birthPopupWindow = new PopupWindow(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
    		birthPopupWindow.setContentView(contentView);
			
			// 设置弹出窗体可点击
    		birthPopupWindow.setFocusable(true);
    		birthPopupWindow.setTouchable(true);
    		birthPopupWindow.setOutsideTouchable(true);

			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 点back键和其他地方使其消失
			birthPopupWindow.setBackgroundDrawable(dw);
			// 设置popWindow动画
			birthPopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
			
			//键盘Mode 
			int softInputMode = 
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE; 
			// With ADJUST_RESIZE, the popup is resized rather than covered when the soft keyboard
			// opens.
			birthPopupWindow.setSoftInputMode( softInputMode );  
    	}
    	
		// Toggles the popup: a showing popup is dismissed, otherwise it opens at the bottom.
		if(birthPopupWindow.isShowing()) birthPopupWindow.dismiss(); 
		else birthPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
	
	public void submitClick(View v){
		// wheelMain is set only after the popup has been opened once, and the submit button that
		// calls this lives inside that popup.
		editRequest(wheelMain.getTime(), 304);
	}
	
	private void editRequest(String value, int type) {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("value", value);
		params.put("type", type);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		requestByGet(params, "http://api.service-host.example/index.php?fm="+API.SCORE_OPTION_URL,
				true, 1);
	}
	
	@Override public void onResponseSuccess(String responseData, int mark) {
		super.onResponseSuccess(responseData, mark);
		LogUtil.d("test", "response:"+responseData);
		// A success of true shows a toast and finishes the activity, and false shows the failure
		// toast. A parse exception is swallowed without any message.
		if(mark == 1){
			try {
				boolean result = (Boolean)JsonUtil.getJsonValue(responseData, "success");
				if(result){
					ToastUtil.getInstance(mActivity).showToast("设置成功");
					finish();
				}else{
					ToastUtil.getInstance(mActivity).showToast("设置失败");
				}
			} catch (Exception e) {
				
			}
		}
	}
}
