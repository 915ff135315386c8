package com.android.fm.lock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.android.fm.lock.activity.SplashImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in backend, then the app as Android starts it (FMApplication,
 * then the manifest's launcher screen), following each screen the app opens. Prints each screen's
 * name and visible texts, and saves its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final int MAX_SCREENS = 3;

	@Test
	public void start() throws IOException {
		Harness.nativeGraphicsReady();
		Harness.backend();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application " + app.getClass().getName() + ", started service "
				+ shadowOf(app).peekNextStartedService().getComponent().getClassName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher screen", launch);
		File dir = new File("target/screens");
		dir.mkdirs();
		int n = 0;
		// the first start shows the intro pages once; the second shows the splash advert
		for (int run = 1; run <= 2; run++) {
			System.out.println("== start " + run);
			Intent next = launch;
			for (int i = 0; next != null && i < MAX_SCREENS; i++) {
				Activity screen = Harness.open(next);
				Harness.idleUntil(() -> false, 1500);
				leaveGuide(app);
				n++;
				System.out.println("== screen " + n + ": " + screen.getClass().getName());
				printTexts(screen.getWindow().getDecorView());
				save(screen.getWindow().getDecorView(), new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
				if (screen instanceof SplashImagePreviewActivity) {
					leaveIntro(screen);
				}
				next = Harness.nextStarted(6000);
			}
		}
	}

	/** What a user does with the first-run guide's tips over a screen: taps each away, then the screen loads. */
	private static void leaveGuide(Application app) {
		PopupWindow tip;
		while ((tip = shadowOf(app).getLatestPopupWindow()) != null && tip.isShowing()) {
			System.out.println("   (guide tip tapped)");
			tip.getContentView().performClick();
		}
		Harness.idleUntil(() -> false, 3000);
	}

	/** What a user does on the intro pages: pages to the last one and taps its button. */
	private static void leaveIntro(Activity intro) {
		ViewPager pages = (ViewPager) intro.findViewById(R.id.product_detail_preview_view_pager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		Harness.idleUntil(() -> false, 300);
		intro.findViewById(R.id.new_version_btn).performClick();
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void save(View root, File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file);
	}
}
