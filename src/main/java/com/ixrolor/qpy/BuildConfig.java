package com.ixrolor.qpy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
