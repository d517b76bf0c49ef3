/*
 * Keeps a list of app package names as one JSON array under a single key in a private preferences
 * file, and reads it back as a mutable ArrayList. addLocked and removeLocked each load the whole
 * list through getLocked, change it, and write the whole list back through saveLocked.
 */
package com.brarivan.automaticclicker.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PT_SharedPreference {

    public static final String MyPREFERENCES = "MyPreferences";
    public static final String LOCKED_APP = "locked_app";

    // These four methods maintain the list of locked apps, stored as JSON.
    public void saveLocked(Context context, List<String> lockedApps) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonLocked = gson.toJson(lockedApps);

        editor.putString(LOCKED_APP, jsonLocked);

        // commit() writes synchronously, so the stored list is complete before this method
        // returns.
        editor.commit();
    }

    public void addLocked(Context context, String app) {
        List<String> locks = getLocked(context);
        if (locks == null)
            locks = new ArrayList<String>();
        // Duplicates are not checked, so adding the same app twice stores it twice, and
        // removeLocked then removes only the first copy.
        locks.add(app);
        saveLocked(context, locks);
    }

    public void removeLocked(Context context, String res) {
        ArrayList<String> locks = getLocked(context);
        // When nothing was ever stored, there is nothing to remove and nothing is written.
        if (locks != null) {
            locks.remove(res);
            saveLocked(context, locks);
        }
    }

    public ArrayList<String> getLocked(Context context) {
        SharedPreferences settings;
        List<String> locks;

        settings = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        // A missing key gives null rather than an empty list, so callers must check for null.
        if (settings.contains(LOCKED_APP)) {
            String jsonLocked = settings.getString(LOCKED_APP, null);
            Gson gson = new Gson();
            String[] lockedItems = gson.fromJson(jsonLocked,
                    String[].class);

            locks = Arrays.asList(lockedItems);
            // Arrays.asList gives a fixed-size view; copying it into an ArrayList lets addLocked
            // and removeLocked change the list.
            locks = new ArrayList<String>(locks);
        } else
            return null;

        return (ArrayList<String>) locks;
    }
}
