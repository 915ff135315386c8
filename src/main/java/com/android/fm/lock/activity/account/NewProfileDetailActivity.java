/*
 * Shows the signed-in user's account page and lets them change their avatar. Cached user and
 * account data fill the name, birthday, sex icon, phone, level and score. sendInitRequest fetches
 * the profile, the cash balances and the approval status from the server. Picking a photo starts a
 * chain: onActivityResult shrinks and re-saves the image, then posts TO_UPLOAD_FILE to the
 * handler. The handler uploads through UploadUtil, and that upload's callbacks come back to the
 * handler as messages. A successful upload sends its URL in editFaceRequest, and replies from
 * requestByGet come back to onResponseSuccess tagged 1 for the profile or 2 for the avatar.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.MyOrdersActivity;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.NewMyCommentsActivity;
import com.android.fm.lock.activity.SelectPicPopupWindow;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.UploadApproveActivity;
import com.android.fm.lock.activity.account.address.AddressBookActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.BitmapUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LevelUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.OperationFileHelper;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.UploadUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.CashResponseVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements the upload listener so UploadUtil reports progress and completion here, and the
 * dialog listener whose submit callback, OnNSubmitClick, chooses between the under-review toast
 * and the approval upload screen.
 */
public class NewProfileDetailActivity extends NewBaseActivity implements UploadUtil.OnUploadProcessListener,NDialog.NCustomDialogListener{
	
	TextView cash_textview,score_textview,approve_textview;
	TextView nick_textview,phone_textview,level_textview,birth_textview;
	TextView bonus_cash_textview;
	CircleImageView logo_imageview;
	ImageView sex_imgview,approve_imgview;
	View view;
	ImageLoader imageLoader = ImageLoader.getInstance();
	AccountVo account;
	NDialog approvalDialog;
	 
