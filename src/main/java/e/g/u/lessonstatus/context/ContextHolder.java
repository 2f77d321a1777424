/*
 * Holds a Context in a public field and returns it through a getter, nothing more.
 */
package e.g.u.lessonstatus.context;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
