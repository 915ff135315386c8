/*
 * Lets the user pick images, uploads each one as a Base64 string to the bonus server's attach
 * endpoint, and hands the resulting attachment ids plus the entered URL back to the calling
 * activity. The picker (SelectPicPopupWindow) is launched from uploadImageClick or addImgClick.
 * Its result arrives in onActivityResult, which resolves a file path, decodes a Bitmap into image
 * and calls uploadFile. The upload handler rewrites uploadVos, whose last entry is kept as the add
 * placeholder the grid adapter shows. The back key, the title bar icon and relevanceAdClick all
 * end in returnData, which sets RESULT_OK and finishes.
 */
package com.android.fm.lock.activity.bonus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SelectPicPopupWindow;
import com.android.fm.lock.adapter.UploadImgGridViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.BitmapUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.OperationFileHelper;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.BaseUploadResponseVo;
import com.android.fm.lock.vo.UploadData;
import com.android.fm.lock.widgets.MyGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BonusRelevanceActivity extends NewBaseActivity implements UploadImgGridViewAdapter.RemoveImgCallback, Serializable{
	/**
	 * Used both as the request code for the picker and as the result code that onActivityResult
	 * matches on, so the picker must answer with this value.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	private static final long serialVersionUID = 1L;
	UploadImgGridViewAdapter adapter;
	EditText edttxt_elevance_ad_title, edttxt_elevance_ad_url;
	Bitmap image;
	String imgUrl;
	/**
	 * Placeholder entry with empty id and path and the add icon; it is kept as the last element of
	 * uploadVos after every upload.
	 */
	UploadData addData;
	Bitmap addBitmap;
	String bonus_id;
	ImageLoader imageLoader = ImageLoader.getInstance();
	MyGridView imgs_gridview;
	/**
	 * Holds only the most recent parsed upload response, replaced even when the server reports
	 * failure.
	 */
	BaseUploadResponseVo uploadVo;
	AsyncHttpClient client;
	Dialog dialog;
	/**
	 * Passed to the adapter in initViews; each change to it here is followed by
	 * notifyDataSetChanged so the grid redraws.
	 */
	List<UploadData> uploadVos = new ArrayList<UploadData>();
	
	private String picPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_relevance);
		connectionManager = ConnectionManager.getInstance(this);
		client = new AsyncHttpClient();
		// Connect timeout starts at 1000000 ms; uploadFile lowers it to 10000 ms before each post.
		client.setConnectTimeout(1000000);
		initBarViews();
		initViews();
	}
	@Override
	protected void initBarViews() {
		super.initBarViews();
		bar_view = (View) findViewById(R.id.rl_title);
		if(bar_view != null){
		iv_icon =(Button) bar_view.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard and cancels any in-flight upload before returning, so a late
				// response does not touch the list after the result is built.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(edttxt_elevance_ad_title.getWindowToken(), 0);
				client.cancelAllRequests(true);
				returnData();
			}
		});
		iv_more = (Button) bar_view.findViewById(R.id.iv_more);
		title_textview  = (TextView)bar_view.findViewById(R.id.title_textview);
		}
	}
	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("塞入图片");
		bonus_id = this.getIntent().getStringExtra("bonus_id");
		edttxt_elevance_ad_title = (EditText) findViewById(R.id.edttxt_elevance_ad_title);
		edttxt_elevance_ad_url = (EditText) findViewById(R.id.edttxt_elevance_ad_url);
		imgs_gridview = (MyGridView) findViewById(R.id.imgs_gridview);
		adapter = new UploadImgGridViewAdapter(mActivity);
		addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_icon);
		adapter.setRemoveImgCallback(this);
		addData = new UploadData();
		addData.id = "";
		addData.bitmap = addBitmap;
		addData.path = "";
		// The grid starts with only the placeholder, so uploadVos.size() is always the number of
		// uploaded images plus one.
		uploadVos.add(addData);
		adapter.setUploadDatas(uploadVos);
		imgs_gridview.setAdapter(adapter);
	}
	public void relevanceAdClick(View v) {
		// Returns only once some upload response parsed with data; otherwise a toast asks for an
		// image and the screen stays open.
		if(uploadVo != null && uploadVo.data != null){
			returnData();
		}else{
			ToastUtil.getInstance(mActivity).showToast(
					"请上传相关图片");
		}
	}
	
	public void uploadImageClick(View v) {
		Intent intent = new Intent(BonusRelevanceActivity.this,
				SelectPicPopupWindow.class);
		intent.putExtra("flag", "0");
		startActivityForResult(intent, TO_UPLOAD_FILE);
	}
	
	/**
	 * Posts the current image field, not the file at uploadFile, as Base64 "content" together with
	 * the stored token and user id. Precondition: onActivityResult has set image and shown the
	 * progress dialog; every branch here, including success, server failure, parse error and
	 * network failure, dismisses that dialog.
	 */
	public void uploadFile(String uploadFile,String requestURL) throws Exception {
		 client.setConnectTimeout(10000);
		 if(image != null) {			
			RequestParams params = new RequestParams();
			params.put("content", BitmapUtil.bitmapToBase64(image));
			params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			client.post(requestURL, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String response = new String(arg2);
					LogUtil.e("test", "response:" + response);
					
					try {
						uploadVo = JsonUtil.jsonToBean(response, BaseUploadResponseVo.class);
						if(uploadVo.success){
							String saveDir = Environment.getExternalStorageDirectory()
									+ "/huake/temp";
							File file = new File(saveDir);
							OperationFileHelper.RecursionDeleteFile(file);
							ToastUtil.getInstance(mActivity).showToast("上传成功");
							LogUtil.e("test", "response:" + response);
							LogUtil.e("test", "show upload image:" + uploadVo.data.path);
							// Drops the trailing placeholder, then appends the new item and the
							// placeholder again; for example [A, add] becomes [A], then [A, B,
							// add].
							if(uploadVos.size()>1){
								uploadVos.remove(uploadVos.size()-1);
							}else{
								uploadVos.clear();
							}
							
							UploadData uploadData = new UploadData();
							uploadData.bitmap = image;
							uploadData.path = uploadVo.data.path;
							uploadData.id = uploadVo.data.id;
							uploadVos.add(uploadData);
							uploadVos.add(addData);
							adapter.notifyDataSetChanged();
						}else{
							// A response with success false shows the server's message and leaves
							// the list unchanged.
							ToastUtil.getInstance(mActivity).showToast(uploadVo.message);
						}
					} catch (Exception e) {
						// Parse errors or a response missing data land here with a generic failure
						// toast; the dialog is still dismissed below.
						ToastUtil.getInstance(mActivity).showToast("上传失败");
					}					
					showProgressDialog(false);
				}
				
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}
				
				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					showProgressDialog(false);
					ToastUtil.getInstance(mActivity).showToast("上传失败");
				}
			});
		} else {
			 ToastUtil.getInstance(mActivity).showToast("文件不存在");
			showProgressDialog(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Dispatches on resultCode rather than requestCode; any other result code is ignored and
		// no dialog is shown.
		switch (resultCode) {
		case TO_UPLOAD_FILE:
			if(intent == null){
				return;
			}
			// Two sources: a content URI resolved through the MediaStore DATA column and decoded
			// at full size, or a "path" extra decoded by BitmapUtil.getsmallBitmap.
			Uri mImageCaptureUri = intent.getData();  
			if(mImageCaptureUri != null) {
			try {
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = mContext.getContentResolver().query(mImageCaptureUri,proj,null,null,null);				
				actualimagecursor.moveToFirst();  
				if(actualimagecursor!=null) {
				try {
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				picPath = actualimagecursor.getString(actual_image_column_index);
				} finally {
				actualimagecursor.close();
				}
				}	
				setTitleMessage("正在上传中...");
				progressDialog.show();
				image = BitmapFactory.decodeFile(picPath);
				// If decodeFile returns null, getWidth throws and the catch below cancels the
				// dialog and shows a failure toast.
				LogUtil.e("test", "select bitmap width:" + image.getWidth());
				LogUtil.e("test", "select bitmap height:" + image.getHeight());
				LogUtil.e("test", "select PicPath:" + picPath);
				if(picPath!=null)
					uploadFile(picPath,  API.BONUS_SERVER_IP + "api/user/attach/add");
			} catch (Exception e) {
				progressDialog.cancel();
				ToastUtil.getInstance(mActivity).showToast("上传失败");
			}
			} else {
				setTitleMessage("正在上传中...");
				progressDialog.show();
			try {
				picPath = intent.getStringExtra("path");
				image = BitmapUtil.getsmallBitmap(picPath);
				LogUtil.e("test", "pick－－PicPath:" + picPath);
				if(picPath!=null)
					uploadFile(picPath, API.BONUS_SERVER_IP + "api/user/attach/add");
			} catch (Exception e) {
				progressDialog.cancel();
				ToastUtil.getInstance(mActivity).showToast("上传失败,请重试");
			}
			}    
		}
	}

	@Override
	public void removeClick(int pos) {
		// The index comes from the adapter's remove callback and is removed from the shared list
		// directly.
		uploadVos.remove(pos);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void addImgClick() {
		// The size counts the placeholder, so 10 entries means 9 uploaded images, the most
		// allowed.
		if(uploadVos.size() < 10){
			Intent intent = new Intent(BonusRelevanceActivity.this,
					SelectPicPopupWindow.class);
			intent.putExtra("flag", "0");
			startActivityForResult(intent, TO_UPLOAD_FILE);
		}else{
			ToastUtil.getInstance(mActivity).showToast("一次最多允许上传9张图片");
		}
	}
	
	@Override
	public void onBackPressed() {
		// This cancels requests on the client used by uploadFile.
		client.cancelAllRequests(true);
		// returnData already calls finish; super.onBackPressed then runs on the finishing
		// activity.
		returnData();
		super.onBackPressed();
	}
	
	private void returnData(){
		Intent data = new Intent();
		// Builds a query string from the uploaded ids, e.g. ids 5 and 7 give
		// "/?attach_id[]=5&attach_id[]=7"; with only the placeholder it stays empty.
		StringBuffer attach_ids = new StringBuffer();
		// the last entry is the "add" placeholder and is skipped
		for (int i = 0; i < uploadVos.size()-1; i++) {
			if(i == 0){
				attach_ids.append("/?attach_id[]="+uploadVos.get(i).id);
			}else{
				attach_ids.append("&attach_id[]="+uploadVos.get(i).id);
			}
		}
		data.putExtra("params", attach_ids.toString());
		data.putExtra("url", edttxt_elevance_ad_url.getText().toString());
		// The caller receives "params" and "url" extras with RESULT_OK whichever way the screen is
		// left.
		setResult(Activity.RESULT_OK, data);
		finish();
		exitAnimation();
	}
	
}
