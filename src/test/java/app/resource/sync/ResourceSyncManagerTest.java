/*
 * Robolectric tests for ResourceSyncManager, which moves resource logs between the local
 * ResourceLogDao stores and resource routes on a local test server. Each test signs in uid 7 with
 * puid 700, drives one manager call, then waits through StandInRule.await for a side effect: a
 * RefreshEvent, a request count, a cookie or a stored log. The test object subscribes to the
 * default EventBus in setUp and unsubscribes in tearDown, so RefreshEvents posted during a test
 * land in events. Server state is read through the ResourceRoutes users map, which the assertions
 * expect to hold a single user.
 */
package app.resource.sync;

import android.content.Context;
import android.webkit.CookieManager;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.dao.ResourceLogDao;
import app.main.page.event.model.RefreshEvent;
import standin.ResourceRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceSyncManagerTest {
    /**
     * Path prefix of the resource API; server request counts are looked up by it plus the call
     * name.
     */
    private static final String API = "apps.portal.example/apis/resource/";
    @Rule
    public StandInRule standIn = new StandInRule();
    private final List<RefreshEvent> events = new ArrayList<>();
    private final ResourceSyncManager sync = ResourceSyncManager.getInstance();
    private Context context;
    private ResourceRoutes routes;

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandInRule.signIn("7", "700", "Ann");
        routes = standIn.server.area(ResourceRoutes.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so leaving this subscriber registered would keep
        // feeding events into a finished test object.
        EventBus.getDefault().unregister(this);
    }

    private ResourceLog log(String cataid, String key, String content) {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setKey(key);
        resource.setContent(content);
        return LocalResourceManager.toResourceLog(context, resource);
    }

    private static String keys(List<?> list) {
        List<String> keys = new ArrayList<>();
        for (Object item : list) {
            // Local logs give their key and server records their "key" entry, with a missing entry
            // shown as null, so order and content compare as one string.
            keys.add(item instanceof ResourceLog ? ((ResourceLog) item).getKey() : "" + ((Map<?, ?>) item).get("key"));
        }
        return String.join(",", keys);
    }

    private ResourceRoutes.User user() {
        // Takes the first server user; the tests expect the signed-in user to be the only one.
        return routes.users.values().iterator().next();
    }

    @Test
    public void syncUploadsTheLogsThenReplacesTheLocalCopyInServerOrder() throws Exception {
        // c1 is a plain log, the circle row carries a bbsid in its content, and no-content has
        // empty content; the server is expected to get c1 and b9, so the circle row is keyed by
        // its bbsid and the empty one is left out.
        LocalResourceManager.getInstance().saveLogs(context, Arrays.asList(log("100000001", "c1", "{}"),
                log("100000013", "circle-row", "{\"bbsid\":\"b9\"}"), log("100000013", "no-content", "")));
        // A local row that the refreshed copy must no longer contain.
        ResourceLogDao.of(context).add(log("1", "stale", null));

        sync.syncResources(context);
        StandInRule.await(() -> !events.isEmpty());

        assertEquals("c1,b9", keys(user().resources));
        // Uploaded records carry the signed-in uid 7.
        assertEquals("7", user().resources.get(1).get("uid"));
        assertEquals("c1,b9", keys(ResourceLogDao.of(context).list()));
        // The refreshed copy keeps server order, numbering positions so that the second entry has
        // order number 1.
        assertEquals(1, ResourceLogDao.of(context).list().get(1).getOrderNumber());
        // the sent logs were cleared before the refreshed list was kept
        assertEquals("c1,b9", keys(new ResourceLogDao(context, LocalResourceManager.LOGS).list()));
        assertTrue(events.get(0).refresh);
    }

    @Test
    public void syncWithoutLogsRefreshesAndFetchReplacesTheCopy() throws Exception {
        sync.syncResources(context);
        // With no pending logs the sync skips uploadRecent and fetches recentList once.
        StandInRule.await(() -> standIn.server.count(API + "recentList") == 1);
        assertEquals(0, standIn.server.count(API + "uploadRecent"));

        // b is added before a; the local copy must follow that server order rather than sort by
        // key, and drop the stale row.
        for (String key : new String[]{"b", "a"}) {
            Map<String, Object> resource = new HashMap<>();
            resource.put("cataid", "1");
            resource.put("key", key);
            user().resources.add(resource);
        }
        ResourceLogDao.of(context).add(log("1", "stale", null));
        sync.fetchRemoteResources(context);
        StandInRule.await(() -> keys(ResourceLogDao.of(context).list()).equals("b,a"));
    }

    @Test
    public void singleLogAndReportsReachTheServer() throws Exception {
        ResourceLog log = log("100000001", "c1", "{\"name\":\"C\"}");
        sync.uploadResourceLog(log);
        // The single upload gives nothing to await directly, so the test waits for a cookie on the
        // API host as the sign its request was answered.
        StandInRule.await(() -> CookieManager.getInstance().getCookie("https://" + API) != null);
        // A watch time of 1 is expected to send reportResult with the log's content, and 30 to
        // send reportState with the watch time and the log's cataid and key.
        sync.reportResourceState("u1", "m1", 1, log);
        StandInRule.await(() -> user().logs.size() == 2);
        sync.reportResourceState("u1", "m1", 30, log);
        StandInRule.await(() -> user().logs.size() == 3);

        assertEquals(1, routes.users.size());
        // Each stored log lists the form fields in the order sent, followed by the call that
        // received them.
        assertEquals("{cataid=100000001, key=c1, topsign=0, content={\"name\":\"C\"}, call=uploadLog}", user().logs.get(0).toString());
        assertEquals("{uniqueId=u1, cataId=m1, content={\"name\":\"C\"}, call=reportResult}", user().logs.get(1).toString());
        assertEquals("{uniqueId=u1, cataId=m1, watchTime=30, cataid=100000001, key=c1, call=reportState}", user().logs.get(2).toString());
    }

    @Test
    public void reportsAnsweredWithNoContentAreTaken() throws Exception {
        for (String call : new String[]{"reportResult", "reportState"}) {
            standIn.server.route(API + call, exchange -> exchange.send(204, "text/plain", ""));
        }
        sync.reportResourceState("u1", "m1", 1, log("1", "c1", "{}"));
        // The watch-time-30 report is made with a null log and must still be sent.
        sync.reportResourceState("u1", "m1", 30, null);
        // Nothing observable marks these calls as done, so the test waits a fixed second before
        // counting both routes.
        long end = System.currentTimeMillis() + 1000;
        // the empty answers reach their callbacks on the main thread
        StandInRule.await(() -> System.currentTimeMillis() > end);
        assertEquals(2, standIn.server.count(API + "reportResult") + standIn.server.count(API + "reportState"));
    }
}
