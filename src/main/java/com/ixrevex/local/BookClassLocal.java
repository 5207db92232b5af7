/*
 * Caches the book class list as JSON under one key of the "bookclass" preferences file and reads
 * it back through SharedPreferencesUtils. It is a singleton, and init must run first, because
 * every read and write passes the stored context on.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppBookClass;

import java.lang.reflect.Type;
import java.util.List;

public class BookClassLocal {
    private static BookClassLocal INSTANCE = new BookClassLocal();
    private Context context;
    private static final String NAME = "bookclass";
    private static final String KEY_BOOK_CLASS_LIST = "KEY_BOOK_CLASS_LIST";

    private BookClassLocal() {

    }

    public static BookClassLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setBookClasses(List<AppBookClass> list) {
        // A null or empty list is ignored, so the last stored list stays in place.
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CLASS_LIST, list);
        }
    }

    public List<AppBookClass> getBookClasses() {
        // The anonymous TypeToken keeps the generic element type, so Gson rebuilds AppBookClass
        // objects; the result is null when nothing has been stored.
        Type type = new TypeToken<List<AppBookClass>>() {
        }.getType();
        return (List<AppBookClass>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CLASS_LIST, type);
    }
}
