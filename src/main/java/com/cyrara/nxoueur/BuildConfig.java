package com.cyrara.nxoueur;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
