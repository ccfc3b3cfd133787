/*
 * Keeps the app's device-side values in one private SharedPreferences file, and every write is
 * committed before the method returns. The user is stored as Gson JSON under one key, with the
 * user's name copied under a second key. Favourites and likes are JSON lists of MyFavValue under
 * their own keys, read back through one shared parser. clearUser drops the user, the copied name
 * and the favourites, but leaves the likes and any other strings in place.
 */
package com.pelvoto.bbbuy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.model.MyFavValue;
import com.pelvoto.bbbuy.model.User;

import java.util.List;

/**
 * Values kept on the device: the logged-in user, the remembered favourites and likes, and
 * plain strings such as the RSA key.
 */
public class DataStore {

    /**
     * Every getter and setter goes through this one file name, so changing it makes all values
     * stored earlier unreachable.
     */
    private static final String PREFS = "bbbuy";
    private static final String USER = "USER";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // The null default is how callers tell "never stored" apart from a stored value, as
        // getUser and getValues do.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously, so a read made straight after this call sees the new
        // value.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * @return the stored user, or null when nobody is logged in
     */
    public static User getUser(Context context) {
        String json = getString(context, USER);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void saveUser(Context context, User user) {
        // The user must not be null, because its name is read for the second key.
        prefs(context).edit().putString(USER, new Gson().toJson(user)).putString("USER_NAME", user.getName()).commit();
    }

    public static void clearUser(Context context) {
        prefs(context).edit().remove(USER).remove("USER_NAME").remove("COLLECTION").commit();
    }

    public static List<MyFavValue> getFavValues(Context context) {
        return getValues(context, "COLLECTION");
    }

    public static List<MyFavValue> getZanValues(Context context) {
        return getValues(context, "zan_key");
    }

    private static List<MyFavValue> getValues(Context context, String key) {
        String json = getString(context, key);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
        // MyFavValue rather than a list of generic maps.
        return json == null ? null : new Gson().<List<MyFavValue>>fromJson(json, new TypeToken<List<MyFavValue>>() {
        }.getType());
    }
}
