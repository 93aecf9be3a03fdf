/*
 * Gives each user id a stable display color from the geofence_groups_colors resource array and
 * keeps the assignments in the app's shared preferences. The constructor fills a pool of free
 * colors, then loads saved assignments and removes their colors from the pool. getUserColor
 * returns a known color, or draws a random one from the pool with next, records it and saves the
 * whole map. Once the pool empties it is refilled with every color, so later users can share
 * colors.
 */
package com.obvobex.info.androidtracker.utils;

import android.content.Context;

import androidx.collection.ArraySet;

import com.obvobex.info.androidtracker.R;
import com.obvobex.info.androidtracker.app.TrackerApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

public class UserColorAssigner {
    private final TrackerApp app;
    private final LinkedList<Integer> colors = new LinkedList<>();
    /**
     * Maps user id to color and is persisted as strings of the form id,color.
     */
    private HashMap<Long, Integer> userColors = new HashMap<>();

    public UserColorAssigner(Context context) {
        app = (TrackerApp) context.getApplicationContext();
        refillColors();
        obtainUserColors();
    }

    /**
     * Adds the colors defined in resources to the available colors
     */
    private void refillColors(){
        int[] colors_array_res = app.getResources().getIntArray(R.array.geofence_groups_colors);
        for (int color : colors_array_res) {
            colors.add(color);
        }
    }

    /**
     * Obtain from {@link android.content.SharedPreferences} the user associated to colors
     */
    private void obtainUserColors(){
        Set<String> preferencesUserColor = app.getPreferences().getStringSet("user_color_set", null);
        if (preferencesUserColor != null){
            HashMap<Long, Integer> hashMapPreferences = new HashMap<>();
            for (String item : preferencesUserColor) {
                // Each entry is split on the comma into id and color; a malformed entry makes the
                // parse throw.
                String[] splitValues = item.split(",");
                hashMapPreferences.put(Long.valueOf(splitValues[0]), Integer.valueOf(splitValues[1]));
            }
            // Goes through setUsers so the loaded colors leave the pool; this also writes the same
            // set straight back.
            setUsers(hashMapPreferences);
        }
    }

    public int next(){
        if (colors.isEmpty()){
            // The refill adds every resource color again, so the array must not be empty, or
            // nextInt(0) throws.
            refillColors();
        }
        Random random = new Random();
        // The int argument selects remove(int index), which returns the removed color.
        return colors.remove(random.nextInt(colors.size()));
    }


    public void setUsers(HashMap<Long, Integer> users) {
        if (users != null){
            // The caller's map is kept by reference, so later changes to it change the
            // assignments.
            userColors = users;
            for (Integer colorUsed : users.values()) {
                // The Integer argument selects remove(Object), which drops one matching color
                // value rather than an index; a color shared by several users is removed once per
                // user.
                colors.remove(colorUsed);
            }
        }
        // Saves even when users is null, rewriting the current map.
        saveUserColors();
    }

    private void saveUserColors() {
        Set<String> preferencesUserColor = new ArraySet<>();
        for (Long longUserId : userColors.keySet()) {
            preferencesUserColor.add(longUserId +","+ userColors.get(longUserId));
        }
        app.getPreferences().edit().putStringSet("user_color_set", preferencesUserColor).apply();
    }

    public int getUserColor(long userId) {
        Integer userColor = userColors.get(userId);
        if (userColor != null){
            return userColor;
        }else {
            int color = next();
            // A new assignment is persisted at once by rewriting the whole set.
            userColors.put(userId, color);
            saveUserColors();
            return color;
        }
    }
}
