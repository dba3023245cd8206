package com.dorsatix.albaranes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
