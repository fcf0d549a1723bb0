/*
 * Lists the conversations of the module's signed-in user, one "title - members" line each, fetched
 * from the forum's "conversations" path.
 */
package com.wellaren.activity.forum;

import java.util.List;

/**
 * The conversations that the signed-in user takes part in: title and members.
 */
public final class ForumConversationActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        return lines(context.forumManager.fetch(moduleId, "conversations").getJSONArray("conversations"),
                "title", "members");
    }
}
