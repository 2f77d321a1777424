package home.recommend;

/**
 * Told by InviteCodeManager when a load of the user's invite codes ends.
 */
public interface InviteListener {
    void onLoaded();

    /** The load failed with this message; true when the listener dealt with it. */
    boolean onResult(String resultStr);
}
