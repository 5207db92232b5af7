/*
 * Reads and writes the mCode string and four batch numbers in their own "ixrevexInfo" preferences
 * file through SharedPreferencesUtils, apart from the "setting" file. Each value sits under a
 * fixed key, and each write replaces the previous value. init must be given a context before any
 * call, because each accessor opens the file through it.
 */
package com.ixrevex.local;

import android.content.Context;

/**
 * Singleton for the mCode and batch numbers, stored in the "ixrevexInfo" preferences file.
 */
public class MainPreferences {

    private static MainPreferences INSTANCE = new MainPreferences();
    private Context context;
    private static final String NAME = "ixrevexInfo";
    private static final String KEY_MCODE = "mCode";
    private static final String KEY_BATCH_NO = "batchNo";
    private static final String KEY_BATCH_NO2 = "batchNo2";
    private static final String KEY_BATCH_NO3 = "batchNo3";
    private static final String KEY_BATCH_NO5 = "batchNo5";

    private MainPreferences() {

    }

    public static MainPreferences getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setMCode(String mCode) {
        // Android's editor treats a null value as removing the key, so getMCode then returns the
        // empty default.
        SharedPreferencesUtils.setString(context, NAME, KEY_MCODE, mCode);
    }

    public String getMCode() {
        // Returns an empty string when no code has been saved.
        return SharedPreferencesUtils.getString(context, NAME, KEY_MCODE, "");
    }

    public void setBatchNo(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO, batchNo);
    }

    /**
     * Each batch getter returns 0 until its setter has stored a value; the setters take any int
     * and store it unchanged.
     */
    public int getBatchNo() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO, 0);
    }

    public void setBatchNo2(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO2, batchNo);
    }

    public int getBatchNo2() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO2, 0);
    }

    public void setBatchNo3(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO3, batchNo);
    }

    public int getBatchNo3() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO3, 0);
    }

    public void setBatchNo5(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO5, batchNo);
    }

    public int getBatchNo5() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO5, 0);
    }
}
