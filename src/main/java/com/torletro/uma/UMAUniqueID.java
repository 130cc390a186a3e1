package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id of this installation: made once, then kept in the app's preferences.
 */
public class UMAUniqueID {

    public static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("UMAUniqueID", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
