/*
 * Shows the forum's topics, posts, members and online counts as "name: value" lines from the
 * "statistics" path.
 */
package com.wellaren.activity.forum;

import java.util.List;

/**
 * The forum's counts.
 */
public final class ForumStatisticsActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        return fields(context.forumManager.fetch(moduleId, "statistics"), "topics", "posts", "members", "online");
    }
}
