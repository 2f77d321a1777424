/*
 * Drives MissionEditFragment inside a Robolectric activity against the server started by
 * StandInRule. It covers loading an existing mission, editing and saving it, the title length cap,
 * and the error toasts. The start helper passes the key and needLoad arguments and attaches the
 * fragment at once. pageLoads then calls the WebView client's onPageFinished by hand and drains
 * the main looper, so the fragment reacts as if the editor page had loaded.
 */
package group.mission.edit;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import core.client.config.host.HostConfig;
import standin.GroupRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionEditFragmentTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private static MissionEditFragment start(String key, int needLoad) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MissionEditFragment fragment = new MissionEditFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("needLoad", needLoad);
        fragment.setArguments(args);
        // commitNow attaches the fragment before returning, so its view and fields can be used
        // straight after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The editor page finishes loading. */
    private static ShadowWebView pageLoads(MissionEditFragment fragment) {
        ShadowWebView page = shadowOf(fragment.webView);
        page.getWebViewClient().onPageFinished(fragment.webView, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void loadsTheMissionAndSavesTheEditedOne() throws Exception {
        GroupRoutes group = standIn.server.area(GroupRoutes.class);
        group.setMission("m1", "Plan", "<p>Read</p>");
        final MissionEditFragment fragment = start("m1", 1);
        // Waiting for dataLoaded before the page finishes means the fetched title and content are
        // there when the fragment writes them into the editor script.
        StandInRule.await(() -> fragment.dataLoaded);
        ShadowWebView page = pageLoads(fragment);
        assertTrue(page.getLastLoadedUrl().startsWith(HostConfig.baseUrl + "ananas/editor-inner.html?conf=%7Bnojob"));
        assertEquals("Plan", fragment.titleEdit.getText().toString());
        // The content is JSON-escaped into the script, so the closing tag's slash appears as \/.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("editor.setContent(\"<p>Read<\\/p>\");editor.setPlaceholder("));

        fragment.titleEdit.setText("Plan B");
        fragment.getView().findViewById(R.id.btn_save).performClick();
        // Simulates the editor handing back its HTML as a JSON string literal, quotes included;
        // the saved content below has those quotes removed.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Write</p>\"");
        // The activity finishing marks the end of the save round trip.
        StandInRule.await(() -> fragment.getActivity().isFinishing());
        assertEquals("Plan B", group.missions.get("m1").get("title"));
        assertEquals("<p>Write</p>", group.missions.get("m1").get("content"));
    }

    @Test
    public void newMissionTitleIsCutAt200() {
        // needLoad 0 starts an editor with nothing fetched, and save stays disabled until the
        // editor page has loaded.
        MissionEditFragment fragment = start("m2", 0);
        assertFalse(fragment.getView().findViewById(R.id.btn_save).isEnabled());
        pageLoads(fragment);
        assertTrue(fragment.getView().findViewById(R.id.btn_save).isEnabled());
        // Builds 250 'a' characters by replacing the NUL chars of a fresh char array; the field
        // keeps only the first 200 and shows a toast.
        fragment.titleEdit.setText(new String(new char[250]).replace('\0', 'a'));
        assertEquals(200, fragment.titleEdit.length());
        assertEquals("标题字数不能超过200字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleTypedBeforeTheMissionLoadsKeepsSaveOff() {
        standIn.server.area(GroupRoutes.class).setMission("m4", "Plan", "<p>Read</p>");
        MissionEditFragment fragment = start("m4", 1);
        // The title changes before the fetch completes or the page loads, and save must still stay
        // disabled.
        fragment.titleEdit.setText("Plan B");
        assertFalse(fragment.getView().findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void failedMissionFetchIsShown() throws Exception {
        // Overrides the mission fetch route with an HTTP 500 so the fetch-error toast appears.
        standIn.server.route("group.portal.example/apis/mission/get", ex -> ex.send(500, "text/plain", "down"));
        start("m5", 1);
        StandInRule.await(() -> "获取任务出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownMissionShowsTheServerMessage() throws Exception {
        // No mission was seeded for m3, so the toast shows the server's own error message.
        start("m3", 1);
        StandInRule.await(() -> "no such mission".equals(ShadowToast.getTextOfLatestToast()));
    }
}
