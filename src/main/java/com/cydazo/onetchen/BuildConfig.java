package com.cydazo.onetchen;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
