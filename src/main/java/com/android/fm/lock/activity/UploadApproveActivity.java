/*
 * Collects a merchant's details and three uploaded images, then submits them as a certification
 * application. The merchant categories are fetched from the server first; their response fills the
 * spinner, and the spinner's selection sets typeKey. Each image button opens SelectPicPopupWindow
 * with a flag (0 logo, 1 ID photo, 2 merchant document). The picked image is decoded and shrunk,
 * then posted through the handler to uploadFile. uploadFile stores the server's reply in imgUrl,
 * img2 or img3, chosen by the flag returned in the result intent. upLoadAuditClick calls
 * approveRequest only when the required text fields, the agreement box and all three uploads are
 * present.
 */
package com.android.fm.lock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.adapter.BonusTypeSpinnerAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.BitmapUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.OperationFileHelper;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.BaseUploadResponseVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @dectrition  上传认证
 */
public class UploadApproveActivity extends NewBaseActivity {
    /**
     * Category names shown by the spinner adapter, kept index-aligned with listkey.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Category keys from the server; a spinner position indexes this list to get the key sent as
     * cat_id.
     */
    private List<String> listkey = new ArrayList<String>();
    /**
     * Stays empty until the spinner reports a selection; upLoadAuditClick rejects the form while
     * it is empty.
     */
    String typeKey = "";
    Button btn_upload_audit;
    CheckBox chk_agree_agreement;
    EditText edttxt_merchant_name, edttxt_merchant_address, edttxt_merchant_cell, edttxt_merchant_contacts,
            edttxt_merchant_wechat, edttxt_merchant_qq, edttxt_merchant_remark, edttxt_merchant_url;
    ImageView logo_img,img_image_certificate,img_image_merchant;

