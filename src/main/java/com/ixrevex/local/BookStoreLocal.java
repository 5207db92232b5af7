/*
 * Keeps three JSON-encoded lists per class number in the "bookstore" preferences file: comment
 * lists, free book details and ad info. Each public getter hands off to a private reader that
 * decodes with a TypeToken, and each setter writes through SharedPreferencesUtils.setGson. The
 * class number is appended to the key, so different classes get separate entries. The singleton
 * must receive a context through init before any call.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;

import java.lang.reflect.Type;
import java.util.List;

public class BookStoreLocal {
    private static BookStoreLocal INSTANCE = new BookStoreLocal();
    private Context context;
    private static final String NAME = "bookstore";
    /**
     * Keys are built by joining the constant and sClass as strings: for sClass 3 the entries are
     * KEY_BOOK_STORE3, KEY_FREE3 and KEY_ADINFO3.
     */
    private static final String KEY_BOOK_STORE = "KEY_BOOK_STORE";
    private static final String KEY_ADINFO = "KEY_ADINFO";
    private static final String KEY_FREE = "KEY_FREE";

    private BookStoreLocal() {

    }

    public static BookStoreLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setBookStoreData(int sClass, List<AppBookComment> list) {
        // Null or empty lists are skipped, which leaves any earlier entry for this class
        // untouched; setFreeData and setAdData follow the same rule.
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_STORE + sClass, list);
        }
    }

    public List<AppBookComment> getBookStoreData(int sClass) {
        return getData(sClass);
    }

    private List<AppBookComment> getData(int sClass) {
        Type type = new TypeToken<List<AppBookComment>>() {
        }.getType();
        // Returns null if no entry exists for this class; the cast is unchecked and relies on the
        // TypeToken matching the stored JSON.
        return (List<AppBookComment>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_STORE + sClass, type);
    }

    public void setFreeData(int sClass, List<AppBookDetail> list) {
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_FREE + sClass, list);
        }
    }

    public List<AppBookDetail> getFreeData(int sClass) {
        return getFree(sClass);
    }

    private List<AppBookDetail> getFree(int sClass) {
        Type type = new TypeToken<List<AppBookDetail>>() {
        }.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FREE + sClass, type);
    }

    public void setAdData(int sClass, List<AdInfo> list) {
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_ADINFO + sClass, list);
        }
    }

    public List<AdInfo> getAdData(int sClass) {
        return getAd(sClass);
    }

    private List<AdInfo> getAd(int sClass) {
        Type type = new TypeToken<List<AdInfo>>() {
        }.getType();
        return (List<AdInfo>) SharedPreferencesUtils.getGson(context, NAME, KEY_ADINFO + sClass, type);
    }
}
