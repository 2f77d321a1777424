package app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;

/**
 * Shows the activity log of the user of the puid in a dialog with the title given.
 */
public class MessageDialogHelper {

    public static void show(Activity activity, String title, DialogInterface.OnDismissListener onDismiss, String puid) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(activity.getString(R.string.usage_log_user, puid))
                .setOnDismissListener(onDismiss)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
