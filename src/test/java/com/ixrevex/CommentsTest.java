/*
 * Robolectric tests drive the comment list, the comment detail and the write screen against the
 * test server. Comments and replies are seeded through UserUtils, then the screens are opened with
 * the same intents the app passes on: openFirstDetail hands the list's started intent to the
 * detail activity. Each test waits with Screens.until for network loads, then checks rows,
 * counters, toasts and the next started activity.
 */
package com.ixrevex;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's comments (BookDetailActivity starts the list with bid and bname), a comment's detail
 * with its replies, replying, liking, and writing a comment.
 */
public class CommentsTest extends ServerTestCase {

	/**
	 * Book 1 with its name; the title is built from bname.
	 */
	private BookCommentListActivity openList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentListActivity.class);
		intent.putExtra("bid", 1);
		intent.putExtra("bname", "青云志");
		return Robolectric.buildActivity(BookCommentListActivity.class, intent).setup().get();
	}

	/** Opens the list and taps its first row, which opens that comment's detail. */
	private BookCommentDetailActivity openFirstDetail() {
		BookCommentListActivity list = openList();
		ListView listView = Screens.list(list).getRefreshableView();
		// Waits for more than one child view, so that the loaded first row can be tapped.
		Screens.until(() -> listView.getChildCount() > 1);
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		// The intent the list started is fed to buildActivity, so the detail receives exactly the
		// extras the list passed.
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(BookCommentDetailActivity.class, next).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listRefreshesAndLoadsMore() {
		int uid = Screens.logInNewUser();
		// Twelve comments: the first page holds ten plus the footer, giving 11; scrolling loads
		// the last two, giving 13, and the oldest sits at position 11, so newest come first.
		for (int i = 1; i <= 12; i++)
			UserUtils.saveComment("这是第" + i + "条书评", uid, 1);
		BookCommentListActivity activity = openList();
		assertEquals("《青云志》书评", text(activity, R.id.tvTitle));
		ListView listView = Screens.list(activity).getRefreshableView();
		Screens.until(() -> listView.getCount() == 11); // 10 rows and the footer
		Screens.scrollToEnd(Screens.list(activity));
		Screens.until(() -> listView.getCount() == 13);
		assertEquals("这是第1条书评", ((AppCommentDetail) listView.getItemAtPosition(11)).content);

		UserUtils.saveComment("刚写的一条书评", uid, 1);
		// A refresh reloads only the first page, so the new comment is at the top and the count
		// falls back to 11.
		Screens.list(activity).doPullRefreshing(false, 0);
		Screens.until(() -> "刚写的一条书评".equals(((AppCommentDetail) listView.getItemAtPosition(0)).content));
		assertEquals(11, listView.getCount());
	}

	@Test
	public void likeFromTheList() {
		UserUtils.saveComment("一本值得一读的好书", Screens.logInNewUser(), 1);
		BookCommentListActivity activity = openList();
		ListView listView = Screens.list(activity).getRefreshableView();
		Screens.until(() -> listView.getChildCount() > 1);
		// Taps the like counter inside the first row rather than the row itself.
		listView.getChildAt(0).findViewById(R.id.tvCommends).performClick();
		Screens.until(() -> "1".equals(((TextView) listView.getChildAt(0).findViewById(R.id.tvCommends)).getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheReplies() {
		int uid = Screens.logInNewUser();
		int cid = UserUtils.saveComment("一本值得一读的好书", uid, 1).getObjCode();
		// This overload posts a reply under the comment id cid.
		UserUtils.saveComment("", "同意", uid, 1, cid);
		UserUtils.saveComment("", "我也喜欢", uid, 1, cid);
		BookCommentDetailActivity detail = openFirstDetail();
		ListView listView = Screens.list(detail).getRefreshableView();
		Screens.until(() -> listView.getCount() == 4); // header, two replies, footer
		assertEquals("一本值得一读的好书", text(detail, R.id.commentDetail));
		assertEquals("2", text(detail, R.id.tvComments));
		// Position 0 is the header and the newest reply is at 1, so the first reply, 同意, is at 2.
		assertEquals("同意", ((AppCommentDetail) listView.getItemAtPosition(2)).content);
	}

	@Test
	public void replyToAComment() {
		UserUtils.saveComment("一本值得一读的好书", Screens.logInNewUser(), 1);
		BookCommentDetailActivity detail = openFirstDetail();
		((EditText) detail.findViewById(R.id.etContent)).setText("说得对");
		detail.findViewById(R.id.btnSubmit).performClick();
		Screens.until(() -> "1".equals(text(detail, R.id.tvComments)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list reloads after 200 ms
		ListView listView = Screens.list(detail).getRefreshableView();
		// Header, the new reply and the footer.
		Screens.until(() -> listView.getCount() == 3);
		assertEquals("说得对", ((AppCommentDetail) listView.getItemAtPosition(1)).content);
	}

	@Test
	public void likeFromTheDetail() {
		UserUtils.saveComment("一本值得一读的好书", Screens.logInNewUser(), 1);
		BookCommentDetailActivity detail = openFirstDetail();
		detail.findViewById(R.id.tvCommends).performClick();
		Screens.until(() -> "1".equals(text(detail, R.id.tvCommends)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyWhenLoggedOutOpensTheLogin() {
		// The comment is written by a user created without logging in, so the reply is sent while
		// logged out.
		UserUtils.saveComment("一本值得一读的好书", UserUtils.createUser("m-2").getObjCode(), 1);
		BookCommentDetailActivity detail = openFirstDetail();
		((EditText) detail.findViewById(R.id.etContent)).setText("说得对");
		detail.findViewById(R.id.btnSubmit).performClick();
		Screens.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The typed reply is kept after the login screen opens.
		assertEquals("说得对", text(detail, R.id.etContent));
	}

	@Test
	public void writeAComment() {
		int uid = Screens.logInNewUser();
		BookCommentListActivity list = openList();
		list.findViewById(R.id.btnWriteComment).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, next).setup().get();
		((EditText) write.findViewById(R.id.etContent)).setText("情节紧凑，人物鲜活");
		write.findViewById(R.id.btnSubmit).performClick();
		Screens.until(write::isFinishing);
		// Reads page 1 of ten comments for book 1 from the server; the newest is first.
		AppCommentDetail posted = ((AppComment) BookDetailUtils.getComment(1, 1, 10)).commentList.get(0);
		assertEquals("情节紧凑，人物鲜活", posted.content);
	}

	@Test
	public void tooShortCommentIsNotSentAndLoggedOutOpensTheLogin() {
		// No user is logged in and only bookId is passed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteCommentActivity.class);
		intent.putExtra("bookId", 1);
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
		EditText content = (EditText) write.findViewById(R.id.etContent);
		// Too short a text shows the hint toast and starts no request, so no progress dialog
		// appears.
		content.setText(" 好书好书 ");
		write.findViewById(R.id.btnSubmit).performClick();
		assertEquals(write.getString(R.string.write_comment_hint), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no request started

		content.setText("情节紧凑，人物鲜活");
		// A valid text while logged out opens the other login screen rather than LoginActivity.
		write.findViewById(R.id.btnSubmit).performClick();
		Screens.until(() -> shadowOf(write).peekNextStartedActivity() != null);
		assertEquals(LoginActivityOther.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
	}
}
