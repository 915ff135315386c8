/*
 * Lets the user compose and send a red packet paid in cash or points, and checks the amount
 * against the fetched balance before posting it to the bonus server. Setup builds the views and
 * wires the listeners, and sendInitRequest fetches the cash account into responseVo. Every edit to
 * the count or sum, and every currency switch, reruns refreshData, which recomputes total and
 * either enables or greys out the send button. Pressing send runs the input checks, then a Handler
 * message starts the add request. If the link box is checked, the url and params saved in
 * onActivityResult go out in a second request keyed by the new bonus id. cat_id, bonus_type,
 * total, detailResponse and wheelMain are shared state read across these steps.
 */
package com.android.fm.lock.activity.bonus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.CashResponseVo;
import com.android.fm.lock.widgets.NDialogRelevance;
import com.android.fm.lock.widgets.wheel.JudgeDate;
import com.android.fm.lock.widgets.wheel.ScreenInfo;
import com.android.fm.lock.widgets.wheel.WheelMain;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 红包发布 Activity
 */
public class BonusSendActivity extends NewBaseActivity implements View.OnClickListener{

	/**
	 * Message, packet count and total sum inputs; the count and sum watchers drive refreshData,
	 * and onClick and sendBonusRequset read all three.
	 */
	EditText edttxt_bonus_message,edttxt_bonus_count,edttxt_bonus_sum;
	/**
	 * The fixed-time box gates the start_time parameter and the time popup; the link box gates the
	 * follow-up relevanceRequest after a successful send.
	 */
	CheckBox fixtime_bonus_checkbox,link_bonus_checkbox;
	TextView textview_bonus_fixtime,textview_account,textview_bonus_fixtime_tip,textview_bonus_length,textview_bonus_link,textview_bonus_type_tip;
	
	RadioGroup bonus_type_rg,bonus_crowd_rg;
	RadioButton cash_rb,integral_rb,all_crowd_rb,fans_crowd_rb;
	/**
	 * Sent as type_id; the crowd listener switches it and initCrowdData redraws the radios from
	 * it.
	 */
	String bonus_type="1"; //1对应all_crowd_rb，3对应fans_crowd_rb
	/**
	 * Sent as cat_id; initData, refreshData and the total label all branch on it, and a value
	 * other than 1 or 2 falls through every branch.
	 */
	int cat_id=2; // 1表示积分 2表示现金
	
	Button btn_bonus_send;
	/**
	 * Only used by onFixTimePopupClick, to parse the built time string when JudgeDate.isDate
	 * accepts it.
	 */
	DateFormat df = new SimpleDateFormat("MM/dd");
	
	/**
	 * Null until cashAccountRequest parses a reply; while null, initData shows 0.00 for cash and
	 * refreshData skips its cash checks.
	 */
	CashResponseVo responseVo;
	TextView 	txt_command_bonus; //command_bonus
	TextView 	txt_lable_bonus_currency_type; //lable_bonus_currency_type
	TextView 	txt_random_bonus; //random_bonus
	TextView 	txt_total_score;
	
	/**
	 * Set only by a parsed api/bonus/add reply; the dialog listener, the relevance call and
	 * jumpBonusActivity read its data, so they assume a send has already come back.
	 */
	BonusActivity.BonusDetailResponse detailResponse;
	/**
	 * vo and accountVo both come from ProfileUtil.getAccountVo: refreshData reads vo.score,
	 * initData reads accountVo.score.
	 */
	AccountVo vo;
	AccountVo accountVo;
	Intent intent;
	Boolean isSuccess;
	/**
	 * Sum last computed by refreshData: the cash value after Utils.getValueTwoPoint, or the points
	 * value cut to an int, and 0 whenever the count field is empty.
	 */
	double total = 0.00;

