/*
 * Final holder of app-wide constants, nested in ConValue: a directory name and a reading
 * background colour int.
 */
package com.ixrevex.entities;

public final class Constant {
	
	public final static class ConValue {
	    public final static String APP_DIR = "ixrevexApp";
	    public static final int READ_SETTING_BACKGROUND_COLOR = 0xDE000000;
	}

}
