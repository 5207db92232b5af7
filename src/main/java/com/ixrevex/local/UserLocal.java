/*
 * Keeps the logged-in User in memory and as JSON under KEY_USER in the shared "setting" file
 * through SettingRepo, plus money totals and an expiry string under separate keys. login and
 * logout change the cache and the stored copy together, and getUser loads lazily.
 */
package com.ixrevex.local;

import android.content.Context;

import com.ixrevex.entities.User;

public class UserLocal {

    private static UserLocal INSTANCE = new UserLocal();
    private Context context;
    private static String KEY_USER = "KEY_USER";
    private User current;

    private UserLocal() {

    }

    public static UserLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void login(User user) {
        current = user;
        SettingRepo.setGson(context, KEY_USER, user);
    }

    public void logout() {
        current = null;
        SettingRepo.remove(context, KEY_USER);
    }

    /**
     * Reads the stored copy only while current is null, and returns null when no user is stored.
     */
    public User getUser() {
        if(current == null) {
            current = SettingRepo.getGson(context, KEY_USER, User.class);
        }
        return current;
    }

    /**
     * Requires current to be set by login or getUser first; the whole user is serialised again
     * after the change.
     */
    public void setNickname(String nickname) {
        current.setNickname(nickname);
        SettingRepo.setGson(context, KEY_USER, current);
    }

    public void setHeadportraitUrl(String  headportraitUrl) {
        current.setHeadportraitUrl(headportraitUrl);
        SettingRepo.setGson(context, KEY_USER, current);
    }

    /**
     * These values sit under their own keys, outside the User JSON, so logout leaves them in
     * place.
     */
    public int getMoneyTotal() {
        return SettingRepo.getInt(context, "usermoneytotal", 0);
    }

    public int getGiveMoneyTotal() {
        return SettingRepo.getInt(context, "usergivemoneytotal", 0);
    }

    public void setMoneyTotal(int moneyTotal) {
        SettingRepo.setInt(context, "usermoneytotal", moneyTotal);
    }

    public void setGiveMoneyTotal(int moneyTotal) {
        SettingRepo.setInt(context, "usergivemoneytotal", moneyTotal);
    }

    public void setExpDate(String expDate) {
        SettingRepo.setString(context, "userreadExpDate", expDate);
    }

    public String getExpDate() {
        return SettingRepo.getString(context, "userreadExpDate", "");
    }
}
