package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device id the maker's servers know this install by, made once and kept in preferences. */
public class DbtIdUtil {

    private static final String PREFS = "dbt_id";
    private static final String KEY = "dbtId";

    public static synchronized String getDbtId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
