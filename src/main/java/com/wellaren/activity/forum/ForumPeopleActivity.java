/*
 * Lists the forum's members by userName, one line each, from the "people" path.
 */
package com.wellaren.activity.forum;

import java.util.List;

/**
 * The forum's members.
 */
public final class ForumPeopleActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        return lines(context.forumManager.fetch(moduleId, "people").getJSONArray("people"), "userName");
    }
}
