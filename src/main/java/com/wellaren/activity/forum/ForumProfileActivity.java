/*
 * Shows one user's profile, asked of the forum by ARG_USER_ID, as userName, joined and topics
 * lines, with ARG_USER_NAME as the screen's title.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import java.util.List;

/**
 * The profile of the user in ARG_USER_ID, titled with ARG_USER_NAME.
 */
public final class ForumProfileActivity extends ForumListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the intent, so it shows before the profile has loaded.
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }

    @Override
    protected List<String> load() throws Exception {
        // The user id is sent as the "userId" form field of the "profile" request.
        return fields(context.forumManager.fetch(moduleId, "profile", "userId", getIntent().getStringExtra("ARG_USER_ID")),
                "userName", "joined", "topics");
    }
}
