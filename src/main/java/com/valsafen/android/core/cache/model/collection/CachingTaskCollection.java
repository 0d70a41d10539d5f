/*
 * Each call reads the whole array from preferences, edits it and writes it back. Every public
 * method is synchronized, so within one instance two writers cannot lose each other's change.
 * getAll answers its callback on the calling thread before it returns and never calls onError.
 */
package com.valsafen.android.core.cache.model.collection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.valsafen.android.core.cache.model.CachingTaskEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.common.InternalLog;

import java.util.ArrayList;

/**
 * Caching task entries kept in shared preferences as one JSON array, in the order tasks were
 * created. Adding an entry with a known id replaces it in place.
 */
public class CachingTaskCollection {
    /**
     * These names locate stored tasks, so changing either leaves earlier tasks unread.
     */
    private static final String PREFERENCES_NAME = "valsafen_caching_tasks";
    private static final String TASKS_KEY = "tasks";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public CachingTaskCollection(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Position is kept on replace, so creation order survives updates: in [a, b, c], a new b gives
     * [a, b', c], and d gives [a, b, c, d].
     */
    public synchronized void add(CachingTaskEntry entry) {
        ArrayList<JsonElement> entries = read();
        // Gson writes the entry's fields by name, so its id lands under the "id" key that indexOf
        // reads.
        JsonElement json = gson.toJsonTree(entry);
        int index = indexOf(entries, entry.getId());
        if (index == -1) {
            entries.add(json);
        } else {
            entries.set(index, json);
        }
        write(entries);
    }

    /**
     * An unknown id changes nothing and writes nothing.
     */
    public synchronized void removeTask(String id) {
        ArrayList<JsonElement> entries = read();
        int index = indexOf(entries, id);
        if (index != -1) {
            entries.remove(index);
            write(entries);
        }
    }

    /**
     * Answers at once with every entry that can still be read. An entry that no longer parses is
     * skipped.
     */
    public synchronized void getAll(Callback<ArrayList<CachingTaskEntry>> callback) {
        ArrayList<CachingTaskEntry> result = new ArrayList<>();
        for (JsonElement json : read()) {
            try {
                result.add(gson.fromJson(json, CachingTaskEntry.class));
            } catch (JsonSyntaxException e) {
                InternalLog.logError("THEO_Cache", "Skipping unreadable caching task: " + e.getMessage());
            }
        }
        // Runs while this object's lock is held; calls back into the collection on the same thread
        // re-enter, because Java locks are reentrant.
        callback.onSuccess(result);
    }

    private int indexOf(ArrayList<JsonElement> entries, String id) {
        for (int i = 0; i < entries.size(); i++) {
            // Entries without an id field never match, so they are never replaced or removed.
            JsonElement entryId = entries.get(i).getAsJsonObject().get("id");
            if (entryId != null && entryId.getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a fresh list on each call and caches nothing.
     */
    private ArrayList<JsonElement> read() {
        ArrayList<JsonElement> entries = new ArrayList<>();
        // A missing key yields an empty list.
        String stored = preferences.getString(TASKS_KEY, null);
        if (stored != null) {
            for (JsonElement json : JsonParser.parseString(stored).getAsJsonArray()) {
                entries.add(json);
            }
        }
        return entries;
    }

    private void write(ArrayList<JsonElement> entries) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so the next read() already sees the change.
        preferences.edit().putString(TASKS_KEY, gson.toJson(entries)).apply();
    }
}
