/*
 * Checks that the CircleApi and TopicApi interfaces built by ApiFactory reach the server held by
 * StandInRule and that their answers parse. It also checks that GroupParser reads either a circle
 * or an error from a raw HTTP body. setUp seeds two circles through the GroupRoutes area. The
 * tests then pass the id "7" to most calls and read that area's maps to see what each call
 * changed. Calls that return LiveData go through live(); the others are run with execute() and
 * read from body().
 */
package app.group;

import android.arch.lifecycle.LiveData;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicBody;
import com.gartetor.loader.ArrayData;
import com.gartetor.loader.Result;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.base.net.ApiResponse;
import app.group.api.CircleApi;
import app.group.api.TopicApi;
import app.group.parser.GroupParser;
import core.network.ApiFactory;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.CoreRoutes;
import standin.GroupRoutes;
import standin.StandInRule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupApiTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private GroupRoutes group;

    @Before
    public void setUp() {
        group = standIn.server.area(GroupRoutes.class);
        // Alpha gets a logo URL and one photo, which the parser test reads back; Beta gets a null
        // logo.
        group.addCircle("b1", "Alpha", "https://img.portal.example/a.png", "p1.png");
        group.addCircle("b2", "Beta", null);
    }

    /**
     * Collects every emission, because loading states can arrive before the final answer. The last
     * emission must be a success; otherwise its error text becomes the failure message.
     */
    private static <T> T live(LiveData<ApiResponse<T>> data) throws Exception {
        final List<ApiResponse<T>> seen = new ArrayList<>();
        data.observeForever(seen::add);
        StandInRule.await(() -> !seen.get(seen.size() - 1).isLoading());
        ApiResponse<T> last = seen.get(seen.size() - 1);
        assertTrue(String.valueOf(last.error), last.isSuccess());
        return last.data;
    }

    /**
     * Returns the circle names in the order the server lists them; the join, sort, top and quit
     * calls below change that order.
     */
    private List<String> circles(CircleApi api) throws Exception {
        List<String> names = new ArrayList<>();
        for (Group circle : live(api.getCircleList("7", null, 1, 20)).getData()) {
            names.add(circle.getName());
        }
        return names;
    }

    @Test
    public void circleCallsReachTheServer() throws Exception {
        CircleApi api = ApiFactory.create(TopicApi.URL_GROUPYD, true).create(CircleApi.class);
        assertEquals(1, live(api.joinCircle("7", "b1", "0")).getResult());
        live(api.joinCircleWithType("7", "b2", "0"));
        assertEquals(asList("Alpha", "Beta"), circles(api));
        // Searching for "Be" matches only Beta, so exactly one result comes back, with bbsid b2.
        ArrayData<Group> found = live(api.searchCircles("7", "1", "Be", 0, 1, 20));
        assertEquals("b2", found.getData().get(0).getBbsid());
        assertEquals(1, found.getData().size());

        // "b2,b1" reverses the order; putting b1 on top afterwards brings Alpha to the front
        // again.
        live(api.updateCircleSort("7", "b2,b1"));
        assertEquals(asList("Beta", "Alpha"), circles(api));
        live(api.setCircleTop("7", "b1"));
        assertEquals(asList("Alpha", "Beta"), circles(api));

        // The id returned by createCircleFolder keys group.folders. Its entry holds the circle ids
        // in the order given and the top flag as the string "1".
        String folder = live(api.createCircleFolder("7", "Work", "0")).getData().getId();
        live(api.addCirclesToFolder("7", "b1,b2", null, folder));
        live(api.setFolderTop("7", folder, 1));
        assertEquals(asList("b1", "b2"), group.folders.get(folder).get("circles"));
        assertEquals("1", group.folders.get(folder).get("top"));

        live(api.setCircleAttention("b2", "7", 1));
        // The setting is stored under a key that joins the bbsid, the id "7" and "attention" with
        // slashes.
        assertEquals("1", group.settings.get("b2/7/attention"));
        assertEquals(1, live(api.addPraise("t1", "7")).getResult());
        group.addDept("d1", "Office");
        // The department is seeded with addDept before the bind, and the answer carries the bound
        // department's name.
        assertEquals("Office", live(api.bindDeptCircle("d1", "b2")).getData().getName());

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.txt", RequestBody.create(MediaType.parse("text/plain"), "hello")).build();
        // uploadFile takes a full URL, so this call goes to the upload host rather than
        // URL_GROUPYD. The file stored in the CoreRoutes area holds the posted text.
        assertTrue(live(api.uploadFile("https://upload.portal.example/upload", body)).contains("objectId"));
        assertEquals("hello", standIn.server.area(CoreRoutes.class).files.values().iterator().next().text());

        // Quitting a circle that was never joined gives result 0; quitting b1 then leaves only
        // Beta.
        assertEquals(0, live(api.quitCircle("7", "b9")).getResult());
        live(api.quitCircle("7", "b1"));
        assertEquals(asList("Beta"), circles(api));
    }

    @Test
    public void topicCallsReachTheServer() throws Exception {
        TopicApi api = ApiFactory.create(TopicApi.URL_GROUPYD, true).create(TopicApi.class);
        Map<String, Object> fields = new HashMap<>();
        fields.put("bbsid", "b1");
        fields.put("title", "Hello");
        // addTopic returns the uuid that every later topic call uses to reach the same topic.
        String uuid = api.addTopic("7", fields).execute().body().getData().getUuid();
        Map<String, Object> which = Collections.<String, Object>singletonMap("uuid", uuid);
        assertEquals("Hello", api.getTopic("7", 720, which).execute().body().getData().getTitle());
        api.updateTopic(uuid, "7", Collections.<String, Object>singletonMap("title", "Hi")).execute();
        // The list shows the changed title. Its first entry's id is what getTopicReplies takes
        // below, while most other calls take the uuid.
        List<TopicBody> topics = api.getTopicList("b1", "7", 720, new HashMap<>()).execute().body().getData().getList();
        assertEquals("Hi", topics.get(0).getTitle());
        assertEquals(1, api.addTopicPraise(uuid, "7").execute().body().getData().getPraiseCount());
        assertEquals(0, api.cancelTopicPraise(uuid, "7").execute().body().getData().getIsPraise());

        // The reply is seeded directly into the GroupRoutes area with id 5, the same id that
        // deleteReply then removes, which leaves the reply list empty.
        group.addReply(uuid, "{'id':5,'content':'first'}");
        assertEquals("first", api.getRepliesPage("7", uuid, 720, new HashMap<>()).execute().body().getList().get(0).getContent());
        api.deleteReply(uuid, "5", "7").execute();
        assertTrue(api.getTopicReplies("7", topics.get(0).getId(), null, 720, new HashMap<>()).execute().body().getList().isEmpty());

        String folder = group.addTopicFolder("b1", "Notes");
        api.addTopicsToFolder("b1", "7", uuid, folder).execute();
        assertEquals(folder, api.getTopic("7", 720, which).execute().body().getData().getFolder_uuid());
        assertEquals(1, live(api.moveTopicFolders("7", "b1", folder, 0)).getStatus());
        assertEquals(1, live(api.deleteTopicFolders("7", "b1", folder, 0)).getStatus());

        api.deleteTopic("b1", uuid, "7").execute();
        // After the delete, the recycle list holds two entries. Recovering the topic and then
        // clearing the bin empties the list, and the recovered topic is back in the topic list.
        assertEquals(2, api.getRecycleDataList("7", "b1", "").execute().body().getData().getList().size());
        assertEquals("Hi", api.getRecycledResource("7", uuid).execute().body().getData().getTitle());
        api.recoverTopic("b1", "7", uuid).execute();
        api.clearRecycleBin("7", "b1").execute();
        assertTrue(api.getRecycleDataList("7", "b1", "").execute().body().getData().getList().isEmpty());
        assertEquals(1, api.getTopicList("b1", "7", 720, new HashMap<>()).execute().body().getData().getList().size());

        assertEquals("Alpha", live(api.getCircleDetail("7", "b1", 720, new HashMap<>())).getData().getName());
    }

    @Test
    public void groupParserReadsACircleOrTheError() {
        // Adding "7" to b1's members makes the parsed mem_count equal 1.
        group.members.get("b1").add("7");
        String url = "https://groupyd.service.example/apis/circle/getCircle?bbsid=";
        Result<Group> circle = GroupParser.parseGroup(HttpUtils.httpGet(url + "b1", false));
        assertEquals(1, circle.getStatus());
        assertEquals("Alpha", circle.getData().getName());
        assertEquals(1, circle.getData().getMem_count());
        assertEquals("https://img.portal.example/a.png", circle.getData().getLogo_img().getImgUrl());
        assertEquals(asList("p1.png"), circle.getData().getPhotoList());

        // For an unknown bbsid, parseGroup still returns a Result, with status 0 and the server's
        // message.
        Result<Group> error = GroupParser.parseGroup(HttpUtils.httpGet(url + "b9", false));
        assertEquals(0, error.getStatus());
        assertEquals("no such circle", error.getMessage());
    }
}
