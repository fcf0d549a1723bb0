/*
 * Lists each public field of the module's config as "name: value", fetching the config from the
 * forum first when the account has none. loadConfig fills the same account object obtained here,
 * so the loop reads the fresh config.
 */
package com.wellaren.activity.forum;

import com.wellaren.model.forum.ForumAccount;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The forum's settings for the module: each switch of its config, loaded when absent.
 */
public final class ForumSettingsActivity extends ForumListActivity {

    @Override
    protected List<String> load() throws Exception {
        ForumAccount account = context.forumManager.getAccount(moduleId);
        if (account.config == null) {
            context.forumManager.loadConfig(moduleId);
        }
        List<String> lines = new ArrayList<String>();
        // The line order follows Class.getFields, which Java does not promise to be the
        // declaration order; an absent switch shows as "null".
        for (Field field : ForumAccount.Config.class.getFields()) {
            lines.add(field.getName() + ": " + field.get(account.config));
        }
        return lines;
    }
}
