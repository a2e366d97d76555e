package com.teldelix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
