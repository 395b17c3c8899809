/*
 * Wraps one private SharedPreferences file in static methods for string values. init must run
 * first: before it, addProperty does nothing and getProperty returns null, while the other methods
 * need the fields it sets. Each write is committed at once, and getPropertyName builds compound
 * keys by joining parts with underscores.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Persistant Storage for application.
 * This class based on SharedPreferences Api
 */
public class PersistantStorage {
    private static SharedPreferences settings;
    /**
     * One editor, created in init, is reused for every put and remove.
     */
    private static SharedPreferences.Editor editor;
    private static Context _context;
    private static PersistantStorage instance;

    public static final String STORAGE_NAME = "Tahograf";

    /**
     * Initialize persistant memory
     */
    public static void init(Context pContext) {
        _context = pContext;
        settings = pContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * Add property
     */
    public static void addProperty(String pKey, String pValue) {
        if (settings == null)
            return;

        editor.putString(pKey, pValue);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    /**
     * Get property
     */
    public static String getProperty(String pKey) {
        if (settings == null)
            return null;

        return settings.getString(pKey, null);
    }

    public static Set<String> getAll() {
        return settings.getAll().keySet();
    }

    /**
     * Remove property
     */
    public static void removeProperty(String pKey) {
        editor.remove(pKey);
        editor.commit();
    }

    /**
     * Clean all properties
     */
    public static void clear() {
        SharedPreferences.Editor pref = settings.edit();
        pref.clear();
        pref.commit();
    }

    public static int size() {
        return settings.getAll().size();
    }

    /**
     * Joins the parts with underscores and adds no trailing separator, so ("A", "B", "C") gives
     * "A_B_C" and a single part comes back unchanged.
     */
    public static String getPropertyName(String... pValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pValues.length; i++) {
            sb.append(pValues[i]);
            if (i < pValues.length - 1)
                sb.append("_");
        }
        return sb.toString();
    }
}
