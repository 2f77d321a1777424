/*
 * Calls several GroupApi endpoints through Retrofit clients that ApiFactory builds for three base
 * URLs. It checks both the parsed replies and what the test server recorded. The server is seeded
 * with a user, a follow, two circles, a shared subscription and a contact group before any call.
 * Each call's result is read through value from UserRepositoryTest.
 */
package user.api;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.loader.ListData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import core.network.ApiFactory;
import okhttp3.MultipartBody;
import standin.StandInRule;
import standin.UserRoutes;

import static org.junit.Assert.assertEquals;
import static user.api.UserRepositoryTest.value;

@RunWith(RobolectricTestRunner.class)
public class GroupApiTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Builds a multipart form from alternating name and value arguments; an odd count ends with an
     * ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static MultipartBody form(String... pairs) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addFormDataPart(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void callsReachTheServerAndParse() throws Exception {
        UserRoutes server = standIn.server.area(UserRoutes.class);
        server.addUser("11", "101", "张三");
        server.following.add("101");
        server.addCircle("c1", "读书会", "101");
        server.addCircle("c2", "跑步", "102");
        server.sharedSubscriptions.add("5");
        Map<String, Object> contactGroup = new HashMap<>();
        contactGroup.put("id", "g1");
        contactGroup.put("name", "同事");
        // Contact groups of puid 1, which the alias update returns below.
        server.personGroups.put("1", Collections.singletonList(contactGroup));
        GroupApi user = ApiFactory.create(GroupApi.userYdApiUrl, true).create(GroupApi.class);
        GroupApi group = ApiFactory.create(GroupApi.groupApiUrl, true).create(GroupApi.class);
        GroupApi learn = ApiFactory.create(GroupApi.learnHttpsUrl, true).create(GroupApi.class);

        assertEquals(1, value(user.isFollower("11", "101")).data.getData().getIsFollower());
        ResponseResult<ListData<Group>> circles = value(group.getUserJoinCircles("1", "101", 1, 1, 10)).data;
        assertEquals("读书会", circles.getData().getList().get(0).getName());
        // Only circle c1 is tied to 101, so the list for that user holds one circle.
        assertEquals(1, circles.getData().getList().size());
        assertEquals(1, value(user.updateAuthUser("1", "101", "1")).data.getResult());
        // The server records the permission under the key puid:target.
        assertEquals("1", server.permissions.get("1:101"));
        assertEquals("true", value(learn.isSharedSubscribeExists("5", "1")).data.getData());
        assertEquals("张三", value(user.getUserProfile("1", "101", "11")).data.getData().getName());
        ResponseResult<ListData<com.elnoren.study.contacts.PersonGroup>> alias =
                value(user.updateUserFollowAlias(form("puid", "1", "followedPuid", "101", "alias", "老张"))).data;
        assertEquals("同事", alias.getData().getList().get(0).getName());
        assertEquals("老张", server.aliases.get("1:101"));
        assertEquals(1, value(user.updateShieldingUser("1", "101,102", "1")).data.getResult());
        // Both comma-separated ids were blocked for puid 1.
        assertEquals(2, server.blocked.get("1").size());
        assertEquals("1", value(group.addReport(form("puid", "1", "content", "spam"))).data.getData());
        assertEquals("spam", server.reports.get(0).get("content"));
    }
}
