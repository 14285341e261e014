/*
 * Runs the feedback screen's round trips with Lua: a Lua call opens FeedbackActivity, typing and
 * presses go through Steps, and the JSON the activity sends back is read from the last recorded
 * call. Results come in as further Lua calls with JSON. The tests then check them against the
 * text, visibility and enabled state of the views.
 */
package com.lanveria.entity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.launcher.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** 客服页面与 Lua 的往返: 打开, 发送/重发, 结果, 问题列表, 关闭问题 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private static FeedbackActivity open(String method) {
		Steps.launch();
		// These are static, so they are emptied before every open and one test's values cannot
		// reach the next.
		FeedbackDAHelper.FeedbackResult_GetJson = "";
		FeedbackDAHelper.Feedback_InfoJson = "";
		Steps.run("set " + method + " " + method + "_parm {\"mid\":\"1001\"}");
		Steps.run("call " + method);
		// The Lua call opens the activity; the cast fails the test if anything else is in front.
		return (FeedbackActivity) Steps.front();
	}

	private static void lua(String method, String json) {
		Steps.run("set " + method + " " + method + "_parm " + json);
		Steps.run("call " + method);
	}

	private static String lastCall() {
		List<String> calls = Steps.calls();
		return calls.get(calls.size() - 1);
	}

	private static String text(FeedbackActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void openFeedbackSendsTheTypedMessageWithTheIds() {
		FeedbackActivity a = open("openFeedback");
		assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_panel).getVisibility());
		Steps.run("type feedback_input where is my gold");
		Steps.run("press feedback_send");
		assertTrue(lastCall(), lastCall().contains(
				"sendFeedback.sendFeedback_result={\"mid\":\"1001\",\"msg\":\"where is my gold\"}"));
		// While the result is pending the item shows the sending text and the input is cleared.
		assertEquals(a.getString(R.string.feedback_sending), text(a, R.id.item_reply));
		assertEquals("", text(a, R.id.feedback_input));
	}

	@Test
	public void sendFeedbackResultShowsTheReply() {
		FeedbackActivity a = open("openFeedback");
		Steps.run("type feedback_input lost chips");
		Steps.run("press feedback_send");
		lua("sendFeedbackResult", "{\"ret\":0,\"fid\":\"7\",\"reply\":\"we are on it\"}");
		assertEquals("lost chips", text(a, R.id.item_msg));
		assertEquals("we are on it", text(a, R.id.item_reply));
		// A ret of 0 puts the typed message and the reply on the item and shows its close button.
		assertEquals(View.VISIBLE, a.findViewById(R.id.item_close).getVisibility());
	}

	@Test
	public void failedSendOffersResendAndBadResultChangesNothing() {
		FeedbackActivity a = open("openFeedback");
		Steps.run("type feedback_input hi");
		Steps.run("press feedback_send");
		// Keeps the JSON after the equals sign: for a call ending
		// sendFeedback_result={"mid":"1001","msg":"hi"}, indexOf finds ={ and +1 starts at the
		// brace.
		String sent = lastCall().substring(lastCall().indexOf("={") + 1);
		// Malformed JSON is ignored, so the item still shows the sending text.
		lua("sendFeedbackResult", "{\"ret\":0,");
		assertEquals(a.getString(R.string.feedback_sending), text(a, R.id.item_reply));
		// Valid JSON without ret 0 counts as a failure: the item shows the failed text, send is
		// enabled again, and resend posts the same JSON.
		lua("sendFeedbackResult", "{\"fid\":\"8\"}");
		assertEquals(a.getString(R.string.feedback_failed), text(a, R.id.item_reply));
		assertTrue(a.findViewById(R.id.feedback_send).isEnabled());
		Steps.run("press feedback_resend");
		assertTrue(lastCall(), lastCall().contains("reSendFeedback.reSendFeedback_result=" + sent));
	}

	@Test
	public void noSecondSendWhileTheFirstWaitsForItsResult() {
		FeedbackActivity a = open("openFeedback");
		Steps.run("type feedback_input where is my gold");
		Steps.run("press feedback_send");
		Steps.run("type feedback_input second question");
		// Send stays disabled until the first result arrives, then is enabled again.
		assertFalse(a.findViewById(R.id.feedback_send).isEnabled());
		lua("sendFeedbackResult", "{\"ret\":0,\"fid\":\"7\",\"reply\":\"we are checking your gold\"}");
		assertEquals("where is my gold", text(a, R.id.item_msg));
		assertEquals("we are checking your gold", text(a, R.id.item_reply));
		assertTrue(a.findViewById(R.id.feedback_send).isEnabled());
	}

	@Test
	public void sendCarriesTheInfoFromSendFeedbackInfo() {
		open("openFeedback");
		lua("sendFeedbackInfo", "{\"name\":\"Ana\",\"vip\":\"3\",\"version\":\"1.0.2\"}");
		Steps.run("type feedback_input hi");
		Steps.run("press feedback_send");
		// The info fields sit between mid and msg, in the order sendFeedbackInfo gave them.
		assertTrue(lastCall(), lastCall().contains(
				"={\"mid\":\"1001\",\"name\":\"Ana\",\"vip\":\"3\",\"version\":\"1.0.2\",\"msg\":\"hi\"}"));
	}

	@Test
	public void openHelpShowsHelpThenFeedbackTabAndBackToGame() {
		FeedbackActivity a = open("openHelp");
		assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_help).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.feedback_panel).getVisibility());
		// btn_fbbtn switches from help to the feedback panel, and feedback_back returns to the
		// game.
		Steps.run("press btn_fbbtn");
		assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_panel).getVisibility());
		Steps.run("press feedback_back");
		assertTrue(Steps.front() instanceof Game);
	}

	@Test
	public void ticketListAndCloseTicketResult() {
		FeedbackActivity a = open("openFeedback");
		ViewGroup list = (ViewGroup) a.findViewById(R.id.feedback_list);
		lua("notifygetFeedback", "{\"list\":[{\"fid\":\"5\",\"msg\":\"lost chips\",\"reply\":\"refunded\"},"
				+ "{\"fid\":\"6\",\"msg\":\"bug\"}]}");
		// findViewById returns the first match, so item_reply is fid 5's reply.
		assertEquals("refunded", text(a, R.id.item_reply));
		assertEquals(2, list.getChildCount());
		// Closing that item sends mid and fid 5; a ret 0 result removes it, and the remaining
		// item, which has no reply, shows the waiting text.
		Steps.run("press item_close");
		assertTrue(lastCall(), lastCall().contains("closeTicket.closeTicket_result={\"mid\":\"1001\",\"fid\":\"5\"}"));
		lua("closeTicketResult", "{\"ret\":0,\"fid\":\"5\"}");
		assertEquals(1, list.getChildCount());
		assertEquals(a.getString(R.string.feedback_waiting), text(a, R.id.item_reply));
		// A notification without a list empties the list view.
		lua("notifygetFeedback", "{}");
		assertEquals(0, list.getChildCount());
	}
}
