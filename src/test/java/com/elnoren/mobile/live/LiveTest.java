/*
 * Tests LiveController, LiveChatItemView, LiveEmojiPanel and LiveDanmakuService. send() puts
 * messages into a chat room through CXIMChatManager, and load() starts the service and waits for
 * its history callback; rows are then bound from those loaded messages. The events list is shared
 * by the LiveCallback recorder, the EventBus subscriber and the emoji listener, so each test
 * asserts the exact sequence it produced. User u100 is signed in before each test, and sender
 * names come from ContactRoutes or the contact cache.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.base.contacts.data.cache.ContactLocalCache;
import danmaku.engine.core.model.callback.DanmakuCallback;
import lib.app.mobile.live.EmojiTextUtils;
import lib.app.mobile.live.LiveCallback;
import standin.ContactRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        StandInRule.signIn("u100", "100", "Ann");
    }

    @Test
    public void controllerStreamsOwnRoomPlaysAnothersAndRelaysEvents() throws Exception {
        LiveController own = new LiveController(activity);
        // Owner id 100 matches the signed-in user, so this controller gets a streamer and no
        // player.
        own.start(new LiveParams("100", "room-ann", "Ann live"), "{}", false);
        assertNotNull(own.getLiveStreamer());
        assertNull(own.getLivePlayer());

        LiveController viewer = new LiveController(activity);
        viewer.setOnLiveCallback(recorder());
        // Owner 200 is someone else, so the viewer gets no streamer; its callbacks are recorded
        // from here on.
        viewer.start(new LiveParams("200", "room-bob", "Bob live"), "{}", true);
        assertNull(viewer.getLiveStreamer());
        LiveController bob = new LiveController(activity);
        // A second controller streams room-bob. The expected list is the whole order of the
        // viewer's callbacks across Bob's start, the back press, Bob's pause and destroy, and the
        // viewer's own destroy. handleBack returning true means the back press was taken.
        bob.startStreaming("200", "room-bob", "Bob live");
        assertTrue(viewer.handleBack());
        bob.pause();
        bob.destroy();
        viewer.destroy();
        assertEquals(Arrays.asList("started", "state true false true false", "float VIDEO",
                "stopped", "state false true true false", "update AUDIO",
                "state false false false true", "update AUDIO", "closed"), events);
    }

    @Test
    public void lifecycleCallsAreRefusedBeforeStartAndAfterDestroy() throws Exception {
        final LiveController controller = new LiveController(activity);
        // Before start, pause, resume, handleBack and destroy all have to throw LiveException;
        // after destroy, resume and a second destroy have to throw as well.
        refused(controller::pause);
        refused(controller::resume);
        refused(controller::handleBack);
        refused(controller::destroy);
        controller.start(new LiveParams("100", "room-ann2", "Ann live"), "{}", false);
        controller.pause();
        controller.destroy();
        refused(controller::resume);
        refused(controller::destroy);
    }

    @Test
    public void chatRowShowsTimeTextWithEmojiAndSenderName() throws Exception {
        standIn.server.area(ContactRoutes.class).addUser("u7", "p7", "Lily", "");
        // todayAt keeps today's date, so the row's time label takes the same-day form checked
        // below.
        long ten = todayAt(10);
        // The first message has one small emoji code and the second one big emoji code, sent 30
        // seconds later.
        send("room-row", "u7", ten, "[微笑]hi", null);
        send("room-row", "u7", ten + 30000, "[/鼓掌]", null);
        List<LiveChatMessage> list = load("room-row");
        final LiveChatItemView row = new LiveChatItemView(activity);

        row.bindTime(list.get(0));
        // Until the lookup answers, the row shows the uid u7; ContactRoutes then supplies Lily.
        row.bind(list.get(0));
        assertEquals("今天 10:00", row.timeView.getText().toString());
        assertEquals(View.VISIBLE, row.timeView.getVisibility());
        assertEquals("u7", row.nameView.getText().toString());
        assertEquals(1, images(row));
        // The content background is fully opaque here and fully transparent for the second
        // message.
        assertEquals(255, row.contentView.getBackground().getAlpha());
        StandInRule.await(() -> row.nameView.getText().toString().equals("Lily"));

        // Sent 30 seconds after the first, the second message's row hides its time label.
        row.bindTime(list.get(1));
        row.bind(list.get(1));
        assertEquals(View.GONE, row.timeView.getVisibility());
        assertEquals(1, images(row));
        assertEquals(0, row.contentView.getBackground().getAlpha());
    }

    @Test
    public void lateLookupOfTheEarlierSenderLeavesTheReboundRow() throws Exception {
        standIn.server.area(ContactRoutes.class).addUser("u3", "p3", "Eve", "");
        standIn.server.area(ContactRoutes.class).addUser("u4", "p4", "Dan", "");
        send("room-reuse", "u3", todayAt(7), "first", null);
        send("room-reuse", "u4", todayAt(7) + 1000, "second", null);
        List<LiveChatMessage> list = load("room-reuse");
        final LiveChatItemView row = new LiveChatItemView(activity);
        row.bind(list.get(0));
        // Waits, up to 1000 × 10 ms, until Eve's answer has been posted to the main looper; the
        // rebind then comes first, and runOneTask runs that late answer, which must leave u4 in
        // place.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // Eve's answer is queued
        }
        row.bind(list.get(1));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("u4", row.nameView.getText().toString());
        StandInRule.await(() -> row.nameView.getText().toString().equals("Dan"));
    }

    @Test
    public void tapOnSenderAsksForFloatWindowOrOpensProfile() throws Exception {
        standIn.server.area(ContactRoutes.class).addUser("u5", "p5", "Kim", "");
        // The message carries source zhuanti, and the profile later opens with showUnit 1.
        send("room-tap", "u5", todayAt(9), "hello", "zhuanti");
        final LiveChatItemView row = new LiveChatItemView(activity);
        row.bind(load("room-tap").get(0));
        StandInRule.await(() -> row.nameView.getText().toString().equals("Kim"));

        // With overlay drawing denied, the avatar tap opens a CustomerDialog and starts no screen;
        // its negative button closes it, and the name tap then opens the profile.
        ShadowSettings.setCanDrawOverlays(false);
        row.avatarView.performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.btn_dialog_negative).performClick();
        row.nameView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("p5", profile.getStringExtra("puid"));
        assertEquals("u5", profile.getStringExtra("uid"));
        assertEquals(1, profile.getIntExtra("showUnit", 0));
        assertTrue(events.isEmpty());

        // With overlays allowed, the avatar tap starts an activity and posts a FloatWindowEvent,
        // which onFloatWindow records while this test is registered.
        ShadowSettings.setCanDrawOverlays(true);
        EventBus.getDefault().register(this);
        row.avatarView.performClick();
        EventBus.getDefault().unregister(this);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("float window"), events);
    }

    @Subscribe
    public void onFloatWindow(lib.app.mobile.live.event.FloatWindowEvent event) {
        events.add("float window");
    }

    @Test
    public void emojiPanelSwitchesTabsAndReportsPicks() {
        // Both sub-panels start gone; tapping rlSmile shows the small panel, keeps the big one
        // hidden and colors its tab with chat_expression.
        LiveEmojiPanel panel = new LiveEmojiPanel(activity);
        panel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onEmojiSelected(SmileUtils.SmileItem smiley) {
                events.add(smiley.getCode());
            }

            @Override
            public void onBigEmojiSelected(EmojiTextUtils.EmojiInfo emojiInfo) {
                events.add(emojiInfo.getCode());
            }
        });
        assertEquals(View.GONE, panel.smallPanel.getVisibility());
        panel.findViewById(R.id.rlSmile).performClick();
        assertEquals(View.VISIBLE, panel.smallPanel.getVisibility());
        assertEquals(View.GONE, panel.bigPanel.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.chat_expression),
                ((ColorDrawable) panel.findViewById(R.id.rlSmile).getBackground()).getColor());
        // Tapping the first child of each panel reports its code through the listener, small one
        // first, then big.
        panel.smallPanel.getChildAt(0).performClick();
        panel.findViewById(R.id.rlBigSmile).performClick();
        assertEquals(View.VISIBLE, panel.bigPanel.getVisibility());
        panel.bigPanel.getChildAt(0).performClick();
        assertEquals(Arrays.asList("[微笑]", "[/鼓掌]"), events);
    }

    @Test
    public void historyIsPagedAndDeliveredWithSendersCachedOrNot() throws Exception {
        // Max is known only to the server and Zoe only to the local cache.
        standIn.server.area(ContactRoutes.class).addUser("u8", "p8", "Max", "");
        ContactPersonInfo zoe = new ContactPersonInfo();
        zoe.setUid("u9");
        zoe.setName("Zoe");
        ContactLocalCache.getInstance(activity).put(zoe);
        // Even i come from u8 and odd i from u9, one second apart, so the last message, m204, is
        // Max's and m203 is Zoe's.
        for (int i = 0; i < 205; i++) {
            send("room-history", i % 2 == 0 ? "u8" : "u9", todayAt(8) + i * 1000, "m" + i, null);
        }
        List<LiveChatMessage> list = load("room-history");
        assertEquals(205, list.size());
        assertEquals("m204", ((CXIMTextMessageBody) list.get(204).getCximMessage().getMessageBodys()[0]).getTextContent());
        assertEquals("Max", list.get(204).getSender().getName());
        assertEquals("Zoe", list.get(203).getSender().getName());

        send("room-zoe", "u9", todayAt(8), "only Zoe", null);
        assertEquals("Zoe", load("room-zoe").get(0).getSender().getName());
        // The contacts address is hit once across both loads: u8 is fetched, and Zoe, cached,
        // needs no request.
        assertEquals(1, standIn.server.count("contacts.portal.example/apis/contacts/getUserInfos"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void refused(Call call) throws Exception {
        // Passes only if LiveException is thrown; any other exception propagates and fails the
        // test.
        try {
            call.run();
            fail("not refused");
        } catch (LiveException expected) {
        }
    }

    private static long todayAt(int hour) {
        // Only hour, minute and second are set, so the date and the current millisecond stay as
        // they are.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static void send(String room, String uid, long time, String text, String source) {
        CXIMMessage message = new CXIMMessage(uid, time, new CXIMTextMessageBody(text));
        // A null source is set as it is; only the tap test passes one.
        message.setAttribute("source", source);
        CXIMChatManager.getInstance().sendChatroomMessage(room, message);
    }

    private List<LiveChatMessage> load(String room) throws Exception {
        // Each call sets up a new service with owner 200 and the given room. Only the first list
        // the callback hands over is returned.
        LiveDanmakuService service = Robolectric.setupService(LiveDanmakuService.class);
        final List<List<LiveChatMessage>> loaded = new ArrayList<>();
        service.loadHistory(new LiveParams("200", room, "live"), new DanmakuCallback() {
            @Override
            public void onLoaded(List<LiveChatMessage> messages) {
                loaded.add(messages);
            }
        });
        StandInRule.await(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    private static int images(LiveChatItemView row) {
        // Counts ImageSpans in the content text; the cast relies on bind() having set Spanned
        // text.
        Spanned text = (Spanned) row.contentView.getText();
        return text.getSpans(0, text.length(), ImageSpan.class).length;
    }

    private LiveCallback recorder() {
        // Each callback appends a short tag to the shared events list, with the window style or
        // the four state flags where it has them.
        return new LiveCallback() {
            @Override
            public void onShowFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY) {
                events.add("float " + windowStyle);
            }

            @Override
            public void onUpdateFloatWindow(LiveParams liveParams, WindowStyle windowStyle, int posX, int posY) {
                events.add("update " + windowStyle);
            }

            @Override
            public void onShare(LiveParams liveParams, String sharePicUrl) {
                events.add("share");
            }

            @Override
            public void onLiveStarted(LiveParams liveParams) {
                events.add("started");
            }

            @Override
            public void onLiveStopped(LiveParams liveParams) {
                events.add("stopped");
            }

            @Override
            public void onLiveClosed(LiveParams liveParams) {
                events.add("closed");
            }

            @Override
            public void onStateChanged(boolean isVideo, boolean clear, boolean read, boolean exit) {
                events.add("state " + isVideo + " " + clear + " " + read + " " + exit);
            }
        };
    }
}
