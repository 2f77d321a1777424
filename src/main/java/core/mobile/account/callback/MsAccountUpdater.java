package core.mobile.account.callback;

import com.elnoren.study.account.model.Account;

/**
 * Edits the stored account in place; returning true stores the change.
 */
public interface MsAccountUpdater {
    boolean update(Account account);
}
