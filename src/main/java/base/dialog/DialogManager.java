/*
 * Tracks the dialogs currently shown: a dialog is listed when added and drops out when dismissed.
 */
package base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs open now, each until it is dismissed.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    public final List<Dialog> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void addDialog(final Dialog dialog) {
        dialogs.add(dialog);
        // This replaces any dismiss listener the dialog had. A listener set afterwards replaces
        // this one, and the dialog then stays listed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(dialog);
            }
        });
    }
}
