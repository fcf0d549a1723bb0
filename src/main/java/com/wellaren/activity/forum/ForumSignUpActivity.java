/*
 * Registers the pair with the forum, then runs the sign-in steps with it, under the sign_up label.
 */
package com.wellaren.activity.forum;

import com.videos.musicales.de.tom.R;

/**
 * Registers a new user on the forum, then signs in with the pair as sign-in does.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected int getSendLabelId() {
        return R.string.sign_up;
    }

    @Override
    protected void send(String userName, String password) throws Exception {
        // If sign-up throws, for example because the name is taken, sign-in never runs and the
        // message shows.
        context.forumManager.signUp(moduleId, userName, password);
        super.send(userName, password);
    }
}
