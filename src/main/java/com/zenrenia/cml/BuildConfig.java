package com.zenrenia.cml;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
