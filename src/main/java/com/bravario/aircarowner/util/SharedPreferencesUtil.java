/*
 * Keeps the user, the phone and portrait of the last login, the car brand and model config and the
 * location in the app's default SharedPreferences, storing objects as Gson JSON strings. Setters
 * write with commit(), so the data is saved before the call returns. Getters read the string back,
 * "" when unset, and parse it through GsonUtil, which yields null when nothing usable is stored.
 */
package com.bravario.aircarowner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravario.aircarowner.bean.CarBrandModel;
import com.bravario.aircarowner.bean.Location;
import com.bravario.aircarowner.bean.User;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SharedPreferencesUtil {

    /**
     * setUser writes USER, PHONE_LAST_LOGIN and PORTRAIT_LAST_LOGIN together, but clearing the
     * user resets only USER.
     */
    private static final String USER = "user";
    private static final String LOCATION = "location";
    private static final String PHONE_LAST_LOGIN = "phone_last_login";
    private static final String PORTRAIT_LAST_LOGIN = "portrait_last_login";
    private static final String CAR_BRAND_MODEL = "car_brand_model";

    /**
     * 保存用户信息到SharedPreferences
     *
     * @param context
     * @param user
     */
    public static void setUser(Context context, User user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // A null user clears only the USER entry; phone and portrait stay as they were, so
        // getPhoneLastLogin and getPortraitLastLogin still return the last login's values.
        if (user != null) {
            String userStr = GsonUtil.toJson(user);
            editor.putString(USER, userStr);
            editor.putString(PHONE_LAST_LOGIN, user.getPhone());
            editor.putString(PORTRAIT_LAST_LOGIN, user.getPortrait());
            editor.commit();
        } else {
            editor.putString(USER, "");
            editor.commit();
        }
    }

    /**
     * 从SharedPreferences中获取用户信息
     *
     * @param context
     * @return
     */
    public static User getUser(Context context) {
        // An unset or cleared entry is read as "" and comes back as null through GsonUtil.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userStr = sp.getString(USER, "");
        Type type = new TypeToken<User>() {
        }.getType();
        return GsonUtil.fromJson(userStr, type);
    }

    /**
     * Returns "" when no user has ever been saved.
     */
    public static String getPhoneLastLogin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PHONE_LAST_LOGIN, "");
    }

    public static String getPortraitLastLogin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PORTRAIT_LAST_LOGIN, "");
    }

    public static CarBrandModel getCarBrandModel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String carBrandModelStr = sp.getString(CAR_BRAND_MODEL, "");
        Type type = new TypeToken<CarBrandModel>() {
        }.getType();
        return GsonUtil.fromJson(carBrandModelStr, type);
    }

    /**
     * Takes raw JSON text and stores it unchecked; null is stored as "", and text that doesn't
     * parse makes getCarBrandModel return null.
     */
    public static void setCarBrandModel(Context context, String carBrandModelStr) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAR_BRAND_MODEL, carBrandModelStr==null ? "" : carBrandModelStr);
        editor.commit();
    }

    public static Location getLocation(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String locationStr = sp.getString(LOCATION, "");
        Type type = new TypeToken<Location>() {
        }.getType();
        return GsonUtil.fromJson(locationStr, type);
    }

    /**
     * A null location stores "", which getLocation then reads back as null.
     */
    public static void setLocation(Context context, Location location) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (location != null) {
            editor.putString(LOCATION, GsonUtil.toJson(location));
            editor.commit();
        } else {
            editor.putString(LOCATION, "");
            editor.commit();
        }
    }

}
