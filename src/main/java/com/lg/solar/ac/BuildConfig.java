package com.lg.solar.ac;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