    BonusTypeSpinnerAdapter adapter;
    Spinner spn_merchant_type;
    TextView textView;
    /**
     * Shared client for the category fetch and the image uploads; approveRequest builds its own
     * client instead.
     */
    AsyncHttpClient client;
    BaseUploadResponseVo uploadVo;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Which image the current upload belongs to (0 logo, 1 ID photo, 2 merchant document); it is
     * read from the picker's result intent.
     */
    int flag = 0;
    /**
     * Server path of the uploaded logo; an empty string means no logo has been uploaded yet.
     */
    String imgUrl = "";
    /**
     * Server ids of the ID photo and the merchant document; zero or less means that image has not
     * been uploaded.
     */
    int img2 = 0, img3 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_approve);
        client = new AsyncHttpClient();
        // 100000 ms, so a connection attempt may wait up to 100 seconds.
        client.setConnectTimeout(100000);
        initBarViews();
        initViews();
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        // The spinner is only populated after this request's response arrives, so typeKey cannot
        // be set before then.
        materialsTypeRequset();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("商户认证");
        btn_upload_audit = (Button) findViewById(R.id.btn_upload_audit);
        chk_agree_agreement = (CheckBox) findViewById(R.id.chk_agree_agreement);
        logo_img = (ImageView) findViewById(R.id.logo_img);
        img_image_certificate = (ImageView) findViewById(R.id.img_image_certificate);
        img_image_merchant = (ImageView) findViewById(R.id.img_image_merchant);
        textView = (TextView) findViewById(R.id.txt_merchant_type);
        edttxt_merchant_name = (EditText) findViewById(R.id.edttxt_merchant_name);
        edttxt_merchant_address = (EditText) findViewById(R.id.edttxt_merchant_address);
        edttxt_merchant_cell = (EditText) findViewById(R.id.edttxt_merchant_cell);
        edttxt_merchant_contacts = (EditText) findViewById(R.id.edttxt_merchant_contacts);
        edttxt_merchant_wechat = (EditText) findViewById(R.id.edttxt_merchant_wechat);
        edttxt_merchant_qq = (EditText) findViewById(R.id.edttxt_merchant_qq);
        edttxt_merchant_remark = (EditText) findViewById(R.id.edttxt_merchant_remark);
        edttxt_merchant_url = (EditText) findViewById(R.id.edttxt_merchant_url);
        spn_merchant_type = (Spinner) findViewById(R.id.spn_merchant_type);

        chk_agree_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chk_agree_agreement.isChecked()==true){
                    chk_agree_agreement.setEnabled(true);
                }else{
                    chk_agree_agreement.setEnabled(true);
                }
            }
        });

    }

    /**
     * Runs toUploadFile on the main thread when onActivityResult posts TO_UPLOAD_FILE, so the
     * upload starts only after onActivityResult has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Path of the most recent image file; onActivityResult overwrites it at each decode-and-save
     * step.
     */
    private String picPath = "";
    /**
     * Serves both as the startActivityForResult request code and as the handler message code;
     * onActivityResult also compares the result code with it.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    /**
     * 商铺类型选择框
     */
    private void initData() {
        // A new adapter is built on every category response, replacing any previous one.
        adapter = new BonusTypeSpinnerAdapter(mActivity);
        adapter.setmList(list);
        spn_merchant_type.setAdapter(adapter);
        spn_merchant_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listkey, which lines up with the names the adapter shows
                // from list.
                typeKey = listkey.get(position);
                LogUtil.e("test", "ttypeKey=" + typeKey);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Scaled bitmap of the last picked image; uploadFile sends this bitmap, not the file at
     * picPath.
     */
    Bitmap image;
    public void upLoadAuditClick(View view) {
        // Checks run in this order; the first one that fails shows its message and stops the
        // submission.
        if (edttxt_merchant_name.getText().toString().trim().equals("")){
           edttxt_merchant_name.requestFocus();
            ToastUtil.getInstance(mActivity).showToast("请填写商户名称");
            return;
        }else if(typeKey.equals("")){
            edttxt_merchant_name.requestFocus();
            ToastUtil.getInstance(mActivity).showToast("请选择商户类型");
            return;
        }else if (edttxt_merchant_address.getText().toString().trim().equals("")){
            edttxt_merchant_address.requestFocus();
            ToastUtil.getInstance(mActivity).showToast("请填写商户地址");
            return;
        }else if (edttxt_merchant_cell.getText().toString().trim().equals("")){
            edttxt_merchant_cell.requestFocus();
            ToastUtil.getInstance(mActivity).showToast("请填写联系电话");
            return;
        }else if (edttxt_merchant_contacts.getText().toString().trim().equals("")) {
            edttxt_merchant_contacts.requestFocus();
            ToastUtil.getInstance(mActivity).showToast("请填写联系人");
            return;
        }else if(chk_agree_agreement.isChecked() !=true){

            ToastUtil.getInstance(mActivity).showToast("请勾选协议");
            return;
        } else if(imgUrl.equals("")){
        ToastUtil.getInstance(mActivity).showToast("请上传商户LOGO");
            return;
    }else if(img2<=0){
        ToastUtil.getInstance(mActivity).showToast("请上传手持身份证照片");
        return;
    }else if(img3<=0){
        ToastUtil.getInstance(mActivity).showToast("请上传商户相关证件");
        return;
    }
        approveRequest();
    }

    /**
     * Requests the ID photo; flag 1 is carried into the picker and read back from the result
     * intent.
     */
    public void upLoadCertificate(View v){
        Intent it = new Intent(this, SelectPicPopupWindow.class);
        it.putExtra("flag", 1);
        startActivityForResult(it,TO_UPLOAD_FILE);
    }

    /**
     * Requests the merchant document, using flag 2.
     */
    public void upLoadmerchant(View v){
        Intent it = new Intent(this, SelectPicPopupWindow.class);
        it.putExtra("flag", 2);
        startActivityForResult(it, TO_UPLOAD_FILE);
    }

    /**
     * Requests the logo, using flag 0.
     */
    public void upLoadLogo(View v) {
        Intent it = new Intent(this, SelectPicPopupWindow.class);
        it.putExtra("flag", 0);
        startActivityForResult(it, TO_UPLOAD_FILE);
    }

    /**
     * 获取类型
     */
    private void materialsTypeRequset() {

        // Posts with no parameters; on success, "data" is an object that maps each category key to
        // its display name.
        client.post(mContext, API.BONUS_SERVER_IP + "api/user/cat", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("test", "uploadmessage=" + responseString.toString());
                try {
                    JSONObject json = new JSONObject(responseString);
                    Boolean uploadMeg = json.getBoolean("success");
                    LogUtil.e("test", "success=" + uploadMeg);
                    // When success is false the lists keep their previous contents, but initData
                    // still rebuilds the adapter from them.
                    if (uploadMeg) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        Iterator keys = jsonObject.keys();
                        // Both lists are cleared and appended together so each key keeps the same
                        // index as its name.
                        listkey.clear();
                        list.clear();
                        // Spinner order follows the key order of the JSON object, e.g. data
                        // {"3":"Food"} gives listkey ["3"] and list ["Food"].
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String bonusType = jsonObject.getString(key);
                            listkey.add(key);
                            list.add(bonusType);
                        }
                    }
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 商户认证请求
     */
    private void approveRequest() {
        setTitleMessage("正在提交资料...");
        // The progress dialog stays up until one of the response callbacks hides it.
        showProgressDialog(true);
        // This local client shadows the shared field and is created with default timeouts.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The token and uid identify the submitting user, the same way the image uploads do.
        params.put("token", ProfileUtil.getTokenData(this).token_code);
        params.put("uid", Constant.getUserEntity(this).id);
        params.put("cat_id", typeKey);
        params.put("store", edttxt_merchant_name.getText());
        params.put("store_url", edttxt_merchant_url.getText());
        params.put("tel", edttxt_merchant_cell.getText());
        params.put("logo", imgUrl);
        params.put("weixin", edttxt_merchant_wechat.getText());
        params.put("qq", edttxt_merchant_qq.getText());
        params.put("notes", edttxt_merchant_remark.getText());
        // Each of these array-style keys carries the single id returned by its own upload.
        params.put("sfz_attach[]", img2);
        params.put("sj_attach[]", img3);
        client.post(mContext, API.BONUS_SERVER_IP + "api/user/apply/add", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.e("test", "response:" + response);
                showProgressDialog(false);
                try {
                    BonusDetailsActivity.BaseResponseVo tempVo = (BonusDetailsActivity.BaseResponseVo) JsonUtil.jsonToBean(response, BonusDetailsActivity.BaseResponseVo.class);
                    // On success the confirmation dialog closes the activity; otherwise the
                    // server's message is shown.
                    if (tempVo.success) {
                        showDialog();
                    } else {
                        ToastUtil.getInstance(mActivity).showToast(tempVo.message);
                    }
                } catch (Exception e) {
                    // Any error while parsing the response, or a null result, ends here with a
                    // generic toast.
                    ToastUtil.getInstance(mActivity).showToast("数据异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only hides the progress dialog and shows no message.
                showProgressDialog(false);
            }
        });
    }

    Dialog dialog;

    /**
     * 创建dialog
     */
    private void showDialog() {
        // Shown after a successful application; its button closes the whole activity.
        dialog = new Dialog(mActivity, R.style.NCustomDialogStyle);
        dialog.setContentView(R.layout.bonus_upload_approve);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.findViewById(R.id.btn_approve_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        // Tapping outside dismisses only the dialog and leaves the form open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 上传文件
     */

    private void toUploadFile() {
        showProgressDialog(true);
        try {
            // uploadFile sends the in-memory image, so picPath here is passed along without being
            // read.
            uploadFile(picPath, API.BONUS_SERVER_IP + "api/user/attach/add");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("test", "e:" + e.toString());
        }
    }

    /**
     * 执行上传操作
     *
     * @param path 本地存储路径
     * @param url  上传地址
     */
    public void uploadFile(final String path, String url) throws Exception {
        // With no bitmap, no request is sent and only a "file not found" toast is shown.
        if (image != null) {
            RequestParams params = new RequestParams();
            // The bitmap travels as a Base64 string in "content", together with the same token and
            // uid used for the application.
            params.put("content", BitmapUtil.bitmapToBase64(image));
            params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
            params.put("uid", Constant.getUserEntity(mActivity).id);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    LogUtil.e("test", "response:" + response);
                    uploadVo = (BaseUploadResponseVo) JsonUtil.jsonToBean(response, BaseUploadResponseVo.class);
                    if (uploadVo.success) {
                        // After a successful upload, the huake/temp directory under external
                        // storage is deleted recursively.
                        String saveDir = Environment.getExternalStorageDirectory() + "/huake/temp";
                        OperationFileHelper.RecursionDeleteFile(new File(saveDir));
                        ToastUtil.getInstance(mActivity).showToast("上传成功");
                        LogUtil.e("test", "response flag:" + flag);
                        LogUtil.e("test", "show upload image:" + uploadVo.data.id);
                        // For example, flag 1 with data.id "42" sets img2 to 42 and shows the ID
                        // preview; a flag outside 0–2 stores nothing.
                        switch (flag) {
                            case 0:
                                imgUrl = uploadVo.data.path;
                                imageLoader.displayImage(uploadVo.data.path, logo_img);
                                break;
                            case 1:
                                // data.id must be a decimal integer string for parseInt to
                                // succeed.
                                img2 = Integer.parseInt(uploadVo.data.id);
                                img_image_certificate.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(uploadVo.data.path, img_image_certificate);
                                break;
                            case 2:
                                img_image_merchant.setVisibility(View.VISIBLE);
                                img3 = Integer.parseInt(uploadVo.data.id);
                                imageLoader.displayImage(uploadVo.data.path, img_image_merchant);
                                break;
                        }
                    } else {
                        ToastUtil.getInstance(mActivity).showToast(uploadVo.message);
                    }
                    // The progress dialog is hidden whether the server reported success or
                    // failure.
                    showProgressDialog(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showProgressDialog(false);
                    ToastUtil.getInstance(UploadApproveActivity.this).showToast("上传失败" + statusCode);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        } else {
            ToastUtil.getInstance(this).showToast("文件不存在");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("test", "－－－－resultCode:" + resultCode);
        Uri mImageCaptureUri;
        // Only a result code equal to TO_UPLOAD_FILE (1) is handled; other results are ignored.
        switch (resultCode) {
            case TO_UPLOAD_FILE:
                if (data != null) {
                              // Defaults to 0, the logo, when the picker returns no flag.
                              flag=data.getIntExtra("flag",0);
                        // A content URI comes from the gallery; a null URI means the image path is
                        // in the "path" extra instead.
                        mImageCaptureUri = data.getData();
                        if (mImageCaptureUri != null) {
                            try {
                                // The URI is resolved to a file path by reading its DATA column.
                                String[] proj = {MediaColumns.DATA};
                                Cursor actualimagecursor = mContext.getContentResolver().query(mImageCaptureUri, proj, null, null, null);
                                try {
                                    actualimagecursor.moveToFirst();
                                    if (actualimagecursor != null) {
                                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaColumns.DATA);
                                        picPath = actualimagecursor.getString(actual_image_column_index);
                                    }
                                } finally {
                                    if (actualimagecursor != null) {
                                        actualimagecursor.close();
                                    }
                                }
                                setTitleMessage("正在上传中...");
                                progressDialog.show();
                                // The image is decoded, saved, scaled, then saved again, so
                                // picPath ends up pointing at the scaled copy and image holds the
                                // scaled bitmap.
                                picPath = BitmapUtil.saveBitmapReturnPath(BitmapFactory.decodeFile(picPath), false);
                                image = BitmapUtil.getsmallBitmap(picPath);
                                picPath = BitmapUtil.saveBitmapReturnPath(image, false);
                                LogUtil.e("test", "PicPath:" + picPath);
                                // The upload is queued only when the scaled copy was saved and
                                // returned a path.
                                if (picPath != null) {
                                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                                }
                            } catch (Exception e) {
                                progressDialog.cancel();
                                ToastUtil.getInstance(mActivity).showToast("上传失败");
                            }
                        } else {
                            setTitleMessage("正在上传中...");
                            progressDialog.show();
                            try {
                                // Same pipeline as the gallery branch, but starting from the path
                                // the picker returned.
                                picPath = data.getStringExtra("path");
                                picPath = BitmapUtil.saveBitmapReturnPath(BitmapFactory.decodeFile(picPath), false);
                                image = BitmapUtil.getsmallBitmap(picPath);
                                picPath = BitmapUtil.saveBitmapReturnPath(image, false);
                                LogUtil.e("test", "paizhao－－PicPath:" + picPath);
                                if (picPath != null) {
                                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                                }
                            } catch (Exception e) {
                                progressDialog.cancel();
                                ToastUtil.getInstance(mActivity).showToast("上传失败");
                            }
                        }
                    }
        }
    }
}
