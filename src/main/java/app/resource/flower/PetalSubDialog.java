/*
 * Fills the inherited petal dialog for a subject, setting the title and writing the title, counts
 * and subscription count into its content view.
 */
package app.resource.flower;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.SubFlowerData;

/**
 * A subject's petals: the counts behind them and its subscriptions.
 */
public class PetalSubDialog extends PetalUserDialog {

    public PetalSubDialog(Activity activity) {
        super(activity);
    }

    public void setData(String title, SubFlowerData data) {
        setTitle(title);
        // Three lines joined by newlines: the title again, the inherited counts text, then the
        // subscription count formatted into the petal_subscriptions string.
        contentView.setText(title + "\n" + counts(data) + "\n" + getContext().getString(R.string.petal_subscriptions, data.getSubCount()));
    }
}
