package com.ixrevex;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
