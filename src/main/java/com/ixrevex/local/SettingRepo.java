/*
 * Static helpers that read and write one fixed preferences file named "setting", in which the name
 * argument is the key. The typed getters return the caller's default for absent keys, and the Gson
 * helpers turn objects into JSON strings through setString and decode them on the way out. Every
 * write goes through the private apply method, which chooses how the editor saves by SDK level.
 * CommonLocal and UserLocal share this file, so their keys must stay distinct.
 */
package com.ixrevex.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SettingRepo {
    private final static String SETTING_NAME = "setting";

    public static String getString(Context context, String name,
                                   String defaultValue) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        return sharePreference.getString(name, defaultValue);
    }

    public static int getInt(Context context, String name, int defaultValue) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        return sharePreference.getInt(name, defaultValue);
    }

    public static boolean getBoolean(Context context, String name,
                                     boolean defaultValue) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        return sharePreference.getBoolean(name, defaultValue);
    }

    public static void setString(Context context, String name, String value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        Editor editor = sharePreference.edit();
        editor.putString(name, value);
        apply(editor);
    }

    public static void setInt(Context context, String name, int value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        Editor editor = sharePreference.edit();
        editor.putInt(name, value);
        apply(editor);
    }

    public static void setBoolean(Context context, String name, boolean value) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        Editor editor = sharePreference.edit();
        editor.putBoolean(name, value);
        apply(editor);
    }

    public static void setGson(Context context, String name, Object obj) {
        Gson gson = new Gson();
        // obj is serialised as it is; a null obj becomes the JSON text null, which getGson later
        // decodes back to null.
        String content = gson.toJson(obj);
        setString(context, name, content);
    }

    public static Object getGson(Context context, String name, Type type) {
        Gson gson = new Gson();
        // A null default separates an absent key from stored text, so the method returns null
        // without calling Gson; malformed stored JSON makes fromJson throw.
        String content = getString(context, name, null);
        if(content != null) {
            return gson.fromJson(content, type);
        } else {
            return null;
        }
    }

    /**
     * This overload is for non-generic types; generic lists need the Type overload, because a
     * Class cannot carry their element type.
     */
    public static <T> T getGson(Context context, String name, Class<T> cls) {
        Gson gson = new Gson();
        String content = getString(context, name, null);
        if(content != null) {
            return gson.fromJson(content, cls);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String name) {
        SharedPreferences sharePreference = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
        Editor editor = sharePreference.edit();
        editor.remove(name);
        apply(editor);
    }

    @SuppressLint("NewApi")
    private static void apply(Editor editor) {
        // apply updates memory at once and writes to disk in the background; commit writes
        // synchronously, and its boolean result is discarded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //新方法（效率高）
            editor.apply();
        } else {
            //老方法（效率有所降低）
            editor.commit();
        }
    }
}
