/*
 * Robolectric tests drive the feedback list and the write screen for a user logged in before each
 * test. Feedback is seeded with UserUtils.replyMessage and answered through the test server, then
 * the list is checked for paging, for clearing the unread note, and for refusing to write.
 */
package com.ixrevex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.AppFeedBackDetail;
import com.ixrevex.entities.AppNoteTotal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: the list (MyFragment starts it with no extras) that clears the unread note, and writing one. */
public class FeedBackTest extends ServerTestCase {

	private int uid;

	@Before
	public void logIn() {
		uid = Screens.logInNewUser();
	}

	private FeedBackActivity openList() {
		return Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
	}

	@Test
	public void listPagesAndClearsTheNote() {
		for (int i = 1; i <= 12; i++) {
			// Each message is answered with 已处理 and its number, so the oldest answer is 已处理1.
			assertEquals(200, UserUtils.replyMessage("反馈" + i, uid, "m-1").getErrStatus());
			server.answerFeedback(i, "已处理" + i);
		}
		FeedBackActivity activity = openList();
		ListView listView = Screens.list(activity).getRefreshableView();
		// Opening the list also clears the unread note, which the next wait checks on the server.
		Screens.until(() -> listView.getCount() == 11); // 10 rows and the footer
		Screens.until(() -> ((AppNoteTotal) UserUtils.GetNoteInfo(uid)).getCmd() == 0);
		Screens.scrollToEnd(Screens.list(activity));
		Screens.until(() -> listView.getCount() == 13);
		// Twelve rows and the footer give 13; the oldest is at position 11.
		assertEquals("已处理1", ((AppFeedBackDetail) listView.getItemAtPosition(11)).Confirm);
	}

	@Test
	public void writeFeedback() {
		FeedBackActivity activity = openList();
		// With no feedback yet the empty view shows.
		Screens.until(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btnWriteFeedBack).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		FeedBackWriteActivity write = Robolectric.buildActivity(FeedBackWriteActivity.class, next).setup().get();
		((EditText) write.findViewById(R.id.etContent)).setText("  章节加载太慢  ");
		write.findViewById(R.id.btnSubmit).performClick();
		Screens.until(write::isFinishing);
		assertEquals("章节加载太慢", ((AppFeedBack) UserUtils.getReplyMessage(uid, 1, 10)).FeedBackList.get(0).Detail);
	}

	@Test
	public void writingIsRefusedWhenTheServerSaysSo() {
		// Three messages are left unanswered, and with them the server refuses more feedback.
		for (int i = 1; i <= 3; i++)
			UserUtils.replyMessage("反馈" + i, uid, "m-1");
		FeedBackActivity activity = openList();
		ListView listView = Screens.list(activity).getRefreshableView();
		// Three rows and the footer.
		Screens.until(() -> listView.getCount() == 4);
		activity.findViewById(R.id.btnWriteFeedBack).performClick();
		// The write screen does not start; a toast shows instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.feedbackDeny), ShadowToast.getTextOfLatestToast());
	}
}
