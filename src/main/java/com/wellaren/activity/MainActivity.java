/*
 * Hosts the forum account screen for the module named in the settings and rebuilds it whenever it
 * must load again. onCreate colours the action bar from the theme and, on a first start only,
 * calls refresh, which swaps a new account fragment carrying ARG_MODULE_ID into the content view.
 * A successful sign-in or sign-up comes back through onActivityResult and triggers the same
 * refresh.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;

/**
 * The launcher: the account screen of the forum module named in the settings, under an action bar
 * in the theme's colour.
 */
public final class MainActivity extends AppCompatActivity {

    private ApplicationContext context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
        // theme's ActionBarBgColor must be a colour it knows.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(context.configManager.theme.ActionBarBgColor)));
        // On recreation the saved state restores the fragment already in place, so only a first
        // start builds one.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /**
     * Puts a fresh account screen in place, which loads the account anew.
     */
    public void refresh() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", context.configManager.forumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace drops any account screen already in the content view, so repeated refreshes
        // never leave more than one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account card starts sign-in (3) and sign-up (7) on this activity.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refresh();
        }
    }
}
