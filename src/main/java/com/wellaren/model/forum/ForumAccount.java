/*
 * Holds what the app knows of one forum module: its config and signed-in user, both null until
 * loaded, and the session token that ForumManager sends with each request. The is- methods read
 * config switches and count a config not yet loaded, or a switch absent from it, as off.
 */
package com.wellaren.model.forum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account of one forum module: the forum's config and the signed-in user, each null until
 * loaded, and the forum's session for that user.
 */
public final class ForumAccount {

    public final long moduleId;
    public Config config;
    public User user;
    /**
     * Null when there is no session; ForumManager.fetch then sends an empty token field.
     */
    public String token;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Judged by the user object alone, so a token cleared by signOut does not change this while
     * user stays set.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // Only the exact string "1" counts as on; a missing config gives false instead of
        // throwing.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    /**
     * The forum's switches, each "1" (on) or "0".
     */
    public static final class Config {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messageEnabled;
        public String conversationEnabled;
        public String restricted;

        /**
         * optString with a null fallback leaves a switch null when the forum omits it, which the
         * is- methods read as off.
         */
        public Config(JSONObject json) {
            signUpEnabled = json.optString("signUpEnabled", null);
            guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
            guestSearchEnabled = json.optString("guestSearchEnabled", null);
            messageEnabled = json.optString("messageEnabled", null);
            conversationEnabled = json.optString("conversationEnabled", null);
            restricted = json.optString("restricted", null);
        }
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;

        /**
         * userId and userName are required and throw JSONException when absent; avatarUrl may be
         * missing and then stays null.
         */
        public User(JSONObject json) throws JSONException {
            userId = json.getString("userId");
            userName = json.getString("userName");
            avatarUrl = json.optString("avatarUrl", null);
        }
    }
}
