/*
 * Static helpers like SettingRepo, but they take the preferences file name as well as the key, so
 * callers such as BookStoreLocal, CatalogLocal and MainPreferences each keep their own file. Each
 * call opens the file with getSharedPreferences in private mode, then reads, writes, removes or
 * checks one key. Object values travel as JSON text: setGson serialises and stores through
 * setString, and getGson reads through getString and decodes.
 */
package com.ixrevex.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SharedPreferencesUtils {
    public static String getString(Context context, String name, String key,
                                   String defaultValue) {
        // Context.getSharedPreferences returns the same instance for the same name, so reopening
        // the file on each call does not reload it.
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharePreference.getString(key, defaultValue);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharePreference.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key,
                                     boolean defaultValue) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharePreference.getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String name, String key, String value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.putString(key, value);
        apply(editor);
    }

    public static void setInt(Context context, String name, String key, int value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void setGson(Context context, String name, String key, Object obj) {
        Gson gson = new Gson();
        String content = gson.toJson(obj);
        setString(context, name, key, content);
    }

    public static Object getGson(Context context, String name, String key, Type type) {
        Gson gson = new Gson();
        // A null default marks an absent key, for which null is returned without decoding; the
        // cast to the list type happens in the caller.
        String content = getString(context, name, key, null);
        if (content != null) {
            return gson.fromJson(content, type);
        } else {
            return null;
        }
    }

    /**
     * Used for plain classes; generic lists need the Type overload above, with a TypeToken
     * supplied by the caller.
     */
    public static <T> T getGson(Context context, String name, String key, Class<T> cls) {
        Gson gson = new Gson();
        String content = getString(context, name, key, null);
        if (content != null) {
            return gson.fromJson(content, cls);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String name, String key) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.remove(key);
        apply(editor);
    }

    /**
     * Returns true even when the stored value is JSON null or an empty list, because only the
     * presence of the key is tested.
     */
    public static boolean contains(Context context, String name, String key) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharePreference.contains(key);
    }

    @SuppressLint("NewApi")
    private static void apply(SharedPreferences.Editor editor) {
        // Uses the same write policy as SettingRepo: apply on Gingerbread and later, which returns
        // at once, otherwise commit, whose success flag is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //新方法（效率高）
            editor.apply();
        } else {
            //老方法（效率有所降低）
            editor.commit();
        }
    }
}
