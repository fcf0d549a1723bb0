/*
 * Reads the app's settings from the settings.json asset once, in the constructor: two theme
 * colours, the forum module's id and the forum server's base URL. A missing file or key throws,
 * which ApplicationContext turns into an IllegalStateException at start.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

/**
 * The app's settings, read from assets/settings.json: the theme, and the forum module with the URL
 * of its server.
 */
public final class ConfigManager {

    public final Theme theme = new Theme();
    public final long forumModuleId;
    /**
     * Requests join this URL and a path as plain strings, so it must end in "/" for "signin" to
     * become its own path segment.
     */
    public final String forumUrl;

    public ConfigManager(Context context) throws IOException, JSONException {
        // The "\\A" delimiter makes next return the whole asset as one string.
        JSONObject settings = new JSONObject(new Scanner(context.getAssets().open("settings.json"), "UTF-8")
                .useDelimiter("\\A").next());
        theme.PrimaryBgColor = settings.getString("PrimaryBgColor");
        theme.ActionBarBgColor = settings.getString("ActionBarBgColor");
        forumModuleId = settings.getLong("forumModuleId");
        forumUrl = settings.getString("forumUrl");
    }

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
