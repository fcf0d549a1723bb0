/*
 * The app's single Application object: onCreate starts Fresco, then builds the settings, the forum
 * manager that reads them and the credential store. Activities reach these shared objects by
 * casting getApplicationContext to this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

/**
 * The app: starts Fresco and holds the settings, the forum manager and the stored credentials.
 */
public class ApplicationContext extends Application {

    public ConfigManager configManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try {
            // Built first, since the forum manager takes it and reads the forum URL from it.
            configManager = new ConfigManager(this);
        } catch (Exception ex) {
            // Without its settings the app has no theme and no forum to show.
            throw new IllegalStateException(ex);
        }
        forumManager = new ForumManager(configManager);
        credentialStore = new CredentialStore(this);
    }
}
