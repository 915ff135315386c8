/*
 * Shows the signed-in user's account page and lets them replace their avatar. On create it fills
 * the views from the locally stored user and account records. On the init request or a restart it
 * fetches the profile from the server (mark 1), stores the result and redraws. A picked photo
 * comes back through onActivityResult, which resolves a file path, re-saves and shrinks the image,
 * and posts TO_UPLOAD_FILE to the handler; the upload listener callbacks post progress and
 * completion messages back to that same handler. A successful upload sends a second request (mark
 * 2) that stores the uploaded url as the avatar, so uploadVo must already be set when that reply
 * arrives.
 */
package com.android.fm.lock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.BitmapUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LevelUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.OperationFileHelper;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.UploadUtil;
import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * description:账号管理 
 */
@SuppressLint("HandlerLeak")
public class NewProfileDetailActivity extends NewBaseActivity implements UploadUtil.OnUploadProcessListener {
	
	/**
	 * Message codes for the handler. TO_UPLOAD_FILE, UPLOAD_FILE_DONE and the two progress codes
	 * each have a case there; TO_SELECT_PHOTO is not handled by the handler.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
    
	TextView today_score_textview, userd_score_textview, total_score_textview;
	 
	ImageLoader imageLoader = ImageLoader.getInstance();
	CircleImageView logo_imageview;
	ImageView sex_imgview;
	TextView nick_textview, phone_textview, level_textview, birth_textview;
	/**
	 * Holds the shrunk bitmap from the last photo pick; destoryBimap recycles it.
	 */
	Bitmap image;
	 
	/**
	 * Parsed upload reply, set when UPLOAD_FILE_DONE arrives and read again when the mark 2 avatar
	 * reply comes back so its url can be displayed.
	 */
	UploadUtil.UploadVo uploadVo;
	
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that builds the
	 * activity. The upload listener methods post messages here so that toasts, the progress dialog
	 * and the avatar request run on that thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case TO_UPLOAD_FILE:
                toUploadFile();
                break;
                
            case UPLOAD_INIT_PROCESS:
                Log.d("test","current:" + msg.arg1);
                break;
            case UPLOAD_IN_PROCESS:
            	Log.d("test","current:" + msg.arg1);
				break;
                
