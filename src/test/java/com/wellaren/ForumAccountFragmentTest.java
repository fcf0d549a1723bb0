/*
 * Checks the account screen that MainActivity hosts against the forum stub: the guest and
 * signed-in card rows, the dark theme's colours, the search menu, reloads on refresh and on
 * activity results, and the sign-in, sign-up and sign-out flows end to end. Each test taps rows by
 * label, drives the sign-in form through its framework ids and lets the main looper idle before
 * asserting. The stub's users and replies decide the expected names and messages, such as alice
 * with "alice-pass" being accepted and bob being taken.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.videos.musicales.de.tom.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class ForumAccountFragmentTest extends AppTestBase {

    /**
     * The account card's rows, header first: "Account" for a guest, the user's name when signed
     * in.
     */
    private static final List<String> GUEST = asList("Account", "Sign in", "Sign up");
    private static final List<String> ALICE = asList("alice", "Messages", "Conversations", "Profile", "Sign out");

    @Test
    public void guestSeesSignInAndSignUpAndTheForumCard() {
        MainActivity main = startMain();
        assertEquals(GUEST, rows(main, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), rows(main, R.id.card_forum));
        // A second of looper time lets any delayed hiding of the progress view run before it is
        // checked.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void darkThemeShowsTheDarkLayouts() {
        // Set before the screen starts, because the fragment reads the theme when it builds its
        // views.
        app.configManager.theme.PrimaryBgColor = "DARK";
        MainActivity main = startMain();
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void storedCredentialsSignIn() {
        storeCredentials("alice", "alice-pass");
        assertEquals(ALICE, rows(startMain(), R.id.card_account));
        // The stub's relative avatar path is expected to come back joined to the forum URL.
        assertEquals(app.configManager.forumUrl + "avatars/1.png", app.forumManager.getAccount(1).user.avatarUrl);
    }

    @Test
    public void withTheForumDownOnlySignInAndStatisticsShow() {
        // Stopped before start, so the stored pair cannot sign in and the card keeps only rows
        // that need no answer from the forum.
        forum.stop();
        storeCredentials("alice", "alice-pass");
        MainActivity main = startMain();
        assertEquals(asList("Account", "Sign in"), rows(main, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), rows(main, R.id.card_forum));
    }

    @Test
    public void searchShowsWithIconsByTheBarAndSendsTheQuery() {
        MainActivity main = startMain();
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        Intent sent = search(main, "concert");
        assertEquals(1, sent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("concert", sent.getStringExtra("ARG_SEARCH_QUERY"));
        // The search icon shows white on the bar, which is the contrast colour of a dark bar; this
        // line checks the other branch, black on bright yellow.
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }

    @Test
    public void refreshAndRequest111LoadAgain() {
        MainActivity main = startMain();
        // Stored after the first load, so only the refresh menu item can pick the pair up.
        storeCredentials("alice", "alice-pass");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(ALICE, rows(main, R.id.card_account));

        app.forumManager.getAccount(1).user = null;
        app.forumManager.setCredentials("bob", "bob-pass");
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(0);
        // Request 5 with RESULT_OK must not reload: the header still shows alice.
        fragment.onActivityResult(5, Activity.RESULT_OK, null);
        idle();
        assertEquals(ALICE, rows(main, R.id.card_account));
        // Request 111 reloads even when cancelled, and the header shows bob, the pair the manager
        // holds, although alice is still stored.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("bob", rows(main, R.id.card_account).get(0));
    }

    @Test
    public void signInWithAGoodPairStoresItAndShowsTheUser() {
        MainActivity main = startMain();
        Activity signIn = openForm(main, "Sign in", ForumSignInActivity.class, 3);
        send(signIn, "alice", "alice-pass");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.credentialStore.getUserName(app.forumManager.getAccount(1)));
        // receiveResult matches the sign-in intent to request 3, so MainActivity.onActivityResult
        // refreshes the account screen.
        shadowOf(main).receiveResult(signIn.getIntent(), Activity.RESULT_OK, null);
        idle();
        assertEquals(ALICE, rows(main, R.id.card_account));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() {
        Activity signIn = openForm(startMain(), "Sign in", ForumSignInActivity.class, 3);
        send(signIn, "alice", "wrong");
        assertEquals("Wrong user name or password", error(signIn));
        // The empty field is refused locally, so the forum's earlier message is replaced without a
        // request.
        send(signIn, "alice", "");
        assertEquals("Enter a user name and a password", error(signIn));
        // The refused sign-in left the form open and made the manager drop the pair, and nothing
        // reached the store.
        assertFalse(signIn.isFinishing() || app.forumManager.hasCredentials());
        assertNull(app.credentialStore.getUserName(app.forumManager.getAccount(1)));
    }

    @Test
    public void signUpRegistersANewUserAndRefusesATakenName() {
        MainActivity main = startMain();
        Activity signUp = openForm(main, "Sign up", ForumSignUpActivity.class, 7);
        send(signUp, "bob", "another");
        // The stub refuses bob, which exists already, so sign-in never runs for that pair.
        assertEquals("The user name bob is taken", error(signUp));
        send(signUp, "dave", "dave-pass");
        shadowOf(main).receiveResult(signUp.getIntent(), Activity.RESULT_OK, null);
        idle();
        assertEquals("dave", rows(main, R.id.card_account).get(0));
    }

    @Test
    public void signOutClearsTheUserAndEndsTheSession() throws Exception {
        storeCredentials("alice", "alice-pass");
        MainActivity main = startMain();
        signOut(main);
        assertNull(app.credentialStore.getPassword(app.forumManager.getAccount(1)));
        // Asked straight of the manager after sign-out: the stub counts nobody online, so the
        // session ended on the server too.
        assertEquals(0, app.forumManager.fetch(1, "statistics").getInt("online"));
        assertEquals(GUEST, rows(main, R.id.card_account));

        storeCredentials("alice", "alice-pass");
        // The fragment is hosted in a plain AppCompatActivity with the same arguments, so sign-out
        // must bring back the guest rows without MainActivity's refresh.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(main.getSupportFragmentManager().getFragments().get(0).getArguments());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        signOut(host);
        assertEquals(GUEST, rows(host, R.id.card_account));
    }

    private static void signOut(Activity activity) {
        tap(activity, "Sign out");
        // Sign-out asks for confirmation; the positive button confirms it, and idle delivers the
        // outcome.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Activity openForm(MainActivity main, String row, Class<? extends Activity> type, int requestCode) {
        tap(main, row);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The account card must start sign-in with 3 and sign-up with 7, the codes MainActivity
        // reloads on.
        assertEquals(requestCode, started.requestCode);
        assertEquals(1, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        return next(type);
    }

    private static void send(Activity form, String userName, String password) {
        ((TextView) form.findViewById(android.R.id.text1)).setText(userName);
        ((TextView) form.findViewById(android.R.id.text2)).setText(password);
        // idle lets the task's result run onPostExecute, which finishes the form or sets its error
        // line.
        form.findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static String error(Activity form) {
        return ((TextView) form.findViewById(android.R.id.message)).getText().toString();
    }
}
