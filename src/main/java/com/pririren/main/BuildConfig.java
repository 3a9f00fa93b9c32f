package com.pririren.main;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