            case UPLOAD_FILE_DONE: //上传完成
            {
                // The progress dialog is cancelled first in every outcome. The reply JSON is
                // parsed into UploadVo, and error 0 counts as success; any other value, or a parse
                // exception, shows the failure toast.
                LogUtil.d("test", "upload done:" + msg.obj.toString());
                progressDialog.cancel();
                try {
                	uploadVo = (UploadUtil.UploadVo) JsonUtil.jsonToBean(msg.obj.toString(), UploadUtil.UploadVo.class);
                	if(uploadVo.error == 0){
                		// Once the upload is accepted, the temp folder on external storage is
                		// cleared before the returned url goes to editFaceRequest.
                		String temp = Environment.getExternalStorageDirectory() + "/huake/temp";
                		OperationFileHelper.RecursionDeleteFile(new File(temp));
                		ToastUtil.getInstance(mActivity).showToast("上传成功");
                		editFaceRequest(uploadVo.url);
                		break;
                	}else{
                		ToastUtil.getInstance(mActivity).showToast("上传失败");
                		break;
                	}
                } catch (Exception e) {
                	ToastUtil.getInstance(mActivity).showToast("上传失败");
                	break;
                }
            }
            }
            super.handleMessage(msg);
        };
    };
	
	/**
	 * Path of the image to upload. It is reassigned several times in onActivityResult and ends as
	 * the path of the shrunk copy, which toUploadFile reads.
	 */
	private String picPath="";
	
	/**
	 * connectionManager and the bar views are set up before initViews, and the views must be found
	 * before userInfoData writes into them.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_profile_detail_layout);
		
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
		
		userInfoData();
	}
	
	@Override protected void initViews() {
		super.initViews();
		today_score_textview = (TextView) findViewById(R.id.today_score_textview);
		userd_score_textview = (TextView) findViewById(R.id.userd_score_textview);
		total_score_textview = (TextView) findViewById(R.id.total_score_textview);
		logo_imageview = (CircleImageView) findViewById(R.id.logo_circleview);
		sex_imgview = (ImageView) findViewById(R.id.sex_imgview);
		nick_textview = (TextView) findViewById(R.id.nick_textview);
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		level_textview = (TextView) findViewById(R.id.level_textview);
		birth_textview = (TextView) findViewById(R.id.birth_textview);
	}
	
	/**
	 * Runs only when a stored user record exists. An empty nickname or birthday shows a "not set"
	 * text. Sex "1" and "2" pick the male and female icons, and any other value hides the icon.
	 * Integer.parseInt needs score to be a decimal string; for example "120" becomes 120 and is
	 * turned into a level by LevelUtil.
	 */
	private void userInfoData() {
		title_textview.setText("账户管理");
		UserVo userVo = Constant.getUserEntity(this);
		AccountVo accountVo = ProfileUtil.getAccountVo(mActivity);
		if (userVo != null) {
			if (userVo.headimage != null && !"".equals(userVo.headimage)) {
				ImageLoader.getInstance().displayImage(userVo.headimage,
						logo_imageview);
			}
			
			if (userVo.nickname != null && !"".equals(userVo.nickname)) {
				nick_textview.setText("昵称:" + userVo.nickname);
			}else{
				nick_textview.setText("暂未设置");
			}
			
			if (userVo.birthday != null && !"".equals(userVo.birthday)) {
				birth_textview.setText("生日：" + userVo.birthday);
			} else {
				birth_textview.setText("生日：暂未设置");
			}

			if (userVo.sex != null && userVo.sex.equals("1")) {
				sex_imgview.setBackgroundResource(R.drawable.n_icon_male);
			} else if (userVo.sex != null && userVo.sex.equals("2")) {
				sex_imgview.setBackgroundResource(R.drawable.n_icon_female);
			} else {
				sex_imgview.setVisibility(View.GONE);
			}
			
			phone_textview.setText("账号：" + userVo.cellphone);

			level_textview.setText("等级："
					+ LevelUtil.getLevel(this, Integer.parseInt(accountVo.score)));

			today_score_textview.setText(accountVo.score_today);
			userd_score_textview.setText(accountVo.score_exchanged);
			total_score_textview.setText(accountVo.score_total);
		}
	
	}
	
	/**
	 * Builds the popup menu on the first call and reuses it afterwards. Each call toggles it: a
	 * showing popup is dismissed, otherwise it drops 15 px below the anchor view.
	 */
	@Override public void onMorePopupClick(View view) {
		if(morePopupWindow==null){
    		View contentView = getLayoutInflater()
    				.inflate(R.layout.more_dialog_popup, null,  false);
			
    		morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
    		morePopupWindow.setContentView(contentView);
			ListView listView = (ListView)contentView
					.findViewById(R.id.menu_more_listview);
			
			// Menu entries come from profile_more_menu_array, so positions 0 and 1 in the item
			// listener must match that array's order.
			menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.profile_more_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);
			
			// 设置弹出窗体可点击
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);

			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 点back键和其他地方使其消失
			morePopupWindow.setBackgroundDrawable(dw);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (position == 0) {
						Intent i = new Intent(mContext, SlideMenuActivity.class);
		                // With FLAG_ACTIVITY_CLEAR_TOP, if SlideMenuActivity is already in the
		                // task, the activities above it, this one included, are closed instead of
		                // a new copy being stacked.
		                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(i);
					}
					if (position == 1) {
						Intent intent = new Intent(mContext, NewProfileNormalActivity.class);	//更多---账户--->资料修改
						startActivity(intent);
					}
				}
			});
			// Any touch on the popup content dismisses it and returns false, so the event is not
			// consumed here.
			contentView.setOnTouchListener(new View.OnTouchListener(){

				@Override public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
				
			});
			contentView.setOnClickListener(new View.OnClickListener() {
				
				@Override public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
    	}
		if(morePopupWindow.isShowing()) morePopupWindow.dismiss(); 
		else morePopupWindow.showAsDropDown(view, 0, 15);
	}
	
	/**
	 *
	 * funcation:跳转好友收益页
	 */
	public void fansClick(View v){
		// Each navigation handler opens its screen when logged in; otherwise it passes the target
		// class name to toSignIn.
		if(Constant.isLogin(mActivity))
			startActivity(new Intent(this, ProfileInvitationActivity.class));
		else
			toSignIn(ProfileInvitationActivity.class.getName());
	}
	
	/**
	 *
	 * funcation:跳转修改密码页
	 */
	public void editPwdClick(View v){
		if(Constant.isLogin(mActivity))
			startActivity(new Intent(this, ChangePwdActivity.class));
		else
			toSignIn(ChangePwdActivity.class.getName());
	}
	
	/**
	 *
	 * funcation:跳转地址簿页
	 */
	public void addressBookClick(View v){
		if(Constant.isLogin(mActivity))
			startActivity(new Intent(this, AddressBookActivity.class));
		else
			toSignIn(AddressBookActivity.class.getName());
	}
	
	/**
	 *
	 * funcation:跳转我的订单页
	 */
	public void ordersClick(View v){
		if(Constant.isLogin(mActivity)){
			startActivity(new Intent(this, MyOrdersActivity.class));
		}else
			toSignIn(MyOrdersActivity.class.getName());
	}
	
	/**
	 *
	 * funcation:跳转资料修改
	 */
	public void editProfileClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(mContext, NewProfileNormalActivity.class);	//账户==> 头像处点击 ---> 资料修改
			startActivity(intent);
		}else
			toSignIn(NewProfileNormalActivity.class.getName());
	}
	
	/**
	 *
	 * funcation:跳转我的评论
	 */
	public void commentsClick(View v){
		if(Constant.isLogin(mActivity))
			startActivity(new Intent(this, NewMyCommentsActivity.class));
		else
			toSignIn(NewMyCommentsActivity.class.getName());
	}
	
   /**
    * 上传图片
    */
    private void toUploadFile()
    {
        // This activity is registered as the listener before the upload starts, so the progress
        // and done callbacks reach the handler. picPath is passed as both of the first two
        // arguments, and the params map is empty.
        UploadUtil uploadUtil = UploadUtil.getInstance();;
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
       
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(picPath,picPath,"http://api.service-host.example/index.php?fm="+API.UPLOAD_URL,params);
    }
    
    /**
     * Carries the server reply in obj and the response code in arg1; the handler reads only obj.
     */
    @Override public void onUploadDone(int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }
    
    /**
     * Progress values are only logged by the handler.
     */
    @Override public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }
    
    @Override public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }
	
    /**
     * Dispatches on resultCode, not requestCode, and only 1 is handled. The image comes either
     * from a content Uri in the intent data, resolved to a file path through the MediaStore DATA
     * column, or, when there is no Uri, from a "path" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch (resultCode) {
		case 1:
			if (intent != null) {
				Uri mImageCaptureUri = intent.getData();
				if(mImageCaptureUri != null){
					try {
		    			String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    			Cursor cursor = mContext.getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
		    			if(cursor!=null){
		    				try {
		    					// If the cursor has no rows, getString throws, and the outer catch
		    					// cancels the dialog and shows the failure toast.
		    					cursor.moveToFirst();
		    					int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    					picPath = cursor.getString(actual_image_column_index);
		    				} finally {
		    					// Closed in finally so the cursor is released even when the column
		    					// lookup throws.
		    					cursor.close();
		    				}
		    			}
		    			
		    			setTitleMessage("正在上传中...");
		    			progressDialog.show();
		    			
		    			// The decoded full image is saved to a new file, getsmallBitmap reads that
		    			// file back at a reduced size, and the reduced bitmap is saved again, so
		    			// picPath ends at the second file.
		    			Bitmap rawBitmap = BitmapFactory.decodeFile(picPath);
		    			picPath = BitmapUtil.saveBitmapReturnPath(rawBitmap, false);
		    			image = BitmapUtil.getsmallBitmap(picPath);
		    			picPath = BitmapUtil.saveBitmapReturnPath(image, false);
		    			Log.d("test","PicPath:" + picPath);
		    			// A null path means a save failed, so the upload is not posted.
		    			if(picPath != null)
		    				handler.sendEmptyMessage(TO_UPLOAD_FILE);
		    			else {
		    				progressDialog.cancel();
		    				ToastUtil.getInstance(mActivity).showToast("上传失败");
		    			}
					} catch (Exception e) {
						progressDialog.cancel();
						ToastUtil.getInstance(mActivity).showToast("上传失败");
						
					}
					// Leaves the switch after the Uri branch, so the "path" extra branch below
					// runs only when the intent carried no Uri.
					break ;
				}
				
				setTitleMessage("正在上传中...");
				progressDialog.show();
				
				try{
					picPath = intent.getStringExtra("path");
	
					Bitmap rawBitmap = BitmapFactory.decodeFile(picPath);
					picPath = BitmapUtil.saveBitmapReturnPath(rawBitmap, false);
					
	    			image = BitmapUtil.getsmallBitmap(picPath);
	    			picPath = BitmapUtil.saveBitmapReturnPath(image, false);
	    			Log.d("test","paizhao－－PicPath:" + picPath);
	    			if(picPath != null)
	    				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} catch (Exception e) {
					progressDialog.cancel();
					ToastUtil.getInstance(mActivity).showToast("上传失败");
				}
			}
			break;
			
		default:
			break;
		}
	}
    
    /**
	 *
	 * funcation:跳转选择图片
	 */
    public void selectPhotoClick(View v) {
    	// Flag "0" and request code 1 go to SelectPicPopupWindow, and its result comes back
    	// through onActivityResult.
    	Intent intent = new Intent(this, SelectPicPopupWindow.class);
		intent.putExtra("flag", "0");
    	startActivityForResult(intent, 1);
    }
    
    /**
     * 目的：回收之前的BITMAP
     */
    private void destoryBimap(){
    	// recycle frees the bitmap's pixel memory; the field is then nulled so a later call skips
    	// it.
    	if(image!=null && !image.isRecycled()){
    		image.recycle();
    		image=null;
    	}
    }
    
    @Override protected void sendInitRequest() {
		super.sendInitRequest();
		profileDetailRequest();
	}
	
	/**
	 * When the user comes back to this screen logged out, this activity closes and sign-in opens;
	 * otherwise the profile is fetched again so edits made on other screens show up.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		if(!Constant.isLogin(mActivity)){
			finish();
	        startActivity(new Intent(mContext, SignInActivity.class));
		}else{
			profileDetailRequest();
		}
	}
	
	/**
	 * Asks the server to store the uploaded url as the avatar, using type 302. Mark 2 routes the
	 * reply in onResponseSuccess.
	 */
	private void editFaceRequest(String value) {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("value", value);
		params.put("type", 302);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		requestByGet(params, "http://api.service-host.example/index.php?fm=" + API.SCORE_OPTION_URL,
				true, 2);
	}
	
	/**
	 * Mark 1 routes the reply to the profile branch of onResponseSuccess.
	 */
	private void profileDetailRequest() {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		requestByGet(params, "http://api.service-host.example/index.php?fm=" + API.PROFILE_GET_URL,
				false, 1);
	}
	
	/**
	 * mark tells the two requests apart: 1 is the profile fetch and 2 is the avatar update.
	 */
	@Override public void onResponseSuccess(String responseData, int mark) {
		super.onResponseSuccess(responseData, mark);
		LogUtil.d("test", "GET response:" + responseData);
		if (mark == 1) {
			try {
				ProfileDetailResponse vo = (ProfileDetailResponse) JsonUtil
						.jsonToBean(responseData, ProfileDetailResponse.class);
				// Only code 200 together with success true replaces the stored user and redraws.
				if (vo.code == 200 && vo.success) {
					Constant.setUserEntity(mActivity, vo.information);
					userInfoData();
				}
				
				// Code 1001 logs the user out, closes this screen and opens sign-in, with
				// returnActivity naming this class.
				if(vo.code==1001){	//Token过期
					Constant.logout(mActivity);
					finish();
					Intent in = new Intent(this, SignInActivity.class);
					in.putExtra("returnActivity", NewProfileDetailActivity.class.getName());
					startActivity(in);
					ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
				}
			} catch (Exception e) {
				ToastUtil.getInstance(mActivity).showToast("获取资料失败");
			}
		}
		if(mark == 2){
			LogUtil.d("test", "response:"+responseData);
			try {
				boolean result = (Boolean)JsonUtil.getJsonValue(responseData, "success");
				if(result){
					ToastUtil.getInstance(mActivity).showToast("头像设置成功");
					// Shows the url kept from the upload step; the reply itself only supplies the
					// success flag.
					ImageLoader.getInstance().displayImage(uploadVo.url, logo_imageview);
				}else{
					ToastUtil.getInstance(mActivity).showToast("头像设置失败");
				}
			} catch (Exception e) {
				ToastUtil.getInstance(mActivity).showToast("头像设置失败");
			}
		}
	}
	
	/**
	 * Filled by JsonUtil.jsonToBean from the profile reply; information replaces the stored user.
	 */
	public class ProfileDetailResponse {
		public int code;
		public boolean success;
		public UserVo information;
	}
}
