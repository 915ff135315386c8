package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.AdapterView;

import com.android.fm.lock.activity.DailySignActivity;
import com.android.fm.lock.activity.ShakeActivity;
import com.android.fm.lock.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Daily sign: the task screen's grid of signed days, and the shake that signs once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySignTest {

	@Before
	public void guideSeenAndAccelerometer() {
		Harness.backend();
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveBooleanToShare("showGuide", false);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void taskScreenShowsTheDaySignedAndASecondSignIsRefused() {
		Activity main = Harness.open(Harness.signIn(Harness.user()));
		// the main screen (and the task screen again) signs the user in for today: day 1 only is marked
		Harness.byText(main, "Task").performClick();
		Intent task = Harness.nextStarted(WAIT);
		assertEquals(DailySignActivity.class.getName(), task.getComponent().getClassName());
		Activity a = Harness.open(task);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_sign);
		assertTrue(Harness.idleUntil(() -> signed(grid, 0) && !signed(grid, 1), WAIT));
		grid.performItemClick(null, 3, 0);
		Intent shake = Harness.nextStarted(WAIT);
		assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
		assertEquals(1, shake.getIntExtra("signCount", 0));
		Activity s = Harness.open(shake);
		assertEquals("已连续签到1天，摇一摇领取今日积分", Harness.text(s, R.id.shake_tip_textview));
		shake(s);
		assertTrue(Harness.idleUntil(() -> "今日已签到".equals(Harness.toast()), WAIT));
		assertEquals("已连续签到1天", Harness.text(s, R.id.shake_tip_textview));
		assertEquals("", Harness.text(s, R.id.shake_result_textview));
	}

	@Test
	public void firstShakeOfTheDaySignsForTheDaysPoints() {
		// no screen has signed yet (the callers sign on opening): the shake screen by its intent
		Harness.signIn(Harness.user());
		Activity s = Harness.open(new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class));
		shake(s);
		assertTrue(Harness.idleUntil(() -> Harness.text(s, R.id.shake_result_textview).equals("签到成功，获得5积分"), WAIT));
		assertEquals("已连续签到1天", Harness.text(s, R.id.shake_tip_textview));
	}

	private static boolean signed(AdapterView<?> grid, int day) {
		View cell = grid.getAdapter().getView(day, null, grid);
		return cell.findViewById(R.id.imageview_ischeck).getVisibility() == View.VISIBLE;
	}

	private static void shake(Activity a) {
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(1).setValues(new float[] { 20, 0, 9.8f }).build());
	}
}
