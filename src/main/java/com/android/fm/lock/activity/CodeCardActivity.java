/*
 * Shows the logged-in user's invite code as text, as a download link that embeds it, and as a QR
 * code of that link. initData builds the link and starts a worker thread. The thread renders the
 * QR bitmap and signals handler, which displays it and fills shareVo. A long press on the image
 * opens ShareSavePicPopupWindow. When that returns result code 1, the code_view layout is captured
 * and saved as a PNG on external storage, and its path goes into shareVo. The popup menu and SMS
 * button navigate or send the invite.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.UserVo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class CodeCardActivity extends NewBaseActivity {
    /**
     * Both sizes stay 0 until initData reads them from dimension resources, which happens before
     * the worker thread starts.
     */
    int QR_WIDTH = 0, QR_HEIGHT = 0;
    TextView code_textview, my_code_textview;
    ImageView code_imageview;
    Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_card);
        initBarViews();
        initViews();
        initData();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread. The
     * message content is ignored; it acts only once sourceBitmap exists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sourceBitmap != null) {
                code_imageview.setImageBitmap(sourceBitmap);
                // Share data is filled only after the QR image exists, so sharing is set up only
                // when the QR code was created.
                initShareData();
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("邀请好友");
        code_textview = (TextView) findViewById(R.id.code_textview);
        my_code_textview = (TextView) findViewById(R.id.my_code_textview);
        code_imageview = (ImageView) findViewById(R.id.code_imageview);
        code_imageview.setOnLongClickListener(longClickListener);
        code_view = (RelativeLayout) findViewById(R.id.code_view);
    }

    /**
     * Both stay empty unless the user is logged in; createImage returns early on an empty url.
     */
    String param = "", url = "";

    private void initData() {
        // When not logged in, the screen closes with a toast and no QR code is built.
        if (Constant.isLogin(mActivity)) {
            UserVo users = Constant.getUserEntity(mActivity);
            my_code_textview.setText(users.invitecode);
            param = users.invitecode;
            url = "http://www.lockapp.example/fuma.php?fm=default/wap/download&code=" + param;
            QR_WIDTH = getResources().getDimensionPixelSize(R.dimen.QR_WIDTH);
            QR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.QR_HEIGHT);
            code_textview.setText(url);
            // Encoding runs off the UI thread. The result returns through handler because views
            // may only be touched on the UI thread.
            new Thread() {
                public void run() {
                    createImage();
                }
            }.start();
        } else {
            finish();
            ToastUtil.getInstance(mActivity).showToast("请重新登录");
        }
    }

    private void createImage() {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            // 把输入的文本转为二维码
            writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes any non-ASCII characters in the link encode as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // Pixels are row-major with index = width*y + x. With width 300, point (5,2) maps to
            // index 605.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Set modules become opaque black (0xff000000); all others become opaque
                    // white.
                    if (matrix.get(x, y)) {
                        pixels[QR_WIDTH * y + x] = 0xff000000;
                    } else {
                        pixels[QR_WIDTH * y + x] = 0xffffffff;
                    }
                }
            }

            sourceBitmap = Bitmap
                    .createBitmap(QR_WIDTH, QR_HEIGHT,
                            Bitmap.Config.ARGB_8888);

            sourceBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // Reached only when encoding succeeded. On WriterException no message is sent and the
            // image stays empty.
            handler.sendEmptyMessage(0);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a bare "smsto:" opens an SMS composer with no recipient and the body
     * filled in with the invite code.
     */
    public void sendSmsClick(View view) {
        Intent sms_intent = new Intent(); //实例化Intent
        sms_intent.setAction(Intent.ACTION_SENDTO); //设置Intent的动作为SENDTO
        sms_intent.setData(Uri.parse("smsto:")); //获取数据，设置号码为空
        String body = "我用【滑客】兑换了很多话费跟实物商品，你也下载试试吧!注册记得填上我的邀请码:【" + Constant.getUserEntity(mActivity).invitecode + "】";//预订义的短信内容
        sms_intent.putExtra("sms_body", body);//将短信的内容附加到Intent中去
        startActivity(sms_intent);//打开发短信界面Activity
    }

    /**
     * Captures a view through its drawing cache, then restores the view's caching flag and
     * background colour.
     */
    Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        // Colour 0 is transparent. A cache built with the previous non-zero background is
        // destroyed so it is not reused.
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // Returns null when the cache cannot be built, for example for a view not laid out yet.
        if (cacheBitmap == null) {
            Log.e("test", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // A copy is taken because the cache bitmap is destroyed immediately after.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    private void initShareData() {
        if (shareVo == null) {
            shareVo = new ShareVo();
        }
        shareVo.setSite("http://www.lockapp.example");
        // Starts with the inherited shareImagePath; saveBitmap later replaces it with the saved
        // file's path.
        shareVo.setImagePath(shareImagePath);
        shareVo.setSiteUrl(getResources().getString(R.string.download_url) + "&code=" + Constant.getUserEntity(this).invitecode);
        shareVo.setUrl(getResources().getString(R.string.download_url) + "&code=" + Constant.getUserEntity(this).invitecode);
        shareVo.setText("我的邀请码是" + Constant.getUserEntity(this).invitecode + "下载滑客,输入邀请码注册将有大量积分赠送，赶紧来下载吧");
        shareVo.setTitle("我的邀请码是" + Constant.getUserEntity(this).invitecode + "下载滑客,输入好友邀请码注册将有大量积分赠送，赶紧来下载吧");
        shareVo.setTitleUrl(getResources().getString(R.string.download_url) + "&code=" + Constant.getUserEntity(this).invitecode);
    }

    RelativeLayout code_view;
    /**
     * Opens the save/share popup with request code 1. Returning false leaves the long press
     * unconsumed.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Intent intent = new Intent(CodeCardActivity.this, ShareSavePicPopupWindow.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, 1);
            return false;
        }
    };

    public void saveBitmap(Bitmap bm, boolean isShow) {
        // Saves only when external storage is mounted; otherwise it shows a toast and writes
        // nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file_fc = Environment.getExternalStorageDirectory();
            File file = new File(file_fc.getAbsolutePath() + "/huake/cimg/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is fixed, so each save overwrites the previous image.
            File f = new File(file_fc.getAbsolutePath() + "/huake/cimg/", "我的邀请二维码.png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // PNG is lossless, so the quality value 40 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 40, out);
                out.flush();
                out.close();
                // The path is stored only after the write succeeds. If an IOException occurs,
                // shareVo keeps its earlier image path.
                shareVo.setImagePath(f.getAbsolutePath());
                if (isShow)
                    ToastUtil.getInstance(mActivity).showToast("二维码保存成功" + f.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            ToastUtil.getInstance(mActivity).showToast("sd卡未插入");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode rather than requestCode; result 1 captures code_view and saves
        // it with a toast.
        switch (resultCode) {
            case 1:
                saveBitmap(getViewBitmap(code_view), true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMorePopupClick(View view) {
        if (morePopupWindow == null) {
            View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup, null, false);
            morePopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopupWindow.setContentView(content_view);
            ListView listView = (ListView) content_view.findViewById(R.id.menu_more_listview);
            // Uses a different menu array from the other screens; row 0 navigates and row 1
            // shares.
            menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.invation_more_menu_array));
            listView.setAdapter(menuMoreListViewAdapter);
            morePopupWindow.setFocusable(true);
            morePopupWindow.setTouchable(true);
            morePopupWindow.setOutsideTouchable(true);
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            morePopupWindow.setBackgroundDrawable(drawable);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, final View arg1,
                                        int pos, long arg3) {
                    if (pos == 0) {
                        Intent intent = new Intent(mContext, SlideMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Row 1 hands the tapped row view to shareClick.
                    if (pos == 1) {
                        shareClick(arg1);
                    }
                }
            });
            content_view.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        } else {
            morePopupWindow.showAsDropDown(view, 0, 15);
        }
    }
}