	NDialogRelevance dialogRelevance;
	/** ui监听器 */
	NDialogRelevance.NBonusDialogListener bonusDialogListener  = new NDialogRelevance.NBonusDialogListener() {
		
		/** 查看红包 */
		@Override
		public void OnBonusClick() {
			// Needs detailResponse from a completed send, since the new bonus id is taken from it.
			Intent intent = new Intent(BonusSendActivity.this,BonusRelevanceActivity.class);
			intent.putExtra("bonus_id", detailResponse.data.getId());
			startActivity(intent);
		}
		
		/** 返回红包列表 */
		@Override
		public void OnBonusCancleClick() {
			//直接返回红包列表
			Intent intent = new Intent(mContext,BonusActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中位于BonusActivity之上的Activity
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bonus_send);
		connectionManager = ConnectionManager.getInstance(this);
		vo=ProfileUtil.getAccountVo(mActivity);
		initBarViews();
		initViews();
		// Must run after initViews because it writes into the views found there; the cash reply
		// later calls it again with real figures.
		initData();
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// The dialog is hidden by both callbacks of cashAccountRequest.
		showProgressDialog(true);
		cashAccountRequest();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("发红包");
		// Read here, before the currency listener can call initData, whose points branch parses
		// accountVo.score.
		accountVo=ProfileUtil.getAccountVo(mActivity);
		edttxt_bonus_message = (EditText) findViewById(R.id.edttxt_bonus_message);
		edttxt_bonus_count = (EditText) findViewById(R.id.edttxt_bonus_count);
		edttxt_bonus_sum = (EditText) findViewById(R.id.edttxt_bonus_sum);
		txt_total_score = (TextView) findViewById(R.id.txt_total_score);
		
		
		fixtime_bonus_checkbox = (CheckBox) findViewById(R.id.fixtime_bonus_checkbox);
		link_bonus_checkbox = (CheckBox) findViewById(R.id.link_bonus_checkbox);
		
		textview_bonus_fixtime = (TextView) findViewById(R.id.textview_bonus_fixtime);
		textview_bonus_length = (TextView) findViewById(R.id.textview_bonus_length);
		textview_bonus_fixtime_tip = (TextView) findViewById(R.id.textview_bonus_fixtime_tip);
		textview_bonus_link = (TextView) findViewById(R.id.textview_bonus_link);
		
		// Checking shows the time row, sets a placeholder and opens the picker popup; unchecking
		// only hides the row, and wheelMain is kept for the next check.
		fixtime_bonus_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cb , boolean flag) {
				fixtime_bonus_checkbox.setChecked(flag);
				if (flag == false) {
					textview_bonus_fixtime.setVisibility(View.GONE);
					textview_bonus_fixtime_tip.setVisibility(View.GONE);
				}else {
					textview_bonus_fixtime.setVisibility(View.VISIBLE);
					onFixTimePopupClick(textview_bonus_fixtime);
					textview_bonus_fixtime_tip.setVisibility(View.VISIBLE);
					textview_bonus_fixtime.setText("请选择红包生效时间");
				}
				LogUtil.e("test", "flag:" + fixtime_bonus_checkbox.isChecked());
			}
		});
		
		// Checking opens BonusRelevanceActivity with request code 1; onActivityResult then keeps
		// the box checked only if non-empty params came back. Unchecking leaves url and sbParams
		// as they were, but they are only sent while the box is checked.
		link_bonus_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cb , boolean flag) {
				link_bonus_checkbox.setChecked(flag);
				if (flag) {
					Intent intent = new Intent(BonusSendActivity.this,BonusRelevanceActivity.class);
					startActivityForResult(intent, 1);
					
				}
			}
		});
		
		txt_lable_bonus_currency_type = (TextView) findViewById(R.id.txt_lable_bonus_currency_type);
		
		bonus_type_rg = (RadioGroup) findViewById(R.id.bonus_type_rg);
		cash_rb = (RadioButton) findViewById(R.id.cash_rb);
		integral_rb = (RadioButton) findViewById(R.id.integral_rb);
		bonus_crowd_rg = (RadioGroup) findViewById(R.id.bonus_crowd_rg);
		all_crowd_rb = (RadioButton) findViewById(R.id.all_crowd_rb);
		fans_crowd_rb = (RadioButton) findViewById(R.id.fans_crowd_rb);
		
		// Switching currency sets cat_id first, then initData redraws the radios, balance and
		// allowed digits, and refreshData revalidates the current inputs under the new rules.
		bonus_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(arg1 ==  cash_rb.getId()){
					cat_id =  2; 
					initData();
					refreshData();
				}
				
				if(arg1 ==  integral_rb.getId()){
					cat_id = 1;  
					initData();
					refreshData();
				}
				
			}
		});
		
		// The crowd choice only changes bonus_type, the tip text and the radio styling, not the
		// totals. textview_bonus_type_tip is looked up further below, before any check change can
		// reach this callback.
		bonus_crowd_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(arg1 ==  all_crowd_rb.getId()){
					bonus_type = "1";
					textview_bonus_type_tip.setText(getResources().getString(R.string.bonus_random_tip));
					initCrowdData();
				}
				
				if(arg1 ==  fans_crowd_rb.getId()){
					bonus_type = "3";
					textview_bonus_type_tip.setText(getResources().getString(R.string.bonus_fans_tip));
					initCrowdData();
				}
				
			}
		});
		
		textview_account = (TextView) findViewById(R.id.textview_account);
		textview_bonus_type_tip = (TextView) findViewById(R.id.textview_bonus_type_tip);
		btn_bonus_send = (Button) findViewById(R.id.btn_bonus_send);
		
		 edttxt_bonus_message.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
	                    int arg3) {

	            }

	            @Override
	            public void beforeTextChanged(CharSequence arg0, int arg1,
	                    int arg2, int arg3) {

	            }

	            @Override
	            public void afterTextChanged(Editable arg0) {
	            	// Counts down from 100 characters, the same limit onClick enforces.
	            	if(arg0.toString().length() < 100){
	            		// Example: 30 characters typed gives 70 remaining; at 100 or more the
	            		// limit text is shown instead.
	            		textview_bonus_length.setText("还能输入" + (100 - arg0.toString().length()) +"个字" );
	            	}else{
	            		textview_bonus_length.setText("寄语字数已达上线" );
	            	}
	            	
	            }
	        });
		 
		 // Any change to the count, including clearing it, reruns the balance and ratio checks.
		 edttxt_bonus_count.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
	                    int arg3) {

	            }

	            @Override
	            public void beforeTextChanged(CharSequence arg0, int arg1,
	                    int arg2, int arg3) {

	            }

	            @Override
	            public void afterTextChanged(Editable arg0) {
	            	refreshData();
	            	
	            }
	        });
		 
		 
		 edttxt_bonus_sum.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
	                    int arg3) {
	            	// Cleans the sum as it is typed: a lone "." is cleared, a leading "." is
	            	// dropped so ".5" becomes "5", and a second "." removes the last character so
	            	// "1.5." becomes "1.5". Each setText here fires the watchers again; the rerun
	            	// sees cleaned text and changes nothing more.
	            	if(edttxt_bonus_sum.getText().toString().length() == 1 && edttxt_bonus_sum.getText().toString().contains(".")){
	            		edttxt_bonus_sum.setText("");
	            	}
	            	if(edttxt_bonus_sum.getText().toString().indexOf(".") == 0){
	            		edttxt_bonus_sum.setText(edttxt_bonus_sum.getText().toString().replace(".", ""));
	            	}
	            	if(edttxt_bonus_sum.getText().toString().indexOf(".") >= 0){
	            		if(edttxt_bonus_sum.getText().toString().indexOf(".",edttxt_bonus_sum.getText().toString().indexOf(".") +1) > 0){
	            			edttxt_bonus_sum.setText(edttxt_bonus_sum.getText().toString().substring(0,edttxt_bonus_sum.getText().toString().length()-1));
	            			// Puts the cursor back at the end after the text was replaced.
	            			edttxt_bonus_sum.setSelection(edttxt_bonus_sum.getText().toString().length());
	            		}
	            	}
	            }

	            @Override
	            public void beforeTextChanged(CharSequence arg0, int arg1,
	                    int arg2, int arg3) {

	            }

	            @Override
	            public void afterTextChanged(Editable arg0) {
	            	refreshData();
	            }
	        });
		// First pass at creation: cat_id is still 2 and responseVo is null, so only the total
		// label is written, showing 0.0 cash.
		refreshData();
		btn_bonus_send.setOnClickListener(this);
	}
	
	/**
	 * Mirrors bonus_type onto the two crowd radios with the checked and unchecked icons and
	 * colors; a value other than "1" or "3" leaves them unchanged.
	 */
	private void initCrowdData() {
		if(bonus_type.equals("1")){
			all_crowd_rb.setButtonDrawable(R.drawable.icon_checked);
			fans_crowd_rb.setButtonDrawable(R.drawable.icon_not_checked);
			
			all_crowd_rb.setTextColor(getResources().getColor(R.color.actionbar_bg));
			fans_crowd_rb.setTextColor(getResources().getColor(R.color.gray));
		}else if(bonus_type.equals("3")){
			all_crowd_rb.setButtonDrawable(R.drawable.icon_not_checked);
			fans_crowd_rb.setButtonDrawable(R.drawable.icon_checked);
			
			fans_crowd_rb.setTextColor(getResources().getColor(R.color.actionbar_bg));
			all_crowd_rb.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Redraws the currency radios, the balance line, the currency label and the characters the sum
	 * field accepts for the current cat_id.
	 */
	private void initData(){
		if(cat_id ==  2){
			cash_rb.setButtonDrawable(R.drawable.icon_checked);
			integral_rb.setButtonDrawable(R.drawable.icon_not_checked);
			
			cash_rb.setTextColor(getResources().getColor(R.color.actionbar_bg));
			integral_rb.setTextColor(getResources().getColor(R.color.gray));
			
			// Cash balance is amount plus bonus from the cash reply, e.g. amount "10.5" and bonus
			// "2" give 12.5; before any reply 0.00 is passed.
			textview_account.setText(String.format(getResources().getString(R.string.account_cash), responseVo!=null?Utils.getValueTwoPoint(Double.parseDouble(responseVo.data.amount)+Double.parseDouble(responseVo.data.bonus)):0.00));
			txt_lable_bonus_currency_type.setBackgroundResource(R.drawable.icon_bonus_cash);
			
			String digits = "0123456789.";
			// Cash sums may hold a decimal point; the sum watcher keeps it to one.
			edttxt_bonus_sum.setKeyListener(DigitsKeyListener.getInstance(digits));
		}else if(cat_id ==  1){
			cash_rb.setButtonDrawable(R.drawable.icon_not_checked);
			integral_rb.setButtonDrawable(R.drawable.icon_checked);
			
			
			integral_rb.setTextColor(getResources().getColor(R.color.actionbar_bg));
			cash_rb.setTextColor(getResources().getColor(R.color.gray));
			
			// Points balance is the score cut to an int, e.g. "1234.8" shows 1234.
			textview_account.setText(String.format(getResources().getString(R.string.account_integral), (int) Double.parseDouble(accountVo.score)));
			txt_lable_bonus_currency_type.setBackgroundResource(R.drawable.icon_bonus_integral);
			
			String digits = "0123456789";
			// Points sums accept digits only.
			edttxt_bonus_sum.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
	}
	
	/**
	 * Checks the entered total in a fixed order and stops at the first failure: not enough
	 * balance, then the minimum total, then the per-packet average. Each failure sets the balance
	 * line and greys out the button. Only when all pass does the button turn red and enabled, with
	 * the balance line showing what would remain. The cash checks run only once responseVo is set.
	 */
	private void refreshData(){
		if(responseVo !=  null && cat_id ==  2){
			// With an empty count, total is 0 and the ratio below becomes 0/0, which is NaN and
			// fails the < 0.1 test, so the last branch runs and shows the full balance; onClick's
			// own empty-count check still blocks the send.
			if(edttxt_bonus_count.getText().toString().equals("")){
			
				total = 0.00;
			}else{
				// An empty sum with a filled count gives total 0; then 0 divided by the count is
				// below 0.1, so the too-many-packets message is shown.
				total = Utils.getValueTwoPoint(Double.parseDouble(edttxt_bonus_sum.getText().toString().equals("")?"0":edttxt_bonus_sum.getText().toString()));
			}
			// Spendable cash is amount plus bonus; any total above it disables sending.
			if(Double.parseDouble(responseVo.data.amount)+Double.parseDouble(responseVo.data.bonus) -  total < 0){
				textview_account.setText(String.format(getResources().getString(R.string.account_cash), "现金余额不足"));
				btn_bonus_send.setEnabled(false);
				btn_bonus_send.setText("现金余额不足");
				ToastUtil.getInstance(mActivity).showToast("现金余额不足");
				btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
			}else{
				// A total strictly between 0 and 1 is refused, so the smallest cash sum accepted
				// is 1.
				if(total < 1 && total > 0){
					textview_account.setText(String.format(getResources().getString(R.string.account_cash), "红包总金额不能低于1元"));
					ToastUtil.getInstance(mActivity).showToast("红包总金额不能低于1元");
					btn_bonus_send.setEnabled(false);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
				}else if(total/Double.parseDouble(edttxt_bonus_count.getText().toString().equals("")?"0":edttxt_bonus_count.getText().toString()) < 0.1){
					textview_account.setText(String.format(getResources().getString(R.string.account_cash), "红包个数不能超过总金额的10倍"));
					ToastUtil.getInstance(mActivity).showToast("红包个数不能超过总金额的10倍");
					btn_bonus_send.setEnabled(false);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
				}else{
					// All checks passed: the balance line shows cash minus total, e.g. 12.5 - 1.5
					// = 11.
					textview_account.setText(String.format(getResources().getString(R.string.account_cash), responseVo!=null?Utils.getValueTwoPoint(Double.parseDouble(responseVo.data.amount)+Double.parseDouble(responseVo.data.bonus) - total):0.00));
					btn_bonus_send.setEnabled(true);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.rect_red_full);
				}
			}
		}else if(cat_id ==  1){
			
			// The points branch does not wait for any reply; it uses the score stored locally in
			// vo.
			if(edttxt_bonus_count.getText().toString().equals("")){
				
				total = 0;
			}else{
				// The sum is parsed as a double and cut to an int, e.g. "150" gives 150.
				total = (int) Double.parseDouble(edttxt_bonus_sum.getText().toString().equals("")?"0":edttxt_bonus_sum.getText().toString());
			}
			// Points come from vo.score, which may hold a decimal string.
			if(Double.parseDouble(vo.score) - total < 0){
				textview_account.setText(String.format(getResources().getString(R.string.account_integral), "积分余额不足"));
				
				btn_bonus_send.setEnabled(false);
				btn_bonus_send.setText("积分余额不足");
				btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
			}else{
				// A points total from 1 to 99 is refused; 0 passes this test.
				if(total <100 && total > 0){
					textview_account.setText(String.format(getResources().getString(R.string.account_integral), "红包总余额不能低于100积分"));
					ToastUtil.getInstance(mActivity).showToast("红包总余额不能低于100积分");
					btn_bonus_send.setEnabled(false);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
				}else if(total/Integer.parseInt(edttxt_bonus_count.getText().toString().equals("")?"0":edttxt_bonus_count.getText().toString()) < 10){
					textview_account.setText(String.format(getResources().getString(R.string.account_integral), "单个红包不能低于10积分"));
					ToastUtil.getInstance(mActivity).showToast("单个红包不能低于10积分");
					btn_bonus_send.setEnabled(false);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.gray_btn_xml);
				}else{
					// Shows the points left after the send, cut to an int.
					textview_account.setText(String.format(getResources().getString(R.string.account_integral), (int)(Double.parseDouble(vo.score) - total)));
					btn_bonus_send.setEnabled(true);
					btn_bonus_send.setText("立即发送");
					btn_bonus_send.setBackgroundResource(R.drawable.rect_red_full);
				}
			}
		}
		
		// Points totals are cast to int before printing; cash totals print as the double held in
		// total.
		if(cat_id == 1){
			txt_total_score.setText(Html.fromHtml("<small><font>共 </font></small><big><big><font>" + (int)total + "</font></big></big><small><font> 积分</font></small>"));
		}else if(cat_id == 2){
			txt_total_score.setText(Html.fromHtml("<small><font>共 </font></small><big><big><font>" + total + "</font></big></big><small><font> 现金</font></small>"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bonus_send:
			//点击发送按钮
			if(edttxt_bonus_count.getText().toString().equals("")){
				ToastUtil.getInstance(mActivity).showToast("请输入红包个数");
			}else if(Integer.parseInt(edttxt_bonus_count.getText().toString()) <=0){
				ToastUtil.getInstance(mActivity).showToast("红包个数不能为0");
			}else if(edttxt_bonus_sum.getText().toString().equals("")){
				ToastUtil.getInstance(mActivity).showToast("请输入红包总金额");
			}else if(Double.parseDouble(edttxt_bonus_sum.getText().toString())<=0){
				ToastUtil.getInstance(mActivity).showToast("红包总金额不能为0");
			}else if (fixtime_bonus_checkbox.isChecked() && wheelMain == null) {
				ToastUtil.getInstance(mActivity).showToast("请选择红包生效时间");
			}else if (fixtime_bonus_checkbox.isChecked() && wheelMain.getTime().equals("")) {
				ToastUtil.getInstance(mActivity).showToast("请选择红包生效时间");
			}else if (edttxt_bonus_message.getText().toString().length() >100) {
				ToastUtil.getInstance(mActivity).showToast("寄语字数不能超过100个字符");
			} else{
				// The send itself runs from requestHandler; message 0 carries no data.
				requestHandler.sendEmptyMessage(0);
			}
			break;

		default:
			break;
		}
	}
	
	/** 处理handler */
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, shows the progress dialog and starts a send.
			showProgressDialog(true);
			sendBonusRequset();
		};
	};
	
	/**
	 * Both start empty, are filled by onActivityResult from the link screen, and are passed to
	 * relevanceRequest after a successful send.
	 */
	String url = "";
	String sbParams="";
	/** 红包发送请求 */
	private void sendBonusRequset(){
		// qty and total are sent as the raw field text; cat_id and type_id come from the radio
		// state, and start_time is added only when the fixed-time box is checked.
		RequestParams params = new RequestParams();
		params.put("token",ProfileUtil.getTokenData(this).token_code);
		params.put("uid",Constant.getUserEntity(this).id);
		params.put("cat_id",cat_id);
		params.put("type_id", bonus_type);
		if(fixtime_bonus_checkbox.isChecked()){
			params.put("start_time",wheelMain.getTime());
		}
		params.put("qty", edttxt_bonus_count.getText().toString());
		params.put("total", edttxt_bonus_sum.getText().toString());
		params.put("notes", edttxt_bonus_message.getText().toString().equals("")?getResources().getString(R.string.bonus_send_tip):edttxt_bonus_message.getText().toString());
		// The token value is masked before logging.
		LogUtil.e("test", params.toString().replaceAll("token=[^&]*", "token=***"));
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/add", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String message) {
				LogUtil.e("test", "BonusSendActivity的message="+message.toString());
				// The dialog is hidden here even on the linked path, so the follow-up relevance
				// request runs without it.
				showProgressDialog(false);
				
				try {
					detailResponse = (BonusActivity.BonusDetailResponse) JsonUtil.jsonToBean(message, BonusActivity.BonusDetailResponse.class);
					
					if (detailResponse.success) {
						
						if (link_bonus_checkbox.isChecked()) {
							// Any exception thrown while building this follow-up request also
							// lands in the catch below.
							BonusSendActivity.this.relevanceRequest(sbParams,url,detailResponse.data.getId());
						}else {
							ToastUtil.getInstance(mActivity).showToast("红包发送成功");
							jumpBonusActivity();
						}
					}else {
						ToastUtil.getInstance(mActivity).showToast(detailResponse.message);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed ends the screen after the toast, while a
					// failed request only shows a toast and keeps the form.
					ToastUtil.getInstance(mActivity).showToast("解析出错"+e.toString());
					finish();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast("红包发送失败");
			}
		});
		
	}
	
	/**　现金账户的请求 */
    private void cashAccountRequest(){
    	// Fetches the cash account with uid and token; the result feeds the cash balance shown by
    	// initData and the cash checks in refreshData.
    	RequestParams params = new RequestParams();
    	params.put("uid", Constant.getUserEntity(this).id);
    	params.put("token", ProfileUtil.getTokenData(this).token_code);
    	
    	httpClient.post(API.BONUS_SERVER_IP + "api/user/cash", params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				showProgressDialog(false);
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String message) {
				LogUtil.e("test", "cash account:" + message);
				showProgressDialog(false);
				try {
					// On success the data is also saved to shared preferences under
					// "cash"/"cashKey", and initData redraws the balance. refreshData is not
					// called, so the button state updates on the next edit or currency switch.
					// Parse errors are ignored.
					responseVo = (CashResponseVo) JsonUtil.jsonToBean(message, CashResponseVo.class);
					if(responseVo.success){
						SharedPreferencesUtil.saveObjectToShare(mContext, "cash", "cashKey", responseVo.data);
						initData();
					}
				} catch (Exception e) {}
				
			}
		});
    }

    /**
     * Both are built on the first onFixTimePopupClick and then reused for every later open.
     */
    PopupWindow fixTimePopupWindow;
    WheelMain wheelMain;
    /**
     * Builds the picker popup on first use, then toggles it: a call while it is showing dismisses
     * it, otherwise it is shown at the bottom of the window that holds view.
     */
    public void onFixTimePopupClick(View view){
    	//加载弹窗
		if (fixTimePopupWindow == null) {
			View content_view = getLayoutInflater().inflate(R.layout.n_bonus_time_set_popup, null, false);
	    	//处理弹窗内容
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(content_view, true);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();

			// Built from the current time; Calendar.MONTH is zero-based, so January appears as 0.
			// The string is only parsed with df when JudgeDate.isDate accepts it for the given
			// pattern; otherwise calendar keeps the current time.
			String time = calendar.get(Calendar.YEAR) + "年" + calendar.get(Calendar.MONTH) +"月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + ": " + calendar.get(Calendar.MINUTE);
			if (JudgeDate.isDate(time, "yyyy/MM/dd HH:mm")) {
				try {
					calendar.setTime(df.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// These fields seed the picker; month is again the zero-based Calendar value.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);
		
			wheelMain.initDateTimePicker(year, month, day,h ,m );
			
			Button submit_btn = (Button) content_view.findViewById(R.id.submit_btn);
			submit_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Confirming closes the popup and copies wheelMain.getTime() into the time
					// row; onClick and sendBonusRequset later read getTime() from the same
					// wheelMain.
					fixTimePopupWindow.dismiss();
					textview_bonus_fixtime.setText(wheelMain.getTime());
				}
			});
			
	    	
	    	//处理弹窗
	    	fixTimePopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	
	    	// Full width, wrapped height, focusable and touchable outside, with a transparent
	    	// background so that a touch outside closes it.
	    	fixTimePopupWindow.setContentView(content_view);
	    	fixTimePopupWindow.setFocusable(true); 
	    	fixTimePopupWindow.setTouchable(true);   
	    	fixTimePopupWindow.setOutsideTouchable(true);   
	    	ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);   
	    	fixTimePopupWindow.setBackgroundDrawable(cd);
	    	fixTimePopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
	    	fixTimePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		//处理显示内容
		if (fixTimePopupWindow.isShowing()) {
			fixTimePopupWindow.dismiss();
		}else {
			fixTimePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
    
  
	/** 跳转到活动rules */
	public void rulesView(View v) {
		// Opens the bonus rules page in WebActivity, with showOption set to false.
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("title", "发放说明");
		intent.putExtra("showOption", false);
		intent.putExtra("url", API.BONUS_SERVER_IP + "bonus/about/");
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen's options menu from being shown.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 LogUtil.e("test", "requestCode:" + requestCode);
		 LogUtil.e("test", "resultCode:" + resultCode);
		        // Only request code 1, from the link checkbox, is handled; resultCode is logged
		        // but not checked, so any returned data is used.
		        switch (requestCode) {
		         case 1:
		        		
		                // 处理关联页面返回的url和参数
		                if (data != null) {
		                  url = data.getStringExtra("url");
		                  sbParams  = data.getStringExtra("params");
		                  
		                  // The box stays checked and the link row appears only when params came
		                  // back non-empty. setChecked(true) on a box that is already checked
		                  // fires no listener, so the link screen is not reopened; unchecking
		                  // fires it with false, which does nothing.
		                  if (sbParams != null && ! "".equals(sbParams)) {
		                	  link_bonus_checkbox.setChecked(true);
		                	  textview_bonus_link.setVisibility(View.VISIBLE);
						}else {
							link_bonus_checkbox.setChecked(false);
						}
		                    LogUtil.e("test", "return upload url data:" + url);
		                    LogUtil.e("test", "return upload params data:" + sbParams);
		                }else {
		                	// With no data, as when the link screen closes without a result, the
		                	// box is unchecked and no follow-up request is sent.
		                	link_bonus_checkbox.setChecked(false);
						}
		                break;
		            default:
		                break;
		        }
	}
	
	
	
	  /** 红包关联请求 */
  	 private void relevanceRequest(String params,String url,String bonus_id) {
  		// Builds the query string by hand: the params from the link screen as given, then token,
  		// uid and the new bonus_id, each led by "&". With empty params it starts with "&token=".
  		// No "?" is inserted, and nothing here encodes these values.
  		StringBuffer attach_ids = new StringBuffer();
  		if(!params.equals(""))
	 		   attach_ids.append(params);
		   attach_ids.append("&token="+ProfileUtil.getTokenData(this).token_code);
		   attach_ids.append("&uid="+Constant.getUserEntity(this).id);
		   RequestParams urlParams = new RequestParams();
		   if(url != null &&!"".equals(url)){
			   urlParams.put("url", url.startsWith("http://")||url.startsWith("https://")?url:"http://"+url);
		   }else{
			   urlParams.put("url", "");
		   }
		   attach_ids.append("&bonus_id="+bonus_id);
		   
		   LogUtil.e("test", attach_ids.toString().replaceAll("token=[^&]*", "token=***"));
		   // The query string is appended directly to the path; url goes in RequestParams, which the
		   // client encodes.
		   httpClient.get(mContext, API.BONUS_SERVER_IP+"api/bonus/ad/add"+attach_ids, urlParams,new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String response) {
					LogUtil.e("test", "relevanceRequest response:" + response);
					try{
						// A true or false success flag both count as a sent packet, since the
						// bonus already exists from api/bonus/add; only the second toast says the
						// attachment failed. A parse error or a failed request shows a toast and
						// stays on this screen.
						BonusDetailsActivity.BaseResponseVo responseVo = (BonusDetailsActivity.BaseResponseVo) JsonUtil.jsonToBean(response, BonusDetailsActivity.BaseResponseVo.class);
						if (responseVo.success == true) {
							ToastUtil.getInstance(mActivity).showToast("红包发送成功");	
							jumpBonusActivity();
						}else{
							ToastUtil.getInstance(mActivity).showToast("红包发送成功，但图片塞入不成功");
	            			jumpBonusActivity();
	            			
						}
					}catch(Exception e){
						ToastUtil.getInstance(mActivity).showToast("数据异常");
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String responseString, Throwable throwable) {
					ToastUtil.getInstance(mActivity).showToast("图片塞入失败");	
				}
			});
	}
	
	
	/** 跳转到设定的红包详情页面 */
	private void jumpBonusActivity(){
		// Opens BonusActivity with mode set to the new bonus's cat_id and finishes this screen, so
		// it needs detailResponse from a successful send.
		Intent intent = new Intent(mContext,BonusActivity.class);
		intent.putExtra("mode", detailResponse.data.cat_id);
		startActivity(intent);
		finish();
	}
	
}
