/*
 * Shows one book comment, passed in the intent extra "data", as a list header above a paged list
 * of its replies, and lets the user post a reply or commend the comment. Each network call runs on
 * a new background thread and posts its result to the activity's Handler under a message code, so
 * parsing and view updates happen on the main thread. The first load and pull-down refreshes ask
 * for page 1 and replace the adapter's rows, while scroll loads ask for the next page and append.
 * commentDetail must be set in onCreate before initListHeaderView and loadComment read it.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.BookCommentAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.LoadDialog;

/**
 * 对评论详情
 *
 */
public class BookCommentDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values of msg.what routed in handleMessage: replace the list, append to it, handle a commend
	 * result, handle a reply result.
	 */
	private final static int HANDLER_INIT_LIST = 1;
	private final static int HANDLER_LOAD_MORE = 2;
	private final static int HANDLER_PARSE_COMMEND = 3;
	private final static int HANDLER_PARSE_COMMENT = 4;

	/**
	 * Replies requested per page; a page that comes back with exactly this many rows is taken to
	 * mean more may follow.
	 */
	private final int pageSize = 10;

	/**
	 * Header counters kept as fields so the commend and reply results can update them after their
	 * requests return.
	 */
	private TextView cCommends, cComments;
	private EditText etContent;
	/**
	 * dialog covers the first list load; loadDialog covers the reply and commend requests.
	 */
	private Dialog dialog, loadDialog;
	private PullToRefreshListView pullToRefreshListView;
	private BookCommentAdapter adapter;

	/**
	 * The comment on show; its bookId and id key every request and its totals seed the header
	 * counters.
	 */
	private AppCommentDetail commentDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_detail);
		this.setSwipeAnyWhere(true);

		// Read before any view setup, because the hint, the header and both requests dereference
		// it.
		this.commentDetail = (AppCommentDetail) this.getIntent()
				.getSerializableExtra("data");
		TextView tTitle = (TextView) this.findViewById(R.id.tvTitle);
		tTitle.setText("评论详情");

		this.findViewById(R.id.btnLeft).setOnClickListener(this);
		this.findViewById(R.id.btnSubmit).setOnClickListener(this);
		this.etContent = (EditText) this.findViewById(R.id.etContent);
		this.etContent.setHint(String.format(
				this.getString(R.string.comment_detail_hint),
				this.commentDetail.author));

		this.pullToRefreshListView = new PullToRefreshListView(this);
		// More rows are fetched by scrolling to the end rather than by a pull-up gesture.
		this.pullToRefreshListView.setPullLoadEnabled(false);
		this.pullToRefreshListView.setScrollLoadEnabled(true);

		this.adapter = new BookCommentAdapter(this, null);
		this.adapter.setShowCommend(false);

		ListView listView = this.pullToRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		this.initListHeaderView(listView);
		listView.setAdapter(this.adapter);

		this.dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		this.loadDialog = new LoadDialog(this, R.style.dialog);

		FrameLayout container = (FrameLayout) this.findViewById(R.id.container);
		container.addView(this.pullToRefreshListView);

		// Pull-down reloads page 1 and replaces the rows; the pull-up callback, fired by scroll
		// loading, fetches the next page and appends.
		this.pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadComment(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadComment(true);
					}
				});

		// Dismissed by parseData once the first page, or its failure, comes back.
		this.dialog.show();
		this.loadComment(false);
	}

	@SuppressLint("InflateParams")
	private void initListHeaderView(ListView listView) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(
				R.layout.book_comment_detail_list_header, null);

		ImageView headportrait = (ImageView) headerView
				.findViewById(R.id.headportrait);
		int roundPixel = this.getResources().getDimensionPixelSize(
				R.dimen.comment_list_headportrait_width_height);
		// Half the avatar's side becomes the corner radius, so a 40-pixel square avatar gets a
		// 20-pixel radius and draws as a circle.
		roundPixel = roundPixel >> 1;
		ImageLoader.getInstance().displayImage(
				this.commentDetail.logoUrl,
				headportrait,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.user_img_gg)
						.showImageForEmptyUri(R.drawable.user_img_gg)
						.showImageOnFail(R.drawable.user_img_gg)
						.cacheInMemory(true).cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new RoundedBitmapDisplayer(roundPixel))
						.build());

		TextView cAuthor = (TextView) headerView
				.findViewById(R.id.commentAuthor);
		TextView cDate = (TextView) headerView.findViewById(R.id.commentDate);
		TextView cDetail = (TextView) headerView
				.findViewById(R.id.commentDetail);
		this.cCommends = (TextView) headerView.findViewById(R.id.tvCommends);
		this.cComments = (TextView) headerView.findViewById(R.id.tvComments);

		cAuthor.setText(this.commentDetail.author);
		cDate.setText(this.commentDetail.date);
		// Raises the line cap so the comment's full text shows in the header.
		cDetail.setMaxLines(100);
		cDetail.setText(this.commentDetail.content);
		this.cComments.setText(String.valueOf(this.commentDetail.CommentTotal));
		this.cCommends.setText(String.valueOf(this.commentDetail.AgreeTotal));
		this.cCommends.setOnClickListener(this);
		// Passing false makes the header unselectable, so it is not treated as a clickable list
		// item.
		listView.addHeaderView(headerView, null, false);
	}
	
	/**
	 * Runs the blocking getComment call on a new thread; with isMore the page number is derived
	 * from the rows already in the adapter, otherwise it is 1.
	 */
	private void loadComment(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				// The parsers expect null, an AppComment, or a ZheStatus here.
				Object object = BookDetailUtils.getComment(
						commentDetail.bookId, commentDetail.id,
						page, pageSize);
				if (isMore) {
					handler.sendMessage(handler.obtainMessage(
							HANDLER_LOAD_MORE, object));
				} else {
					handler.sendMessage(handler.obtainMessage(
							HANDLER_INIT_LIST, object));
				}
			}
		}).start();
	}

	/**
	 * Handles a page-1 result: an AppComment with rows replaces the adapter's data, while null, an
	 * empty or null list, or a ZheStatus turns scroll loading off. A ZheStatus with status 101 is
	 * the one result that shows no toast.
	 */
	private void parseData(Object obj) {
		if (obj == null) {
			this.pullToRefreshListView.setHasMoreData(false);
		} else {
			if (obj instanceof AppComment) {
				AppComment comment = (AppComment) obj;
				if (comment.commentList == null || comment.commentList.isEmpty()) {
					this.pullToRefreshListView.setHasMoreData(false);
				} else {
					this.adapter.setData(comment.commentList);
					// A full page keeps scroll loading on: 10 rows enables it, 7 rows marks the
					// last page.
					this.pullToRefreshListView.setHasMoreData(comment.commentList.size()==this.pageSize);
				}
			} else {
				this.pullToRefreshListView.setHasMoreData(false);
				// Any non-null result that is not an AppComment must be a ZheStatus for this cast
				// to succeed.
				ZheStatus zheStatus = (ZheStatus) obj;
				if (zheStatus.getErrStatus() != 101) {
					this.showToast(zheStatus.getErrorMessage());
				}
			}
		}

		// Runs on every outcome so the loading dialog and the pull-down header always close.
		this.dialog.dismiss();
		this.pullToRefreshListView.onPullDownRefreshComplete();
		this.pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Same rules as parseData, but appends and does not touch dialog, which scroll loads never
	 * show.
	 */
	private void parseMoreData(Object obj) {
		if (obj == null) {
			this.pullToRefreshListView.setHasMoreData(false);
		} else {
			if (obj instanceof AppComment) {
				AppComment comment = (AppComment) obj;
				if (comment.commentList == null || comment.commentList.isEmpty()) {
					this.pullToRefreshListView.setHasMoreData(false);
				} else {
					this.pullToRefreshListView.setHasMoreData(comment.commentList.size()==this.pageSize);
					this.adapter.append(comment.commentList);
				}
			} else {
				this.pullToRefreshListView.setHasMoreData(false);
				ZheStatus zheStatus = (ZheStatus) obj;
				if (zheStatus.getErrStatus() != 101) {
					this.showToast(zheStatus.getErrorMessage());
				}
			}
		}

		this.pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed; a thread that finishes later still posts, and its message
		// reaches the handler's isFinishing branch.
		this.dialog.dismiss();
		this.loadDialog.dismiss();
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			this.writeComment();
			break;
		case R.id.tvCommends:
			this.commend();
			break;
		case R.id.btnLeft:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty text is rejected locally; otherwise the reply is sent with the stored user's id, and
	 * the result goes to parseCommentData, where status 2 sends the user to log in.
	 */
	private void writeComment() {
		final String content = this.etContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			this.showToast("回复内容不能为空");
		} else {
			this.loadDialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// uId stays 0 when no local user is stored.
					int uId = 0;
					if(UserLocal.getInstance().getUser() != null){
						uId = UserLocal.getInstance().getUser().getId();
					}
					ZheStatus zheStatus = UserUtils.saveComment("", content,
							uId, commentDetail.bookId, commentDetail.id);
					handler.sendMessage(handler.obtainMessage(
							HANDLER_PARSE_COMMENT, zheStatus));
				}
			}).start();
		}
	}
	
	private void commend() {
		this.loadDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int uId = 0;
				if(UserLocal.getInstance().getUser() != null){
					uId = UserLocal.getInstance().getUser().getId();
				}
				ZheStatus zheStatus = UserUtils.commend(uId,
						commentDetail.id);
				handler.sendMessage(handler.obtainMessage(
						HANDLER_PARSE_COMMEND, zheStatus));
			}
		}).start();
	}

	/**
	 * The default constructor binds the handler to the looper of the thread building the activity,
	 * the main thread, so every parse method runs where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once finishing, results are dropped and only the dialogs close, so a closing
			// screen's views are not updated.
			if (isFinishing()) {
				dialog.dismiss();
				loadDialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_INIT_LIST:
					BookCommentDetailActivity.this.parseData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					BookCommentDetailActivity.this.parseMoreData(msg.obj);
					break;
				case HANDLER_PARSE_COMMEND:
					parseCommendData(msg.obj);
					break;
				case HANDLER_PARSE_COMMENT:
					parseCommentData(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * On status 200 the counter is set from the original AgreeTotal plus one, so a total of 5
	 * shows 6, and a second success still shows 6.
	 */
	private void parseCommendData(Object object) {
		if (object == null) {
			this.showToast(R.string.error_network);
		} else {
			ZheStatus zheStatus = (ZheStatus) object;
			switch (zheStatus.getErrStatus()) {
			case 200:
				this.cCommends
						.setText(String.valueOf(commentDetail.AgreeTotal + 1));
				this.showToast("点赞成功");
				break;
			default:
				this.showToast(zheStatus.getErrorMessage());
				break;
			}
		}
		this.loadDialog.dismiss();
	}
	
	/**
	 * Status 2 opens LoginActivity; status 200 bumps the reply counter, clears the input and
	 * starts a pull-down refresh so page 1 is fetched again; other statuses show their message.
	 */
	private void parseCommentData(Object object) {
		if (object == null) {
			this.showToast(R.string.error_network);
		} else {
			ZheStatus zheStatus = (ZheStatus) object;
			switch (zheStatus.getErrStatus()) {
			case 2:
				this.showToast("登录后即可回复");
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				break;
			case 200:
				// The counter is read back from its view rather than from CommentTotal, so
				// successive replies keep adding: 3 becomes 4, then 5.
				int total = Integer.parseInt(this.cComments.getText().toString().trim());
				this.cComments.setText(String.valueOf(total + 1));
				this.etContent.setText(null);
				this.pullToRefreshListView.doPullRefreshing(true, 200);
				this.showToast("回复成功");
				break;
			default:
				this.showToast(zheStatus.getErrorMessage());
				break;
			}
		}
		this.loadDialog.dismiss();
	}

	
	/**
	 * Night mode is re-read each time the screen resumes, so a change made on another screen is
	 * applied here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) this
				.findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {

			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
	}
}
