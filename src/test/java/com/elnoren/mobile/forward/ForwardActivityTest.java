/*
 * Drives ForwardActivity, which is started with a resource JSON in the "resource" extra, against
 * the GroupRoutes area for signed-in user 7. A resource already collected only raises a toast and
 * opens no dialog. Any other resource opens a folder selector, and the picked folder is sent to
 * the server before the activity finishes. Each test checks one of the two paths through what
 * GroupRoutes recorded.
 */
package com.elnoren.mobile.forward;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GroupRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private GroupRoutes group;

    @Before
    public void setUp() {
        StandInRule.signIn("7", "7", "Ann");
        group = standIn.server.area(GroupRoutes.class);
    }

    private static ForwardActivity forward(String key) {
        // The extra is single-quoted JSON with a fixed catalog id of 100; only the key changes,
        // and it decides whether GroupRoutes already holds the resource.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putExtra("resource", "{'cataid':'100','key':'" + key + "','cataName':'Book'}");
        return Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
    }

    @Test
    public void collectedResourceIsOnlyReported() throws Exception {
        group.collect("7", "f1", "100", "k1");
        forward("k1");
        StandInRule.await(() -> "该资源已在收藏中".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherResourceGoesToThePickedFolder() throws Exception {
        group.addCollectionFolder("7", "f1", "Reading");
        group.addCollectionFolder("7", "f2", "Later");
        ForwardActivity activity = forward("k2");
        StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second folder added, f2, so the first recorded entry must name f2 together
        // with key k2.
        shadowOf(selector).clickOnItem(1);
        StandInRule.await(activity::isFinishing);
        assertEquals("f2", group.collected.get(0).get("folderId"));
        assertEquals("k2", group.collected.get(0).get("key"));
    }
}
