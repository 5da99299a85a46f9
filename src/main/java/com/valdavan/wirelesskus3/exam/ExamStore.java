/*
 * Keeps a single shared store over a private preferences file named "exam", rebuilt each time
 * getInstance gets a context. save and getExamName write and read plain strings under the caller's
 * key, and getExamName falls back to NONE. load does not touch the preferences; it reads the named
 * exam's object from the presets of the current probe config.
 */
package com.valdavan.wirelesskus3.exam;

import android.content.Context;
import android.content.SharedPreferences;

import app.ultrasound.render.ImageConfig;
import app.ultrasound.render.ProbeManager;

import org.json.JSONObject;

/**
 * Keeps the exam picked for each probe, across restarts, and gives that exam's settings from the
 * current probe's presets.
 */
public class ExamStore {
    /** The name of the string shown where no exam is in effect. */
    public static final String NONE = "exam_none";

    /**
     * Replaced by each getInstance call that has a context; null until the first such call.
     */
    private static ExamStore instance;

    private final SharedPreferences preferences;

    private ExamStore(Context context) {
        preferences = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
    }

    /**
     * A context (re)opens the store, as each new MainActivity does; later calls may pass null.
     */
    public static synchronized ExamStore getInstance(Context context) {
        // Each non-null context builds a new store even if one exists. A null context before any
        // earlier context returns null.
        if (context != null) {
            instance = new ExamStore(context);
        }
        return instance;
    }

    /**
     * Stores examName as the exam picked under examId.
     */
    public void save(String examId, String examName) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getExamName sees the value straight after.
        preferences.edit().putString(examId, examName).apply();
    }

    /**
     * The settings of examName (gain, zoom) in the presets of the current probe, which examId
     * names.
     */
    public JSONObject load(String examId, String examName) {
        ImageConfig config = (ImageConfig) ProbeManager.getInstance(null).getConfig();
        // optJSONObject gives null when presets holds no object under examName.
        return config.presets.optJSONObject(examName);
    }

    /**
     * The exam picked under examKey, a string resource name; NONE until one is picked.
     */
    public String getExamName(String examKey) {
        return preferences.getString(examKey, NONE);
    }
}
