package com.android.fm.lock.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.GetQianDaoMessageVo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 摇一摇签到: a shake signs in for today and shows the points of the day reached in the
 * seven-day cycle (sign_score_array, as on the daily sign grid).
 */
public class ShakeActivity extends NewBaseActivity implements SensorEventListener {

    /**
     * Acceleration on one axis, in m/s², above which a movement counts as a shake (gravity alone
     * is about 9.8).
     */
    private static final float SHAKE_THRESHOLD = 17;

    int signCount;
    SensorManager sensorManager;
    Vibrator vibrator;
    TextView shake_tip_textview;
    TextView shake_result_textview;
    /**
     * Set by the first shake so that one shake sends one request; cleared again if it fails.
     */
    boolean isShaked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_shake);
        connectionManager = ConnectionManager.getInstance(this);
        signCount = getIntent().getIntExtra("signCount", 0);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("摇一摇");
        shake_tip_textview = (TextView) findViewById(R.id.shake_tip_textview);
        shake_result_textview = (TextView) findViewById(R.id.shake_result_textview);
        shake_tip_textview.setText("已连续签到" + Math.max(signCount, 0) + "天，摇一摇领取今日积分");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (!isShaked && (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
                || Math.abs(values[2]) > SHAKE_THRESHOLD)) {
            isShaked = true;
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
            signRequest();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void signRequest() {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
        params.put("uid", Constant.getUserEntity(mContext).id);
        httpClient.post(mContext, API.SERVER_IP + API.SIGN_IN_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.d("test", "shake sign:" + response);
                try {
                    GetQianDaoMessageVo qianDaoMessage = (GetQianDaoMessageVo) JsonUtil.jsonToBean(response, GetQianDaoMessageVo.class);
                    signCount = qianDaoMessage.sign_count;
                    if (qianDaoMessage.success && signCount > 0) {
                        int[] scores = getResources().getIntArray(R.array.sign_score_array);
                        int score = scores[(signCount - 1) % scores.length];
                        shake_tip_textview.setText("已连续签到" + signCount + "天");
                        shake_result_textview.setText("签到成功，获得" + score + "积分");
                        return;
                    }
                    // refused: already signed today; the count still shows
                    if (signCount > 0) {
                        shake_tip_textview.setText("已连续签到" + signCount + "天");
                        ToastUtil.getInstance(mActivity).showToast("今日已签到");
                        return;
                    }
                } catch (Exception e) {
                }
                isShaked = false;
                ToastUtil.getInstance(mActivity).showToast("签到失败，请再摇一次");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isShaked = false;
                ToastUtil.getInstance(mActivity).showToast("网络异常，请检查网络是否正常");
            }
        });
    }
}
