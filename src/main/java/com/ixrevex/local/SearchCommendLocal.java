/*
 * Keeps the search key-value list and the hot image list as JSON under two fixed keys in the
 * "searchcommend" preferences file. The setters skip null or empty lists, and the getters return
 * null when their key is absent. init must supply a context first.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.KeyValue;

import java.lang.reflect.Type;
import java.util.List;

public class SearchCommendLocal {
    private static SearchCommendLocal INSTANCE = new SearchCommendLocal();
    private Context context;
    private static final String NAME = "searchcommend";
    private static final String KEY_KEY_VALUE = "KEY_KEY_VALUE";
    private static final String KEY_HOT_IMGS = "KEY_HOT_IMGS";

    private SearchCommendLocal() {

    }

    public static SearchCommendLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setKeyValues(List<KeyValue> list) {
        // Because empty input is skipped, a stored list cannot be cleared through this method.
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_KEY_VALUE, list);
        }
    }

    public List<KeyValue> getKeyValues() {
        // The TypeToken subclass keeps List<KeyValue>, so Gson builds KeyValue elements rather
        // than generic maps.
        Type type = new TypeToken<List<KeyValue>>() {
        }.getType();
        return (List<KeyValue>) SharedPreferencesUtils.getGson(context, NAME, KEY_KEY_VALUE, type);
    }

    public void setHotImgs(List<HotImg> list) {
        if (list != null && !list.isEmpty()) {
            SharedPreferencesUtils.setGson(context, NAME, KEY_HOT_IMGS, list);
        }
    }

    public List<HotImg> getHotImgs() {
        Type type = new TypeToken<List<HotImg>>() {
        }.getType();
        return (List<HotImg>) SharedPreferencesUtils.getGson(context, NAME, KEY_HOT_IMGS, type);
    }
}
