package com.android.fm.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.cash.CrashHandler;
import com.android.fm.lock.service.LockService;
import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationSetsUpImagesCrashHandlerAndStartsLockService() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FMApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(LockService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
