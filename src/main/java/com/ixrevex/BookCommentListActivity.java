/*
 * Lists the comments on one book, named by the intent extras "bid" and "bname", fetched in pages
 * of 10 on background threads whose results reach the main thread through a Handler. The first
 * load and pull-down refreshes replace the adapter's rows and choose among the list, an
 * empty-state view and a tappable error view that retries; scroll loads append the next page.
 * Tapping a row opens BookCommentDetailActivity with that row's item, and tapping a row's commend
 * counter sends a commend, with position holding the row until the result is parsed.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.BookCommentAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.Common;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.LoadDialog;

/**
 * 对应评论列表
 * 
 */
public class BookCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	private final static int HANDLER_INIT_LIST = 1;
	private final static int HANDLER_LOAD_MORE = 2;
	private final static int HANDLER_PARSE_COMMEND = 3;

	private final int pageSize = 10;

	/**
	 * Book id from the "bid" extra; 0 when the extra is missing.
	 */
	private int bId;
	/**
	 * loadDialog is created only on the first commend, so onDestroy and the handler check it for
	 * null.
	 */
	private Dialog dialog, loadDialog;
	private PullToRefreshListView pullToRefreshListView;
	private BookCommentAdapter adapter;
	private View errorView, noDataView;

	/**
	 * Row index of the commend in flight; -1 means none, and onClick starts a new commend only
	 * then, with parseCommendData resetting it.
	 */
	private int position = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_list);
		this.setSwipeAnyWhere(true);

		Intent intent = this.getIntent();
		this.bId = intent.getIntExtra("bid", 0);
		String bName = intent.getStringExtra("bname");
		TextView tTitle = (TextView) this.findViewById(R.id.tvTitle);
		tTitle.setText(String.format(
				this.getString(R.string.comment_title), bName));

		this.findViewById(R.id.btnLeft).setOnClickListener(this);
		this.findViewById(R.id.btnWriteComment).setOnClickListener(this);
		this.pullToRefreshListView = new PullToRefreshListView(this);
		this.pullToRefreshListView.setPullLoadEnabled(false);
		this.pullToRefreshListView.setScrollLoadEnabled(true);

		ListView listView = this.pullToRefreshListView.getRefreshableView();
		// The activity is the adapter's listener; onClick expects a tapped tvCommends view to
		// carry its row index as an Integer tag.
		this.adapter = new BookCommentAdapter(this, this);
		listView.setAdapter(this.adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookCommentListActivity.this,
						BookCommentDetailActivity.class);
				// The list's position is used directly as the adapter index, which holds because
				// this list has no header views.
				intent.putExtra("data",
						BookCommentListActivity.this.adapter
								.getItem(position));
				BookCommentListActivity.this.startActivity(intent); 
			}
		});

		this.noDataView = this.findViewById(R.id.no_data);
		// Only the hint text shows in the empty state; its icon is hidden.
		this.noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		TextView tvHint = (TextView) this.noDataView.findViewById(R.id.tvHint);
		tvHint.setText(R.string.no_comment);

		this.errorView = this.findViewById(R.id.error);
		// Retry hides the error view, shows the loading dialog and reloads page 1.
		this.errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookCommentListActivity.this.errorView.setVisibility(View.GONE);
				BookCommentListActivity.this.dialog.show();
				BookCommentListActivity.this.loadComment(false);
			}
		});

		// Created here, before any tap can reach the retry listener that shows it.
		this.dialog = new DefaultLoadDialog(this, R.style.loading_dialog);

		FrameLayout container = (FrameLayout) this.findViewById(R.id.container);
		container.addView(this.pullToRefreshListView);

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

		// The list stays hidden until parseData decides which of the three views to show.
		this.pullToRefreshListView.setVisibility(View.GONE);
		this.dialog.show();
		this.loadComment(false);
	}

	private void loadComment(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				Object object = BookDetailUtils.getComment(BookCommentListActivity.this.bId,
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
	 * Picks the view to show: null or a null list shows the error view, an empty list or status
	 * 101 shows the empty state, rows fill the list, and any other status shows the error view
	 * with a toast. dialog and the pull-down header close in every case.
	 */
	private void parseData(Object obj) {
		if (obj == null) {
			this.noDataView.setVisibility(View.GONE);
			this.pullToRefreshListView.setVisibility(View.GONE);
			this.errorView.setVisibility(View.VISIBLE);
		} else {
			if (obj instanceof AppComment) {
				AppComment comment = (AppComment) obj;
				if (comment.commentList == null) {
					this.noDataView.setVisibility(View.GONE);
					this.pullToRefreshListView.setVisibility(View.GONE);
					this.errorView.setVisibility(View.VISIBLE);
				} else if (comment.commentList.isEmpty()) {
					this.pullToRefreshListView.setVisibility(View.GONE);
					this.errorView.setVisibility(View.GONE);
					this.noDataView.setVisibility(View.VISIBLE);
				} else {
					this.errorView.setVisibility(View.GONE);
					this.noDataView.setVisibility(View.GONE);
					this.pullToRefreshListView.setVisibility(View.VISIBLE);
					this.adapter.setData(comment.commentList);
					// A full page of 10 keeps scroll loading on; fewer rows mark the last page.
					this.pullToRefreshListView
							.setHasMoreData(comment.commentList.size() == this.pageSize);
				}
			} else {
				ZheStatus zheStatus = (ZheStatus) obj;
				if (zheStatus.getErrStatus() == 101) {
					this.pullToRefreshListView.setVisibility(View.GONE);
					this.errorView.setVisibility(View.GONE);
					this.noDataView.setVisibility(View.VISIBLE);
				} else {
					this.noDataView.setVisibility(View.GONE);
					this.pullToRefreshListView.setVisibility(View.GONE);
					this.errorView.setVisibility(View.VISIBLE);
					this.showToast(zheStatus.getErrorMessage());
				}
			}
		}

		this.dialog.dismiss();
		this.pullToRefreshListView.onPullDownRefreshComplete();
		this.pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Appends the next page; null, an empty list or any status turns scroll loading off, with
	 * status 101 showing no toast.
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
		this.dialog.dismiss();
		// loadDialog exists only after a commend has been sent.
		if(this.loadDialog != null){
			this.loadDialog.dismiss();
		}
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWriteComment:
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("bookId", this.bId);
			this.startActivity(intent);
			break;
		case R.id.tvCommends:
			// ignore taps while a commend request is still pending
			if(this.position <= -1){
				// Set before the request starts so parseCommendData knows which row to update.
				this.position = (Integer) v.getTag();
				int cId = this.adapter.getItem(this.position).id;
				this.commend(cId);
			}
			break;
		case R.id.btnLeft:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void commend(final int cId) {
		if(this.loadDialog == null){
			this.loadDialog = new LoadDialog(this, R.style.dialog);
		}
		this.loadDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int uId = 0;
				if(UserLocal.getInstance().getUser() != null){
					uId = UserLocal.getInstance().getUser().getId();
				}
				ZheStatus zheStatus = UserUtils.commend(uId, cId);
				handler.sendMessage(handler.obtainMessage(
						HANDLER_PARSE_COMMEND, zheStatus));
			}
		}).start();
	}

	/**
	 * Bound to the main thread's looper, so each result is parsed where views may be touched; once
	 * finishing, it only closes the dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
				if(loadDialog != null){
					loadDialog.dismiss();
				}
			} else {
				switch (msg.what) {
				case HANDLER_INIT_LIST:
					BookCommentListActivity.this.parseData(msg.obj);
					break;
				case HANDLER_LOAD_MORE:
					BookCommentListActivity.this.parseMoreData(msg.obj);
					break;
				case HANDLER_PARSE_COMMEND:
					parseCommendData(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * On status 200 the row's AgreeTotal is raised in place and the list redrawn, so 5 shows as 6.
	 * position returns to -1 on every outcome, which lets the next commend tap through.
	 */
	private void parseCommendData(Object object){
		if (object == null) {
			this.showToast(R.string.error_network);
		} else {
			ZheStatus zheStatus = (ZheStatus) object;
			switch (zheStatus.getErrStatus()) {
			case 200:
				this.adapter.getItem(this.position).AgreeTotal ++;
				this.adapter.notifyDataSetChanged();
				this.showToast("点赞成功");
				break;
			default:
				this.showToast(zheStatus.getErrorMessage());
				break;
			}
		}
		this.loadDialog.dismiss();
		this.position = -1;
	}

	/**
	 * Night mode is re-read on every resume, so a change made on another screen is applied here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dnCover = (RelativeLayout) this.findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}

	}
}
