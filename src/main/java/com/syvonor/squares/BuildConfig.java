package com.syvonor.squares;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
