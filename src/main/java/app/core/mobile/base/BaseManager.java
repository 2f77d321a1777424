package app.core.mobile.base;

import android.content.Context;

/**
 * Base of the managers that keep a Context.
 */
public class BaseManager {
    protected Context context;

    public BaseManager(Context context) {
        this.context = context;
    }
}