	/**
	 * Handler message codes. TO_UPLOAD_FILE starts the upload. The two PROCESS codes carry byte
	 * counts in arg1, which are only logged. UPLOAD_FILE_DONE carries the response code in arg1
	 * and the body in obj.
	 */
	protected static final int TO_UPLOAD_FILE = 1;  
    protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应  
    public static final int TO_SELECT_PHOTO = 3;    //选择图片  
    private static final int UPLOAD_INIT_PROCESS = 4;  
    private static final int UPLOAD_IN_PROCESS = 5;  
    /**
     * Parsed reply from the file upload. Its url is read again when the avatar reply with tag 2
     * arrives, so it must be set before editFaceRequest is sent.
     */
    UploadUtil.UploadVo uploadVo;
    /**
     * Shrunk bitmap from the latest pick, kept until destoryBimap recycles it.
     */
    Bitmap image;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_profile_detail_layout);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
		// Fills the views from cached data at once, so the page shows something before any server
		// reply arrives.
		userInfoData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		cash_textview = (TextView) findViewById(R.id.cash_textview);
		bonus_cash_textview = (TextView) findViewById(R.id.bonus_cash_textview);
		score_textview = (TextView) findViewById(R.id.score_textview);
		approve_textview = (TextView) findViewById(R.id.approve_textview);
		logo_imageview = (CircleImageView) findViewById(R.id.logo_circleview);
		sex_imgview = (ImageView) findViewById(R.id.sex_imgview);
		nick_textview = (TextView) findViewById(R.id.nick_textview);
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		level_textview = (TextView) findViewById(R.id.level_textview);
		birth_textview = (TextView) findViewById(R.id.birth_textview);
		approve_imgview = (ImageView) findViewById(R.id.approve_imgview);
		
		view = (View) findViewById(R.id.score_view);
		// An alpha of 200 out of 255 leaves the score panel background about 78% opaque.
		view.getBackground().setAlpha(200);
		
	}
	
	/**
	 * Last cash reply whose success flag was true; also saved to shared preferences.
	 */
	CashResponseVo responseCashVo;
	/**
	 * Reads the cached user and account. Runs at creation and again after a profile reply has
	 * stored a fresh user.
	 */
	private void userInfoData(){
		title_textview.setText("账户管理");
		UserVo user = Constant.getUserEntity(this);
		account = ProfileUtil.getAccountVo(mActivity);
		if(user != null){
			// A null or empty headimage leaves the avatar view as it is.
			if(user.headimage != null && !"".equals(user.headimage)){
				ImageLoader.getInstance().displayImage(user.headimage,logo_imageview);
			}
			if(user.nickname != null && !"".equals(user.nickname)){
				// Two spaces of padding go on each side; a null or empty value shows the not-set
				// placeholder instead.
				nick_textview.setText("  "+user.nickname+"  ");
			}else{
				nick_textview.setText("  暂未设置  ");
			}
			if(user.birthday != null && !"".equals(user.birthday)){
				birth_textview.setText("  "+user.birthday+"  ");
			}else{
				birth_textview.setText("  暂未设置  ");
			}
			sex_imgview.setVisibility(View.VISIBLE);
			// Sex "1" shows the male icon and "2" the female icon. Any other value, including
			// null, hides the icon.
			if(user.sex != null && user.sex.equals("1")){
				sex_imgview.setBackgroundResource(R.drawable.n_icon_male);
			}else if(user.sex != null && user.sex.equals("2")){
				sex_imgview.setBackgroundResource(R.drawable.n_icon_female);
			}else{
				sex_imgview.setVisibility(View.GONE);
			}
			phone_textview.setText("  "+user.cellphone+"  ");
			// The score string is parsed to an int for LevelUtil. A non-numeric score throws out
			// of this method; when the call comes from onResponseSuccess, that exception is
			// swallowed there.
			level_textview.setText("  "+LevelUtil.getLevel(this, Integer.parseInt(account.score))+"  ");
			score_textview.setText(account.score);
		}
	}
	
	@Override
	public void onMorePopupClick(View v) {
		// The popup is built once, on the first call. Every later call only toggles its
		// visibility.
		if(morePopupWindow==null){
		    View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup, null, false);
		    morePopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		    morePopupWindow.setContentView(content_view);
		    ListView listView = (ListView) content_view.findViewById(R.id.menu_more_listview);
		    // Menu entries come from the string array, but the click listener only acts on
		    // positions 0 and 1.
		    menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.profile_more_menu_array));
		    listView.setAdapter(menuMoreListViewAdapter);
		    
		    morePopupWindow.setFocusable(true);
		    morePopupWindow.setTouchable(true);
		    morePopupWindow.setOutsideTouchable(true);
		    // 设置弹出窗体的背景
		    ColorDrawable drawable = new ColorDrawable(
		            android.graphics.Color.TRANSPARENT);
		    // A background drawable, even a transparent one, is what lets an outside-touchable
		    // PopupWindow dismiss on outside touches on older Android versions.
		    morePopupWindow.setBackgroundDrawable(drawable);
		    
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent,View view,int pos,long id) {
	            	// Position 0 goes back to SlideMenuActivity. FLAG_ACTIVITY_CLEAR_TOP removes
	            	// activities stacked above an existing instance of it. Position 1 opens the
	            	// profile edit screen.
	            	if(pos == 0){
	            		Intent intent = new Intent(mContext,SlideMenuActivity.class);
		            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
	            	}
	            	if(pos == 1){
	    				Intent intent = new Intent(mContext,NewProfileNormalActivity.class);
	    				startActivity(intent);
	            	}
	            }
	        });
		    
		    // Returning false leaves the touch event unconsumed after dismissing, so it can still
		    // be handled elsewhere.
		    content_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});

		    content_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		if(morePopupWindow.isShowing()){
			morePopupWindow.dismiss();
		}else{
			// Drops the popup below the anchor view, offset 15 pixels down.
			morePopupWindow.showAsDropDown(v,0,15);
		}
	    
	}
	
	/**
	 * Login gate. A signed-in user goes straight to the screen; otherwise toSignIn gets the target
	 * class name so sign-in can lead there. Most click handlers below repeat this.
	 */
	public void fansClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(this,ProfileInvitationActivity.class);
			startActivity(intent);
		}else{
			toSignIn(ProfileInvitationActivity.class.getName());
		}
	}
	
	public void bonusAccoutClick(View v) {
		if (Constant.isLogin(mActivity)) {
			Intent intent = new Intent(this, AccountBonusActivity.class);
			startActivity(intent);
		}else{
			toSignIn(AccountBonusActivity.class.getName());
		}
	}
	
	/**
	 * Builds the sign-in intent by hand with the "returnActivity" extra, the same key used after a
	 * 1001 reply. Only the signed-in path adds the slide animation.
	 */
	public void earnRecordsClick(View v){
		if(Constant.isLogin(this)){
			Intent intent = new Intent(this,UserProfitsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}else{
			Intent it = new Intent(this,SignInActivity.class);
			it.putExtra("returnActivity", UserProfitsActivity.class.getName());
			startActivity(it);
		}
	}
	
	public void editPwdClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(this,ChangePwdActivity.class);
			startActivity(intent);
		}else{
			toSignIn(ChangePwdActivity.class.getName());
		}
	}
	
	public void addressBookClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(this,AddressBookActivity.class);
			startActivity(intent);
		}else{
			toSignIn(AddressBookActivity.class.getName());
		}
	}
	
	public void ordersClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(this,MyOrdersActivity.class);
			startActivity(intent);
		}else{
			toSignIn(MyOrdersActivity.class.getName());
		}
	}
	
	public void editProfileClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(mContext,NewProfileNormalActivity.class);
			startActivity(intent);
		}else{
			toSignIn(NewProfileNormalActivity.class.getName());
		}
	}
	
	public void commentsClick(View v){
		if(Constant.isLogin(mActivity)){
			Intent intent = new Intent(this,NewMyCommentsActivity.class);
			startActivity(intent);
		}else{
			toSignIn(NewMyCommentsActivity.class.getName());
		}
	}
	
	/**
	 * Unlike its neighbours, this handler opens its screen without a login check.
	 */
	public void sendBonusClick(View view){
		Intent intent = new Intent(mContext,BonusSendActivity.class);
		startActivity(intent);
	}
	
	//启动上传  
    private void toUploadFile(){  
        // UploadUtil is shared, so the listener is reset on every upload to route callbacks to
        // this activity.
        UploadUtil  uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态  
        
        // The extra form fields are empty, so the request carries only the file.
        Map<String, String> params = new HashMap<String, String>();

        // Sends picPath as both the second and third arguments, under the form field "uploadfile".
        uploadUtil.uploadFile(  
        		"uploadfile",  
        		picPath,  
        		picPath,  
        		API.SERVER_IP+API.UPLOAD_URL,  
                 params);  
    }  
    
    //上传服务器响应回调  
    @Override  
    public void onUploadDone(int responseCode, String message) {  
        // Each upload callback only builds a Message. The handler was created with the activity on
        // the main thread, so the real work runs there.
        Message msg = Message.obtain();  
        msg.what = UPLOAD_FILE_DONE;  
        msg.arg1 = responseCode;  
        msg.obj = message;  
        handler.sendMessage(msg);  
    }  
  
    @Override  
    public void onUploadProcess(int uploadSize) {  
        Message msg = Message.obtain();  
        msg.what = UPLOAD_IN_PROCESS;  
        msg.arg1 = uploadSize;  
        handler.sendMessage(msg);
    }  
  
    @Override  
    public void initUpload(int fileSize) {  
        Message msg = Message.obtain();  
        msg.what = UPLOAD_INIT_PROCESS;  
        msg.arg1 = fileSize;  
        handler.sendMessage(msg);  
    }  
    
    /**
     * Holds the image path through the pick, shrink and upload steps. It is empty before the first
     * pick and null after a failed save.
     */
    private String picPath = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch keys on the result code, not the request code. Only result code 1 is handled,
		// so RESULT_OK (-1) and RESULT_CANCELED (0) are ignored.
		switch (resultCode) {
		case 1:
			if (data != null) {
				// A data Uri is resolved through the media store. Without one, the path comes from
				// the "path" string extra.
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri!=null){  
	                try {  
	                	// Queries only the DATA column to turn the content Uri into a file system
	                	// path.
	                	String[] pojo = {MediaStore.Images.Media.DATA};  

	                    Cursor cursor = mContext.getContentResolver().query(mImageCaptureUri, pojo, null, null, null);  
	                    if (cursor != null) {  
	                        try {
	                            // The result of moveToFirst is not checked. With an empty cursor,
	                            // getString throws, and the catch below shows the failure toast.
	                            cursor.moveToFirst();
	                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	                            picPath = cursor.getString(column_index);   //图片在的SD卡中的目录  
	                        } finally {
	                            // Closing in finally releases the cursor even when the column
	                            // lookup throws.
	                            cursor.close();
	                        }
	                    }  

	    				// The dialog opens before the decode and save work. It is cancelled on
	    				// failure here, or when the handler receives UPLOAD_FILE_DONE.
	    				setTitleMessage("正在上传中...");
	    				progressDialog.show();
	    				
	    				// The picked file is decoded, re-saved, shrunk with getsmallBitmap and
	    				// saved again, so the upload always sends the reduced copy; a null path
	    				// from the save step cancels the dialog and shows the failure toast.
	    				picPath = BitmapUtil.saveBitmapReturnPath(BitmapFactory.decodeFile(picPath), false);
    					image = BitmapUtil.getsmallBitmap(picPath);
    					picPath = BitmapUtil.saveBitmapReturnPath(image, false);
	                    Log.d("test", "PicPath:"+picPath);
	                    if(picPath != null){  
	                        handler.sendEmptyMessage(TO_UPLOAD_FILE);  
	                    } else {
	                        progressDialog.cancel();
	                        ToastUtil.getInstance(mActivity).showToast("上传失败");
	                    }
	                } catch (Exception e) {
	        			// Any exception from resolving, decoding or saving ends the same way as a
	        			// null path.
	        			progressDialog.cancel();
	        			ToastUtil.getInstance(mActivity).showToast("上传失败");
	        		}	               

	            } else {  
	        		
	        		setTitleMessage("正在上传中...");
					progressDialog.show();
	            	
	            	try {  
	                    // Same decode, shrink and re-save chain as the Uri branch, starting from
	                    // the path extra.
	                    picPath = data.getStringExtra("path");  //图片在的SD卡中的目录  

	                    picPath = BitmapUtil.saveBitmapReturnPath(BitmapFactory.decodeFile(picPath), false);
    					image = BitmapUtil.getsmallBitmap(picPath);
    					picPath = BitmapUtil.saveBitmapReturnPath(image, false);
	                    Log.d("test", "paizhao－－PicPath:"+picPath);
	                    if(picPath != null){  
	                        handler.sendEmptyMessage(TO_UPLOAD_FILE);  
	                    } else {
	                        progressDialog.cancel();
	                        ToastUtil.getInstance(mActivity).showToast("上传失败");
	                    }
	                } catch (Exception e) {
	        			progressDialog.cancel();
	        			ToastUtil.getInstance(mActivity).showToast("上传失败");
	        		}
	            }
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the picker with flag "0" and request code 1. Its result arrives in onActivityResult,
	 * which acts only on result code 1.
	 */
	public void selectPhotoClick(View v){
		Intent intent = new Intent(this,SelectPicPopupWindow.class);
		intent.putExtra("flag","0");
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Recycling frees the bitmap's pixel memory. Clearing the field makes a second call do
	 * nothing.
	 */
	private void destoryBimap() {
		if (image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
	}
	
	/**
	 * Sends three requests. The profile reply returns through requestByGet with tag 1. The
	 * progress dialog is hidden by whichever of the approval or cash callbacks finishes first.
	 */
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		profileDetailRequest();
		getHasApplyRequest();
		showProgressDialog(true);
		cashAccountRequest();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!Constant.isLogin(mActivity)) {
			finish();
			startActivity(new Intent(mContext, SignInActivity.class));
		}else{
			profileDetailRequest();
		}
	}
	
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case TO_UPLOAD_FILE:  
                toUploadFile();  
                break;  
            case UPLOAD_INIT_PROCESS:  
                Log.d("test", "current:"+msg.arg1);
                break;  
            case UPLOAD_IN_PROCESS:  
            	Log.d("test", "current:"+msg.arg1);
                break;  
            case UPLOAD_FILE_DONE:      //上传完成  
            	LogUtil.d("test", "upload done:"+msg.obj.toString());
            	// Closes the upload dialog before parsing, so every outcome below leaves it
            	// closed.
            	progressDialog.cancel();
            	try {
					uploadVo = (UploadUtil.UploadVo) JsonUtil.jsonToBean(msg.obj.toString(), UploadUtil.UploadVo.class);
					// An error value of 0 counts as success. The temp folder under external
					// storage is deleted recursively, then the new URL is sent to the server.
					if(uploadVo.error == 0){
						String saveDir=Environment.getExternalStorageDirectory() +"/huake/temp";
						OperationFileHelper.RecursionDeleteFile(new File(saveDir));
						ToastUtil.getInstance(mActivity).showToast("上传成功");
						editFaceRequest(uploadVo.url);
					}else{
						ToastUtil.getInstance(mActivity).showToast("上传失败");
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast("上传失败");
				}
                break;  
            default:
            	break;
            }  
            // Passes the message on to the base Handler after this switch has handled it.
            super.handleMessage(msg);  
        }  
    }; 
    
    /**
     * Saves the avatar URL as operation type 302. The reply comes back to onResponseSuccess with
     * tag 2.
     */
    private void editFaceRequest(String value) {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("value", value);
		params.put("type", 302);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		requestByGet(params, API.SERVER_IP+ API.SCORE_OPTION_URL, true, 2);
	}
	
    /**
     * Fetches the current profile. The reply comes back to onResponseSuccess with tag 1.
     */
    private void profileDetailRequest() {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		requestByGet(params, API.SERVER_IP+ API.PROFILE_GET_URL, false, 1);
	}
    
    /**
     * Shape JsonUtil fills from the profile reply. information replaces the cached user.
     */
    public class ProfileDetailResponse{
		public int code;
		public UserVo information;
		public boolean success;
	}
	
	@Override
	public void onResponseSuccess(String response,int responseCode) {
		super.onResponseSuccess(response, responseCode);
		LogUtil.e("test", "GET response:"+response);
		// A parse error on the profile reply is swallowed, so it changes nothing on screen; one on
		// the avatar reply shows the failure toast.
		if(responseCode==1){
			try {
				ProfileDetailResponse detailResponse = 
						(ProfileDetailResponse) JsonUtil.jsonToBean(response, ProfileDetailResponse.class);
				// Code 200 and a true success flag are both required before the cached user is
				// replaced and the views are redrawn.
				if(detailResponse.code == 200 &&  detailResponse.success){
					Constant.setUserEntity(mActivity, detailResponse.information);
					userInfoData();
				}
				// Code 1001 logs out and closes this screen. It then opens sign-in with this
				// activity as the return target and shows the session-expired toast.
				if(detailResponse.code == 1001){
					Constant.logout(mActivity);
					finish();
					Intent intent = new Intent(this,SignInActivity.class);
					intent.putExtra("returnActivity", NewProfileDetailActivity.class.getName());
					startActivity(intent);
					ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
				}
			} catch (Exception e) {}
		}
		if(responseCode==2){
			LogUtil.d("test", "response:"+response);
			try {
				// The cast needs a Boolean "success" value. A missing or non-boolean value throws
				// and ends in the failure toast.
				boolean success = (Boolean) JsonUtil.getJsonValue(response, "success");
				if(success) {
					ToastUtil.getInstance(mActivity).showToast("头像设置成功");
					// Shows the URL saved from the upload reply in the handler, so no profile
					// refetch is needed.
					ImageLoader.getInstance().displayImage(uploadVo.url,logo_imageview);
				}else{
					ToastUtil.getInstance(mActivity).showToast("头像设置失败");
				}
			} catch (Exception e) {
				ToastUtil.getInstance(mActivity).showToast("头像设置失败");
			}
		}
	}
	
	/**
	 * Shared client used by cashAccountRequest. getHasApplyRequest builds its own client with a
	 * connect timeout.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Approval-status reply. It stays null until a reply parses, and a failed parse keeps the
	 * previous value.
	 */
	BonusDetailsActivity.BaseResponseVo responseVo;
	@Override
	public void OnNSubmitClick() {
		// Only a parsed reply with success false shows the under-review toast. A null reply, or
		// success true, opens UploadApproveActivity.
		if(responseVo != null && !responseVo.success){
			ToastUtil.getInstance(mActivity).showToast("您提交的资料正在审核,请稍等");
		}else{
			startActivity(new Intent(mContext,UploadApproveActivity.class));
		}
	}
    
	private void getHasApplyRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Connect timeout in milliseconds: 10000 is 10 seconds.
		client.setConnectTimeout(10000);
		RequestParams params = new RequestParams();
		params.put("token", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		client.post(mContext,API.BONUS_SERVER_IP + "/api/user/apply/has",params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	String message) {
				// Both the success and failure callbacks hide the dialog that sendInitRequest
				// opened.
				showProgressDialog(false);
				LogUtil.e("test", "getHasApplyRequest的message="+message.toString());
				try {
					// The reply is only stored. It has no effect on screen until OnNSubmitClick
					// reads it.
					responseVo = (BonusDetailsActivity.BaseResponseVo) JsonUtil.jsonToBean(message,BonusDetailsActivity.BaseResponseVo.class);
				} catch (Exception e) {}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				showProgressDialog(false);
			}
		});

	}

    private void cashAccountRequest(){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("token", ProfileUtil.getTokenData(this).token_code);
		client.post(API.BONUS_SERVER_IP+"api/user/cash",params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
				showProgressDialog(false);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.e("test", "cash account:"+arg2);
				showProgressDialog(false);
				// Like the other handlers this parse is wrapped in try, as amount and bonus must be
				// numeric strings for parseDouble.
				try {
					responseCashVo = (CashResponseVo) JsonUtil.jsonToBean(arg2, CashResponseVo.class);
					if(responseCashVo.success){ // 余额
						// Saves the cash data to shared preferences under "cash"/"cashKey" before
						// showing it.
						SharedPreferencesUtil.saveObjectToShare(mContext, "cash", "cashKey",responseCashVo.data);
						// amount and bonus are parsed with parseDouble, and the result of
						// Utils.getValueTwoPoint is turned into text by appending an empty string.
						cash_textview.setText(Utils.getValueTwoPoint(Double.parseDouble(responseCashVo.data.amount))+"");
						bonus_cash_textview.setText(Utils.getValueTwoPoint(Double.parseDouble(responseCashVo.data.bonus))+"");
					}
				} catch (Exception e) {}
			}
		});
	}
	
}
