/*
 * Reads and writes app-wide flags and small settings in the shared "setting" file through
 * SettingRepo, which also holds UserLocal's entries. Each getter supplies its own default for an
 * absent key, and the rank info is kept as JSON. init must supply a context before any call.
 */
package com.ixrevex.local;

import android.content.Context;

import com.ixrevex.entities.AppBookRankInfo;

public class CommonLocal {
    private static CommonLocal INSTANCE = new CommonLocal();
    private Context context;
    private static final String KEY_IS_FIRST_READ = "KEY_IS_FIRST_READ";
    private static final String KEY_IS_FIRST_BOOKSHELF = "KEY_IS_FIRST_BOOKSHELF";
    private static final String KEY_SEX = "KEY_SEX";
    private static final String KEY_BOOK_RANK_INFO = "KEY_BOOK_RANK_INFO";
    private static final String KEY_IS_GET_COMMEND = "KEY_IS_GET_COMMEND";
    private static final String KEY_GUIDE = "KEY_GUIDE";

    private CommonLocal() {

    }

    public static CommonLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Defaults to true, so a fresh install counts as a first read until setFirstRead(false) is
     * stored; isFirstBookshelf and isGetComment follow the same pattern.
     */
    public boolean isFirstRead() {
        return SettingRepo.getBoolean(context, KEY_IS_FIRST_READ, true);
    }

    public void setFirstRead(boolean isFirst) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_READ, isFirst);
    }

    public boolean isFirstBookshelf() {
        return SettingRepo.getBoolean(context, KEY_IS_FIRST_BOOKSHELF, true);
    }

    public void setFirstBookshelf(boolean isFirst) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_BOOKSHELF, isFirst);
    }

    public boolean isGetComment() {
        return SettingRepo.getBoolean(context, KEY_IS_GET_COMMEND, true);
    }

    public void setGetComment(boolean isGetComment) {
        SettingRepo.setBoolean(context, KEY_IS_GET_COMMEND, isGetComment);
    }

    /**
     * Returns 1 when no value has been saved.
     */
    public int getSex() {
        return SettingRepo.getInt(context, KEY_SEX, 1);
    }

    public void setSex(int sex) {
        SettingRepo.setInt(context, KEY_SEX, sex);
    }

    /**
     * Returns 0 until a value is stored.
     */
    public int getGuide() {
        return SettingRepo.getInt(context, KEY_GUIDE, 0);
    }

    public void setGuide(int current) {
        SettingRepo.setInt(context, KEY_GUIDE, current);
    }

    public AppBookRankInfo getBookRankInfo() {
        // Returns null when the key is absent; it uses the Class overload because AppBookRankInfo
        // is not a generic type.
        return SettingRepo.getGson(context, KEY_BOOK_RANK_INFO, AppBookRankInfo.class);
    }

    public void setBookRankInfo(AppBookRankInfo bookRankInfo) {
        // A null argument is ignored rather than clearing the stored info.
        if (bookRankInfo != null) {
            SettingRepo.setGson(context, KEY_BOOK_RANK_INFO, bookRankInfo);
        }
    }
}
