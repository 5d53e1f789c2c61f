package com.weldenia.babyshow;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
