/*
 * Turns on SoLoader's test mode first, so it is already set when any of the app's normal start
 * runs.
 */
package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The host's part under Robolectric, which gives SoLoader no native library folder: test mode
 * first, then the app's own start.
 */
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
