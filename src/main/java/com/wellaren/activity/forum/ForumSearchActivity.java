/*
 * Sends ARG_SEARCH_QUERY to the forum's "search" path as the "query" field and lists the matching
 * topics as "title - author" lines.
 */
package com.wellaren.activity.forum;

import java.util.List;

/**
 * The topics that match ARG_SEARCH_QUERY: title and author.
 */
public final class ForumSearchActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        return lines(context.forumManager.fetch(moduleId, "search", "query", getIntent().getStringExtra("ARG_SEARCH_QUERY"))
                .getJSONArray("topics"), "title", "author");
    }
}
