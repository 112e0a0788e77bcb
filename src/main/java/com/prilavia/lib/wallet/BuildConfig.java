package com.prilavia.lib.wallet;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
