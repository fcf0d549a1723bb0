/*
 * Base of the app's Robolectric tests: each test gets the real ApplicationContext with its
 * settings and a ForumServer stub listening on the port of the configured forum URL, stopped after
 * the test. Background work runs synchronously when a task is executed, while task results are
 * posted to the paused main looper, so helpers call idle after each action to let onPostExecute
 * run. The helpers start screens, read the account and forum cards by their header and row labels,
 * tap rows by label, send a search and read the lines of a ForumListActivity.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.videos.musicales.de.tom.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import forumstub.ForumServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the forum stand-in on the port of the app's settings; reads and taps the screens. Tasks
 * run at once, and their results arrive when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApplicationContext app;
    protected ForumServer forum;

    @Before
    public void startForum() throws Exception {
        // Runnable::run makes each task's background work run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // As on Android 6: starts from the app need a new task.
        app.getApplicationInfo().targetSdkVersion = 23;
        // The stub uses the port from the app's own settings, so the app's requests reach it
        // without changing the settings.
        forum = new ForumServer(new URL(app.configManager.forumUrl).getPort());
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup drives the activity through create, start and resume; idle then delivers the
        // account load's result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    void storeCredentials(String userName, String password) {
        // Module 1 is the module the tests expect the settings to name; the tests check that id in
        // the intents.
        app.credentialStore.setUserName(app.forumManager.getAccount(1), userName);
        app.credentialStore.setPassword(app.forumManager.getAccount(1), password);
    }

    // The card's header title, then its row labels.
    static List<String> rows(Activity activity, int card) {
        List<String> rows = new ArrayList<>();
        ViewGroup view = activity.findViewById(card);
        // Child 0 is the header, read by card_header_title; later children are rows, read by
        // row_label.
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(((TextView) view.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label))
                    .getText().toString());
        }
        return rows;
    }

    static void tap(Activity activity, String label) {
        int account = rows(activity, R.id.card_account).indexOf(label);
        // Index 0 of the account card is its header, so only an index above 0 is a row there; any
        // other label is looked up in the forum card. With ALICE, "Sign out" is account child 4,
        // while "People" falls to forum child 1.
        ViewGroup card = activity.findViewById(account > 0 ? R.id.card_account : R.id.card_forum);
        card.getChildAt(account > 0 ? account : rows(activity, R.id.card_forum).indexOf(label)).performClick();
        idle();
    }

    static Intent search(MainActivity main, String query) {
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, true);
        // peek leaves the intent queued, unlike next, which consumes it.
        return shadowOf(main.getApplication()).peekNextStartedActivity();
    }

    // Starts the activity that the app asked for last, with the intent that it sent.
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test when the app started some other screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static List<String> lines(Activity activity) {
        // ForumListActivity sets its ListView as the only content child, so child 0 is that list.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            lines.add((String) list.getItemAtPosition(i));
        }
        return lines;
    }
}
