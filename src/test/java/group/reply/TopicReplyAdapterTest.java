/*
 * Exercises TopicReplyAdapter in a ListView: pinned and ordinary rows, mention and link spans,
 * keyword highlighting, praise state, nested replies, and the long-press menu with its delete
 * confirmation. setUp signs in user 1 and builds one reply by that user with a mention of user 2,
 * a web address, a praise and a sub-reply. It adds one pinned reply by user 2 and grants the topic
 * the topSet reply permission. Listener calls are captured through a dynamic proxy into events,
 * and the main looper is drained so the list creates its rows.
 */
package group.reply;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.json.JsonParser;
import group.ReplyItemListener;
import standin.StandInRule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyAdapterTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    /**
     * Each ReplyItemListener call, recorded as the method name, then a space and the first
     * argument when there is one.
     */
    private final List<String> events = new ArrayList<>();
    private ListView list;

    @Before
    public void setUp() {
        StandInRule.signIn("1", "1", "Ann");
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new ListView(activity);
        activity.setContentView(list);
        TopicReply mine = reply("{'id':1,'creater_id':1,'createrPuid':1,'creater_name':'Ann','createrFacility':'Lab',"
                + "'content':'hi @Bo see www.example.com','atTo':[{'uid':'2','puid':'2','displayNames':['','@Bo']}],'isPraise':1,'praiseCount':3,"
                + "'second_data':[{'id':3,'creater_id':2,'createrPuid':2,'creater_name':'Bo','content':'thanks',"
                + "'replyTo':{'replyToUid':1,'replyToPuid':1,'replyToName':'Ann'}}]}");
        TopicReply pinned = reply("{'id':2,'creater_id':2,'createrPuid':2,'creater_name':'Bo','createrFacility':'示例公司','content':'pinned','top':1}");
        // The pinned reply goes in its own list; the tests find it at row 0, above the ordinary
        // reply.
        TopicReplyAdapter adapter = new TopicReplyAdapter(activity, asList(mine), asList(pinned), null);
        // Keyword the adapter highlights inside reply text, checked through a ForegroundColorSpan
        // below.
        adapter.setKeyword("see");
        // Topic permissions: an empty operationAuth and a replyAuth that grants only topSet.
        adapter.setTopic(JsonParser.getInstance().fromJson("{'userAuth':{'operationAuth':{},'replyAuth':{'topSet':1}}}", Topic.class));
        // The handler records the call and returns null either way; the ternary only lets the add
        // call sit in an expression.
        adapter.setListener((ReplyItemListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ReplyItemListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])) ? null : null));
        list.setAdapter(adapter);
        // Drains posted work so the ListView has created its child rows before the tests call
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TopicReply reply(String json) {
        return JsonParser.getInstance().fromJson(json, TopicReply.class);
    }

    private ViewGroup longPress(int row) {
        list.getChildAt(row).findViewById(R.id.tvReplyContent).performLongClick();
        // The menu is the latest popup window the application recorded; llItems holds one child
        // per menu entry.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llItems);
    }

    private List<String> longPressMenu(int row) {
        ViewGroup items = longPress(row);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each entry's label is read from its btn1 button.
            texts.add(((Button) items.getChildAt(i).findViewById(R.id.btn1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void rendersPinnedFirstWithSpansSubRepliesAndPraise() {
        // Row 0 is the pinned reply even though it was passed as the second list.
        View pinned = list.getChildAt(0);
        View mine = list.getChildAt(1);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.tvTopTag).getVisibility());
        // Both authors have a facility set, but the pinned row hides it while the ordinary row
        // shows it.
        assertEquals(View.GONE, pinned.findViewById(R.id.tvOrganization).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvOrganization).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tvTopTag).getVisibility());

        TextView content = mine.findViewById(R.id.tvReplyContent);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Offset 3 is where @Bo starts in the content, so the first of the two clickable spans is
        // the mention, and clicking it reports user 2.
        assertEquals(2, links.length);
        assertEquals(3, text.getSpanStart(links[0]));
        links[0].onClick(content);
        assertEquals(asList("onUserClick 2"), events);
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The highlight covers exactly the keyword set in setUp.
        assertEquals("see", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());

        Button praise = mine.findViewById(R.id.btnPraise);
        assertEquals("3", praise.getText().toString());
        // isPraise 1 selects the praised drawable, and the button text shows praiseCount.
        assertEquals(R.drawable.ic_group_do_praised, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        ViewGroup subReplies = mine.findViewById(R.id.llSubReplies);
        assertEquals(1, subReplies.getChildCount());
        // The sub-reply text joins author, reply marker, target name and content; startsWith
        // allows for text placed after the content.
        assertTrue(((TextView) subReplies.getChildAt(0).findViewById(R.id.tvReply)).getText().toString().startsWith("Bo回复Ann：thanks  "));
    }

    @Test
    public void longPressOffersWhatTheRulesAllow() {
        // Row 0 is another user's pinned reply and row 1 is the signed-in user's own reply, so the
        // two menus differ in both length and entries.
        assertEquals(asList("取消置顶", "举报"), longPressMenu(0));
        assertEquals(asList("编辑", "置顶", "删除"), longPressMenu(1));
    }

    @Test
    public void copyIsOfferedForTextAndTheTimeKeepsLeftOfTheButtonsOnOneLine() {
        longPress(1);
        View copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn);
        // btn is the copy action, shown for a reply that has text.
        assertEquals(View.VISIBLE, copy.getVisibility());
        // no text, a mention only
        TopicReply noText = reply("{'id':4,'creater_id':2,'createrPuid':2,'creater_name':'Bo','create_time':1700000000000,"
                + "'atTo':[{'uid':'1','puid':'1','displayNames':['','@Ann']}]}");
        // Swaps in a new adapter with a single reply that has a create_time and a mention of user
        // 1 but no content.
        list.setAdapter(new TopicReplyAdapter(list.getContext(), asList(noText), Collections.<TopicReply>emptyList(), null));
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        row.findViewById(R.id.tvReplyContent).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.btn).getVisibility());
        menu.dismiss(); // PopupManager keeps the last menu past the test

        TextView time = row.findViewById(R.id.tvReplyTime);
        // The time must fit on one line and end no further right than the praise button's left
        // edge.
        assertEquals(1, time.getLineCount());
        assertTrue(time.getRight() <= row.findViewById(R.id.btnPraise).getLeft());
    }

    @Test
    public void deleteAsksFirst() {
        // Index 2 is the last entry of row 1's menu, the third label in the long-press menu test.
        longPress(1).getChildAt(2).findViewById(R.id.btn1).performClick();
        // Nothing reaches the listener until the dialog is confirmed.
        assertEquals(Collections.emptyList(), events);
        // Confirming with the positive button closes the dialog and produces a single
        // onDeleteReply call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("onDeleteReply"));
    }
}
