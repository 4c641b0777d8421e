package com.mivetia.castle.yyh;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
