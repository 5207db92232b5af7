/*
 * Holds free book lists per sex value in the "freebook" preferences file and in two in-memory
 * fields that act as a read cache. setFreeData updates the field and the disk entry together, and
 * getFreeData reads from disk only while its field is null.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppBookDetail;

import java.lang.reflect.Type;
import java.util.List;

public class FreeBookLocal {
    private static FreeBookLocal INSTANCE = new FreeBookLocal();
    private Context context;
    private static final String NAME = "freebook";
    private static final String KEY_FULL_FREE = "KEY_FULL_FREE";
    private List<AppBookDetail> listFreeMale;
    private List<AppBookDetail> listFreeFemale;

    private FreeBookLocal() {

    }

    public static FreeBookLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setFreeData(int sex, List<AppBookDetail> list) {
        if (list != null && !list.isEmpty()) {
            // Only 2 selects the female slot and any other value uses the male slot, while the
            // disk key uses the exact number; for example, sex 1 writes KEY_FULL_FREE1.
            if ( sex == 2 ) {
                listFreeFemale = list;
            } else {
                listFreeMale = list;
            }

            SharedPreferencesUtils.setGson(context, NAME, KEY_FULL_FREE + sex, list);
        }
    }

    public List<AppBookDetail> getFreeData(int sex) {
        if (sex == 2 ) {
            // If nothing is stored, the read returns null and the field stays null, so the next
            // call reads from disk again.
            if ( listFreeFemale == null ) {
                listFreeFemale = getFree(sex);
            }

            return listFreeFemale;
        } else {
            if (  listFreeMale == null ) {
                listFreeMale = getFree(sex);
            }

            return listFreeMale;
        }
    }

    private List<AppBookDetail> getFree(int sex) {
        Type type = new TypeToken<List<AppBookDetail>>() {
        }.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FULL_FREE + sex, type);
    }
}
