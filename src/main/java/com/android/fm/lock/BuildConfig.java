package com.android.fm.lock;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
