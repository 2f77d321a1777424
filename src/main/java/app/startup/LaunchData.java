/*
 * Holds an Intent and a BackgroundTask together, exposed both as public fields and through plain
 * getters and setters.
 */
package app.startup;

import android.content.Intent;

import core.util.BackgroundTask;

public class LaunchData {
    public Intent intent;
    public BackgroundTask store;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public BackgroundTask getStore() {
        return store;
    }

    public void setStore(BackgroundTask store) {
        this.store = store;
    }
}
