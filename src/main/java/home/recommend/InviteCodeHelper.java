package home.recommend;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.ToolbarBackground;

import java.util.Objects;

import app.client.mobile.util.PrefUtils;
import lib.base.context.ContextHolder;

/**
 * The home page's current invite code (chosen for this run) and the last one recorded (kept in
 * preferences), both looked up by dwcode among the user's codes, and a code's toolbar background.
 * The list of codes is not shown as an expanding panel here.
 */
public class InviteCodeHelper {
    private static final String KEY_LAST = "last_dwcode";
    private static String currentDwcode;

    private final Fragment fragment;
    private InviteCodeHelperListener listener;

    public interface InviteCodeHelperListener {
        void onInviteCodeChanged(InviteCode inviteCode);

        void onRecentClick();

        void onDismiss();
    }

    public InviteCodeHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(InviteCodeHelperListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return false;
    }

    public ToolbarBackground getToolbarBackground(String dwcode) {
        return find(dwcode) == null ? null : new ToolbarBackground(dwcode);
    }

    public InviteCode getLastInviteCode() {
        return find(PrefUtils.getString(ContextHolder.getContext(), KEY_LAST, null));
    }

    public InviteCode getCurrentInviteCode() {
        return find(currentDwcode);
    }

    public void recordDwcode(String dwcode) {
        PrefUtils.putString(ContextHolder.getContext(), KEY_LAST, dwcode);
    }

    public static void setCurrentDwcode(String dwcode) {
        currentDwcode = dwcode;
    }

    public static String getCurrentDwcode() {
        return currentDwcode;
    }

    private InviteCode find(String dwcode) {
        if (dwcode == null) {
            return null;
        }
        for (InviteCode code : InviteCodeManager.getInstance().getInviteCodeData(ContextHolder.getContext()).getList()) {
            if (Objects.equals(code.getDwcode(), dwcode)) {
                return code;
            }
        }
        return null;
    }
}
