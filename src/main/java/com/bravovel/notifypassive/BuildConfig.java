package com.bravovel.notifypassive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
