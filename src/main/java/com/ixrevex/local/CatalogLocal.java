/*
 * Stores each book's chapter list as JSON in the "bookcatalog" preferences file, keyed by book id,
 * and lets callers test for or delete that entry. It needs init with a context before use.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppChapterItem;

import java.lang.reflect.Type;
import java.util.List;

public class CatalogLocal {
    private static CatalogLocal INSTANCE = new CatalogLocal();
    private Context context;
    private static final String NAME = "bookcatalog";
    private static final String KEY_BOOK_CATALOG = "KEY_BOOK_CATALOG";

    private CatalogLocal() {

    }

    public static CatalogLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Unlike the other setters in this package, this one has no empty check: an empty list is
     * stored as [] and isExist then reports true.
     */
    public void setCatalog(int bookId, List<AppChapterItem> list) {
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CATALOG + bookId, list);
    }

    public List<AppChapterItem> getCatalog(int bookId) {
        Type type = new TypeToken<List<AppChapterItem>>() {
        }.getType();
        return (List<AppChapterItem>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CATALOG + bookId, type);
    }

    public boolean isExist(int bookId) {
        // Checks only that the key is present; the stored JSON is not decoded.
        return SharedPreferencesUtils.contains(context, NAME, KEY_BOOK_CATALOG + bookId);
    }

    /**
     * Deletes only this book's entry, so the key built from bookId must match the one setCatalog
     * used.
     */
    public void remove(int bookId) {
        SharedPreferencesUtils.remove(context, NAME, KEY_BOOK_CATALOG + bookId);
    }
}
