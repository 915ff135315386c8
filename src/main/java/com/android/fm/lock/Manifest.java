package com.android.fm.lock;

public final class Manifest {
    /**
     * Holds permission name strings so code can refer to them without typing the literals.
     */
    public static final class permission {
        /** Allows an application to update device statistics. */
        public static final String UPDATE_DEVICE_STATS="android.permission.UPDATE_DEVICE_STATS";

		/**
		 * Custom permission string for push messages; it must match the name declared in the app
		 * manifest.
		 */
		public static final String JPUSH_MESSAGE = "com.android.fm.lock.permission.JPUSH_MESSAGE";
    }
}
