/*
 * Lists the signed-in user's messages from the forum's "messages" path, one "from - subject" line
 * each.
 */
package com.wellaren.activity.forum;

import java.util.List;

/**
 * The signed-in user's messages: sender and subject.
 */
public final class ForumMessageActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        return lines(context.forumManager.fetch(moduleId, "messages").getJSONArray("messages"), "from", "subject");
    }
}
