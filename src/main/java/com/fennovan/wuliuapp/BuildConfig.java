package com.fennovan.wuliuapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
