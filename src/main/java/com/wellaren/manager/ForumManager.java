/*
 * Client for the forum server: fetch builds a form from the session token and name and value
 * pairs, posts it to the forum URL plus a path and returns the JSON answer, turning an "error"
 * field into an IOException. signIn, signUp, signOut and loadConfig are built on fetch. Accounts
 * are kept one per module in a map and filled in place, so every caller of getAccount for a module
 * shares the same token, user and config. The held user name and password serve only the next
 * signIn.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum server over HTTP: each call posts a form and reads a JSON answer. Holds one
 * account a module, and the credentials that the next sign-in uses.
 */
public final class ForumManager {

    public String userName;
    public String password;
    private final ConfigManager configManager;
    /**
     * Keyed by module id; entries are created on first request and never removed.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * synchronized, because background tasks and the UI thread may ask for the same module at once
     * and must get one shared account.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        // Replaces any config the account held with the forum's current answer.
        getAccount(moduleId).config = new ForumAccount.Config(fetch(moduleId, "config"));
    }

    /**
     * Signs in with the credentials held; false when there are none. A refusal throws the forum's
     * reason and drops the credentials.
     */
    public boolean signIn(long moduleId) throws IOException, JSONException {
        if (!hasCredentials()) {
            return false;
        }
        ForumAccount account = getAccount(moduleId);
        try {
            JSONObject answer = fetch(moduleId, "signin", "userName", userName, "password", password);
            // The token is kept on the account, and every later fetch for this module sends it.
            account.token = answer.getString("token");
            account.user = new ForumAccount.User(answer.getJSONObject("user"));
            return true;
        } catch (IOException ex) {
            // Only an IOException drops the pair, and that covers both a network failure and an
            // "error" answer from fetch; a JSONException leaves the credentials held.
            setCredentials(null, null);
            throw ex;
        }
    }

    public void signUp(long moduleId, String userName, String password) throws IOException, JSONException {
        fetch(moduleId, "signup", "userName", userName, "password", password);
    }

    /**
     * Returns false after logging when the request fails, without throwing.
     */
    public boolean signOut(long moduleId) {
        try {
            fetch(moduleId, "signout");
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            // In finally, so the local session ends even when the forum could not be told.
            getAccount(moduleId).token = null;
        }
    }

    /**
     * Posts the name and value pairs, and the session token, to the forum's path and returns its
     * answer; an "error" in it is thrown.
     */
    public JSONObject fetch(long moduleId, String path, String... params) throws IOException, JSONException {
        String token = getAccount(moduleId).token;
        // A held token "t1" and params "query", "a b" give the body "token=t1&query=a+b".
        StringBuilder form = new StringBuilder("token=").append(token == null ? "" : URLEncoder.encode(token, "UTF-8"));
        // params must come as name and value pairs; an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException. Names are added unencoded, values encoded.
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(configManager.forumUrl + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            // An answer with status 400 or more is read from the error stream, so the forum's JSON
            // reason still reaches the "error" check.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (answer.has("error")) {
                // Refusals become IOException, which is what signIn catches to drop the
                // credentials.
                throw new IOException(answer.getString("error"));
            }
            return answer;
        } finally {
            // The connection is closed on every path, including a thrown "error" answer.
            connection.disconnect();
        }
    }
}
