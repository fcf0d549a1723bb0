/*
 * Checks each forum screen end to end: an entry tapped or searched on MainActivity opens the
 * matching forum activity, and the lines that activity shows must equal an expected list. Most
 * tests first store a user's credentials through signedIn. People and search run from a
 * MainActivity started with no credentials, and settings is built straight from an intent.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForumScreensTest extends AppTestBase {

    /**
     * Credentials are stored before startMain, so they are already in place when MainActivity is
     * created.
     */
    private MainActivity signedIn() {
        storeCredentials("alice", "alice-pass");
        return startMain();
    }

    @Test
    public void messagesListTheUsersOwn() {
        tap(signedIn(), "Messages");
        assertEquals(asList("bob - Setlist from Friday", "carol - Tickets"), lines(next(ForumMessageActivity.class)));
    }

    @Test
    public void conversationsListThoseTheUserIsIn() {
        tap(signedIn(), "Conversations");
        assertEquals(singletonList("Band practice - alice, bob"), lines(next(ForumConversationActivity.class)));
    }

    @Test
    public void profileShowsTheSignedInUser() {
        tap(signedIn(), "Profile");
        ForumProfileActivity profile = next(ForumProfileActivity.class);
        assertEquals("alice", profile.getTitle());
        assertEquals(asList("userName: alice", "joined: 2019-03-02", "topics: 1"), lines(profile));
    }

    @Test
    public void peopleListTheMembers() {
        // No credentials are stored here, so the members list is expected without signing in.
        tap(startMain(), "People");
        assertEquals(asList("alice", "bob", "carol"), lines(next(ForumPeopleActivity.class)));
    }

    @Test
    public void statisticsCountTheForum() {
        tap(signedIn(), "Statistics");
        // online is 1 because only alice signs in during this test.
        assertEquals(asList("topics: 3", "posts: 20", "members: 3", "online: 1"), lines(next(ForumStatisticsActivity.class)));
    }

    @Test
    public void searchListsTheMatchingTopicsOrSaysThereAreNone() {
        // Each search starts a fresh MainActivity. concert matches titles regardless of case, and
        // a query with no match, such as opera, gives the single line Nothing to show.
        search(startMain(), "concert");
        assertEquals(asList("Best live concert videos - alice", "Concert tickets swap - carol"),
                lines(next(ForumSearchActivity.class)));
        search(startMain(), "opera");
        assertEquals(singletonList("Nothing to show"), lines(next(ForumSearchActivity.class)));
    }

    @Test
    public void settingsListTheForumsSwitches() {
        // Built without going through MainActivity; the module id 1 travels in the ARG_MODULE_ID
        // extra.
        Intent intent = new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumSettingsActivity settings = Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get();
        idle();
        assertEquals(asList("signUpEnabled: 1", "guestPeopleEnabled: 1", "guestSearchEnabled: 1", "messageEnabled: 1",
                "conversationEnabled: 1", "restricted: 0"), lines(settings));
    }
}
