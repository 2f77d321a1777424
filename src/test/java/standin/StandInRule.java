package standin;

import android.os.Looper;

import com.android.common.utils.CommonUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import user.rights.cache.RightsCache;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for one test and points the app.server setting at it; signs users in.
 */
public class StandInRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Exception {
        // App statics outlive a test's Application and clock.
        RightsCache.instance = null;
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        server = StandInServer.start();
    }

    /** Signs the user in, as the sign-in screen does. */
    public static Account signIn(String uid, String puid, String name) {
        Account account = new Account();
        account.setUid(uid);
        account.setPuid(puid);
        account.setName(name);
        AccountManager.getInstance().signIn(account);
        return account;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
