package lib.core.mobile.webapp;

import android.content.Context;

import app.client.mobile.util.PrefUtils;

/**
 * Reading statistics of the subject pages: when the current reading began (clear starts it anew);
 * save keeps a reading record in preferences.
 */
public class StatisticsManager {
    public static final String KEY_RECORD = "read_statistics";
    private static final StatisticsManager INSTANCE = new StatisticsManager();
    public long startTime = System.currentTimeMillis();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        startTime = System.currentTimeMillis();
    }

    /** Keeps the record of a read: what was read, its title, whether it was finished and when. */
    public static void save(Context context, String id, String title, boolean finished) {
        PrefUtils.putString(context, KEY_RECORD, id + "|" + title + "|" + finished + "|" + System.currentTimeMillis());
    }
}
