/*
 * Shows one user's petal summary in a plain dialog: the constructor installs a single padded
 * TextView as the whole content, and setData fills the title and that text.
 */
package app.resource.flower;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import common.util.DisplayUtils;

/**
 * A user's petals: who, whether a friend, and the counts behind them.
 */
public class PetalUserDialog extends Dialog {
    public final TextView contentView;

    public PetalUserDialog(Activity activity) {
        super(activity);
        contentView = new TextView(activity);
        // 16 dp converted to pixels for this device's density, used on all four sides.
        int padding = DisplayUtils.dp2px(activity, 16);
        contentView.setPadding(padding, padding, padding, padding);
        setContentView(contentView);
    }

    /** isFriend: 1 a friend, 0 not, -1 unknown. */
    public void setData(String title, UserFlowerData data, Account user, int isFriend) {
        setTitle(TextUtils.isEmpty(title) ? user.getName() : title);
        // Only isFriend == 1 appends the friend label, so 0 and -1 both show the bare name.
        // user.getName() is read here even when a title is given, so user must not be null.
        contentView.setText(user.getName() + (isFriend == 1 ? getContext().getString(R.string.petal_friend) : "") + "\n" + counts(data));
    }

    protected String counts(UserFlowerData data) {
        return getContext().getString(R.string.petal_counts, data.getPraiseCount(), data.getTopicCount(), data.getReadCount());
    }
}
