package com.android.fm.lock;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fm.lock.activity.SelectPicPopupWindow;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.vo.UserVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * What the tests and the start share: the stand-in backend (one per test JVM, on the port that
 * pom.xml points the app's hosts at), waiting on the main looper, following started screens, test
 * users and signing them in, and finding texts on screen.
 */
public final class Harness {

	public static final long WAIT = 15000;
	public static final String PASSWORD = "secret1";

	private static Backend backend;
	private static int phones;	// test users: 1375550xxxx

	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** Runs the main looper until the condition holds; HTTP replies and timers arrive from other threads. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next screen the app started, or null within the time given. */
	public static Intent nextStarted(long millis) {
		Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return found[0];
	}

	/** Creates, starts and shows the screen an intent names, as Android would on startActivity. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For tests in GraphicsMode NATIVE: fills Robolectric's native buffer class table on the main
	 * thread. Filled first on one of the app's image-loading threads, it can fail to find
	 * java.nio's buffer classes there and abort the JVM.
	 */
	public static void nativeGraphicsReady() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/** A new user on the backend, with password PASSWORD. */
	public static UserVo user() {
		return backend().registerUser("1375550" + String.format("%04d", ++phones), PASSWORD);
	}

	/** Signs the user in through the sign-in screen; returns the main screen it opens. */
	public static Intent signIn(UserVo user) {
		Activity s = open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
		((EditText) s.findViewById(R.id.sign_in_username_edittext)).setText(user.cellphone);
		((EditText) s.findViewById(R.id.sign_in_pwd_edittext)).setText(PASSWORD);
		byText(s, "Sign in").performClick();
		Intent next = nextStarted(WAIT);
		assertEquals(SlideMenuActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The latest toast's message, or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg_textview)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view on the screen that shows this text, or null. */
	public static View byText(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the title bar's more button, then the item at this position of the menu it pops up. */
	public static void more(Activity a, int item) {
		a.findViewById(R.id.iv_more).performClick();
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_more_listview);
		((AdapterView<?>) list).performItemClick(null, item, 0);
	}

	/**
	 * Picks a picture as a user does on the screen's picker (SelectPicPopupWindow, just started):
	 * the gallery answers with the picture's content Uri, and the screen gets what the picker returns.
	 */
	public static void pickPicture(Activity screen, File picture) {
		Intent select = nextStarted(WAIT);
		assertEquals(SelectPicPopupWindow.class.getName(), select.getComponent().getClassName());
		Rows.next = new MatrixCursor(new String[] { "_data" });
		Rows.next.addRow(new Object[] { picture.getAbsolutePath() });
		Robolectric.setupContentProvider(Rows.class, "media");
		Activity popup = open(select);
		byText(popup, "Choose from gallery").performClick();
		Intent gallery = nextStarted(WAIT);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(popup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(popup.isFinishing());
		shadowOf(screen).receiveResult(select, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	/** Answers any query with the rows a test put in next (the gallery's or the contacts' data). */
	public static class Rows extends ContentProvider {
		static MatrixCursor next;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			next.moveToPosition(-1);
			return next;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Scrolls the list to its end and drags its pull-to-refresh layout up past the threshold. */
	public static void pullUp(ListView list) {
		pull(list, -1);
	}

	/** Scrolls the list to its top and drags its pull-to-refresh layout down past the threshold. */
	public static void pullDown(ListView list) {
		pull(list, 1);
	}

	/** down: 1 pulls down from the list's top, -1 up from its end. */
	private static void pull(ListView list, int down) {
		View layout = (View) list.getParent();
		list.setSelection(down > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// lets the list lay itself out at that end
		assertFalse(list.canScrollVertically(-down));
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		float y = down > 0 ? 10 : layout.getHeight() - 10;
		float[] path = { y, y + down * 40, y + down * 200, y + down * 400 };
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, path[i], 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, path[path.length - 1], 0));
	}
}
