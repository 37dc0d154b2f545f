package com.torbero.seer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
